/*
 * Puts two backends behind one package-private facade: the ONE store billing client (setup,
 * connection, product details, purchase flow, owned receipts, consumption) and the Mobill server
 * client (product catalog, reservation, receipt verification, status change). Both clients are
 * built once in the constructor and shared by every method. Mobill failures are rethrown through
 * IapExceptions and ONE store failures through OneStoreResultMapper, so callers only ever handle
 * IapException. A reserved purchase goes through reservePurchase for a payment sequence, then
 * launchPurchaseFlow with that sequence, then verifyReservedPurchase with the resulting receipt.
 * The Mobill catalog is cached in one shared list guarded by its own monitor, and every price is
 * treated as KRW.
 */
package com.cynovio.android.iap.onestore;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapProductFactory;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapPurchaseFactory;
import com.cynovio.android.iap.IapReservation;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.iap.mobill.ChangeStatusParams;
import com.cynovio.android.iap.mobill.MobillClient;
import com.cynovio.android.iap.mobill.MobillException;
import com.cynovio.android.iap.mobill.MobillProductDetails;
import com.cynovio.android.iap.mobill.MobillPurchase;
import com.cynovio.android.iap.mobill.MobillReservation;
import com.cynovio.android.iap.mobill.QueryActivatedPurchasesParams;
import com.cynovio.android.iap.mobill.QueryConsumablePurchasesParams;
import com.cynovio.android.iap.mobill.QueryProductDetailsParams;
import com.cynovio.android.iap.mobill.ReservationParams;
import com.cynovio.android.iap.mobill.ReservedVerificationParams;
import com.cynovio.android.iap.mobill.UnreservedVerificationParams;
import com.cynovio.android.iap.onestore.client.OneStoreClient;
import com.cynovio.android.iap.onestore.client.ProductDetailsRequest;
import com.cynovio.android.iap.onestore.client.PurchaseFlowParams;
import com.cynovio.android.iap.onestore.client.api.OneStoreException;
import com.cynovio.android.iap.onestore.client.api.OneStorePurchase;
import com.cynovio.android.iap.onestore.client.api.OneStoreResult;
import com.cynovio.android.iap.onestore.client.api.ProductDetail;
import com.cynovio.android.iap.onestore.util.OneStoreResultMapper;
import com.cynovio.android.telephony.TelephonyInfo;
import com.cynovio.android.util.LocaleUtil;
import com.cynovio.android.util.TextUtil;
import com.cynovio.android.util.Validate;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;

/**
 * OneStore In-app Billing 및 Mobill 서버에 대한 Facade 클래스.
 */
class OneStoreManager {
    /**
     * Matched case-insensitively by isConsumableType and handed out as this same array by
     * getConsumableProductTypes.
     */
    private static final String[] consumableProductTypes = new String[]{
            "CONSUMABLE",
    };

    /**
     * Scale from whole currency units to micros, used by toMicros: a price of 1200 becomes
     * 1,200,000,000.
     */
    private static final long microsPerUnit = 1000000L;
    /**
     * Doubles as the "no valid price" marker: parsePrice returns it for empty or unparsable text,
     * and toProductDetails rejects any price at or below it.
     */
    private static final float defaultPrice = 0.0f;
    /**
     * The one currency sent with every reservation and unreserved verification and used for
     * formatted prices; prices from ONE store are never converted.
     */
    private static final String currencyCode = "KRW";

    /**
     * Holds the application context rather than the caller's, so the manager does not keep an
     * Activity alive.
     */
    private final Context context;
    /**
     * Used as a field only to build the purchase payload; getAppKey reads the key back from the
     * Mobill client instead.
     */
    private final String appKey;
    private final MobillClient mobillClient;

    private final OneStoreClient oneStoreClient;

    /**
     * Catalog from the Mobill server, filled by getProducts. Refills happen while holding this
     * list's monitor, and the copy-on-write list lets the filtering loop iterate a snapshot
     * without taking that lock.
     */
    private final List<IapProduct> cachedProducts = new CopyOnWriteArrayList<>();


    /**
     * Builds both clients at once. The Mobill client is bound to the app key, package name,
     * ServiceZone and the fixed store code, and the ONE store client receives the given purchase
     * update listener.
     */
    OneStoreManager(@NonNull Context context, @NonNull String appKey, @NonNull ServiceZone serviceZone,
                    @NonNull final OneStoreClient.PurchaseUpdateListener purchasesUpdatedListener) {
        // NOTE: Local init
        this.context = context.getApplicationContext();
        this.appKey = appKey;

        // NOTE: Init MobillClient
        mobillClient = new MobillClient.Builder()
                .setAppKey(appKey)
                .setPackageName(context.getPackageName())
                .setStoreCode("ONESTORE")
                .setServiceZone(serviceZone)
                .build();

        // getCountryCode reads the context field, so it must run after that field is assigned
        // above. Any country other than KR or JP, compared case-insensitively and including the
        // fallback ZZ, enables the acceleration domain: a US SIM turns it on, a "kr" SIM leaves it
        // off.
        String countryCode = getCountryCode();
        if (!"KR".equalsIgnoreCase(countryCode) && !"JP".equalsIgnoreCase(countryCode)) {
            mobillClient.setEnabledAccelerationDomain(true);
        }

        // NOTE: Init OneStoreClient
        oneStoreClient = new OneStoreClient(context, purchasesUpdatedListener);
    }

    /**
     * Mobill 서버에 등록되어 있는 상품 목록을 획득합니다.
     * <p>
     * NOTE: Worker thread 에서 수행 되어야 합니다.
     *
     * @param activated 상태가 발행되는 상품만 필터링 여부
     * @return Mobill 서버에 등록되어 있는 상품 목록
     * @throws IapException API 통신 오류가 발생된 경우
     */
    @WorkerThread
    @NonNull
    private List<IapProduct> getProducts(boolean activated) throws IapException {
        // Always allows the cache, so once the catalog is loaded it is fetched again only when
        // some caller uses getProducts with cached set to false.
        return getProducts(true, activated);
    }

    /**
     * 국가 코드를 획득합니다.
     * <p>
     * 국가 코드는 유심 국가 코드, 국가 설정 순으로 설정되며, 유심 국가와 국가 설정 모두 설정되지 않은 경우 기본값 ZZ로 설정됩니다.
     */
    @NonNull
    private String getCountryCode() {
        // The SIM value is returned without case normalization, which is why the constructor
        // compares it with equalsIgnoreCase.
        String countryCode = TelephonyInfo.getSimCountryIso(context);
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = LocaleUtil.getCountry();
        }

        // Reached with an empty value only when neither the SIM nor the locale supplied a country;
        // ZZ keeps the result non-empty for the Mobill request fields.
        if (TextUtil.isEmpty(countryCode)) {
            countryCode = "ZZ";
        }

        return countryCode;
    }

    /**
     * 소모성 구매 상품 Type 목록을 획득합니다.
     *
     * @return 소모성 구매 상품 Type 목록
     */
    static String[] getConsumableProductTypes() {
        return consumableProductTypes;
    }

    /**
     * 해당 상품 Type이 소모성 구매 상품 Type 인지 확인합니다.
     * <p>
     * 현재 소모성 구매 상품 Type으로 CONSUMABLE(소모성 구매)로 지원됩니다.
     *
     * @param productType 상품 Type
     * @return 소모성 구매 상품 Type 여부
     */
    static boolean isConsumableType(@NonNull String productType) {
        // Linear scan with equalsIgnoreCase: "consumable" matches, while "NON_CONSUMABLE" does
        // not, since only the whole string is compared.
        for (String type : consumableProductTypes) {
            if (type.equalsIgnoreCase(productType)) {
                return true;
            }
        }

        return false;
    }

    /**
     * {@link ProductDetail}를 {@link IapProductDetails}로 변환합니다.
     * <p>
     * ONE store 인앱결제 API 응답에 상품명이 없는 경우 Mobill 상품 정보의 상품명을 사용합니다.
     *
     * @param product        상품 정보
     * @param productDetails 구매 상품에 대해 OneStore 인앱결제 API로부터 응답 받은 상세 정보
     * @return {@link IapProductDetails} 객체
     * @throws IapException 가격이 0 이하인 경우
     */
    @NonNull
    static IapProductDetails toProductDetails(@NonNull IapProduct product, @NonNull ProductDetail productDetails) throws IapException {
        String productTitle = productDetails.getTitle();

        // Only a null title falls back to the Mobill title, and then to an empty string; an empty
        // title from ONE store is kept as is.
        if (productTitle == null) {
            productTitle = product.getProductTitle() != null ? product.getProductTitle() : "";
        }

        // A price text of "1200" parses to 1200.0f; missing or non-numeric text becomes 0 and is
        // rejected just below with DEVELOPER_ERROR, so zero prices never reach the builder.
        float price = parsePrice(productDetails.getPrice());
        if (price <= defaultPrice) {
            throw new IapException(IapResult.DEVELOPER_ERROR, "Price can not be less than zero.");
        }

        // The ONE store product ID is set over the one carried by the Mobill product, and micros
        // and the display string are both derived from the same parsed float: 1200 gives
        // 1,200,000,000 micros and a KRW-formatted string.
        return new IapProductDetails.Builder(product)
                .setProductId(productDetails.getProductId())
                .setProductTitle(productTitle)
                .setPrice(price)
                .setPriceAmountMicros(toMicros(price))
                .setPriceCurrencyCode(currencyCode)
                .setLocalizedPrice(formatPrice(price))
                .build();
    }

    /**
     * Maps ONE store product types to the two values the purchase flow takes: AUTO_RENEWABLE to
     * "auto" and the three one-time kinds to "inapp". The switch compares exact strings, so
     * "consumable" or any other spelling throws IllegalArgumentException, which launchPurchaseFlow
     * lets propagate.
     */
    @NonNull
    static String toIapProductType(@NonNull String productType) {
        switch (productType) {
            case "AUTO_RENEWABLE":
                return "auto";
            case "CONSUMABLE":
            case "NON_CONSUMABLE":
            case "NON_RENEWABLE":
                return "inapp";

            default:
                throw new IllegalArgumentException("Unsupported product type(" + productType + ").");
        }
    }

    /**
     * 가격을 파싱합니다. 파싱에 실패하는 경우 기본 가격을 반환합니다.
     *
     * @param price 가격
     * @return 파싱 된 가격
     */
    static float parsePrice(@Nullable String price) {
        if (TextUtil.isEmpty(price)) {
            return defaultPrice;
        }

        try {
            // Float.parseFloat accepts forms such as "1200", " 1200.50 " or "1e3", while a grouped
            // "1,200" throws and falls back to 0.
            return Float.parseFloat(price);
        } catch (NumberFormatException e) {
            return defaultPrice;
        }
    }

    /**
     * 가격을 포매팅 합니다.
     *
     * @param price 가격
     * @return 포매팅 된 가격
     */
    @NonNull
    private static String formatPrice(float price) {
        Currency currency = Currency.getInstance(currencyCode);
        if (currency == null) {
            return String.valueOf(price);
        }

        // Symbol placement and digit grouping follow the device's default locale, while the
        // currency itself is forced to KRW, so the same price can render differently on different
        // devices.
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setMaximumFractionDigits(5);
        format.setCurrency(currency);
        return format.format(price);
    }

    /**
     * 가격을 마이크로 단위로 변환합니다.
     *
     * @param price 가격
     * @return 마이크로 단위로 변환 된 가격
     */
    private static long toMicros(float price) {
        // The multiplication is done in float and the cast truncates any fraction: 1200.0f gives
        // exactly 1,200,000,000.
        return (long) (price * microsPerUnit);
    }

    /**
     * Mobill 서버에 구매 예약(Reserve purchase)을 요청합니다.
     * <p>
     * Worker thread에서 호출이 필요하며, 완료를 대기 합니다.
     *
     * @param productType      상품 타입
     * @param productId        상품 ID
     * @param price            가격
     * @param userId           사용자 식별 값
     * @param developerPayload 개발자 페이로드 (Optional)
     * @param extras           확장 필드 (Optional)
     * @return IAP Reservation 결과
     * @throws IapException API 처리 중 오류가 발생된 경우
     */
    @WorkerThread
    @NonNull
    IapReservation reservePurchase(@NonNull String productType, @NonNull String productId, float price, @NonNull String userId,
                                   @Nullable String developerPayload, @Nullable Map<String, String> extras) throws IapException {
        try {
            // The country code is resolved again on every call, so a SIM or locale change between
            // calls shows up in the next reservation.
            ReservationParams params = ReservationParams.newBuilder()
                    .setProductId(productId)
                    .setProductType(productType)
                    .setPrice(price)
                    .setPriceCurrencyCode(currencyCode)
                    .setUserId(userId)
                    .setDeveloperPayload(developerPayload)
                    .setCountryCode(getCountryCode())
                    .setExtras(extras)
                    .build();

            // Blocking network call; a MobillException from it or from the checks below is
            // converted by the catch at the end.
            MobillReservation reservation = mobillClient.reservePurchase(params);

            String paymentSequence = reservation.getPaymentSequence();
            String accessToken = reservation.getAccessToken();

            // Rejects a reservation that lacks either server value before any result is built;
            // when both are empty, NULL_PAYMENT_SEQUENCE is thrown because it is checked first.
            if (TextUtil.isEmpty(paymentSequence)) {
                throw IapExceptions.NULL_PAYMENT_SEQUENCE;
            } else if (TextUtil.isEmpty(accessToken)) {
                throw IapExceptions.NULL_ACCESS_TOKEN;
            }

            // Returns the request's type, product ID and user together with the two server-issued
            // values, so later steps have everything in one object.
            return IapReservation.newBuilder()
                    .setProductType(productType)
                    .setProductId(productId)
                    .setPaymentSequence(paymentSequence)
                    .setAccessToken(accessToken)
                    .setUserId(userId)
                    .build();
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }
    }

    /**
     * ONE store 서비스와 연결을 시작합니다.
     * 연결 결과는 {@link IapService.SetupFinishedListener} Listener로 전달됩니다.
     *
     * @param listener ONE store 서비스 연결 상태를 전달 받기 위한 Listener
     */
    @UiThread
    void startSetup(@NonNull final IapService.SetupFinishedListener listener) {
        Validate.runningOnUiThread();

        // Setup is asynchronous: this method returns at once, and success or failure reaches the
        // listener only when the callback fires, after OneStoreResultMapper has translated the ONE
        // store result.
        oneStoreClient.setup(new OneStoreClient.SetupFinishedCallback() {
            @Override
            public void onSetupFinished(@NonNull OneStoreResult result) {
                IapResult iapResult = OneStoreResultMapper.toIapResult(result);
                listener.onSetupFinished(iapResult);
            }
        });
    }

    /**
     * ONE store 서비스와 연결 해제를 요청합니다.
     */
    @UiThread
    void disconnect() {
        Validate.runningOnUiThread();
        oneStoreClient.disconnect();
    }

    /**
     * Mobill 서버에 등록되어 있는 상품 목록을 획득합니다.
     * <p>
     * NOTE: Worker thread 에서 수행 되어야 합니다.
     *
     * @param cached    캐시 정보 사용 여부
     * @param activated 상태가 발행되는 상품만 필터링 여부
     * @return Mobill 서버에 등록되어 있는 상품 목록
     * @throws IapException API 통신 오류가 발생된 경우
     */
    @WorkerThread
    @NonNull
    List<IapProduct> getProducts(boolean cached, boolean activated) throws IapException {
        // Serializes the check and the refresh: when several threads call with cached set to true
        // on an empty cache, the first one queries and the rest find the list filled and skip the
        // network call.
        synchronized (cachedProducts) {
            // NOTE: Cache 사용하지 않거나 Cache가 비어 있는 경우 상품 목록 업데이트
            if (!cached || cachedProducts.isEmpty()) {
                // The server is always asked for all products, activated or not; the activated
                // filter is applied locally below, so one cached list serves both kinds of call.
                QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                        .setActivated(false)
                        .build();

                try {
                    List<MobillProductDetails> productDetailsList = mobillClient.queryProductDetails(params);
                    // Cleared only after the query returns, so a failed request leaves the
                    // previous catalog intact. If the server returns no products, the cache stays
                    // empty and the next cached call queries again.
                    cachedProducts.clear();
                    for (MobillProductDetails productDetails : productDetailsList) {
                        cachedProducts.add(IapProductFactory.newProduct(productDetails));
                    }
                } catch (MobillException e) {
                    throw IapExceptions.newException(e);
                }
            }
        }

        // Builds a fresh list the caller may change. With activated set, unpublished products are
        // skipped: a catalog of A (activated) and B (not) yields [A] instead of [A, B].
        List<IapProduct> result = new ArrayList<>();
        for (IapProduct product : cachedProducts) {
            // NOTE: Activated (발행) 필터가 설정된 경우
            if (activated && !product.isActivated()) {
                continue;
            }

            result.add(product);
        }

        return result;
    }

    /**
     * 상품 정보를 획득합니다.
     * <p>
     * NOTE: Worker thread 에서 수행 되어야 합니다.
     *
     * @param productId 상품 ID
     * @param activated 상태가 발행되는 상품인지 구분
     * @return IapProduct 상품 정보
     * @throws IapException API 통신 오류가 발생된 경우
     */
    @WorkerThread
    @NonNull
    IapProduct getProduct(@NonNull String productId, boolean activated) throws IapException {
        // Reads through the cache, so a product added on the server after the first load is not
        // seen until a caller refreshes with cached set to false.
        List<IapProduct> productList = getProducts(activated);
        for (IapProduct product : productList) {
            // IDs compare case-insensitively, and the first match in catalog order wins.
            if (productId.equalsIgnoreCase(product.getProductId())) {
                return product;
            }
        }

        // Also thrown when the product exists but is not activated and activated filtering was
        // requested.
        throw IapExceptions.newProductNotRegistered(productId);
    }

    /**
     * 상품 상세 정보 목록을 OneStore 인앱결제 서버로부터 획득합니다.
     * <p>
     * NOTE: Worker thread 에서 수행 되어야 합니다.
     *
     * @param productType 상품 type
     * @param productIds  상품 ID 목록
     * @return 상품 상세 정보 목록
     * @throws IapException API 통신 오류가 발생된 경우
     */
    @WorkerThread
    @NonNull
    List<ProductDetail> queryProductDetails(@NonNull String productType, @NonNull List<String> productIds) throws IapException {
        ProductDetailsRequest request = ProductDetailsRequest.builder()
                .setProductIds(productIds)
                .setProductType(productType)
                .build();

        try {
            // Blocks on the ONE store client; its OneStoreException is translated so callers only
            // deal with IapException.
            return oneStoreClient.queryProductDetails(request);
        } catch (OneStoreException e) {
            throw OneStoreResultMapper.toIapException(e);
        }
    }

    /**
     * 상품 상세 정보를 OneStore 인앱결제 서버로부터 획득합니다.
     * <p>
     * NOTE: Worker thread 에서 수행 되어야 합니다.
     *
     * @param productType 상품 type
     * @param productId   상품 ID
     * @return 상품 상세 정보
     * @throws IapException API 통신 오류가 발생된 경우
     */
    @WorkerThread
    @NonNull
    ProductDetail getProductDetails(@NonNull String productType, @NonNull String productId) throws IapException {
        // A one-ID query whose response is still scanned, because it comes back as a list; an ID
        // absent from the response is reported as not registered rather than returned as empty.
        List<ProductDetail> productDetailsList = queryProductDetails(productType, Collections.singletonList(productId));
        for (ProductDetail productDetails : productDetailsList) {
            if (productId.equalsIgnoreCase(productDetails.getProductId())) {
                return productDetails;
            }
        }

        throw IapExceptions.newProductNotRegistered(productId);
    }

    /**
     * ONE store 서비스에 연결합니다.
     *
     * @throws IapException API 오류가 발생된 경우
     */
    @WorkerThread
    void connect() throws IapException {
        try {
            // Blocking connect, unlike startSetup, which reports through a listener; failures are
            // translated to IapException.
            oneStoreClient.connect();
        } catch (OneStoreException e) {
            throw OneStoreResultMapper.toIapException(e);
        }
    }

    /**
     * Unlike startSetup, a successful result is replaced with a fresh success IapResult instead of
     * passing through the mapper; only failures are translated. The outcome arrives through the
     * listener, and no thread check is made here.
     */
    public void checkAvailability(@NonNull Activity activity, @NonNull final PurchaseFlowListener listener) {
        oneStoreClient.checkAvailability(activity, new OneStoreClient.PurchaseCallback() {
            @Override
            public void onResult(@NonNull OneStoreResult result) {
                if (result.isSuccess()) {
                    listener.onResult(IapResult.newSuccess());
                } else {
                    IapResult iapResult = OneStoreResultMapper.toIapResult(result);
                    listener.onResult(iapResult);
                }
            }
        });
    }

    /**
     * OneStore 결제창을 실행합니다.
     *
     * @param activity       결제창을 띄우기 위한 Activity
     * @param productDetails 판매하려는 상품의 상세 정보
     * @param paymentSeq     결제 Sequence
     * @param userId         결제 요청 사용자 식별 값
     */
    void launchPurchaseFlow(@NonNull Activity activity, @NonNull IapProductDetails productDetails, @NonNull String paymentSeq,
                             @NonNull String userId) throws IapException {
        // ONE store receives an empty title rather than null when the product details have none.
        String productTitle = productDetails.getProductTitle();
        if (productTitle == null) {
            productTitle = "";
        }

        // The payload links the ONE store purchase to the Mobill reservation through the app key
        // and paymentSeq, and is Base64-encoded below for the purchase flow params.
        PurchasePayload payload = PurchasePayloadFactory.createReservedPurchasePayload(appKey,
                productDetails.getProductType(), paymentSeq, userId);

        try {
            // Only a JSONException thrown while building these params becomes an IapException; an
            // IllegalArgumentException from toIapProductType for an unsupported type propagates as
            // is.
            PurchaseFlowParams params = PurchaseFlowParams.builder()
                    .setProductId(productDetails.getProductId())
                    .setProductTitle(productTitle)
                    .setProductType(OneStoreManager.toIapProductType(productDetails.getProductType()))
                    .setPayload(payload.toBase64())
                    .build();

            // Returns without a result; this method reports nothing about whether the user
            // completes the purchase.
            oneStoreClient.launchPurchaseFlow(activity, params);
        } catch (JSONException e) {
            throw IapExceptions.newJsonParsingError(e);
        }
    }

    /**
     * 처리 결과를 전달 받기 위한 콜백 Listener 입니다.
     */
    public interface PurchaseFlowListener {
        /**
         * 처리 결과를 전달 받기 위한 콜백 메소드입니다.
         *
         * @param result Iap 처리 결과
         */
        void onResult(@NonNull IapResult result);
    }

    /**
     * OneStore서버로부터 보유하고 있는 영수증 목록을 조회합니다.
     *
     * @param productType 상품 Type
     * @return {@link OneStorePurchase} 구매 성공한 영수증 목록
     * @throws IapException API 통신 오류가 발생된 경우
     */
    @WorkerThread
    @NonNull
    List<OneStorePurchase> queryPurchases(@NonNull String productType) throws IapException {
        try {
            // Receipts held on the ONE store side for the given type; failures are translated
            // through OneStoreResultMapper.
            return oneStoreClient.queryPurchases(productType);
        } catch (OneStoreException e) {
            throw OneStoreResultMapper.toIapException(e);
        }
    }

    /**
     * 사용자의 미처리 된 소모성 영수증 목록을 Mobill 서버로부터 획득합니다.
     *
     * @param userId 조회할 사용자 ID
     * @return 미처리 영수증 정보 목록
     * @throws IapException API 통신 오류가 발생된 경우
     */
    @WorkerThread
    @NonNull
    List<IapPurchase> queryConsumablePurchases(@NonNull String userId, boolean isQueryAllStores) throws IapException {
        try {
            // isQueryAllStores is passed to the server unchanged. Each returned Mobill receipt is
            // converted in order, and the result is an empty list, not null, when there are none.
            QueryConsumablePurchasesParams params = new QueryConsumablePurchasesParams.Builder()
                    .setUserId(userId)
                    .setQueryAllStores(isQueryAllStores)
                    .build();

            List<IapPurchase> iapPurchases = new ArrayList<>();
            for (MobillPurchase purchase : mobillClient.queryConsumablePurchases(params)) {
                iapPurchases.add(IapPurchaseFactory.newPurchase(purchase));
            }

            return iapPurchases;
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }
    }

    /**
     * 활성화 된 영수증 정보를 모빌 서버로부터 획득합니다.
     *
     * @param userId 조회할 사용자 ID
     * @return 활성화 된 영수증 정보 목록
     * @throws IapException API 통신 오류가 발생된 경우
     */
    @WorkerThread
    @NonNull
    List<IapPurchase> queryActivatedPurchases(@NonNull String userId, boolean isQueryAllStores) throws IapException {
        try {
            // Same conversion as for consumable receipts, but asks the server for activated
            // receipts.
            QueryActivatedPurchasesParams params = new QueryActivatedPurchasesParams.Builder()
                    .setUserId(userId)
                    .setQueryAllStores(isQueryAllStores)
                    .build();

            List<IapPurchase> iapPurchases = new ArrayList<>();
            for (MobillPurchase purchase : mobillClient.queryActivatedPurchases(params)) {
                iapPurchases.add(IapPurchaseFactory.newPurchase(purchase));
            }

            return iapPurchases;
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }
    }

    /**
     * OneStore서버로부터 받은 인증정보, 결제 Sequence 등을 가지고 Mobill 서버에 최종적으로 인증을 요청합니다.
     *
     * @param purchase      {@link OneStoreClient#queryPurchases(String)} 등을 통해 받은 영수증
     * @param paymentSeq    {@link OneStoreManager#reservePurchase(String, String, float, String, String, Map)} 를 통해 받은 Payment Sequence
     * @return 최종 인증된 영수증 정보
     * @throws IapException API 통신 오류가 발생된 경우
     */
    @WorkerThread
    @NonNull
    IapPurchase verifyReservedPurchase(@NonNull OneStorePurchase purchase, @NonNull String paymentSeq) throws IapException {
        // Sends the receipt data and signature together with the paymentSeq from reservePurchase;
        // unlike verifyUnreservedPurchase, no price, user or country is sent, since the
        // reservation already carried them.
        ReservedVerificationParams params = ReservedVerificationParams.newBuilder()
                .setProductId(purchase.getProductId())
                .setPaymentSequence(paymentSeq)
                .setPurchaseData(purchase.getPurchaseData())
                .setPurchaseSignature(purchase.getPurchaseSignature())
                .build();

        try {
            return IapPurchaseFactory.newPurchase(mobillClient.verifyReservedPurchase(params));
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }
    }

    /**
     * 구매 예약 없이 즉각적으로 Mobill 서버에 인증 요청을 수행합니다.
     * <p>
     * Worker thread에서 호출이 필요하며, 완료를 대기하고, 실패 시 IapException을 발생시킵니다.
     * <p>
     * 발급 받은 Purchase data 및 signature는 임시 저장하지 않고, 즉각적으로 Mobill 서버에 인증을 요청합니다.
     *
     * @param purchase 구매 정보
     * @param price    가격 정보
     * @param userId   검증 요청 사용자 식별 값
     * @return 인증된 구매 정보
     * @throws IapException API 통신 오류가 발생된 경우
     */
    @WorkerThread
    @NonNull
    IapPurchase verifyUnreservedPurchase(@NonNull OneStorePurchase purchase, float price, @NonNull String userId) throws IapException {
        // With no reservation to refer to, the price, the KRW currency, the user and a freshly
        // resolved country code travel with the receipt instead.
        UnreservedVerificationParams params = UnreservedVerificationParams.newBuilder()
                .setProductId(purchase.getProductId())
                .setPurchaseData(purchase.getPurchaseData())
                .setPurchaseSignature(purchase.getPurchaseSignature())
                .setPrice(price)
                .setPriceCurrencyCode(currencyCode)
                .setUserId(userId)
                .setCountryCode(getCountryCode())
                .build();

        try {
            return IapPurchaseFactory.newPurchase(mobillClient.verifyUnreservedPurchase(params));
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }
    }

    /**
     * 소모성 구매 상품의 소비 처리를 ONE store 에 요청하는 API 입니다.
     *
     * @param purchaseData 구매한 상품의 정보
     * @throws IapException API 오류가 발생된 경우
     */
    @WorkerThread
    void consumePurchase(@NonNull OneStorePurchase purchaseData) throws IapException {
        try {
            // Consumes on the ONE store side only; any Mobill status update is a separate call to
            // changePurchaseStatus.
            oneStoreClient.consumePurchase(purchaseData);
        } catch (OneStoreException e) {
            throw OneStoreResultMapper.toIapException(e);
        }
    }

    /**
     * Mobill 서버에 구매 상태 변경을 요청합니다.
     *
     * @param accessToken    구매 인증 요청 시 발급 받은 AccessToken
     * @param purchaseStatus 변경할 구매 상태
     * @throws IapException API 통신 오류가 발생된 경우
     */
    @WorkerThread
    void changePurchaseStatus(@NonNull String accessToken, @NonNull String purchaseStatus) throws IapException {
        // The access token identifies the purchase on the Mobill server; the new status string is
        // sent unchanged.
        ChangeStatusParams params = ChangeStatusParams.newBuilder()
                .setAccessToken(accessToken)
                .setPurchaseStatus(purchaseStatus)
                .build();

        try {
            mobillClient.changePurchaseStatus(params);
        } catch (MobillException e) {
            throw IapExceptions.newException(e);
        }
    }

    /**
     * Context를 획득합니다.
     *
     * @return Context
     */
    @NonNull
    Context getContext() {
        // Always the application context stored by the constructor, never the context that was
        // passed in.
        return context;
    }

    /**
     * 앱 키를 반환합니다.
     *
     * @return 앱 키
     */
    @NonNull
    String getAppKey() {
        // Read from the Mobill client rather than the appKey field; both come from the same
        // constructor argument.
        return mobillClient.getAppKey();
    }

    /**
     * 스토어 코드를 반환합니다.
     *
     * @return 스토어 코드
     */
    @NonNull
    String getStoreCode() {
        // Comes from the Mobill client, which the constructor built with the fixed store code.
        return mobillClient.getStoreCode();
    }

    /**
     * 패키지명을 반환합니다.
     *
     * @return 패키지명
     */
    @NonNull
    String getPackageName() {
        return mobillClient.getPackageName();
    }

    /**
     * 서비스 영역 정보를 반환합니다.
     *
     * @return 서비스 영역 정보
     */
    @NonNull
    ServiceZone getServiceZone() {
        return mobillClient.getServiceZone();
    }
}
