/*
 * Adapts the OneStore billing SDK to the library's in-app purchase client. Queries, acknowledge
 * and consume calls block on a worker thread, forward to BillingClient, and turn a
 * BillingException or an interruption into an IapException. A purchase begins in
 * launchPurchaseFlow, which records the pending transaction under lock and sends a developer
 * payload that carries its payment sequence. The SDK later calls onPurchasesUpdated, which pairs
 * the returned purchases with that transaction, clears the in-progress state and posts the outcome
 * to the app's listener on the UI thread. dispose also clears the in-progress flag, so a new flow
 * can start afterwards.
 */
package com.cynovio.android.iap.onestore;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.gaa.sdk.iap.AcknowledgeParams;
import com.gaa.sdk.iap.ConsumeParams;
import com.gaa.sdk.iap.IapResult;
import com.gaa.sdk.iap.ProductDetail;
import com.gaa.sdk.iap.ProductDetailsParams;
import com.gaa.sdk.iap.PurchaseData;
import com.gaa.sdk.iap.PurchaseFlowParams;
import com.gaa.sdk.iap.PurchasesUpdatedListener;
import com.cynovio.android.ServiceZone;
import com.cynovio.android.iap.AbstractIapClient;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapResults;
import com.cynovio.android.iap.mobill.MobillApi;
import com.cynovio.android.iap.onestore.billing.BillingClient;
import com.cynovio.android.iap.onestore.billing.BillingException;
import com.cynovio.android.iap.onestore.payloads.DeveloperPayload;
import com.cynovio.android.iap.onestore.payloads.DeveloperPayloadFactory;
import com.cynovio.android.iap.onestore.transaction.PurchaseTransaction;
import com.cynovio.android.telephony.TelephonyInfo;
import com.cynovio.android.util.LocaleUtil;
import com.cynovio.android.util.TextUtil;
import com.cynovio.android.util.UiThreadHelper;
import com.cynovio.android.util.Validate;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

final class OneStoreClientImpl extends AbstractIapClient
    implements OneStoreClient, PurchasesUpdatedListener {

  private static final String INAPP_CONSUMABLE = "CONSUMABLE";
  private static final String AUTO_RENEWABLE = "AUTO_RENEWABLE";
  private static final String INAPP_CONSUMABLE_AUTO_RENEWABLE = "CONSUMABLE_AUTO_RENEWABLE";

  /**
   * Types accepted by isFeatureSupported (compared ignoring case) and returned as-is by
   * getSupportedProductTypes.
   */
  private static final String[] PRODUCT_TYPES = {
      INAPP_CONSUMABLE,
      AUTO_RENEWABLE,
      INAPP_CONSUMABLE_AUTO_RENEWABLE
  };

  @NonNull
  private final UpdatedPurchasesListener purchasesUpdatedListener;
  @NonNull
  private final BillingClient billingClient;
  /**
   * Guards purchaseInProgress and pendingTransaction. These are written from launchPurchaseFlow,
   * from dispose and from the SDK's onPurchasesUpdated callback, which may run on different
   * threads.
   */
  @NonNull
  private final Object lock = new Object();

  /**
   * Set when launchPurchaseFlow accepts a flow, and reset by onPurchasesUpdated or dispose. While
   * it is set, further launches are answered with PURCHASE_IN_PROGRESS.
   */
  private boolean purchaseInProgress = false;

  /**
   * Transaction of the flow in progress. onPurchasesUpdated reads it to pair purchases, then sets
   * it back to null.
   */
  @Nullable
  private PurchaseTransaction pendingTransaction = null;

  /**
   * Constructor of {@link OneStoreClientImpl}.
   *
   * @param context                  context
   * @param mobillClient             mobill api
   * @param billingClient            billing api
   * @param purchasesUpdatedListener purchase updated listener
   */
  @VisibleForTesting
  OneStoreClientImpl(@NonNull Context context, @NonNull MobillApi mobillClient,
      @NonNull BillingClient billingClient,
      @NonNull OneStoreClient.UpdatedPurchasesListener purchasesUpdatedListener) {

    // The test constructor takes ready-made clients, so billing and Mobill calls can be replaced
    // without the SDK.
    super(context, mobillClient);

    this.billingClient = billingClient;
    // Provide purchase updated listener.
    this.billingClient.setPurchasesUpdatedListener(this);

    // All purchase outcomes reach the app through this listener, always via notifyListener.
    this.purchasesUpdatedListener = purchasesUpdatedListener;
  }

  /**
   * Constructor of {@link OneStoreClientImpl}.
   *
   * @param context                  context
   * @param appKey                   app key
   * @param serviceZone              service zone
   * @param purchasesUpdatedListener purchase updated listener
   */
  public OneStoreClientImpl(@NonNull Context context, @NonNull String appKey,
      @NonNull ServiceZone serviceZone,
      @NonNull OneStoreClient.UpdatedPurchasesListener purchasesUpdatedListener) {
    // Production path: builds the Mobill client and a default BillingClient, then hands off to the
    // constructor that wires the callback.
    this(context, createMobillClient(context, appKey, serviceZone),
        new BillingClient.BillingClientBuilder(context).build(), purchasesUpdatedListener);
  }

  private static MobillApi createMobillClient(@NonNull Context context, @NonNull String appKey,
      @NonNull ServiceZone serviceZone) {
    // The Mobill client is tagged with the host app's package name and the store code ONESTORE.
    return new MobillApi.MobillApiBuilder()
        .setPackageName(context.getPackageName())
        .setAppKey(appKey)
        .setServiceZone(serviceZone)
        .setStoreCode("ONESTORE")
        .build();
  }

  /**
   * Gets the service country from SIM card information.<br>
   * If failed, determines it from the current locale.<br>
   * If failed, set to <code>"ZZ"</code>.
   *
   * @param context context
   * @return country code
   */
  @NonNull
  private static String getSimOrLocaleCountry(@NonNull Context context) {
    // get the country code from the Telephony Information, if possible.
    String country = TelephonyInfo.getSimCountryIso(context);
    // Failed - get the country code from the current locale, if possible.
    if (TextUtil.isEmpty(country)) {
      country = LocaleUtil.getCountry();
    }
    // Failed - set the default value to ZZ.
    if (TextUtil.isEmpty(country)) {
      country = "ZZ";
    }
    return country;
  }

  /**
   * A purchase matches only when a transaction exists, the purchase is not yet acknowledged, the
   * product IDs are exactly equal (case-sensitive), and the payload's payment sequence is the
   * same. Example: an unacknowledged "gem_100" purchase whose payload has sequence "A1" matches
   * the transaction (gem_100, A1); an acknowledged purchase of gem_100 does not.
   */
  private static boolean isMatchingTransaction(@NonNull PurchaseData purchase,
      @Nullable PurchaseTransaction transaction) {
    if (transaction == null) {
      return false;
    }
    if (!purchase.isAcknowledged() && purchase.getProductId().equals(transaction.getProductId())) {
      return isMatchingPayload(purchase, transaction);
    }
    return false;
  }

  /**
   * Decodes the developer payload from the purchase. A missing or unparseable payload counts as no
   * match, not as an error.
   */
  private static boolean isMatchingPayload(@NonNull PurchaseData purchase,
      @Nullable PurchaseTransaction transaction) {
    if (transaction == null) {
      return false;
    }
    try {
      DeveloperPayload payload = DeveloperPayloadFactory.fromPurchase(purchase);
      if (payload == null) {
        return false;
      }
      return transaction.getPaymentSeq().equals(payload.getPaymentSeq());
    } catch (JSONException e) {
      return false;
    }
  }

  @UiThread
  @Override
  public void setup(@NonNull final OnSetupFinishedListener listener) {
    // Setup must be started from the UI thread; the SDK's answer is converted to a library result
    // before the caller sees it.
    Validate.runningOnUiThread();

    billingClient.setup(new BillingClient.BillingSetupListener() {
      @Override
      public void onSetupFinished(@NonNull IapResult iapResult) {
        listener.onSetupFinished(OneStoreResults.toIapResult(iapResult));
      }
    });
  }

  @UiThread
  @Override
  public void dispose() {
    Validate.runningOnUiThread();

    // Allows the next purchase flow to start.
    synchronized (lock) {
      purchaseInProgress = false;
    }

    billingClient.dispose();
  }

  @Override
  public boolean isFeatureSupported(@NonNull String productType) {
    for (String type : PRODUCT_TYPES) {
      // Comparison ignores case, so "consumable" counts as supported.
      if (type.equalsIgnoreCase(productType)) {
        return true;
      }
    }
    return false;
  }

  @NonNull
  @Override
  public String[] getSupportedProductTypes() {
    return PRODUCT_TYPES;
  }

  @NonNull
  @Override
  public String getStoreName() {
    return billingClient.getStoreName();
  }

  @WorkerThread
  @NonNull
  @Override
  public List<ProductDetail> queryProductDetails(@NonNull String productType,
      @NonNull List<String> productIds) throws IapException {
    // A blocking SDK call, so it is refused on the UI thread.
    Validate.runningNotOnUiThread();

    ProductDetailsParams productDetailsParams = ProductDetailsParams.newBuilder()
        .setProductIdList(productIds)
        .setProductType(productType)
        .build();
    try {
      return billingClient.queryProductDetails(productDetailsParams);
    } catch (BillingException e) {
      // SDK errors carry their result code through OneStoreResults; an interruption gets its own
      // exception instead.
      throw new IapException(OneStoreResults.toIapResult(e));
    } catch (InterruptedException e) {
      throw IapExceptions.newInterruptedException(e);
    }
  }

  @NonNull
  @Override
  public ProductDetail queryProductDetail(@NonNull String productType,
      @NonNull String productId) throws IapException {
    Validate.runningNotOnUiThread();

    // Queries the single ID, then picks the detail whose ID equals it ignoring case. If none does,
    // it throws product-not-registered, even when the SDK returned other entries.
    List<ProductDetail> productDetails = queryProductDetails(productType,
        Collections.singletonList(productId));
    for (ProductDetail productDetail : productDetails) {
      if (productId.equalsIgnoreCase(productDetail.getProductId())) {
        return productDetail;
      }
    }
    throw IapExceptions.newProductNotRegistered(productId);
  }

  @WorkerThread
  @NonNull
  @Override
  public List<PurchaseData> queryPurchases(@NonNull String productType) throws IapException {
    Validate.runningNotOnUiThread();
    try {
      return billingClient.queryPurchases(productType);
    } catch (BillingException e) {
      // Same conversion as in queryProductDetails, done through OneStoreExceptions.
      throw OneStoreExceptions.toIapException(e);
    } catch (InterruptedException e) {
      throw IapExceptions.newInterruptedException(e);
    }
  }

  @Override
  public void launchPurchaseFlow(@NonNull Activity activity, @NonNull ProductDetail productDetail,
      @NonNull PurchaseTransaction transaction) throws IapException {

    // Only one purchase flow may be in progress at a time.
    synchronized (lock) {
      // A second launch during an active flow is reported through the listener with
      // PURCHASE_IN_PROGRESS instead of an exception. It leaves the pending transaction untouched.
      if (purchaseInProgress) {
        notifyListener(IapResults.PURCHASE_IN_PROGRESS, null);
        return;
      }

      // Stored before the SDK flow starts, so onPurchasesUpdated can pair the result even if it
      // arrives on another thread.
      pendingTransaction = transaction;
      purchaseInProgress = true;
    }

    PurchaseFlowParams params;
    try {
      // The payload binds the app ID and the transaction's payment sequence; isMatchingPayload
      // later reads the sequence back to pair the purchase with this transaction.
      DeveloperPayload payload = DeveloperPayloadFactory.create(getAppId(),
          transaction.getPaymentSeq());
      params = PurchaseFlowParams.newBuilder().setProductId(productDetail.getProductId())
          .setProductName(productDetail.getTitle()).setProductType(productDetail.getType())
          .setDeveloperPayload(payload.encode()).build();
    } catch (JSONException e) {
      throw IapExceptions.newJsonParsingError(e);
    } catch (NoSuchAlgorithmException e) {
      throw IapExceptions.newNoSuchAlgorithmException(e);
    }

    // Launches the purchase flow.
    billingClient.launchPurchaseFlow(activity, params);
  }

  @WorkerThread
  @Override
  public void launchUpdateOrInstallFlow(@NonNull Activity activity) throws IapException {
    Validate.runningNotOnUiThread();

    try {
      billingClient.launchUpdateOrInstallFlow(activity);
    } catch (BillingException e) {
      throw OneStoreExceptions.toIapException(e);
    } catch (InterruptedException e) {
      throw IapExceptions.newInterruptedException(e);
    }
  }

  @WorkerThread
  @Override
  public void launchLoginFlow(@NonNull Activity activity) throws IapException {
    // Unlike the other blocking calls, this one does not check the calling thread before
    // delegating.
    try {
      billingClient.launchLoginFlow(activity);
    } catch (BillingException e) {
      throw OneStoreExceptions.toIapException(e);
    } catch (InterruptedException e) {
      throw IapExceptions.newInterruptedException(e);
    }
  }

  @WorkerThread
  @NonNull
  @Override
  public PurchaseData acknowledgePurchase(@NonNull PurchaseData purchaseData) throws IapException {
    Validate.runningNotOnUiThread();

    // The SDK acknowledges the given purchase and returns the resulting PurchaseData, which is
    // passed through as-is.
    AcknowledgeParams acknowledgeParams = AcknowledgeParams.newBuilder().setPurchaseData(purchaseData).build();
    try {
      return billingClient.acknowledgePurchase(acknowledgeParams);
    } catch (BillingException e) {
      throw OneStoreExceptions.toIapException(e);
    } catch (InterruptedException e) {
      throw IapExceptions.newInterruptedException(e);
    }
  }

  @VisibleForTesting
  void notifyListener(@NonNull final com.cynovio.android.iap.IapResult result,
      @Nullable final List<UpdatedPurchase> updatedPurchaseList) {
    // Posting to the UI thread means the app listener runs there, whether this is called from
    // launchPurchaseFlow or from the SDK callback.
    UiThreadHelper.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        purchasesUpdatedListener.onUpdatedPurchases(result, updatedPurchaseList);
      }
    });
  }

  /**
   * On success with purchases, each purchase is wrapped and carries the pending transaction only
   * if it matches; the others get null. On failure there is one entry with a null purchase and the
   * pending transaction, so the app knows which transaction failed. On success with null purchases
   * the list stays null. Example: a cancel gives [UpdatedPurchase(null, tx)].
   */
  @Override
  public void onPurchasesUpdated(@NonNull IapResult oneStoreIapResult,
      @Nullable List<PurchaseData> purchases) {
    synchronized (lock) {
      List<UpdatedPurchase> updatedPurchaseList = null;
      boolean succeeded = oneStoreIapResult.isSuccess();

      // A local copy, so every entry built in this call refers to the same transaction.
      PurchaseTransaction localTransaction = pendingTransaction;
      if (succeeded && purchases != null) {
        updatedPurchaseList = new ArrayList<>();
        for (PurchaseData purchase : purchases) {
          UpdatedPurchase updatedPurchase;
          if (isMatchingTransaction(purchase, localTransaction)) {
            updatedPurchase = new UpdatedPurchase(purchase, localTransaction);
          } else {
            updatedPurchase = new UpdatedPurchase(purchase, null);
          }
          updatedPurchaseList.add(updatedPurchase);
        }
      } else if (!succeeded) {
        updatedPurchaseList = new ArrayList<>();
        updatedPurchaseList.add(new UpdatedPurchase(null, localTransaction));
      }

      // Cleared in every branch, so the next launchPurchaseFlow is accepted.
      pendingTransaction = null;
      purchaseInProgress = false;
      // Queued while the lock is held, but the listener itself runs later on the UI thread,
      // outside the lock.
      notifyListener(OneStoreResults.toIapResult(oneStoreIapResult), updatedPurchaseList);
    }
  }

  @Override
  public PurchaseData consumePurchase(@NonNull PurchaseData purchaseData) throws IapException {
    Validate.runningNotOnUiThread();

    // The purchase to consume is sent whole in the params; the PurchaseData the SDK returns is
    // passed back.
    ConsumeParams params = ConsumeParams.newBuilder().setPurchaseData(purchaseData).build();
    try {
      return billingClient.consumePurchase(params);
    } catch (BillingException e) {
      throw OneStoreExceptions.toIapException(e);
    } catch (InterruptedException e) {
      throw IapExceptions.newInterruptedException(e);
    }
  }
}
