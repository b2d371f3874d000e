/*
 * Hosts the store's login screen in its own activity and turns the outcome into a local broadcast
 * that PurchaseClientHelper's login receiver handles. onCreate starts the Intent carried in the
 * "loginIntent" extra. onActivityResult maps the returned code to a OneStoreResult and broadcasts
 * it. onDestroy broadcasts a user-cancel result if the activity finishes before one was sent.
 */
package com.cynovio.android.iap.onestore.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.LocalBroadcastManager;
import com.cynovio.android.iap.onestore.client.api.OneStoreResult;

public class ProxyLoginActivity extends Activity {
    static final String LOGIN_RESPONSE_ACTION = "proxy_one_store_login_activity_response_intent_action";
    static final String RESPONSE_CODE_KEY = "response_code_key";
    private static final int LOGIN_REQUEST_CODE = 100;

    /**
     * Set in onActivityResult before finish, so onDestroy does not send a second, cancel result.
     */
    private boolean resultSent = false;

    /**
     * Only the numeric code travels in the broadcast; the receiver rebuilds the OneStoreResult
     * with fromCode.
     */
    private void sendResult(@NonNull OneStoreResult result) {
        Intent response = new Intent(LOGIN_RESPONSE_ACTION);
        response.putExtra(RESPONSE_CODE_KEY, result.getCode());
        LocalBroadcastManager.getInstance(this).sendBroadcast(response);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Intent loginIntent = intent.getParcelableExtra("loginIntent");

        // A screen recreated by a configuration change keeps waiting for the store it started.
        if (savedInstanceState == null) {
            startActivityForResult(loginIntent, LOGIN_REQUEST_CODE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing is false when the activity is destroyed for a configuration change, so a
        // rotation sends nothing here. A back press or any other finish without a result reports
        // RESULT_USER_CANCELED.
        if (isFinishing() && !resultSent) {
            sendResult(OneStoreResult.RESULT_USER_CANCELED);
        }
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOGIN_REQUEST_CODE) {
            OneStoreResult result;
            // RESULT_CANCELED is reported as a user cancel without reading data; any other code is
            // decoded from the returned Intent.
            if (resultCode == RESULT_CANCELED) {
                result = OneStoreResult.RESULT_USER_CANCELED;
            } else {
                result = OneStoreResponses.resultFromIntent(data);

                // Short delay before the login result is broadcast.
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            sendResult(result);
        }
        // The flag is set and the activity finished for any request code, so a result for another
        // request also closes it without a broadcast.
        resultSent = true;
        finish();
    }
}
