package com.cynovio.android.iap;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.mobill.MobillProductDetails;
import com.cynovio.android.util.TextUtil;

/**
 * Convert MobillProductDetails into IapProduct.
 */
public class IapProductConverter {

    /**
     * Title, product id, product sequence and type must all be non-empty, checked in that
     * order, and the first failure decides the exception. The activated flag is taken from isActivated
     * unchecked.
     */
    @NonNull
    public static IapProduct toProduct(@NonNull MobillProductDetails mobillProduct) throws IapException {
        String productTitle = mobillProduct.getTitle();
        String productId = mobillProduct.getId();
        String productSeq = mobillProduct.getSequence();
        String productType = mobillProduct.getType();

        if (TextUtil.isEmpty(productTitle)) {
            throw IapExceptions.NULL_PRODUCT_TITLE;
        }

        if (TextUtil.isEmpty(productId)) {
            throw IapExceptions.NULL_PRODUCT_ID;
        }

        if (TextUtil.isEmpty(productSeq)) {
            throw IapExceptions.NULL_PRODUCT_SEQUENCE;
        }

        if (TextUtil.isEmpty(productType)) {
            throw IapExceptions.NULL_PRODUCT_TYPE;
        }

        // The product name also serves as the description.
        String productDescription = productTitle;

        return new IapProduct.Builder()
                .setProductId(productId)
                .setProductSequence(productSeq)
                .setProductType(productType)
                .setProductTitle(productTitle)
                .setProductDescription(productDescription)
                .setActivated(mobillProduct.isActivated())
                .setExtras(mobillProduct.getExtras())
                .build();
    }

}
