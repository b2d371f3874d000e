package com.cynovio.android.ocr.creditcard.ui;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.cynovio.android.ocr.OcrRecognizerActivity;
import com.cynovio.android.ocr.creditcard.recognizer.R;
import com.cynovio.android.ocr.creditcard.ui.info.CreditCardInfoFragment;
import com.cynovio.android.ocr.creditcard.ui.scan.CreditCardScanFragment;

/**
 * 신용 카드 표면 인식기 액티비티
 *
 * <p>
 * 신용 카드 표면 인식 기능을 제공하기 위한 액티비티이다.
 */
public class CreditCardRecognizerActivity extends OcrRecognizerActivity {

    /**
     * Filled lazily by its getter. ViewModelProvider returns the same instance for this activity.
     */
    @Nullable
    private NavigationViewModel navigationViewModel;

    @Nullable
    private CreditCardResultViewModel resultViewModel;

    public CreditCardRecognizerActivity() {
        super(R.layout.com_cynovio_creditcard_recognizer_activity, R.id.com_cynovio_creditcard_container);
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
        // 화면 캡처 방지, 레이아웃과 윈도우 설정은 OcrRecognizerActivity가 한다.
        super.onCreate(savedInstanceState);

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

        // 스캔 화면을 보여준다. 구성 변경으로 뷰 모델이 유지된 경우 복원된 화면을 그대로 둔다.
        if (getLastNonConfigurationInstance() == null) {
            showScanFragment();
        }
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

        // 인식 취소 처리를 진행한다. 구성 변경으로 다시 만들어지는 경우 인식이 이어진다.
        if (!isChangingConfigurations()) {
            getResultViewModel().onCancel();
        }
    }
}
