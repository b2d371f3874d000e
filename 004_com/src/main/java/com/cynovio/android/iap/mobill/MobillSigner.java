package com.cynovio.android.iap.mobill;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.cynovio.android.crypto.Hmac;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Mobill Signer
 */
class MobillSigner {
    /**
     * Signs the request with HMAC-SHA256 using the Mobill algorithm.
     *
     * @param request {@link MobillGetRequest} to sign.
     * @return Base64 encoded signature of the request.
     * @throws NoSuchAlgorithmException If signature creation fails because it is not available.
     * @throws InvalidKeyException      If signature creation fails because the specified key is invalid.
     */
    @NonNull
    static String signRequest(@NonNull MobillGetRequest request, long nowTimestamp) throws NoSuchAlgorithmException, InvalidKeyException {
        // Overloads are chosen by the declared type at the call site, not the runtime class, so
        // the body is signed only when the argument is declared as MobillRequestPost.
        return signData(request.getUrl().toString(), request.getAppKey(), nowTimestamp);
    }

    @NonNull
    static String signRequest(@NonNull MobillRequestPost request, long nowTimestamp) throws NoSuchAlgorithmException, InvalidKeyException {
        // The signed data is the URL text followed directly by the body, with no separator. A null
        // body is appended as the text "null".
        return signData(request.getUrl().toString() + request.getBody(), request.getAppKey(), nowTimestamp);
    }

    @VisibleForTesting
    @NonNull
    static String signData(@NonNull String rawData, @NonNull String appKey, long nowTimestamp) throws InvalidKeyException, NoSuchAlgorithmException {
        // The key depends on nowTimestamp, so signing the same data at another moment gives a
        // different signature.
        String hashKey = buildKey(appKey, nowTimestamp);
        return hmacBase64(rawData, hashKey);
    }

    @VisibleForTesting
    @NonNull
    static String hmacBase64(@NonNull String rawData, @NonNull String hashKey) throws InvalidKeyException, NoSuchAlgorithmException {
        byte[] keyBytes = hashKey.getBytes();
        byte[] dataBytes = rawData.getBytes();

        // NO_WRAP keeps the signature on one line with no trailing newline.
        return Base64.encodeToString(Hmac.hmacSha256(dataBytes, keyBytes), Base64.NO_WRAP);
    }

    // The key is the app key, the timestamp and the UTC time sum, rotated by a time-based shift.
    @VisibleForTesting
    @NonNull
    static String buildKey(@NonNull String appKey, long nowTimestamp) {
        // UTC fields make the key independent of the device time zone. Example: 09:20:45 gives
        // timeSum 74, so the text is appKey + timestamp + "74".
        Calendar calendar = toUtcCalendar(nowTimestamp);
        int timeSum = calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE) + calendar.get(Calendar.SECOND);
        String textBuilder = appKey + nowTimestamp + timeSum;
        int keyShift = getKeyShift(nowTimestamp);

        if (keyShift < 0) {
            return rotateLeft(textBuilder, Math.abs(keyShift));
        } else {
            return rotateRight(textBuilder, Math.abs(keyShift));
        }
    }

    @VisibleForTesting
    @NonNull
    static String rotateLeft(String text, int size) {
        // The text is never empty here because the timestamp digits are appended, so the modulo
        // never divides by zero. Example: rotating "abcdef" left by 2 gives "cdefab".
        size = size % text.length();
        return text.substring(size) + text.substring(0, size);
    }

    @VisibleForTesting
    @NonNull
    static String rotateRight(String text, int size) {
        // Example: "abcdef" right by 2 makes size 4 and gives "efabcd". A shift that is a multiple
        // of the length, including 0, leaves the text unchanged.
        size = text.length() - (size % text.length());
        return text.substring(size) + text.substring(0, size);
    }

    static int getKeyShift(long nowTimestamp) {
        Calendar utcCalendar = toUtcCalendar(nowTimestamp);
        int dayOfTheMonth = utcCalendar.get(Calendar.DAY_OF_MONTH);
        int hourOfDay = utcCalendar.get(Calendar.HOUR_OF_DAY);
        int diff = utcCalendar.get(Calendar.MINUTE) - utcCalendar.get(Calendar.SECOND);
        // The magnitude is |day - hour|, from 0 to 31. It is negative, meaning a left rotation,
        // only when minute < second. Example: day 15 at 09:20:45 gives -6.
        return (diff < 0 ? -1 : 1) * Math.abs(dayOfTheMonth - hourOfDay);
    }

    private static Calendar toUtcCalendar(long nowTimestamp) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(nowTimestamp);
        return calendar;
    }
}
