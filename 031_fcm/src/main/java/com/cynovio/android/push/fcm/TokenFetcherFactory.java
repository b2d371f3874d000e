/*
 * Picks the token fetcher that suits the FirebaseMessaging version on the classpath and keeps it
 * for the rest of the process.
 */
package com.cynovio.android.push.fcm;

import com.google.firebase.messaging.FirebaseMessaging;

class TokenFetcherFactory {
    private static TokenFetcher fetcher;

    /**
     * Synchronized, so concurrent first calls build only one fetcher; later calls return the
     * cached one.
     */
    static synchronized TokenFetcher getFetcher() {
        if (fetcher == null) {
            fetcher = createFetcher();
        }
        return fetcher;
    }

    private static TokenFetcher createFetcher() {
        try {
            // getToken 메소드가 없으면 NoSuchMethodException 발생, 상위 버전일 경우 Exception 발생없음.
            FirebaseMessaging.class.getMethod("getToken");
            return new FirebaseTokenFetcher();
        } catch (NoSuchMethodException e) {
            // Without that method the fetcher falls back to the older instance-id API, reached by
            // reflection.
            return new LegacyTokenFetcher();
        }
    }
}
