/*
 * Holds package-private English message texts for MyCard outcomes. The same wording appears as
 * literals in MyCardResults, so editing one place leaves the other unchanged.
 */
package com.cynovio.android.iap.mycard;

public final class MyCardMessages {
    static final String successMessage = "Success.";
    static final String userCanceledMessage = "User canceled.";
    static final String errorMessage = "Error.";
    static final String noDataMessage = "No data.";
    static final String noAuthCodeMessage = "No auth code.";
    static final String invalidProductTitleMessage = "Product title is invalid.";
    static final String invalidProductExtrasMessage = "Product extras is invalid.";
    static final String invalidProductPriceMessage = "Product price is invalid.";
    static final String invalidProductCurrencyMessage = "Product currency is invalid.";
}
