package com.cynovio.android.iap;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * <p>
 * Define the canonical value of the {@code IapServices}.{@code newService} method.
 **/
@Retention(RetentionPolicy.SOURCE)
public @interface IapStoreCode {

    /**
     * For Google Play Store.
     */
    String GOOGLE_PLAY_STORE = "GG";

    /**
     * For ONE store.
     */
    String ONE_STORE = "ONESTORE";
    
    /**
     * For Galaxy Store.
     */
    String GALAXY_STORE = "GALAXY";
    
    /**
     * For Amazon App Store.
     */
    String AMAZON_APP_STORE = "AMAZON";
    
    /**
     * For Huawei App Gallery.
     */
    String HUAWEI_APP_GALLERY = "HUAWEI";

    /**
     * For MyCard.
     */
    String MYCARD = "MYCARD";
}
