package com.cynovio.android.push.message;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * Push SDK 에서 수신한 message 의 style 정보를 가지고 있는 Class 이다.
 */
public class StyleInfo implements Parcelable {

    public static final Creator<StyleInfo> CREATOR = new Creator<StyleInfo>() {
        @Override
        public StyleInfo createFromParcel(Parcel in) {
            return new StyleInfo(in);
        }

        @Override
        public StyleInfo[] newArray(int size) {
            return new StyleInfo[size];
        }
    };

    private static final String KEY_USE_HTML_STYLE = "useHtmlStyle";

    private boolean useHtml;

    public StyleInfo(boolean useHtml) {
        this.useHtml = useHtml;
    }

    /**
     * A null object yields null rather than an instance with HTML off, so callers can tell "no
     * style given" from "style given".
     */
    public static @Nullable StyleInfo from(@Nullable JSONObject styleJson) {
        if (styleJson == null) {
            return null;
        }
        // A missing or non-boolean "useHtmlStyle" value reads as false.
        return new StyleInfo(styleJson.optBoolean(KEY_USE_HTML_STYLE));
    }

    private StyleInfo(Parcel in) {
        // Must mirror writeToParcel: one int, where any value other than 1 reads as false.
        useHtml = in.readInt() == 1;
    }

    /**
     * Message 에 포함된 html 를 style 에 포함하여 표시해야 하는지 여부를 반환한다.
     *
     * @return useHtml 값을 boolean 형태로 반환한다.
     */
    public boolean isUseHtml() {
        return useHtml;
    }

    /**
     * Message 에 포함된 html 를 style 에 포함하여 표시해야 하는지 여부를 설정한다.
     *
     * @param useHtml style 에 html 포함 여부
     */
    public void setUseHtml(boolean useHtml) {
        this.useHtml = useHtml;
    }

    @NonNull
    @Override
    public String toString() {
        return "StyleInfo{" +
            "useHtml='" + useHtml + '\'' +
            '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as 1 or 0 because the Parcel constructor reads an int back.
        dest.writeInt(useHtml ? 1 : 0);
    }
}
