/*
 * Maps a store product whose price data sits in an extras map into an IapProductDetails, rejecting
 * it with a specific exception at the first missing or badly typed field. The checks run in a
 * fixed order (title, extras, price, currency), so a product lacking both price and currency
 * reports the price error. The price is then turned into micros and into a display string in the
 * default locale.
 */
package productdetails;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.onestore.OneStoreExceptions;
import com.cynovio.android.util.TextUtil;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Map;

public final class ProductDetailsMapper {
    @VisibleForTesting
    public static final String EXTRA_CURRENCY = "externalPaymentCurrency";

    @VisibleForTesting
    public static final String EXTRA_PRICE = "externalPaymentPrice";

    @VisibleForTesting
    public static final long MICROS_PER_UNIT = 1000000L;

    /**
     * The price must be stored as a Double; an Integer, Float or String under the same key fails
     * with PRICE_INVALID, as does an absent key.
     */
    @NonNull
    public static IapProductDetails toProductDetails(@NonNull IapProduct iapProduct) throws IapException {
        final String title = iapProduct.getProductTitle();
        if (TextUtil.isEmpty(title)) {
            throw OneStoreExceptions.TITLE_INVALID;
        }

        final Map<String, Object> extras = iapProduct.getExtras();
        if (extras == null || extras.isEmpty()) {
            throw OneStoreExceptions.EXTRAS_INVALID;
        }

        final Object price = extras.get(EXTRA_PRICE);
        if (price instanceof Double) {
            final Object currencyCode = extras.get(EXTRA_CURRENCY);
            if (currencyCode instanceof String && !TextUtil.isEmpty((String) currencyCode)) {
                return new IapProductDetails.Builder(iapProduct)
                        .setProductId(iapProduct.getProductId())
                        .setProductTitle(title)
                        .setPrice(((Double) price).floatValue())
                        .setPriceAmountMicros(toPriceAmountMicros((Double) price))
                        .setPriceCurrencyCode((String) currencyCode)
                        .setLocalizedPrice(formatLocalizedPrice((Double) price, (String) currencyCode))
                        .build();
            }
            throw OneStoreExceptions.CURRENCY_INVALID;
        }
        throw OneStoreExceptions.PRICE_INVALID;
    }

    @NonNull
    private static String formatLocalizedPrice(double price, @NonNull String currencyCode) {
        final Currency currency;
        try {
            currency = Currency.getInstance(currencyCode);
        } catch (IllegalArgumentException e) {
            // Not an ISO 4217 code: fall back to the plain number
            return String.valueOf(price);
        }
        if (currency == null) {
            return String.valueOf(price);
        }

        // Symbol placement and separators follow the device's default locale, not the currency's
        // own country.
        final NumberFormat numberFormat = NumberFormat.getCurrencyInstance();
        // Allows up to five decimals so sub-cent prices are kept.
        numberFormat.setMaximumFractionDigits(5);
        numberFormat.setCurrency(currency);
        return numberFormat.format(price);
    }

    private static long toPriceAmountMicros(double price) {
        // The cast truncates toward zero, so 2.5 gives 2500000 and 2.5000009 also gives 2500000.
        return (long) (price * MICROS_PER_UNIT);
    }
}
