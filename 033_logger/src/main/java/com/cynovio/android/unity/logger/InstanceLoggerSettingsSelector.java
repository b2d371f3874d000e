/*
 * Maps a setting name from a request to a new LoggerSettings object. The exact string "CONSOLE"
 * yields ConsoleSettings, and anything else yields DefaultSettings.
 */
package com.cynovio.android.unity.logger;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.cynovio.android.logger.settings.ConsoleSettings;
import com.cynovio.android.logger.settings.DefaultSettings;
import com.cynovio.android.logger.settings.LoggerSettings;

/**
 * The type Logger instance logger settings selector.
 */
public class InstanceLoggerSettingsSelector {

    private static final String DEFAULT = "DEFAULT";
    private static final String CONSOLE = "CONSOLE";

    /**
     * Gets settings.
     *
     * @param setting the settings name
     * @return the settings
     */
    public static LoggerSettings getSettings(@NonNull String setting) {
        // A null or empty name gets DefaultSettings here, since a null would otherwise throw from
        // the string switch below.
        if(TextUtils.isEmpty(setting)) {
            return new DefaultSettings();
        }

        // Matching is case-sensitive, so "console" falls through to the default branch.
        switch(setting) {
            case CONSOLE: {
                return new ConsoleSettings();
            }
            case DEFAULT:
            default: {
                return new DefaultSettings();
            }
        }
    }
}
