package com.cynovio.android.logger.api;

import androidx.annotation.NonNull;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.logger.ApiVersion;
import com.cynovio.android.util.StringMerger;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 로깅에 필요한 엔드포인트 URL을 생성하는 클래스입니다.
 */
public class LoggingUrl {

    /**
     * Hosts chosen by cloud environment and zone are always reached over https.
     */
    private static final String SCHEME = "https";

    /**
     * Every host name is assembled at class load by StringMerger.mergeStrings from two fragments.
     * Changing a host means changing both fragments together.
     */
    private static final String PUBLIC_REAL_HOST =
            StringMerger.mergeStrings("ailgcahnnlusriecm", "p-onrs.hcodevc.o");

    private static final String PUBLIC_ALPHA_HOST =
            StringMerger.mergeStrings("ailgcahapannlusriecm", "p-onrs.lh-hcodevc.o");

    private static final String PUBLIC_BETA_HOST =
            StringMerger.mergeStrings("ailgcahbt-hcodevc.o", "p-onrs.eannlusriecm");

    private static final String GOVERNMENT_REAL_HOST =
            StringMerger.mergeStrings("ailgcahgvnnlusriecm", "p-onrs.o-hcodevc.o");

    private static final String GOVERNMENT_ALPHA_HOST =
            StringMerger.mergeStrings("ailgcahapagvnnlusriecm", "p-onrs.lh-o-hcodevc.o");

    private static final String GOVERNMENT_BETA_HOST =
            StringMerger.mergeStrings("ailgcahbt-o-hcodevc.o", "p-onrs.eagvnnlusriecm");

    /**
     * 로깅을 하기 위한 endpoint URL을 생성한다.
     * <p>
     * 전달되는 {@code baseUrl}은 로깅 API를 포함한 최소한의 URL이며
     * {@code apiVersion}에 해당하는 버전 값이 path에 추가된다.
     * <pre>
     * {@code
     *      URL logUrl = LoggingUrl.build("LOG_BASE_URL", ApiVersion.V2);
     * }
     * </pre>
     *
     * @param baseUrl 로깅 API를 포함한 최소한의 URL
     * @param apiVersion 로깅 API 버전
     * @return 생성된 URL 객체
     *
     * @throws MalformedURLException URL이 적절하지 않을 경우 발생
     */
    @NonNull
    public static URL build(@NonNull String baseUrl, @NonNull ApiVersion apiVersion)
            throws MalformedURLException {
        // A malformed string fails here, before any path is applied.
        URL url = new URL(baseUrl);
        return build(url, apiVersion);
    }

    /**
     * 로깅을 하기 위한 endpoint URL을 생성한다.
     * <p>
     * 전달되는 {@code baseUrl}은 로깅 API를 포함한 최소한의 URL이며
     * {@code apiVersion}에 해당하는 버전 값이 path에 추가된다.
     * <pre>
     * {@code
     *      URL baseUrl = new URL("LOG_BASE_URL");
     *      URL logUrl = LoggingUrl.build(baseUrl, ApiVersion.V2);
     * }
     * </pre>
     *
     * @param baseUrl 로깅 API를 포함한 최소한의 URL
     * @param apiVersion 로깅 API 버전
     * @return 생성된 URL 객체
     *
     * @throws MalformedURLException URL 생성시 MalformedURLException이 발생할 경우.
     */
    @NonNull
    public static URL build(@NonNull URL baseUrl, @NonNull ApiVersion apiVersion) throws MalformedURLException {
        return new URL(baseUrl, getPath(apiVersion));
    }

    /**
     * 로깅을 하기 위한 URL을 생성한다.
     *
     * @param cloudEnvironment cloud environment
     * @param serviceZone      service zone
     * @param apiVersion       API version
     *
     * @return url
     *
     * @throws MalformedURLException URL 생성시 MalformedURLException이 발생할 경우.
     * @throws IllegalArgumentException Invalid parameter
     */
    @NonNull
    public static URL build(@NonNull String cloudEnvironment, @NonNull ServiceZone serviceZone,
                            @NonNull ApiVersion apiVersion) throws MalformedURLException {
        String hostName = getHostName(cloudEnvironment, serviceZone);
        // Uses the scheme's default port, because no port is given.
        return new URL(SCHEME, hostName, getPath(apiVersion));
    }

    @NonNull
    private static String getHostName(@NonNull String cloudEnvironment, @NonNull ServiceZone serviceZone) {
        // The match is exact and case-sensitive. Only "PUBLIC" and "GOVERNMENT" work; "public"
        // throws IllegalArgumentException. A null value fails in the switch itself.
        switch (cloudEnvironment) {
            case "PUBLIC":
                return getPublicHost(serviceZone);
            case "GOVERNMENT":
                return getGovernmentHost(serviceZone);
            default:
                throw new IllegalArgumentException("Invalid cloud environment [" + cloudEnvironment + "].");
        }
    }

    @NonNull
    private static String getPublicHost(@NonNull ServiceZone serviceZone) {
        // Only REAL, ALPHA and BETA map to a host. Any other zone throws IllegalArgumentException,
        // and the same rule applies to the government hosts.
        if (ServiceZone.REAL == serviceZone) {
            return PUBLIC_REAL_HOST;
        } else if (ServiceZone.ALPHA == serviceZone) {
            return PUBLIC_ALPHA_HOST;
        } else if (ServiceZone.BETA == serviceZone) {
            return PUBLIC_BETA_HOST;
        } else {
            throw new IllegalArgumentException("Invalid service zone [" + serviceZone + "].");
        }
    }

    @NonNull
    private static String getGovernmentHost(@NonNull ServiceZone serviceZone) {
        if (ServiceZone.REAL == serviceZone) {
            return GOVERNMENT_REAL_HOST;
        } else if (ServiceZone.ALPHA == serviceZone) {
            return GOVERNMENT_ALPHA_HOST;
        } else if (ServiceZone.BETA == serviceZone) {
            return GOVERNMENT_BETA_HOST;
        } else {
            throw new IllegalArgumentException("Invalid service zone [" + serviceZone + "].");
        }
    }

    @NonNull
    private static String getPath(@NonNull ApiVersion apiVersion) {
        // Uses the enum constant name as written, so ApiVersion.V2 gives "/V2/log". Renaming a
        // constant changes the endpoint path.
        return String.format("/%s/log", apiVersion.name());
    }

}
