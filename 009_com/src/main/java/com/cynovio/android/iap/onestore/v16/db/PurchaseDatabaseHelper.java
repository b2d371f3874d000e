/*
 * Opens the app's purchase database and supplies the string encryption used for its sensitive
 * columns. One instance is created lazily and shared. Its constructor fixes a cipher key from an
 * MD5 hash of the app's first signing signature, or from a constant string when the signature
 * can't be read. encrypt and decrypt wrap AES256Cipher and Base64 text, and both return null on
 * failure.
 */
package com.cynovio.android.iap.onestore.v16.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.CynoVioLog;
import com.cynovio.android.crypto.AES256Cipher;
import com.cynovio.android.security.HashAlgorithm;

import java.security.NoSuchAlgorithmException;

/**
 * 거래 정보 데이터 베이스 도움 객체
 *
 */
final class PurchaseDatabaseHelper extends SQLiteOpenHelper {
    private static final String databaseName = "OneStoreIapDatabase";

    private static final String databaseFileSuffix = "purchases";

    private static final int databaseVersion = 1;

    private final String cipherKey;

    private PurchaseDatabaseHelper(@NonNull Context context) {
        // The database file is the package name plus ".purchases", for example
        // "com.example.app.purchases". databaseName is used only as a log tag in this file.
        super(context, context.getPackageName() + "." + databaseFileSuffix, null, databaseVersion);
        // The key is computed once per instance, so every value in a process is encrypted and
        // decrypted with the same key.
        this.cipherKey = computeSignatureHash(context);
    }

    private static PurchaseDatabaseHelper instance;

    /**
     * Only the first caller's context is used. Later calls get the existing instance whatever
     * context they pass.
     */
    static PurchaseDatabaseHelper getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (PurchaseDatabaseHelper.class) {
                if (instance == null) {
                    instance = new PurchaseDatabaseHelper(context);
                }
            }
        }
        return instance;
    }

    @NonNull
    @SuppressLint("PackageManagerGetSignatures")
    private static String computeSignatureHash(@NonNull Context context) {
        final String dumbHash = "YOUR_FALLBACK_CIPHER_KEY";

        @SuppressLint("PackageManagerGetSignatures")
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        final Signature[] signatures;
        // A missing package, a null signature array or an empty one all fall back to the constant
        // key.
        if (packageInfo == null || (signatures = packageInfo.signatures) == null || signatures.length <= 0) {
            // 앱 시그니처를 찾지 못했다.
            CynoVioLog.w(databaseName, "Failed to get application information or signature.");
            return dumbHash;
        }

        try {
            // Only the first signature is hashed, and the hash result's string form becomes the
            // key.
            return HashAlgorithm.md5().hash(packageInfo.signatures[0].toByteArray()).toString();
        } catch (NoSuchAlgorithmException e) {
            return dumbHash;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs on first open and creates the single purchase table from the contract.
        db.execSQL(PurchaseDbContract.UpdatedPurchasesTable.createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Nullable
    String encrypt(@NonNull String value) {
        // getBytes uses the platform default charset. NO_WRAP keeps the Base64 on one line for
        // storage in a TEXT column.
        byte[] encrypted = AES256Cipher.encrypt(value.getBytes(), cipherKey.getBytes());
        if (encrypted == null) {
            return null;
        } else {
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        }
    }

    @Nullable
    String decrypt(@NonNull String value) {
        byte[] decoded;
        try {
            // Malformed Base64 returns null, which readColumnOrDefault in the DAO turns into its
            // default value.
            decoded = Base64.decode(value, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
        byte[] decrypted = AES256Cipher.decrypt(decoded, cipherKey.getBytes());
        if (decrypted == null) {
            return null;
        } else {
            // Decodes with the default charset, mirroring getBytes in encrypt.
            return new String(decrypted);
        }
    }
}
