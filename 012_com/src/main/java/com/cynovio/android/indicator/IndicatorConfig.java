package com.cynovio.android.indicator;

import androidx.annotation.NonNull;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.logger.ApiVersion;
import com.cynovio.android.util.StringMerger;

/**
 * 서버와 연결할 URL, 전송 API 버전, 프로젝트 키와 지표 타입을 정의합니다.<br>
 */
public class IndicatorConfig {

    /**
     * Assembled from two fragments by StringMerger. The alpha URL merges the same fragments, so
     * the zones differ only by project key and log type.
     */
    private static final String PRODUCTION_URL = StringMerger.mergeStrings("hts/ailgcahnnlusriecm", "tp:/p-onrs.hcodevc.o");
    private static final String PRODUCTION_PROJECT_KEY = "YOUR_PRODUCTION_PROJECT_KEY";
    private static final String PRODUCTION_LOG_TYPE = "FEATURE";

    private static final String ALPHA_URL = StringMerger.mergeStrings("hts/ailgcahnnlusriecm", "tp:/p-onrs.hcodevc.o");
    private static final String ALPHA_PROJECT_KEY = "YOUR_ALPHA_PROJECT_KEY";
    private static final String ALPHA_LOG_TYPE = "INDICATOR";

    private static final String API_VERSION_STRING = "v3.20180528";

    @NonNull
    private final String url;
    @NonNull
    private final String projectKey;
    @NonNull
    private final String logType;

    /**
     * 설정정보 생성자입니다.<br>
     *
     * @param url        지표를 전송할 서버 URL
     * @param projectKey 지표 전송시 필요한 프로젝트 키
     * @param logType    지표 전송시 필요한 로그 타입
     */
    public IndicatorConfig(@NonNull String url, @NonNull String projectKey, @NonNull String logType) {
        // Values are stored as given; empty strings are not rejected here.
        this.url = url;
        this.projectKey = projectKey;
        this.logType = logType;
    }

    /**
     * ServiceZone 을 통해 해당 Zone의 Configuration을 생성합니다.<br>
     *
     * @param serviceZone 기본값으로 사용할 service zone을 정의합니다.
     * @return 해당 zone에 대한 IndicatorConfig 를 반환합니다.
     */
    /* package */
    static IndicatorConfig forZone(@NonNull ServiceZone serviceZone) {
        // Only ALPHA selects the alpha settings; every other zone gets the production settings.
        if (ServiceZone.ALPHA.equals(serviceZone)) {
            return new IndicatorConfig(ALPHA_URL, ALPHA_PROJECT_KEY, ALPHA_LOG_TYPE);
        }

        return new IndicatorConfig(PRODUCTION_URL, PRODUCTION_PROJECT_KEY, PRODUCTION_LOG_TYPE);
    }

    /**
     * 지표를 전송할 서버 URL을 반환합니다.<br>
     *
     * @return 지표를 전송할 URL
     */
    /* package */ @NonNull
    String getUrl() {
        return url;
    }

    /**
     * 지표를 처리할 API 버전을 반환합니다.<br>
     *
     * @return 지표를 처리하는 API 버전
     */
    /* package */ @NonNull
    ApiVersion getApiVersion() {
        // Always V3, whatever URL or project key the config was built with.
        return ApiVersion.V3;
    }

    /**
     * 지표를 확인의 용도인 프로젝트 키를 반환합니다.<br>
     *
     * @return 프로젝트 키
     */
    /* package */ @NonNull
    String getProjectKey() {
        return projectKey;
    }

    /**
     * 지표 수집기의 버전을 반환합니다.<br>
     *
     * @return 버전
     */
    /* package */ @NonNull
    String getVersion() {
        // Fixed for every config; it is passed as the version argument when the CoreLogger is
        // created.
        return API_VERSION_STRING;
    }

    /**
     * 지표에 대한 로그 타입을 반환합니다.<br>
     *
     * @return 로그 타입
     */
    @NonNull
    public String getLogType() {
        return logType;
    }
}
