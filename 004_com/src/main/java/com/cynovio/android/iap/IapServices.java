/*
 * Creates the store-specific IapService for a configuration by mapping its store code to a class
 * name and invoking that class's static newService method through Reflect. Store codes are
 * compared case-insensitively against IapStoreCode, and both an unmatched code and a reflection
 * failure end in the same IllegalArgumentException.
 */
package com.cynovio.android.iap;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.cynovio.android.util.Reflect;

import java.lang.reflect.InvocationTargetException;

public class IapServices {
    private static final String METHOD_NAME = "newService";

    /**
     * Create a {@link IapService} object.
     *
     * @param configuration IAP configuration.
     * @param <T>           IAP Service type.
     * @return IAP service.
     */
    @NonNull
    public static <T extends IapService> T newService(@NonNull IapConfiguration configuration) {
        // A null store code matches no branch because equalsIgnoreCase(null) is false, which
        // leaves className null and leads to the exception with "null" in its message; "gg"
        // matches the Google branch.
        String storeCode = configuration.getStoreCode();
        String className = null;
        if (IapStoreCode.GOOGLE_PLAY_STORE.equalsIgnoreCase(storeCode)) {
            className = "com.cynovio.android.iap.google.GoogleIapService";
        } else if (IapStoreCode.ONE_STORE.equalsIgnoreCase(storeCode)) {
            className = "com.cynovio.android.iap.onestore.OneStoreIapService";
        } else if (IapStoreCode.GALAXY_STORE.equalsIgnoreCase(storeCode)) {
            className = "com.cynovio.android.iap.galaxy.GalaxyIapService";
        } else if (IapStoreCode.AMAZON_APP_STORE.equalsIgnoreCase(storeCode)) {
            className = "com.cynovio.android.iap.amazon.AmazonIapService";
        } else if (IapStoreCode.HUAWEI_APP_GALLERY.equalsIgnoreCase(storeCode)) {
            className = "com.cynovio.android.iap.huawei.HuaweiIapService";
        } else if (IapStoreCode.MYCARD.equalsIgnoreCase(storeCode)) {
            className = "com.cynovio.android.iap.mycard.MyCardIapService";
        }

        if (!TextUtils.isEmpty(className)) {
            try {
                // The cast to T is unchecked, so a mismatch between T and the created service
                // surfaces as a ClassCastException where the caller uses the result.
                return (T) Reflect.invokeStatic(
                        Reflect.getMethod(className, METHOD_NAME, new Class[]{IapConfiguration.class}),
                        new Object[]{configuration});
            } catch (ClassNotFoundException e) {
                // Each reflection failure is only printed; control then reaches the
                // IllegalArgumentException below, which has the same message as for an unknown
                // code.
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        throw new IllegalArgumentException("\"" + storeCode + "\" is not supported store code.");
    }
}
