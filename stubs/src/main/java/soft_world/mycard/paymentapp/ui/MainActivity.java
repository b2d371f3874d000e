package soft_world.mycard.paymentapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.cynovio.stubs.StandInServer;

import java.io.IOException;

/**
 * Stand-in: the MyCard payment module (PaymentApp.apk, which the payment SDK downloads and loads
 * with a DexClassLoader; on the JVM the SDK finds this class on the class path instead). It takes
 * the trade's AuthCode and hands the SDK back (result code 1) the trade's billing page on MyCard's
 * payment server, with the texts of the SDK's result dialogs.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String authCode = getIntent().getStringExtra("AuthCode");
        try {
            setResult(1, new Intent()
                    .putExtra("URL", "https://" + StandInServer.address("mycard") + "/billing?authCode="
                            + Uri.encode(authCode))
                    .putExtra("Success", "Payment completed.")
                    .putExtra("Fail", "Payment failed.")
                    .putExtra("Confirm", "OK"));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
