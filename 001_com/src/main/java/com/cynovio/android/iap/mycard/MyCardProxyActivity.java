/*
 * Sits between the caller and the MyCard SDK payment screen. onCreate takes the auth code and
 * test-mode flag from the launching intent and starts the SDK pay activity. onActivityResult turns
 * the SDK result into one local broadcast on ACTION_PURCHASES_UPDATED, carrying a response code, a
 * message and, on success, the raw purchase data, and then finishes. A saved flag records that a
 * result is still owed, so a payment left without an answer is reported as cancelled when the
 * activity finishes.
 */
package com.cynovio.android.iap.mycard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.LocalBroadcastManager;

import tw.com.beltetia.paymentsdk.MyCardSDK;

/**
 * MyCard 결제를 위한 래퍼 액티비티이다.
 * <p>
 * 결제 완료 시 PURCHASES_UPDATED 이름의 액션으로 전달된다.
 *
 * @see #ACTION_PURCHASES_UPDATED
 */
public final class MyCardProxyActivity extends Activity {
    private static final String KEY_SEND_CANCELLED_BROADCAST_IF_FINISHED = "send_cancelled_broadcast_if_finished";

    /**
     * 구매 변경 액션. 액션으로 전달되는 결과 브로드캐스트이다.
     */
    static final String ACTION_PURCHASES_UPDATED = "com.cynovio.android.iap.mycard.PURCHASES_UPDATED";

    /**
     * 마이카드 결제 인증 코드를 전달하기 위한 엑스트라 이름. (String)
     */
    public static final String EXTRA_AUTH_CODE = "auth_code";
    /**
     * 마이카드 결제 테스트 여부를 전달하기 위한 엑스트라 이름. (boolean)
     */
    public static final String EXTRA_TEST_MODE = "test_mode";

    /**
     * 반환 코드를 전달하기 위한 엑스트라 이름. (int)
     */
    static final String EXTRA_RESPONSE_CODE = "response_code";
    /**
     * 결과 메시지를 전달하기 위한 엑스트라 이름. (String)
     */
    static final String EXTRA_RESPONSE_MESSAGE = "response_message";
    /**
     * 구매 데이터를 전달하기 위한 엑스트라 이름. (String)
     */
    static final String EXTRA_PURCHASE_DATA = "purchase_data";


    /**
     * Created on first use and bound to this activity, which receives the SDK screen's result.
     */
    @Nullable
    private MyCardSDK sdk;
    /**
     * True from the start of a payment until any result is broadcast; it is kept in the saved
     * state so it survives recreation.
     */
    private boolean sendCancelledBroadcastIfFinished;

    @NonNull
    private MyCardSDK getSdk() {
        if (sdk == null) {
            sdk = new MyCardSDK(this);
        }

        return sdk;
    }

    private void startPayment(@NonNull String authCode, boolean isTestMode) {
        getSdk().StartPayActivityForResult(isTestMode, authCode);
    }

    private void finishWithSuccess(@NonNull String purchaseData) {
        final Intent resultIntent = createResultIntent();
        // Response codes used here are 0 for success and 1 for cancel; failures carry the
        // MyCardException code.
        resultIntent.putExtra(EXTRA_RESPONSE_CODE, 0);
        resultIntent.putExtra(EXTRA_RESPONSE_MESSAGE, "Success.");
        resultIntent.putExtra(EXTRA_PURCHASE_DATA, purchaseData);
        sendResult(resultIntent);
        finish();
    }

    private void finishWithException(@NonNull MyCardException exception) {
        final Intent resultIntent = createResultIntent();
        resultIntent.putExtra(EXTRA_RESPONSE_CODE, exception.getCode());
        resultIntent.putExtra(EXTRA_RESPONSE_MESSAGE, exception.getMessage());
        sendResult(resultIntent);
        finish();
    }

    private void finishWithCancel() {
        final Intent resultIntent = createResultIntent();
        resultIntent.putExtra(EXTRA_RESPONSE_CODE, 1);
        resultIntent.putExtra(EXTRA_RESPONSE_MESSAGE, "User canceled.");
        sendResult(resultIntent);
        finish();
    }

    @NonNull
    private static Intent createResultIntent() {
        return new Intent(ACTION_PURCHASES_UPDATED);
    }

    /**
     * Clearing the flag after each broadcast stops onDestroy from adding a cancel. For example, a
     * success sets it false, so the later finishing onDestroy sends nothing more.
     */
    private void sendResult(@NonNull Intent data) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(data);
        sendCancelledBroadcastIfFinished = false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a fresh launch starts a payment; a recreated instance restores the flag and waits
        // for the result.
        if (savedInstanceState == null) {
            final Intent intent = getIntent();
            if (intent == null) {
                throw new IllegalStateException("Intent cannot be null.");
            }

            final String authCode = intent.getStringExtra(EXTRA_AUTH_CODE);
            final boolean testMode = intent.getBooleanExtra(EXTRA_TEST_MODE, false);
            // A missing or empty auth code throws before the flag is set, so no cancel broadcast
            // follows.
            if (TextUtils.isEmpty(authCode)) {
                throw new IllegalStateException("Auth code cannot be null or empty.");
            }

            sendCancelledBroadcastIfFinished = true;
            startPayment(authCode, testMode);
        } else {
            sendCancelledBroadcastIfFinished = savedInstanceState.getBoolean(KEY_SEND_CANCELLED_BROADCAST_IF_FINISHED, false);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(KEY_SEND_CANCELLED_BROADCAST_IF_FINISHED, sendCancelledBroadcastIfFinished);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // isFinishing separates a real finish from destruction for recreation, where the result
        // can still arrive at the new instance.
        if (isFinishing()) {
            if (sendCancelledBroadcastIfFinished) {
                finishWithCancel();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for other request codes are ignored and leave the flag set.
        if (MyCardResultParser.isNotPurchaseRequestCode(requestCode)) {
            return;
        }

        // Every result code other than RESULT_OK, including RESULT_CANCELED, is reported as a user
        // cancel.
        if (resultCode == Activity.RESULT_OK) {
            try {
                if (data != null) {
                    final String purchaseData = MyCardResultParser.parseResult(data);
                    finishWithSuccess(purchaseData);
                } else {
                    // A RESULT_OK with no data goes through the same catch path as parse failures
                    // and is broadcast as code 6.
                    throw new MyCardException(6, "Data cannot be null.");
                }
            } catch (MyCardException e) {
                finishWithException(e);
            }
        } else {
            finishWithCancel();
        }
    }
}
