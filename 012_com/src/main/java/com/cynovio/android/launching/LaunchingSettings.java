/*
 * Parses a launching JSON object into two feature policies, stored under the keys legacy and
 * feature, plus an optional-policy flag, and exposes them through getters that tolerate a missing
 * policy. The constructor requires the settings object and the object nested inside it, and throws
 * JSONException if either is missing, while parsePolicy reads everything inside each policy
 * leniently. The original JSON is kept, so it can be stored as text and rebuilt later through the
 * String constructor.
 */
package com.cynovio.android.launching;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LaunchingSettings {
    private static final String LEGACY_KEY = "legacy";
    private static final String FEATURE_KEY = "feature";

    private final JSONObject json;
    private final boolean optionalPolicyEnabled;
    private Map<String, FeaturePolicy> policies;

    public LaunchingSettings(@NonNull JSONObject json) throws JSONException {
        this.policies = new HashMap<>();
        this.json = json;

        // Toast Core Policy.
        JSONObject settings = json.getJSONObject("settings");
        // getJSONObject throws when the key is missing, unlike the optJSONObject used in
        // parsePolicy, so the object cannot be built without this nested object.
        JSONObject toastCore = settings.getJSONObject("ToastCore");

        // legacy, feature
        FeaturePolicy legacyPolicy = parsePolicy(toastCore, LEGACY_KEY);
        FeaturePolicy featurePolicy = parsePolicy(toastCore, FEATURE_KEY);

        // Put feature policies
        policies.put(LEGACY_KEY, legacyPolicy);
        // Both keys are put even when they are absent from the JSON, so the getters' null checks
        // never trigger for objects built here.
        policies.put(FEATURE_KEY, featurePolicy);

        // A missing value gives false.
        optionalPolicyEnabled = toastCore.optBoolean("enableOptionalPolicy", false);
    }

    /**
     * JSON 을 통해 객체를 생성합니다.
     *
     * @param json JSON String
     * @throws JSONException JSON 을 사용하는 도중 발생하는 예외
     */
    public LaunchingSettings(@NonNull String json) throws JSONException {
        // Malformed text throws JSONException before any field is set.
        this(new JSONObject(json));
    }

    /**
     * Always returns a policy; when the key is missing, the policy has empty lists and stays
     * disabled.
     */
    private FeaturePolicy parsePolicy(@NonNull JSONObject toastCore, @NonNull String key) {
        JSONObject policyJson = toastCore.optJSONObject(key);
        // The name is the key itself, so the map key and the policy's getFeatureName match.
        FeaturePolicy policy = new FeaturePolicy(key);

        if (policyJson != null) {
            // optJSONArray gives null for a missing or non-array value, so that list stays empty.
            JSONArray excludeTypesJson = policyJson.optJSONArray("excludeTypes");
            if (excludeTypesJson != null) {
                for (int i = 0; i < excludeTypesJson.length(); i++) {
                    try {
                        // A bad element throws only for its own index; the catch prints the trace
                        // and the loop moves on to the next element.
                        String type = excludeTypesJson.getString(i);
                        // Empty strings are dropped, so the array ["", "a"] yields just [a].
                        if (!TextUtils.isEmpty(type)) {
                            policy.addExcludedType(type);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }


            JSONArray excludeGroupsJson = policyJson.optJSONArray("excludeGroups");
            if (excludeGroupsJson != null) {
                for (int i = 0; i < excludeGroupsJson.length(); i++) {
                    try {
                        String group = excludeGroupsJson.getString(i);
                        if (!TextUtils.isEmpty(group)) {
                            policy.addExcludedGroup(group);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }


            JSONArray excludeFieldsJson = policyJson.optJSONArray("excludeFields");
            if (excludeFieldsJson != null) {
                for (int i = 0; i < excludeFieldsJson.length(); i++) {
                    try {
                        String field = excludeFieldsJson.getString(i);
                        if (!TextUtils.isEmpty(field)) {
                            policy.addExcludedField(field);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // enable defaults to false, so a policy object without it stays off even when its
            // lists are filled.
            policy.setEnabled(policyJson.optBoolean("enable", false));
        }

        return policy;
    }

    public boolean isLegacyEnabled() {
        FeaturePolicy policy = policies.get(LEGACY_KEY);
        return policy != null && policy.isEnabled();
    }

    public boolean isFeatureEnabled() {
        FeaturePolicy policy = policies.get(FEATURE_KEY);
        return policy != null && policy.isEnabled();
    }

    @Nullable
    public List<String> getLegacyExcludedTypes() {
        FeaturePolicy policy = policies.get(LEGACY_KEY);
        // Returns the policy's live list; it would be null only if the key were absent from the
        // map.
        return policy != null ? policy.getExcludedTypes() : null;
    }

    @Nullable
    public List<String> getLegacyExcludedGroups() {
        FeaturePolicy policy = policies.get(LEGACY_KEY);
        return policy != null ? policy.getExcludedGroups() : null;
    }

    @Nullable
    public List<String> getLegacyExcludedFields() {
        FeaturePolicy policy = policies.get(LEGACY_KEY);
        return policy != null ? policy.getExcludedFields() : null;
    }

    @Nullable
    public List<String> getFeatureExcludedTypes() {
        FeaturePolicy policy = policies.get(FEATURE_KEY);
        return policy != null ? policy.getExcludedTypes() : null;
    }

    @Nullable
    public List<String> getFeatureExcludedGroups() {
        FeaturePolicy policy = policies.get(FEATURE_KEY);
        return policy != null ? policy.getExcludedGroups() : null;
    }

    @Nullable
    public List<String> getFeatureExcludedFields() {
        FeaturePolicy policy = policies.get(FEATURE_KEY);
        return policy != null ? policy.getExcludedFields() : null;
    }

    public boolean isOptionalPolicyEnabled() {
        return optionalPolicyEnabled;
    }

    /**
     * Launching API 가 반환한 응답 {@code JSON} 을 제공합니다.
     *
     * @return 응답 {@code JSON}
     */
    public JSONObject getJson() {
        // Returns the stored object itself rather than a copy.
        return json;
    }
}
