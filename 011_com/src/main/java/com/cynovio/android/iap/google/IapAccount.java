package com.cynovio.android.iap.google;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.security.HashAlgorithm;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is an implementation of a class to identify the user when calling a Google in-app purchase verification service. <br>
 * 구글 인앱 검증 서비스 호출 시 사용자를 식별하기 위한 클래스에 대한 구현체입니다. <br>
 */
public class IapAccount {
    @NonNull
    private final String accountId;
    @NonNull
    private final String obfuscatedAccountId;

    private IapAccount(@NonNull String accountId, @NonNull String obfuscatedAccountId) {
        this.accountId = accountId;
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    @NonNull
    private JSONObject toJson() throws JSONException {
        // putOpt drops null values, but both fields are non-null, so both keys always appear.
        return new JSONObject()
                .putOpt("accountId", accountId)
                .putOpt("obfuscatedAccountId", obfuscatedAccountId);
    }

    /**
     * Create an account instance.<br>
     * obfuscatedAccountId는 {@link HashAlgorithm#md5()} 알고리즘을 사용하여 생성한 결과 값입니다.<br>
     * Obfuscated Account Id created using {@link HashAlgorithm#md5()} algorithm. <br>
     *
     * @param userId An account id or user id related to the user.
     * @return Account instance.
     * @throws IapException Hash algorithm is not supported.
     */
    public static IapAccount create(@NonNull String userId) throws IapException {
        return new IapAccount(userId, hashAccountId(userId));
    }

    @NonNull
    private static String hashAccountId(@NonNull String accountId) throws IapException {
        try {
            return HashAlgorithm.md5().hash(accountId).toString();
        } catch (NoSuchAlgorithmException e) {
            // A missing MD5 provider is turned into IapException, which is the only checked
            // failure create() can throw.
            throw IapExceptions.newNoSuchAlgorithmException(e);
        }
    }

    /**
     * Get the account ID.<br>
     *
     * @return Account id.<br>
     */
    @NonNull
    public String getAccountId() {
        return accountId;
    }

    /**
     * Get the account id obfuscated.<br>
     *
     * @return Obfuscated account id.
     */
    @NonNull
    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    /**
     * Compares the account id corresponding to this account with the input value.<br>
     *
     * @param accountId Account id to compare.
     * @return If they matches.
     */
    public boolean matchesAccountId(@Nullable String accountId) {
        // The comparison is case-sensitive, and a null argument gives false.
        return this.accountId.equals(accountId);
    }

    /**
     * Compares the obfuscated account id corresponding to this account with the input value.<br>
     *
     *
     * @param obfuscatedAccountId Obfuscated account id to compare.
     * @return If they matches.
     */
    public boolean matchesObfuscatedAccountId(@Nullable String obfuscatedAccountId) {
        return this.obfuscatedAccountId.equals(obfuscatedAccountId);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (this == o) {
            return true;
        }

        IapAccount that = (IapAccount) o;

        if (!accountId.equals(that.accountId)) {
            return false;
        }
        if (!obfuscatedAccountId.equals(that.obfuscatedAccountId)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields that equals compares, so equal accounts always have equal hash
        // codes.
        int result = 17;
        result = 31 * result + accountId.hashCode();
        result = 31 * result + obfuscatedAccountId.hashCode();
        return result;
    }

    @Nullable
    public String toJsonString() {
        try {
            // Indented by 2 spaces. On JSONException the trace is printed and null is returned, so
            // toString can read "IapAccount: null".
            return toJson().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @NonNull
    @Override
    public String toString() {
        return "IapAccount: " + toJsonString();
    }
}
