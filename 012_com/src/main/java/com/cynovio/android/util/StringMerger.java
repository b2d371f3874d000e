package com.cynovio.android.util;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Gives the server address that the code names by a pair of fragments.
 * <p>
 * The addresses come from the settings resource {@code /cynovio-hosts.properties} on the class
 * path, read once. Each key is {@code first + "|" + second} and its value is the address to use
 * (for example a local stand-in server). A pair with no setting gives the two fragments joined as
 * they are.
 */
public final class StringMerger {

    private static final String SETTINGS_RESOURCE = "/cynovio-hosts.properties";
    private static final String KEY_SEPARATOR = "|";

    private StringMerger() {
    }

    @NonNull
    public static String mergeStrings(@NonNull String first, @NonNull String second) {
        String address = Settings.HOSTS.getProperty(first + KEY_SEPARATOR + second);
        if (address != null) {
            address = address.trim();
            if (address.length() > 0) {
                return address;
            }
        }
        return first + second;
    }

    /**
     * Loaded on first use.
     */
    private static final class Settings {
        static final Properties HOSTS = load();

        @NonNull
        private static Properties load() {
            Properties properties = new Properties();
            InputStream in = StringMerger.class.getResourceAsStream(SETTINGS_RESOURCE);
            if (in == null) {
                return properties;
            }
            try {
                properties.load(in);
            } catch (IOException | IllegalArgumentException e) {
                e.printStackTrace();
            } finally {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // Nothing more to do.
                }
            }
            return properties;
        }
    }
}
