/*
 * Type filter preset to deny logs of type SESSION while it is enabled.
 */
package com.cynovio.android.logger.filter;

public class SessionLogFilter extends LogTypeFilter {

    private static final String NAME4 = "SessionLogFilter";

    public SessionLogFilter(boolean enabled) {
        super(NAME4, "SESSION", enabled);
    }
}
