/*
 * Checks at class-load time whether the ADM library and its job-based handler base class can be
 * loaded, and exposes the results as constants that the receiver and push service read before
 * touching ADM types.
 */
package com.cynovio.android.push.adm;

public class AdmAvailability {

    public static final String admClassName = "com.amazon.device.messaging.ADM";
    public static final String messageHandlerJobBaseClassName = "com.amazon.device.messaging.ADMMessageHandlerJobBase";
    public static final int JOB_SERVICE_ID = 1324124;

    public static final boolean admAvailable;
    public static final boolean jobServiceAvailable;

    // The job base class is only looked up when ADM itself is present.
    static {
        admAvailable = isClassPresent(admClassName);
        jobServiceAvailable = admAvailable && isClassPresent(messageHandlerJobBaseClassName);
    }

    /**
     * Class.forName loads and initializes the class, and a missing class gives false instead of an
     * exception.
     */
    private static boolean isClassPresent(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
