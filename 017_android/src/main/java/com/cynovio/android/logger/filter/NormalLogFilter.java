/*
 * Type filter preset to deny logs of type NORMAL while enabled.
 */
package com.cynovio.android.logger.filter;

public class NormalLogFilter extends LogTypeFilter {

    private static final String NAME3 = "NormalLogFilter";

    public NormalLogFilter(boolean enabled) {
        super(NAME3, "NORMAL", enabled);
    }
}
