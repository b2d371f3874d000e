package com.cynovio.android.ocr.creditcard.ui;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.cynovio.android.ocr.creditcard.recognizer.R;
import com.cynovio.android.ocr.creditcard.ui.info.CreditCardInfoFragment;
import com.cynovio.android.ocr.creditcard.ui.scan.CreditCardScanFragment;

/**
 * 신용 카드 표면 인식기 액티비티
 *
 * <p>
 * 신용 카드 표면 인식 기능을 제공하기 위한 액티비티이다.
 */
public class CreditCardRecognizerActivity extends AppCompatActivity {

    /**
     * Filled lazily by its getter. ViewModelProvider returns the same instance for this activity.
     */
    @Nullable
    private NavigationViewModel navigationViewModel;

    @Nullable
    private CreditCardResultViewModel resultViewModel;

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
        final View view = findViewById(R.id.com_cynovio_creditcard_container);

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

    /* 화면 이동한다. */
    private void navigate(@NonNull NavigationDirections directions) {
        switch (directions.getId()) {
            case NavigationId.SCAN:
                showScanFragment();
                break;
            case NavigationId.INFO:
                // INFO must carry arguments; a null bundle is rejected here.
                final Bundle arguments = directions.getArguments();
                if (arguments == null) {
                    throw new IllegalArgumentException("Arguments is null.");
                }

                showInfoFragment(arguments);
                break;
            default:
                // Only SCAN and INFO are accepted.
                throw new IllegalStateException("Invalid navigation id.");
        }
    }

    /* 스캔 화면을 보여준다. */
    private void showScanFragment() {
        final Fragment fragment = CreditCardScanFragment.newInstance();
        // The scan screen gets the launch extras, including APP_KEY and SECRET_KEY.
        fragment.setArguments(getIntent().getExtras());

        showFragment(fragment);
    }

    /* 카드 정보 화면을 보여준다. */
    private void showInfoFragment(@NonNull Bundle arguments) {
        final Fragment fragment = CreditCardInfoFragment.newInstance(arguments);

        showFragment(fragment);
    }

    /* 프레그먼트를 보여준다. */
    private void showFragment(@NonNull Fragment fragment) {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // replace is never added to the back stack, so these calls leave the back stack count
        // unchanged.
        transaction.replace(R.id.com_cynovio_creditcard_container, fragment);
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
     * 인식 결과를 관리하는 뷰 모델을 반환한다.<br>
     * 뷰 모델이 초기화되지 않은 경우 초기화한 이후 반환한다.
     *
     * @return 인식 결과 관리 뷰모델. null 반환 불가.
     */
    @NonNull
    public CreditCardResultViewModel getResultViewModel() {
        if (resultViewModel == null) {
            final CreditCardResultViewModelFactory factory = new CreditCardResultViewModelFactory();
            resultViewModel = new ViewModelProvider(this, factory).get(CreditCardResultViewModel.class);
        }

        return resultViewModel;
    }

    /**
     * 화면 전환을 관리하는 뷰모델을 반환한다.<br>
     * 뷰 모델이 초기화되지 않은 경우 초기화한 이후 반환한다.
     *
     * @return 화면 전환 관리 뷰모델. null 반환 불가.
     */
    @NonNull
    public NavigationViewModel getNavigationViewModel() {
        if (navigationViewModel == null) {
            final NavigationViewModelFactory factory = new NavigationViewModelFactory();
            navigationViewModel = new ViewModelProvider(this, factory).get(NavigationViewModel.class);
        }

        return navigationViewModel;
    }

    /**
     * Activity 생성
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
        setContentView(R.layout.com_cynovio_creditcard_recognizer_activity);

        // 윈도우를 설정한다.
        configureWindow();

        // 화면 이동 관리 LiveData를 관찰하고 화면 이동 처리를한다.
        getNavigationViewModel().navigation.observe(this, new Observer<NavigationDirections>() {
            @Override
            public void onChanged(@Nullable NavigationDirections directions) {
                // 변경된 값이 null인 경우 처리하지 않는다.
                if (directions == null) {
                    return;
                }

                navigate(directions);
            }
        });

        // 결과 관리 LiveData를 관찰하고 결과 처리가 완료된 이후 액티비티를 종료한다.
        getResultViewModel().finished.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean finish) {
                // A null value does not finish the activity; only true does.
                if (finish != null && finish) {
                    finish();
                }
            }
        });

        // 스캔 화면을 보여준다.
        showScanFragment();
    }

    /**
     * 뒤로가기 이벤트를 처리한다.<br>
     * 프레그먼트 스택이 쌓여 있는 경우 백 스택을 꺼내고 <br>
     * 프레그먼트 스택이 없는 경우 인식 취소 처리 이후 기본 뒤로가기를 실행한다.
     */
    @Override
    public void onBackPressed() {
        // 프레그먼트 스택이 쌓인 경우 백 스택을 꺼낸다.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            // 프레그먼트 스택이 쌓이지 않은 경우 인식 취소 처리를 진행한다.
            getResultViewModel().onCancel();

            super.onBackPressed();
        }
    }

    /**
     * Activity 종료
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 인식 취소 처리를 진행한다.
        getResultViewModel().onCancel();
    }
}
