package tw.com.beltetia.paymentsdk.baseLib;

import android.content.Context;

public final class DialogUtils {

    /**
     * Converts density-independent pixels to pixels of this screen.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
