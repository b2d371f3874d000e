package com.cynovio.android.iap.onestore.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 대화 상자를 출력하는 유틸리티 클래스.
 */
public class DialogUtils {
    /**
     * 대화 상자를 출력합니다.
     *
     * @param context Context
     * @param title   제목
     * @param message  메세지
     */
    public static void showDialog(@NonNull final Context context,
                                  @NonNull final String title,
                                  @NonNull final String message) {
        showDialog(context, title, message, true);
    }

    /**
     * 대화 상자를 출력합니다.
     *
     * @param context    Context
     * @param title      제목
     * @param message     메세지
     * @param cancelable 반환버튼으로 대화 상자를 닫을 수 있는지 여부
     */
    public static void showDialog(@NonNull final Context context,
                                  @NonNull final String title,
                                  @NonNull final String message,
                                  final boolean cancelable) {
        showDialog(context, title, message, null, cancelable);
    }

    /**
     * 대화 상자를 출력합니다.
     *
     * @param context          Context
     * @param title            제목
     * @param message           메세지
     * @param clickListener    대화 상자의 버튼 클릭 리스너
     * @param isCancelable     반환버튼으로 대화 상자를 닫을 수 있는지 여부
     */
    public static void showDialog(@NonNull final Context context,
                                  @NonNull final String title,
                                  @NonNull final String message,
                                  @Nullable final DialogInterface.OnClickListener clickListener,
                                  final boolean isCancelable) {

        // The shorter overloads all end here. They use an "OK" positive button, no negative button
        // and no cancel listener.
        showDialog(context, title, message, "OK", clickListener, null, null, null, isCancelable);
    }

    /**
     * 대화 상자를 출력합니다.
     *
     * @param context                  Context
     * @param title                    제목
     * @param message                   메세지
     * @param positiveButtonText        OK 버튼의 Text
     * @param positiveListener         OK버튼 클릭리시너
     * @param isCancelable             반환버튼으로 대화 상자를 닫을 수 있는지 여부
     */
    public static void showDialog(@NonNull final Context context,
                                  @NonNull final String title,
                                  @NonNull final String message,
                                  @Nullable final String positiveButtonText,
                                  @Nullable final DialogInterface.OnClickListener positiveListener,
                                  final boolean isCancelable) {

        // A null positiveButtonText also leaves out the positive button.
        showDialog(context, title, message, positiveButtonText, positiveListener, null, null, null, isCancelable);
    }

    /**
     * 대화 상자를 출력합니다.
     *
     * @param context                   Context
     * @param title                     제목
     * @param message                   메세지
     * @param positiveButtonText        OK 버튼 텍스트
     * @param positiveListener          OK 버튼 클릭 리스너
     * @param negativeButtonText        Cancel 버튼 텍스트
     * @param negativeListener          Cancel 버튼 클릭 리스너
     * @param isCancelable              대화 상자 OK, Cancel 버튼 이외로 대화 상자를 닫을 수 있는지 여부
     */
    public static void showDialog(@NonNull final Context context,
                                  @NonNull final String title,
                                  @NonNull final String message,
                                  @Nullable final String positiveButtonText,
                                  @Nullable final DialogInterface.OnClickListener positiveListener,
                                  @Nullable final String negativeButtonText,
                                  @Nullable final DialogInterface.OnClickListener negativeListener,
                                  final boolean isCancelable) {

        showDialog(context, title, message, positiveButtonText, positiveListener, negativeButtonText, negativeListener,
                null, isCancelable);
    }

    /**
     * 대화 상자를 출력합니다.
     *
     * @param context                   Context
     * @param title                     제목
     * @param message                   메세지
     * @param positiveButtonText        OK 버튼의 Text
     * @param positiveListener          OK버튼 클릭리시너
     * @param negativeButtonText        Cancel 버튼의 Text
     * @param negativeListener          Cancel 버튼 클릭리시너
     * @param cancelListener            OK, Cancel 버튼이외의 영역을 Cancel 하였을 때 리스너
     * @param isCancelable              대화 상자 OK, Cancel 버튼 이외로 대화 상자를 닫을 수 있는지 여부
     */
    public static void showDialog(@NonNull final Context context,
                                  @NonNull final String title,
                                  @NonNull final String message,
                                  @Nullable final String positiveButtonText,
                                  @Nullable final DialogInterface.OnClickListener positiveListener,
                                  @Nullable final String negativeButtonText,
                                  @Nullable final DialogInterface.OnClickListener negativeListener,
                                  @Nullable final DialogInterface.OnCancelListener cancelListener,
                                  final boolean isCancelable) {

        // The dialog is built inside the runnable so that creation and show both happen on the
        // main thread.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The context must be able to show a window, such as an Activity. With an
                // application context, show() fails. A null button text leaves that button out,
                // and a null listener only dismisses the dialog on click. With isCancelable false,
                // the back key and outside touches no longer close the dialog, so cancelListener
                // runs only if code calls cancel().
                new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(positiveButtonText, positiveListener)
                        .setNegativeButton(negativeButtonText, negativeListener)
                        .setOnCancelListener(cancelListener)
                        .setCancelable(isCancelable)
                        .create()
                        .show();
            }
        };

        // myLooper() is null on threads without a looper, and null also differs from the main
        // looper, so those calls are posted too. When the call is posted, this method returns
        // before the dialog appears. On the main thread the dialog is shown before the method
        // returns.
        if (Looper.myLooper() != context.getMainLooper()) {
            new Handler(context.getMainLooper()).post(runnable);
        } else {
            runnable.run();
        }
    }
}
