/*
 * Contract for turning a cynovio LogData into a map from string keys to values.
 */
package converter;

import androidx.annotation.NonNull;

import com.cynovio.android.logger.LogData;

import java.util.Map;

public interface LogDataConverter {
    Map<String, Object> toMap(@NonNull LogData logData);
}
