package com.cynovio.android;

import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * Server zone a client talks to.
 */
public enum ServiceZone {
    REAL,
    ALPHA,
    BETA;

    /**
     * Converts a zone name, ignoring case, e.g. "alpha" gives {@link #ALPHA}.
     *
     * @param name         zone name
     * @param defaultValue returned for a null, empty or unknown name
     * @return the zone
     */
    public static ServiceZone toServiceZone(@Nullable String name, @Nullable ServiceZone defaultValue) {
        if (name == null) {
            return defaultValue;
        }
        String upper = name.trim().toUpperCase(Locale.US);
        for (ServiceZone zone : values()) {
            if (zone.name().equals(upper)) {
                return zone;
            }
        }
        return defaultValue;
    }
}
