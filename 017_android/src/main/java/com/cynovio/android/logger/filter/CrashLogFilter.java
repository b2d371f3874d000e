/*
 * Type filter preset to deny the CRASH, CRASH_FROM_INACTIVATED_STATE and HANDLED log types while
 * enabled.
 */
package com.cynovio.android.logger.filter;

import java.util.Arrays;

public class CrashLogFilter extends LogTypeFilter {

    private static final String NAME2 = "CrashLogFilter";

    public CrashLogFilter(boolean enabled) {
        super(NAME2, Arrays.asList("CRASH", "CRASH_FROM_INACTIVATED_STATE", "HANDLED"), enabled);
    }
}
