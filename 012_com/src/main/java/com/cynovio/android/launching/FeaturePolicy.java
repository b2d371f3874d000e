/*
 * Holds one named policy from the launching settings: a name, three growable lists of excluded
 * types, groups and fields, and an enabled flag that starts false. LaunchingSettings creates one
 * policy per key, fills the lists through the add methods, sets the flag, and then reads
 * everything back through the getters.
 */
package com.cynovio.android.launching;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

class FeaturePolicy {
    private final String featureName;
    private final List<String> excludedTypes;
    private final List<String> excludedGroups;
    private final List<String> excludedFields;
    private boolean enabled;

    FeaturePolicy(@NonNull String featureName) {
        this.featureName = featureName;
        this.excludedTypes = new ArrayList<>();
        this.excludedGroups = new ArrayList<>();
        this.excludedFields = new ArrayList<>();
        this.enabled = false;
    }

    @NonNull
    public String getFeatureName() {
        return featureName;
    }

    @NonNull
    public List<String> getExcludedTypes() {
        // Returns the live list rather than a copy, so a caller's changes alter this policy.
        return excludedTypes;
    }

    public void addExcludedType(@NonNull String type) {
        this.excludedTypes.add(type);
    }

    @NonNull
    public List<String> getExcludedGroups() {
        return excludedGroups;
    }

    public void addExcludedGroup(@NonNull String type) {
        this.excludedGroups.add(type);
    }

    @NonNull
    public List<String> getExcludedFields() {
        return excludedFields;
    }

    public void addExcludedField(@NonNull String type) {
        this.excludedFields.add(type);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
