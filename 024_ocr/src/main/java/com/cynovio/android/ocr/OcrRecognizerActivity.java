package com.cynovio.android.ocr;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

/**
 * 인식기 액티비티 공통 : 화면 캡처 방지, 레이아웃과 윈도우 설정, 컨테이너의 프레그먼트 교체.
 * 신용 카드와 신분증 인식기 액티비티가 확장한다.
 */
public abstract class OcrRecognizerActivity extends AppCompatActivity {

    @LayoutRes
    private final int layoutId;

    /* 프레그먼트를 담고 내비게이션 바 위로 올리는 컨테이너 */
    @IdRes
    private final int containerId;

    protected OcrRecognizerActivity(@LayoutRes int layoutId, @IdRes int containerId) {
        this.layoutId = layoutId;
        this.containerId = containerId;
    }

    /* 윈도우를 설정한다. */
    private void configureWindow() {
        final Window window = getWindow();

        // The status bar colour only takes effect once FLAG_TRANSLUCENT_STATUS is cleared.
        window.setStatusBarColor(Color.TRANSPARENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // API 30 이상일 경우 WindowInsets를 지정한다.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Content draws behind the system bars. The inset listener then moves the container
            // above the navigation bar.
            WindowCompat.setDecorFitsSystemWindows(window, false);
            applyWindowInsets();
        } else {
            // On this path no inset listener is installed, so the container keeps the margin from
            // its layout.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
        }
    }

    /* 윈도 인셋을 적용한다. */
    private void applyWindowInsets() {
        final View view = findViewById(containerId);

        // 시스템 바 영역을 제외하도록 BottomMargin을 수정한다.
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            // The cast requires the container's parent to use MarginLayoutParams; otherwise it
            // throws ClassCastException.
            final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

            layoutParams.bottomMargin = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;

            view.setLayoutParams(layoutParams);
            // Insets are returned unconsumed so child views still receive them.
            return insets;
        });
    }

    /* 프레그먼트를 보여준다. */
    protected void showFragment(@NonNull Fragment fragment) {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // replace is never added to the back stack, so these calls leave the back stack count
        // unchanged.
        transaction.replace(containerId, fragment);
        transaction.commit();
    }

    /**
     * 액티비티의 윈도우를 반환한다.
     *
     * @return 설정된 윈도우. null 반환 불가.
     */
    @NonNull
    public Window getWindowOrThrow() {
        // getWindow() can be null before the activity is attached.
        final Window window = getWindow();
        if (window != null) {
            return window;
        }

        throw new IllegalStateException("Window is null.");
    }

    /**
     * Activity 생성 : 화면 캡처를 막고 레이아웃과 윈도우를 설정한다. 확장한 액티비티가 이어서 뷰 모델을
     * 관찰하고 첫 화면을 보여준다.
     *
     * @param savedInstanceState 이전에 저장된 인스턴스
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 화면 캡처를 방지하도록 설정한다.
        getWindowOrThrow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        // This must come before configureWindow, because applyWindowInsets looks up the container
        // in this layout.
        setContentView(layoutId);

        // 윈도우를 설정한다.
        configureWindow();
    }
}
