package com.cynovio.android.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A tenant of the app: its tokens are registered as "token#tenant=id" under the tenant's user id.
 */
public class CynoVioPushTenant {
    @NonNull
    private final String id;
    @Nullable
    private final String userId;

    public CynoVioPushTenant(@NonNull String id, @Nullable String userId) {
        this.id = id;
        this.userId = userId;
    }

    @NonNull
    public String getId() {
        return id;
    }

    @Nullable
    public String getUserId() {
        return userId;
    }
}
