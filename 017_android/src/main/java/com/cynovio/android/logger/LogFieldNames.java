/*
 * Keeps the names that user-supplied log fields may not take, each marked by a runtime annotation
 * that can limit the reservation to certain log types. isReservedField reflects over a class's
 * declared fields, reads each annotated constant's value and compares it case-insensitively with
 * the candidate name, then checks the log type. toSafeName trims the name, turns spaces into
 * underscores and checks the result, prefixing "reserved_" when it collides. Constants without the
 * annotation are skipped by the check and stay usable as user field names.
 */
package com.cynovio.android.logger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;

public class LogFieldNames {

    /**
     * Tag for the debug line written only when a type-limited reservation matches.
     */
    private static final String LOG_TAG = "LogField";

    /**
     * A bare annotation has an empty logTypes, so these names are reserved for every log type,
     * including a null one.
     */
    @LogField
    public static final String PROJECT_NAME = "projectName";
    @LogField
    public static final String PROJECT_VERSION = "projectVersion";
    @LogField
    public static final String LOG_VERSION = "logVersion";
    @LogField
    public static final String LOG_TYPE = "logType";
    @LogField
    public static final String LOG_SOURCE = "logSource";
    @LogField
    public static final String LOG_LEVEL = "logLevel";
    @LogField
    public static final String BODY = "body";
    @LogField
    public static final String SEND_TIME = "sendTime";
    @LogField
    public static final String CREATE_TIME = "createTime";
    @LogField
    public static final String LNC_BULK_INDEX = "lncBulkIndex";
    @LogField
    public static final String TRANSACTION_ID = "transactionID";

    @LogField
    public static final String DEVICE_MODEL = "DeviceModel";
    @LogField
    public static final String CARRIER = "Carrier";
    @LogField
    public static final String COUNTRY_CODE = "CountryCode";
    @LogField
    public static final String PLATFORM = "Platform";
    @LogField
    public static final String NETWORK_TYPE = "NetworkType";
    @LogField
    public static final String DEVICE_ID = "DeviceID";
    @LogField
    public static final String SESSION_ID = "SessionID";
    @LogField
    public static final String LAUNCHED_ID = "launchedID";
    @LogField
    public static final String USER_ID = "UserID";
    @LogField
    public static final String SDK_VERSION = "SdkVersion";

    /**
     * Reserved only when the entry's log type equals one of these three, ignoring case; for any
     * other type a user field may take this name.
     */
    @LogField(logTypes = {"CRASH", "CRASH_FROM_INACTIVATED_STATE", "HANDLED"})
    public static final String CRASH_STYLE = "CrashStyle";
    @LogField(logTypes = {"CRASH", "CRASH_FROM_INACTIVATED_STATE", "HANDLED"})
    public static final String SYM_METHOD = "SymMethod";
    @LogField(logTypes = {"CRASH", "CRASH_FROM_INACTIVATED_STATE", "HANDLED"})
    public static final String DMP_DATA = "dmpData";
    /**
     * Having no annotation, this and the next constant are ignored by isReservedField, so
     * "FreeMemory" passes toSafeName unchanged.
     */
    public static final String FREE_MEMORY = "FreeMemory";
    public static final String FREE_DISK_SPACE = "FreeDiskSpace";
    @LogField
    public static final String SINK_VERSION = "SinkVersion";
    @LogField(logTypes = {"CRASH", "CRASH_FROM_INACTIVATED_STATE", "HANDLED"})
    public static final String ERROR_CODE = "errorCode";
    @LogField(logTypes = {"CRASH", "CRASH_FROM_INACTIVATED_STATE", "HANDLED"})
    public static final String CRASH_META = "crashMeta";
    @LogField(logTypes = {"CRASH", "CRASH_FROM_INACTIVATED_STATE", "HANDLED"})
    public static final String SYM_RESULT = "SymResult";
    @LogField(logTypes = {"CRASH", "CRASH_FROM_INACTIVATED_STATE", "HANDLED"})
    public static final String EXCEPTION_TYPE = "ExceptionType";
    @LogField(logTypes = {"CRASH", "CRASH_FROM_INACTIVATED_STATE", "HANDLED"})
    public static final String LOCATION = "Location";
    @LogField(logTypes = {"CRASH", "CRASH_FROM_INACTIVATED_STATE", "HANDLED"})
    public static final String LNC_ISSUE_ID = "lncIssueID";

    /**
     * A single string fills the array, so this name is reserved only for the NETWORKINSIGHTS type.
     */
    @LogField(logTypes = "NETWORKINSIGHTS")
    public static final String STATUS = "Status";
    @LogField(logTypes = "NETWORKINSIGHTS")
    public static final String LATENCY = "Latency";
    @LogField(logTypes = "NETWORKINSIGHTS")
    public static final String URL = "Url";
    @LogField(logTypes = "NETWORKINSIGHTS")
    public static final String NI_VERSION = "NIVersion";
    @LogField(logTypes = "NETWORKINSIGHTS")
    public static final String STATUS_MESSAGE = "StatusMessage";

    // Marks a reserved field; an empty logTypes means reserved for every log type.
    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    @interface LogField {
        /**
         * An empty array is the "any log type" marker that isReservedField tests with length == 0.
         */
        String[] logTypes() default {};
    }

    /**
     * Scans every declared field of clazz and returns at the first annotated match. For example,
     * "Body" with any type is true because BODY matches ignoring case and lists no types, while
     * "status" is false for "NORMAL" and true for "networkinsights".
     */
    private static boolean isReservedField(@NonNull Class clazz, @NonNull String logFieldName, @Nullable String logType) {
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            LogField annotation = field.getAnnotation(LogField.class);
            if (annotation != null) {
                try {
                    // field.get(null) reads the static constant's value, so the comparison is
                    // against the string value, not the Java field name.
                    if (logFieldName.equalsIgnoreCase((String) field.get(null))) {
                        // This return comes before any logging, so only type-limited matches write
                        // the debug line.
                        if (annotation.logTypes().length == 0) {
                            return true;
                        }
                        // With a null log type, a type-limited field never matches and the scan
                        // moves on to the next field.
                        if (logType != null) {
                            for (String type : annotation.logTypes()) {
                                if (type.equalsIgnoreCase(logType)) {
                                    LoggerLog.d(LOG_TAG, "\"" + logFieldName + "\" is a reserved field.");
                                    return true;
                                }
                            }
                        }
                    }
                } catch (IllegalAccessException e) {
                    // An unreadable field is only printed; the loop continues and that field
                    // counts as not reserved.
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    static boolean isReservedName(@NonNull String logFieldName, @Nullable String logType) {
        return isReservedField(LogFieldNames.class, logFieldName, logType);
    }

    /**
     * Normalises before checking, so the reservation test sees the final name. " body " becomes
     * "body", which is reserved and returns "reserved_body"; "Device Model" becomes
     * "Device_Model", which differs from "DeviceModel" and is returned as is.
     */
    static String toSafeName(@NonNull String logFieldName, @Nullable String logType) {
        String name = replaceSpaces(logFieldName.trim());

        if (isReservedName(name, logType)) {
            return "reserved_" + name;
        }

        return name;
    }

    /**
     * Only the plain space character is replaced; tabs and other whitespace inside the name stay.
     */
    private static String replaceSpaces(@NonNull String name) {
        return name.replace(' ', '_');
    }
}
