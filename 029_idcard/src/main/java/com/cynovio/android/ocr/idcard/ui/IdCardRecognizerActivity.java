package com.cynovio.android.ocr.idcard.ui;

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

import com.cynovio.android.ocr.OcrException;
import com.cynovio.android.ocr.idcard.recognizer.R;
import com.cynovio.android.ocr.idcard.ui.info.InfoFragment;
import com.cynovio.android.ocr.idcard.ui.scan.ScanFragment;

/**
 * 신분증 인식기 액티비티
 *
 * <p>
 * 신분증 스캔 화면과 정보 화면을 보여주고, 결과를 {@link com.cynovio.android.ocr.idcard.IdCardCallbackManager}로 전달한다.
 */
public class IdCardRecognizerActivity extends AppCompatActivity {

    @Nullable
    private NavigationViewModel navigationViewModel;

    @Nullable
    private IdCardResultViewModel resultViewModel;

    /* 윈도우를 설정한다. */
    private void configureWindow() {
        final Window window = getWindow();

        window.setStatusBarColor(Color.TRANSPARENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // API 30 이상일 경우 WindowInsets를 지정한다.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowCompat.setDecorFitsSystemWindows(window, false);
            applyWindowInsets();
        } else {
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
        }
    }

    /* 윈도 인셋을 적용한다: 시스템 바 영역을 제외하도록 BottomMargin을 수정한다. */
    private void applyWindowInsets() {
        final View view = findViewById(R.id.com_cynovio_idcard_container);

        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            layoutParams.bottomMargin = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
            view.setLayoutParams(layoutParams);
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
                showFragment(InfoFragment.newInstance());
                break;
            case NavigationId.ERROR:
                final OcrException exception = directions.getException();
                if (exception == null) {
                    throw new IllegalArgumentException("Exception is null.");
                }

                getResultViewModel().onError(exception);
                break;
            default:
                throw new IllegalStateException("Invalid navigation id.");
        }
    }

    /* 스캔 화면을 보여준다. */
    private void showScanFragment() {
        final Fragment fragment = ScanFragment.newInstance();
        // The scan screen gets the launch extras, including APP_KEY and SECRET_KEY.
        fragment.setArguments(getIntent().getExtras());

        showFragment(fragment);
    }

    /* 프레그먼트를 보여준다. */
    private void showFragment(@NonNull Fragment fragment) {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.com_cynovio_idcard_container, fragment);
        transaction.commit();
    }

    /**
     * 인식 결과를 관리하는 뷰 모델을 반환한다.
     *
     * @return 인식 결과 관리 뷰모델. null 반환 불가.
     */
    @NonNull
    public IdCardResultViewModel getResultViewModel() {
        if (resultViewModel == null) {
            resultViewModel = new ViewModelProvider(this, new IdCardResultViewModelFactory()).get(IdCardResultViewModel.class);
        }

        return resultViewModel;
    }

    /**
     * 화면 전환을 관리하는 뷰모델을 반환한다.
     *
     * @return 화면 전환 관리 뷰모델. null 반환 불가.
     */
    @NonNull
    public NavigationViewModel getNavigationViewModel() {
        if (navigationViewModel == null) {
            navigationViewModel = new ViewModelProvider(this, new NavigationViewModelFactory()).get(NavigationViewModel.class);
        }

        return navigationViewModel;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 화면 캡처를 방지하도록 설정한다.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.com_cynovio_idcard_recognizer_activity);

        configureWindow();

        getNavigationViewModel().navigation.observe(this, new Observer<NavigationDirections>() {
            @Override
            public void onChanged(@Nullable NavigationDirections directions) {
                if (directions != null) {
                    navigate(directions);
                }
            }
        });

        // 결과 처리가 완료된 이후 액티비티를 종료한다.
        getResultViewModel().finished.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean finish) {
                if (finish != null && finish) {
                    finish();
                }
            }
        });

        showScanFragment();
    }

    /**
     * 뒤로가기 이벤트를 처리한다: 인식 취소 처리 이후 기본 뒤로가기를 실행한다.
     */
    @Override
    public void onBackPressed() {
        getResultViewModel().onCancel();

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 결과 없이 종료되는 경우 인식 취소 처리를 진행한다.
        getResultViewModel().onCancel();
    }
}
