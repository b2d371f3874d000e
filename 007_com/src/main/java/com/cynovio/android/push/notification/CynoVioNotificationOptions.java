package com.cynovio.android.push.notification;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.cynovio.android.util.ObjectUtil;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 수신 메시지를 알림으로 표시할 때 적용할 각종 기본 옵션을 설정하는 클래스입니다.
 */
public class CynoVioNotificationOptions {

    /**
     * 값이 설정되지 않았음을 나타내는 상수 값입니다.
     */
    public static final int NOT_CONFIGURED = Integer.MIN_VALUE;

    /**
     * Default 값의 새 알림 옵션을 생성합니다.
     *
     * @return Default 옵션 객체
     */
    @NonNull
    public static CynoVioNotificationOptions newDefaultOptions() {
        // Returns Builder defaults: priority 1, other ints NOT_CONFIGURED, vibration and badge on,
        // foreground off, and no sound or pattern.
        return new Builder().build();
    }

    /**
     * Null means no sound was configured.
     */
    @Nullable
    private final Uri sound;
    @Nullable
    private final long[] vibratePattern;

    /**
     * The int fields hold NOT_CONFIGURED when unset, and that value survives a JSON round trip.
     */
    private final int priority;
    @ColorInt
    private final int color;
    @ColorInt
    private final int lightColor;
    @DrawableRes
    private final int smallIcon;
    private final int lightOnMs;
    private final int lightOffMs;

    private final boolean vibrationEnabled;
    private final boolean badgeEnabled;
    private final boolean foregroundEnabled;

    /**
     * {@link #toJSONObject()}로 변환된 JSON 객체로부터 옵션을 복원합니다.
     *
     * @param object JSON 객체
     * @throws JSONException JSON 변환에 실패했을 경우 발생
     */
    public CynoVioNotificationOptions(@NonNull final JSONObject object) throws JSONException {
        // Missing keys fall back to NOT_CONFIGURED, and the boolean defaults match the Builder's.
        // Priority differs: the Builder starts at 1, while JSON without "priority" restores
        // NOT_CONFIGURED.
        priority = object.optInt("priority", NOT_CONFIGURED);
        smallIcon = object.optInt("smallIcon", NOT_CONFIGURED);
        color = object.optInt("color", NOT_CONFIGURED);
        lightColor = object.optInt("lightColor", NOT_CONFIGURED);
        lightOnMs = object.optInt("lightOnMs", NOT_CONFIGURED);
        lightOffMs = object.optInt("lightOffMs", NOT_CONFIGURED);
        vibrationEnabled = object.optBoolean("vibrationEnabled", true);
        foregroundEnabled = object.optBoolean("foregroundEnabled", false);
        badgeEnabled = object.optBoolean("badgeEnabled", true);

        // An absent key leaves the pattern null. An element that is not a number makes getLong
        // throw JSONException, so construction fails as a whole.
        final JSONArray patternArray = object.optJSONArray("vibratePattern");
        long[] pattern = null;
        if (patternArray != null) {
            final int length = patternArray.length();
            pattern = new long[length];
            for (int i = 0; i < length; i++) {
                pattern[i] = patternArray.getLong(i);
            }
        }
        vibratePattern = pattern;

        // An absent "sound" key leaves the URI null. Any stored string is parsed back with
        // Uri.parse, which mirrors sound.toString() in toJSONObject.
        final String soundString = object.optString("sound", null);
        sound = soundString != null ? Uri.parse(soundString) : null;
    }

    /**
     * Every field is taken from the builder as is. The vibration array is the same instance the
     * builder holds, so later changes to it show through here.
     */
    public CynoVioNotificationOptions(final Builder builder) {
        priority = builder.priority;
        smallIcon = builder.smallIcon;
        color = builder.color;
        lightColor = builder.lightColor;
        lightOnMs = builder.lightOnMs;
        lightOffMs = builder.lightOffMs;
        sound = builder.sound;
        vibratePattern = builder.vibratePattern;
        vibrationEnabled = builder.vibrationEnabled;
        foregroundEnabled = builder.foregroundEnabled;
        badgeEnabled = builder.badgeEnabled;
    }

    /**
     * 우선순위.
     *
     * @return 우선순위
     * @see android.app.Notification#PRIORITY_DEFAULT
     * @see android.app.Notification#PRIORITY_HIGH
     * @see android.app.Notification#PRIORITY_LOW
     * @see android.app.Notification#PRIORITY_MAX
     * @see android.app.Notification#PRIORITY_MIN
     */
    public int getPriority() {
        return priority;
    }

    /**
     * 작은 아이콘 리소스.
     *
     * @return 아이콘 리소스
     * @see android.app.Notification.Builder#setSmallIcon(int)
     */
    @DrawableRes
    public int getSmallIcon() {
        return smallIcon;
    }

    /**
     * 색상.
     *
     * @return 색상 값
     * @see android.app.Notification.Builder#setColor(int)
     */
    @ColorInt
    public int getColor() {
        return color;
    }

    /**
     * LED 켜기 색상.
     *
     * @return 색상 값
     */
    @ColorInt
    public int getLightColor() {
        return lightColor;
    }

    /**
     * LED ON 시간.
     *
     * @return ON 시간
     */
    public int getLightOnMs() {
        return lightOnMs;
    }

    /**
     * LED OFF 시간.
     *
     * @return OFF 시간
     */
    public int getLightOffMs() {
        return lightOffMs;
    }

    /**
     * 사운드 설정.
     *
     * @return 사운드 URI
     */
    @Nullable
    public Uri getSound() {
        return sound;
    }

    /**
     * 진동 패턴.
     *
     * @return 진동 패턴
     */
    @Nullable
    public long[] getVibratePattern() {
        return vibratePattern;
    }

    /**
     * 진동 사용 유무.
     *
     * @return {@code true}면 진동을 사용
     */
    public boolean isVibrationEnabled() {
        return vibrationEnabled;
    }

    /**
     * 포그라운드 알림 사용 유무.
     *
     * @return {@code true}면 사용
     */
    public boolean isForegroundEnabled() {
        return foregroundEnabled;
    }

    /**
     * 뱃지 표시 유무.
     *
     * @return {@code true}면 표시
     */
    public boolean isBadgeEnabled() {
        return badgeEnabled;
    }

    /**
     * 현재의 설정을 복사한 빌더 생성.
     *
     * @return {@link CynoVioNotificationOptions.Builder} 객체
     * @see CynoVioNotificationOptions.Builder
     */
    @NonNull
    public Builder buildUpon() {
        // Copies every field into a fresh Builder. The vibration array is passed on by reference,
        // not copied.
        return new Builder()
                .setPriority(getPriority())
                .setColor(getColor())
                .setSmallIcon(getSmallIcon())
                .setSound(getSound())
                .setLights(getLightColor(), getLightOnMs(), getLightOffMs())
                .setVibratePattern(getVibratePattern())
                .enableVibration(isVibrationEnabled())
                .enableBadge(isBadgeEnabled())
                .enableForeground(isForegroundEnabled());
    }

    /**
     * JSON 형태로 변환합니다.
     *
     * @return JSON 객체
     * @throws JSONException JSON 변환에 실패했을 경우 발생
     */
    @NonNull
    public JSONObject toJSONObject() throws JSONException {
        // Unset int fields are written as Integer.MIN_VALUE, so they restore as NOT_CONFIGURED
        // either way.
        JSONObject object = new JSONObject().put("priority", priority)
                .put("smallIcon", smallIcon)
                .put("color", color)
                .put("lightColor", lightColor)
                .put("lightOnMs", lightOnMs)
                .put("lightOffMs", lightOffMs)
                .put("vibrationEnabled", vibrationEnabled)
                .put("foregroundEnabled", foregroundEnabled)
                .put("badgeEnabled", badgeEnabled);

        if (vibratePattern != null) {
            // Arrays.toString gives text that JSONArray parses back. For example, {100, 200}
            // becomes "[100, 200]" and then a two-element array. An empty pattern becomes "[]",
            // which restores as a zero-length array, not null.
            object.putOpt("vibratePattern", new JSONArray(Arrays.toString(vibratePattern)));
        }
        // A null sound is left out entirely, so the JSON constructor restores it as null.
        if (sound != null) {
            object.putOpt("sound", sound.toString());
        }

        return object;
    }

    @NonNull
    @Override
    public String toString() {
        return "ToastNotificationOptions{"
                + "priority=" + priority
                + ", smallIcon=" + smallIcon
                + ", color=" + color
                + ", lightColor=" + lightColor
                + ", lightOnMs=" + lightOnMs
                + ", lightOffMs=" + lightOffMs
                + ", sound=" + sound
                + ", vibratePattern=" + Arrays.toString(vibratePattern)
                + ", vibrationEnabled=" + vibrationEnabled
                + ", foregroundEnabled=" + foregroundEnabled
                + ", badgeEnabled=" + badgeEnabled
                + '}';
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof CynoVioNotificationOptions)) {
            return false;
        }

        final CynoVioNotificationOptions options = (CynoVioNotificationOptions) obj;
        // The vibration patterns are compared by content rather than identity, so two separately
        // built arrays with the same values are equal.
        return priority == options.priority
                && smallIcon == options.smallIcon
                && color == options.color
                && lightColor == options.lightColor
                && lightOnMs == options.lightOnMs
                && lightOffMs == options.lightOffMs
                && ObjectUtil.equals(sound, options.sound)
                && (vibratePattern == null
                ? options.vibratePattern == null
                : Arrays.equals(vibratePattern, options.vibratePattern))
                && vibrationEnabled == options.vibrationEnabled
                && foregroundEnabled == options.foregroundEnabled
                && badgeEnabled == options.badgeEnabled;
    }

    @Override
    public int hashCode() {
        // Covers the same fields as equals, so options that are equal also hash alike.
        int result = priority;
        result = 31 * result + smallIcon;
        result = 31 * result + color;
        result = 31 * result + lightColor;
        result = 31 * result + lightOnMs;
        result = 31 * result + lightOffMs;
        result = 31 * result + (sound != null ? sound.hashCode() : 0);
        result += (vibratePattern != null ? Arrays.hashCode(vibratePattern) : 0);
        result = 31 * result + (vibrationEnabled ? 1 : 0);
        result = 31 * result + (foregroundEnabled ? 1 : 0);
        result = 31 * result + (badgeEnabled ? 1 : 0);
        return 31 * result;
    }

    public static class Builder {

        /**
         * Int fields other than priority start at NOT_CONFIGURED, so readers can tell an unset
         * value from a real 0. Priority starts at 1.
         */
        private int priority = 1;
        @DrawableRes
        private int smallIcon = CynoVioNotificationOptions.NOT_CONFIGURED;
        @ColorInt
        private int color = CynoVioNotificationOptions.NOT_CONFIGURED;
        @ColorInt
        private int lightColor = CynoVioNotificationOptions.NOT_CONFIGURED;
        private int lightOnMs = CynoVioNotificationOptions.NOT_CONFIGURED;
        private int lightOffMs = CynoVioNotificationOptions.NOT_CONFIGURED;
        @Nullable
        private Uri sound;
        @Nullable
        private long[] vibratePattern;

        private boolean vibrationEnabled = true;
        private boolean foregroundEnabled = false;
        private boolean badgeEnabled = true;

        /**
         * 우선순위 설정.
         *
         * @param priority 우선순위
         * @return {@link Builder} 객체
         * @see android.app.Notification#PRIORITY_DEFAULT
         * @see android.app.Notification#PRIORITY_HIGH
         * @see android.app.Notification#PRIORITY_LOW
         * @see android.app.Notification#PRIORITY_MAX
         * @see android.app.Notification#PRIORITY_MIN
         */
        public Builder setPriority(final int priority) {
            this.priority = priority;
            return this;
        }

        /**
         * 작은 아이콘 리소스 설정.
         *
         * @param smallIcon 아이콘 리소스
         * @return {@link Builder} 객체
         */
        public Builder setSmallIcon(@DrawableRes final int smallIcon) {
            this.smallIcon = smallIcon;
            return this;
        }

        /**
         * 색상 설정.
         *
         * @param color 색상 값
         * @return {@link Builder} 객체
         */
        public Builder setColor(@ColorInt final int color) {
            this.color = color;
            return this;
        }

        /**
         * LED 설정.
         *
         * @param color LED 색상
         * @param onMs  ON 시간(msec)
         * @param offMs OFF 시간(msec)
         * @return {@link Builder} 객체
         */
        public Builder setLights(@ColorInt final int color, final int onMs, final int offMs) {
            // Color, on time and off time are always set together. The times are in milliseconds.
            this.lightColor = color;
            this.lightOnMs = onMs;
            this.lightOffMs = offMs;
            return this;
        }

        /**
         * 사운드 설정.
         *
         * @param sound 사운드 URI
         * @return {@link Builder} 객체
         * @see Builder#setSound(Context, int)
         */
        public Builder setSound(final @Nullable Uri sound) {
            this.sound = sound;
            return this;
        }

        /**
         * 진동 패턴 설정.
         *
         * @param vibratePattern 진동 패턴
         * @return {@link Builder} 객체
         */
        public Builder setVibratePattern(@Nullable final long[] vibratePattern) {
            // The array is kept by reference. Changing it after build() also changes options built
            // from this builder.
            this.vibratePattern = vibratePattern;
            return this;
        }

        /**
         * 진동 사용 유무 설정.
         *
         * @param enabled {@code true}면 진동을 사용
         * @return {@link Builder} 객체
         */
        public Builder enableVibration(final boolean enabled) {
            this.vibrationEnabled = enabled;
            return this;
        }

        /**
         * 포그라운드 알림 사용 유무 설정.
         *
         * @param enabled {@code true}면 사용
         * @return {@link Builder} 객체
         */
        public Builder enableForeground(final boolean enabled) {
            this.foregroundEnabled = enabled;
            return this;
        }

        /**
         * 뱃지 표시 유무 설정.
         *
         * @param enabled {@code true}면 표시
         * @return {@link Builder} 객체
         */
        public Builder enableBadge(final boolean enabled) {
            this.badgeEnabled = enabled;
            return this;
        }

        /**
         * Raw 리소스를 사용하여 사운드 설정입니다.
         * 전달된 Context를 기반으로 URI를 설정합니다.
         *
         * @param context {@link Context} 객체
         * @param rawResId Raw 리소스 ID
         * @return {@link Builder} 객체
         * @see Builder#setSound(Uri)
         */
        public Builder setSound(@NonNull final Context context, @RawRes final int rawResId) {
            return setSound(new Uri.Builder()
                    .scheme("android.resource")
                    .authority(context.getPackageName())
                    .appendPath(String.valueOf(rawResId))
                    .build());
        }

        public CynoVioNotificationOptions build() {
            return new CynoVioNotificationOptions(this);
        }
    }
}
