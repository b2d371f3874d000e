/*
 * Turns an Amazon SDK product into IapProductDetails by splitting its localized price string into
 * a currency symbol and an amount, mapping the symbol to an ISO currency code and converting the
 * amount to micros. The marketplace code picks the Locale that NumberFormat uses to read the
 * amount. An unlisted marketplace, or a price that is not a symbol-then-number or
 * number-then-symbol shape, throws IllegalArgumentException. The two lookup maps are static and
 * filled once at class initialization; the remaining helpers map product types, expose the SDK
 * sandbox flag and build AmazonPurchase objects.
 */
package com.cynovio.android.iap.amazon.util;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.amazon.AmazonIapClient.AmazonPurchase;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class AmazonIapHelper {
    /**
     * Lookups use the exact symbol left after stripSpaces, so any symbol not listed here yields
     * null and toProductDetails falls back to UNKNOWN_CURRENCY; both the full-width and the
     * regular forms of £ and ¥ are listed.
     */
    private static final Map<String, String> CURRENCY_BY_SYMBOL = new HashMap<String, String>() {
        {
            put("$", "USD");
            put("US$", "USD");
            put("CA$", "CAD");
            put("CDN$", "CAD");
            put("R$", "BRL");
            put("MX$", "MXN");
            put("MEX$", "MXN");
            put("￡", "GBP");
            put("£", "GBP");
            put("€", "EUR");
            put("₹", "INR");
            put("￥", "JPY");
            put("¥", "JPY");
            put("JP¥", "JPY");
            put("A$", "AUD");
            put("AU$", "AUD");
        }
    };

    @NonNull
    private static final Map<String, Locale> LOCALES_BY_MARKETPLACE = new HashMap<String, Locale>() {
        {
            put("US", new Locale("en", "US"));
            put("CA", new Locale("en", "CA"));
            put("BR", new Locale("pt", "BR"));
            put("MX", new Locale("es", "MX"));
            put("GB", new Locale("en", "GB"));
            put("DE", new Locale("de", "DE"));
            put("ES", new Locale("es", "ES"));
            put("FR", new Locale("fr", "FR"));
            put("IT", new Locale("it", "IT"));
            put("IN", new Locale("hi", "IN"));
            put("JP", new Locale("ja", "JP"));
            put("AU", new Locale("en", "AU"));
        }
    };

    private static final String UNKNOWN_CURRENCY = "UNKNOWN";
    private static final long MICROS_PER_UNIT = 1000000L;

    /**
     * Only CONSUMABLE is mapped; every other type throws.
     */
    @NonNull
    public static String toSdkProductType(@NonNull String productType) {
        switch (productType) {
            case "CONSUMABLE":
                return "consumable";
            default:
                throw new IllegalArgumentException("Unsupported product type(" + productType + ").");
        }
    }

    @NonNull
    public static IapProductDetails toProductDetails(@NonNull IapProduct product, @NonNull Product sdkProduct, @NonNull String marketplace) {
        String stringPrice = sdkProduct.getPrice();
        Pair<String, Double> pricePair = parsePriceWithCurrency(stringPrice, marketplace);

        String currencyCode = getCurrencyCode(pricePair.first);
        Double price = pricePair.second;

        return new IapProductDetails.Builder(product)
                .setProductId(sdkProduct.getSku())
                .setProductTitle(sdkProduct.getTitle())
                .setPrice(price.floatValue())
                .setPriceAmountMicros(toMicros(price))
                .setPriceCurrencyCode(currencyCode != null ? currencyCode : UNKNOWN_CURRENCY)
                .setLocalizedPrice(stringPrice)
                .build();
    }

    /**
     * Pattern.matches requires the whole input to match, not just a substring.
     */
    private static boolean matchesPattern(@NonNull String pattern, @NonNull String input) {
        return Pattern.matches(pattern, input);
    }

    @NonNull
    private static List<String> findAll(@NonNull String pattern, @NonNull String input) {
        List<String> result = new ArrayList<>();
        Matcher matcher = Pattern.compile(pattern).matcher(input);
        while (matcher.find()) {
            result.add(matcher.group());
        }
        return result;
    }

    @NonNull
    static Locale getLocale(@NonNull String marketplace) {
        Locale locale = LOCALES_BY_MARKETPLACE.get(marketplace);
        if (locale != null) {
            return locale;
        } else {
            throw new IllegalArgumentException("Not supported marketplace [" + marketplace + "]");
        }
    }

    @VisibleForTesting
    @NonNull
    static Double parsePrice(@NonNull String rawPrice, @NonNull String marketplace) {
        NumberFormat format = NumberFormat.getNumberInstance(getLocale(marketplace));

        final Double price;
        try {
            price = format.parse(rawPrice).doubleValue();
        } catch (NullPointerException | ParseException e) {
            e.printStackTrace();
            throw new IllegalArgumentException("Not supported price type [" + rawPrice + ", " + marketplace + "]");
        }
        return price;
    }

    private static String stripSpaces(@NonNull String word) {
        // String.trim only drops characters up to U+0020, so no-break spaces (U+00A0), which some
        // locales print inside or around prices, are removed separately.
        return word.trim().replaceAll("\u00A0", "");
    }

    @VisibleForTesting
    @NonNull
    static Pair<String, Double> parsePriceWithCurrency(@NonNull String stringPrice, @NonNull String marketplace) {
        String rawPrice = stringPrice.trim();

        final String currencyPrefixWithPrice = "\\D+\\d+([.,\\s\u00A0]\\d+)*$";
        final String regex = "(\\D+)|(\\d+(?:[.,\\s\u00A0]\\d+)*)";
        if (matchesPattern(currencyPrefixWithPrice, rawPrice)) { // $100, $123.99
            List<String> parts = findAll(regex, rawPrice);
            String currencySymbol = stripSpaces(parts.get(0));
            String price = stripSpaces(parts.get(1));
            return new Pair<>(currencySymbol, parsePrice(price, marketplace));
        } else {
            final String currencySuffixWithPrice = "^\\d+([.,\\s\u00A0]\\d+)*\\D+$";
            final String anotherRegex = "(\\d+(?:[.,\\s\u00A0]\\d+)*)|(\\D+)";
            // Suffix example: "123,99€" with "FR" gives parts "123,99" then "€", so the amount is
            // 123.99.
            if (matchesPattern(currencySuffixWithPrice, rawPrice)) { // 100R$, 123,99€
                List<String> parts = findAll(anotherRegex, rawPrice);
                String currencySymbol = stripSpaces(parts.get(1));
                String price = stripSpaces(parts.get(0));
                return new Pair<>(currencySymbol, parsePrice(price, marketplace));
            }
            throw new IllegalArgumentException("Price format must be \"€1.00\" or \"1.00€\" [" + rawPrice + "]");
        }
    }

    @VisibleForTesting
    @Nullable
    static String getCurrencyCode(@Nullable String currencySymbol) {
        return CURRENCY_BY_SYMBOL.get(currencySymbol);
    }

    @VisibleForTesting
    static long toMicros(double value) {
        return (long) (value * MICROS_PER_UNIT);
    }

    public static boolean isSandboxMode() {
        return PurchasingService.IS_SANDBOX_MODE;
    }

    @NonNull
    public static AmazonPurchase createPurchase(@NonNull String userId, @NonNull String marketplace, @NonNull String productId, @NonNull String receiptId, long purchaseTime, @NonNull JSONObject purchaseData) {
        return AmazonPurchase.newBuilder()
                .setUserId(userId)
                .setMarketplace(marketplace)
                .setProductId(productId)
                .setReceiptId(receiptId)
                .setPurchaseTime(purchaseTime)
                .setPurchaseData(purchaseData)
                .build();
    }
}
