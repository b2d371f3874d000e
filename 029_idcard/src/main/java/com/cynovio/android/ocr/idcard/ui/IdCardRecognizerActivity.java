package com.cynovio.android.ocr.idcard.ui;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.cynovio.android.ocr.OcrException;
import com.cynovio.android.ocr.OcrRecognizerActivity;
import com.cynovio.android.ocr.idcard.recognizer.R;
import com.cynovio.android.ocr.idcard.ui.info.InfoFragment;
import com.cynovio.android.ocr.idcard.ui.scan.ScanFragment;

/**
 * 신분증 인식기 액티비티
 *
 * <p>
 * 신분증 스캔 화면과 정보 화면을 보여주고, 결과를 {@link com.cynovio.android.ocr.idcard.IdCardCallbackManager}로 전달한다.
 */
public class IdCardRecognizerActivity extends OcrRecognizerActivity {

    @Nullable
    private NavigationViewModel navigationViewModel;

    @Nullable
    private IdCardResultViewModel resultViewModel;

    public IdCardRecognizerActivity() {
        super(R.layout.com_cynovio_idcard_recognizer_activity, R.id.com_cynovio_idcard_container);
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
        // 화면 캡처 방지, 레이아웃과 윈도우 설정은 OcrRecognizerActivity가 한다.
        super.onCreate(savedInstanceState);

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

        // 구성 변경으로 뷰 모델이 유지된 경우 복원된 화면을 그대로 둔다.
        if (getLastNonConfigurationInstance() == null) {
            showScanFragment();
        }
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
        // 구성 변경으로 다시 만들어지는 경우 인식이 이어진다.
        if (!isChangingConfigurations()) {
            getResultViewModel().onCancel();
        }
    }
}
