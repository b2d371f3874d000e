package com.cynovio.android.unity.core.uri;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A {@code toast://host/segment/...} URI: the address of a Unity request, or the route of an
 * action, whose segments may be path variables such as {@code {projectKey}}.
 */
public final class CynoVioUnityUri {

    private static final String SCHEME = "toast";

    @Nullable
    private final String mScheme;
    @Nullable
    private final String mHost;
    @NonNull
    private final List<String> mSegments;

    private CynoVioUnityUri(@Nullable String scheme, @Nullable String host, @NonNull List<String> segments) {
        mScheme = scheme;
        mHost = host;
        mSegments = segments;
    }

    @NonNull
    public static CynoVioUnityUri parse(@NonNull String uri) {
        Uri parsed = Uri.parse(uri);
        return new CynoVioUnityUri(parsed.getScheme(), parsed.getHost(), parsed.getPathSegments());
    }

    @NonNull
    public static CynoVioUnityUri of(@NonNull String host, @NonNull String[] segments) {
        return parse(SCHEME + "://" + host + "/" + TextUtils.join("/", segments));
    }

    /**
     * @return the values of this route's path variables taken from the given URI, or null when
     * the URI is not one of this route's
     */
    @Nullable
    public Map<String, String> match(@NonNull CynoVioUnityUri uri) {
        if (!TextUtils.equals(mScheme, uri.mScheme) || !TextUtils.equals(mHost, uri.mHost) || mSegments.size() != uri.mSegments.size()) {
            return null;
        }
        Map<String, String> variables = new HashMap<>();
        for (int i = 0; i < mSegments.size(); i++) {
            String segment = mSegments.get(i);
            if (segment.startsWith("{") && segment.endsWith("}")) {
                variables.put(segment.substring(1, segment.length() - 1), uri.mSegments.get(i));
            } else if (!segment.equals(uri.mSegments.get(i))) {
                return null;
            }
        }
        return variables;
    }

    @NonNull
    @Override
    public String toString() {
        return mScheme + "://" + mHost + "/" + TextUtils.join("/", mSegments);
    }
}
