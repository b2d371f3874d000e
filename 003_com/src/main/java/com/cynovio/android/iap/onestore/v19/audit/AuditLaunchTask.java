/*
 * Declares two launch-step string constants, each equal to its own name.
 */
package com.cynovio.android.iap.onestore.v19.audit;

/**
 * 실행 작업.
 */
public final class AuditLaunchTask {

    public static final String LAUNCH_LOGIN = "LAUNCH_LOGIN";

    public static final String LAUNCH_UPDATE_OR_INSTALL = "LAUNCH_UPDATE_OR_INSTALL";
}
