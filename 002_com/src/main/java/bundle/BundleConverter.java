/*
 * Copies every key of a Bundle into a new string map, one entry per key.
 */
package bundle;

import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class BundleConverter {

    @NonNull
    public static Map<String, String> toMap(@NonNull Bundle bundle) {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            // Bundle.getString yields null for keys whose value is not a String, so such entries
            // map to null.
            data.put(key, bundle.getString(key));
        }
        return data;
    }
}
