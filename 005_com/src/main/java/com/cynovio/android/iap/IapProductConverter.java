package com.cynovio.android.iap;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.mobill.MobillProduct;
import com.cynovio.android.util.TextUtil;

/**
 * Convert MobillProduct into IapProduct.
 */
class IapProductConverter {

    /**
     * Title, market product id, product number and type must all be non-empty, checked in that
     * order, and the first failure decides the exception. The activated flag is taken from isInUse
     * unchecked.
     */
    @NonNull
    static IapProduct toProduct(@NonNull MobillProduct mobillProduct) throws IapException {
        String productTitle = mobillProduct.getProductName();
        String productId = mobillProduct.getMarketProductId();
        String productSeq = mobillProduct.getProductNo();
        String productType = mobillProduct.getProductType();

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
                .setActivated(mobillProduct.isInUse())
                .build();
    }

}
