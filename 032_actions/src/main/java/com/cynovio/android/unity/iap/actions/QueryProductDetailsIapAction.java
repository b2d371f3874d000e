package com.cynovio.android.unity.iap.actions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.iap.CynoVioIap;
import com.cynovio.android.unity.core.CommonPluginResultCode;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.UnityCallbackInfo;
import com.cynovio.android.unity.core.UnitySendMessageCallback;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;
import com.cynovio.android.unity.iap.IapProductExtension;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryProductDetailsIapAction extends UnityAction {

    @Override
    protected CynoVioUnityUri getUri() {
        return CynoVioUnityUri.parse("toast://iap/products");
    }

    @NonNull
    @Override
    protected NativeMessage action(@NonNull CynoVioUnityRequest request) {
        UnityCallbackInfo callbackInfo = request.getCallback();
        if (callbackInfo == null) {
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(CommonPluginResultCode.INVALID_CALLBACK.getCode())
                    .setResultMessage("Invalid callback")
                    .build();
        }

        // The callback is captured by the anonymous listener below and used only when the response
        // arrives.
        UnitySendMessageCallback callback = new UnitySendMessageCallback(callbackInfo.getObjectName(), callbackInfo.getMethodName());
        try {
            CynoVioIap.queryProductDetails(getUnityActivity(), new IapService.ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(@NonNull IapResult result, @Nullable List<IapProductDetails> productDetailsList, @Nullable List<IapProduct> invalidProductList) {
                    // Both arrays are always created, so the callback message carries "products"
                    // and "invalidProducts" keys even when the query failed or a list was null.
                    JSONArray productArray = new JSONArray();
                    JSONArray invalidProductArray = new JSONArray();
                    // The lists are converted only on success. On failure both arrays stay empty,
                    // while the failure code and message are still passed through.
                    if (result.isSuccess()) {
                        if (productDetailsList != null) {
                            for (IapProductDetails productDetails : productDetailsList) {
                                JSONObject product = IapProductExtension.toJsonObject(productDetails);
                                productArray.put(product);
                            }
                        }
                        if (invalidProductList != null) {
                            for (IapProduct invalidProduct : invalidProductList) {
                                // Invalid entries are IapProduct values rather than details, so
                                // they go through the other toJsonObject overload.
                                JSONObject product = IapProductExtension.toJsonObject(invalidProduct);
                                invalidProductArray.put(product);
                            }
                        }
                    }
                    // This runs inside the listener, so QueryProductDetailsIapAction.this is
                    // needed to reach the action. The message is serialized with toString because
                    // the callback takes a string.
                    callback.onCallback(NativeMessage.newBuilder(QueryProductDetailsIapAction.this)
                            .setSuccess(result.isSuccess())
                            .setResultCode(result.getCode())
                            .setResultMessage(result.getMessage())
                            .put("products", productArray)
                            .put("invalidProducts", invalidProductArray)
                            .build()
                            .toString());
                }
            });
        } catch (IllegalStateException ise) {
            // Only an IllegalStateException thrown by queryProductDetails ends up here; other
            // exception types propagate out of action.
            return NativeMessage.newBuilder(this)
                    .setSuccess(false)
                    .setResultCode(50000)
                    .setResultMessage("ToastIAP is not initialized")
                    .build();
        }

        // The products themselves arrive only through the callback.
        return NativeMessage.newBuilder(this).build();
    }
}
