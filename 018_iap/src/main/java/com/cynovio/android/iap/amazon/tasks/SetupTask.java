package com.cynovio.android.iap.amazon.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.iap.amazon.AmazonIapClient;
import com.cynovio.android.util.Validate;

/**
 * IAP 클라이언트 설정 완료 처리를 하는 task 입니다.
 */
public final class SetupTask extends AmazonIapTask<Void> {
    /**
     * IAP 클라이언트 설정이 완료되면 호출될 리스너.
     */
    @NonNull
    private final IapService.SetupFinishedListener setupFinishedListener;

    /**
     * 인스턴스를 생성합니다.
     *
     * @param amazonIapClient       AmazonIapClient 인스턴스.
     * @param userId                회원 식별자. {@code null}인 경우 회원 식별자가 없는 것으로 처리됩니다.
     * @param setupFinishedListener 설정이 완료되면 호출할 리스너.
     */
    SetupTask(@NonNull AmazonIapClient amazonIapClient,
              @Nullable String userId,
              @NonNull IapService.SetupFinishedListener setupFinishedListener) {
        super(amazonIapClient, "SETUP", userId);
        this.setupFinishedListener = setupFinishedListener;
    }

    @NonNull
    @Override
    public Void call() throws IapException {
        // The listener is notified only after this UI-thread check.
        Validate.runningOnUiThread();

        startSetup(setupFinishedListener);

        // Void has no instances, so null is the only possible return value.
        return null;
    }
}
