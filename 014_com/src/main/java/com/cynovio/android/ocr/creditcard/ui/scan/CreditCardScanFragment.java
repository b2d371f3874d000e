/*
 * Runs the live card scan: it drives a camera preview through a recognizer view model and reacts
 * to its LiveData. The recognizer view model is built from this fragment's arguments. When a card
 * is recognized, the fragment vibrates, stores the data in the activity-shared recognition view
 * model and asks the navigation view model to show the info screen. Torch and scan-orientation
 * state come back as LiveData and update the flash and orientation controls. Recognition starts in
 * onResume, stops in onPause and is released in onDestroyView. A camera failure at start is
 * reported as an error through the shared result view model.
 */
package com.cynovio.android.ocr.creditcard.ui.scan;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.cynovio.android.ocr.OcrException;
import com.cynovio.android.ocr.creditcard.CreditCardRecognitionData;
import com.cynovio.android.ocr.creditcard.recognizer.R;
import com.cynovio.android.ocr.creditcard.ui.CreditCardResultViewModel;
import com.cynovio.android.ocr.creditcard.ui.CreditCardResultViewModelFactory;
import com.cynovio.android.ocr.creditcard.ui.NavigationViewModel;
import com.cynovio.android.ocr.creditcard.ui.NavigationViewModelFactory;
import com.cynovio.android.ocr.creditcard.view.CreditCardRecognitionCameraPreview;

import java.io.IOException;

/**
 * A fragment that performs credit card scan.
 */
public class CreditCardScanFragment extends Fragment {
    /**
     * Android waveform timings in milliseconds, alternating off and on and starting with off: no
     * delay, 70 on, 10 off, 40 on.
     */
    private static final long[] VIBRATION_PATTERN = new long[]{0, 70, 10, 40};

    /**
     * These view models are fetched from the activity on first use, so other fragments of the same
     * activity share them.
     */
    @Nullable
    private CreditCardResultViewModel resultViewModel;
    @Nullable
    private com.cynovio.android.ocr.creditcard.ui.CreditCardRecognitionViewModel cardViewModel;
    @Nullable
    private NavigationViewModel scanViewModel;

    /**
     * This CreditCardRecognitionViewModel resolves to the class in this package, not to
     * com.cynovio.android.ocr.creditcard.ui.CreditCardRecognitionViewModel. That is why the latter
     * is written fully qualified below.
     */
    @Nullable
    private CreditCardRecognitionViewModel recognizerViewModel;

    /**
     * The view fields are assigned in onCreateView. Until then their getters throw
     * IllegalStateException.
     */
    @Nullable
    private CreditCardRecognitionCameraPreview cameraPreview;

    @Nullable
    private View guideView;

    @Nullable
    private ImageView flashView;
    @Nullable
    private TextView orientationView;

    /**
     * Get a new instance of {@link CreditCardScanFragment}.
     *
     * @return a new instance of fragment {@link CreditCardScanFragment}.
     */
    @NonNull
    public static CreditCardScanFragment newInstance() {
        // The fragment created here has no arguments. The caller must set a bundle before the view
        // is created, because getRecognizerViewModel throws without one.
        return new CreditCardScanFragment();
    }

    /**
     * Uses the smaller side of the guide view. For example, a 900 by 600 guide gives 600. This is
     * meaningful only after layout; before that, both sides are 0.
     */
    private int getGuideSize() {
        View guideView = getGuideView();

        int height = guideView.getHeight();
        int width = guideView.getWidth();

        return Math.min(width, height);
    }

    private void vibrate() {
        Vibrator vibrator;

        // From API 31 (S), the vibrator comes from VibratorManager; older versions use the
        // vibrator system service directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            VibratorManager vibratorManager = (VibratorManager) requireActivity()
                    .getSystemService(Context.VIBRATOR_MANAGER_SERVICE);

            vibrator = vibratorManager.getDefaultVibrator();
        } else {
            vibrator = (Vibrator) requireActivity()
                    .getSystemService(Context.VIBRATOR_SERVICE);
        }

        // From API 26 (O), the pattern is wrapped in a VibrationEffect; older versions pass the
        // raw array. In both branches a repeat index of -1 plays the pattern once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            VibrationEffect effect = VibrationEffect.createWaveform(VIBRATION_PATTERN, -1);

            vibrator.vibrate(effect);
        } else {
            vibrator.vibrate(VIBRATION_PATTERN, -1);
        }
    }

    @NonNull
    public CreditCardResultViewModel getResultViewModel() {
        // Shared through the activity, so cancel and error reports from here reach the same result
        // view model as those from the info screen.
        if (resultViewModel == null) {
            CreditCardResultViewModelFactory factory = new CreditCardResultViewModelFactory();

            resultViewModel = new ViewModelProvider(requireActivity(), factory).get(CreditCardResultViewModel.class);
        }

        return resultViewModel;
    }

    @NonNull
    public com.cynovio.android.ocr.creditcard.ui.CreditCardRecognitionViewModel getCardViewModel() {
        if (cardViewModel == null) {
            // Fully qualified because the bare name CreditCardRecognitionViewModelFactory in this
            // file refers to the same-package class.
            com.cynovio.android.ocr.creditcard.ui.CreditCardRecognitionViewModelFactory viewModelFactory =
                    new com.cynovio.android.ocr.creditcard.ui.CreditCardRecognitionViewModelFactory();

            cardViewModel = new ViewModelProvider(requireActivity(), viewModelFactory)
                    .get(com.cynovio.android.ocr.creditcard.ui.CreditCardRecognitionViewModel.class);
        }

        return cardViewModel;
    }

    @NonNull
    public NavigationViewModel getScanViewModel() {
        // The info screen's scan-again button requests navigation through this same shared
        // instance.
        if (scanViewModel == null) {
            NavigationViewModelFactory factory = new NavigationViewModelFactory();

            scanViewModel = new ViewModelProvider(requireActivity(), factory).get(NavigationViewModel.class);
        }

        return scanViewModel;
    }

    @NonNull
    public CreditCardRecognitionViewModel getRecognizerViewModel() {
        // The factory, and so the arguments, are used only when the activity's store has no
        // recognizer view model yet. Later calls, including from a new instance of this fragment,
        // reuse the existing one.
        if (recognizerViewModel == null) {
            Bundle arguments = getArguments();

            if (arguments != null) {
                Application application = requireActivity().getApplication();

                CreditCardRecognitionViewModelFactory factory = new CreditCardRecognitionViewModelFactory(application, arguments);

                recognizerViewModel = new ViewModelProvider(requireActivity(), factory).get(CreditCardRecognitionViewModel.class);
            } else {
                throw new IllegalStateException("Fragment " + this + " does not have any arguments.");
            }
        }

        return recognizerViewModel;
    }

    @NonNull
    public CreditCardRecognitionCameraPreview getCameraPreview() {
        // Throws if called before onCreateView. onResume depends on this view having been assigned
        // already.
        if (cameraPreview == null) {
            throw new IllegalStateException("CameraPreview is null.");
        }

        return cameraPreview;
    }

    @NonNull
    public View getGuideView() {
        if (guideView == null) {
            throw new IllegalStateException("GuideView is null.");
        }

        return guideView;
    }

    @NonNull
    public ImageView getFlashView() {
        if (flashView == null) {
            throw new IllegalStateException("Flash is null.");
        }

        return flashView;
    }

    @NonNull
    public TextView getOrientationView() {
        if (orientationView == null) {
            throw new IllegalStateException("ScanOrientation is null.");
        }

        return orientationView;
    }

    @SuppressLint("MissingInflatedId")
    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.com_cynovio_creditcard_scan_fragment, container, false);

        cameraPreview = view.findViewById(R.id.com_cynovio_creditcard_camera_preview);
        flashView = view.findViewById(R.id.com_cynovio_creditcard_flash);

        // The click only toggles the torch; the icon changes later, when the torch LiveData
        // observer fires.
        flashView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 플래시를 담당한다.
                getRecognizerViewModel().toggleTorch();
            }
        });


        View closeView = view.findViewById(R.id.com_cynovio_creditcard_close);

        // Closing reports a cancel without stopping recognition here; stopping is left to onPause
        // and onDestroyView.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 스캔을 종료한다.
                getResultViewModel().onCancel();
            }
        });

        guideView = view.findViewById(R.id.com_cynovio_creditcard_guide_view);
        orientationView = view.findViewById(R.id.com_cynovio_creditcard_scan_orientation);

        // As with the flash, the label and icon change only through the scan-orientation observer
        // below.
        orientationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 가로 세로 인식 업무를 담당한다.
                getRecognizerViewModel().toggleScanOrientation();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Fetched once here so the three observers share one reference. It throws now if the
        // fragment has no arguments.
        final CreditCardRecognitionViewModel recognizerViewModel = getRecognizerViewModel();

        // 신용카드 인식 결과가 변경되면 card view model을 갱신하고 다음 뷰 모델도 갱신한다.
        recognizerViewModel.recognizedDataLiveData.observe(getViewLifecycleOwner(), new Observer<CreditCardRecognitionData>() {
            @Override
            public void onChanged(@Nullable CreditCardRecognitionData data) {
                // Null values are ignored, so only an actual recognition triggers feedback and
                // navigation.
                if (data != null) {
                    // 진동 효과를 발생시킨다.
                    vibrate();

                    // The result is stored before navigation is requested, so the shared view
                    // model already holds the data by the time any navigation is handled.
                    getCardViewModel().setResult(data);
                    // The guide size is measured at the moment of recognition, when the guide has
                    // been laid out.
                    getScanViewModel().navigateToInfo(getGuideSize());
                }
            }
        });

        // 플래시 모드 정보가 변경되면 이를 UI에 반영한다.
        recognizerViewModel.torchEnabledLiveData.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean enabled) {
                // A null torch state leaves the current icon and description unchanged.
                if (enabled == null) {
                    return;
                }

                Resources resources = getResources();
                // The icon and the accessibility description are chosen from the same flag, so
                // they always match.
                int resourceId = enabled ? R.drawable.com_cynovio_creditcard_flash_on
                        : R.drawable.com_cynovio_creditcard_flash_off;
                Drawable drawable = resources.getDrawable(resourceId);
                String description = enabled
                        ? getString(R.string.com_cynovio_creditcard_flash_on_image_description)
                        : getString(R.string.com_cynovio_creditcard_flash_off_image_description);

                getFlashView().setImageDrawable(drawable);
                getFlashView().setContentDescription(description);
            }
        });

        // 카메라 인식 방향 정보가 변경되면 이를 UI에 반영한다.
        recognizerViewModel.scanOrientationLiveData.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer orientation) {
                // A null orientation leaves the current label unchanged. Any value other than 0
                // selects the horizontal icon and text.
                if (orientation == null) {
                    return;
                }

                int orientationDrawableId;
                int orientationTextId;

                // 0: vertical scan
                if (orientation == 0) {
                    orientationDrawableId = R.drawable.com_cynovio_creditcard_card_vertical;
                    orientationTextId = R.string.com_cynovio_creditcard_scan_vertically;
                } else {
                    orientationDrawableId = R.drawable.com_cynovio_creditcard_card_horizontal;
                    orientationTextId = R.string.com_cynovio_creditcard_scan_horizontally;
                }

                Drawable orientationDrawable = getResources().getDrawable(orientationDrawableId);

                TextView orientationView = getOrientationView();

                // The orientation icon goes in the start (left) slot at its own intrinsic size,
                // replacing any other compound drawables.
                orientationView.setCompoundDrawablesWithIntrinsicBounds(orientationDrawable, null, null, null);
                orientationView.setText(orientationTextId);
            }
        });
    }

    /**
     * Recognition is started on every resume, paired with the stop in onPause, so the camera is
     * used only while the fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            // 카메라를 초기화한다.
            getRecognizerViewModel().startRecognition(getCameraPreview());
        } catch (IOException e) {
            // 카메라가 동작하지 않음. 인식 결과를 실패로 전달한다.
            OcrException ocrException = new OcrException(
                    2, "Service is unavailable.", e);

            // A camera IOException is wrapped with its cause and sent as an error through the
            // shared result view model, so it is not thrown from onResume.
            getResultViewModel().onError(ocrException);
        }
    }

    @Override
    public void onPause() {
        // Stopping here pairs with the start in onResume, which runs again when the fragment is
        // next resumed.
        super.onPause();

        // 카메라 시작한 것을 중지시킨다.
        getRecognizerViewModel().stopRecognition();
    }

    @Override
    public void onDestroyView() {
        // Releases the recognizer when the view goes away. The view-lifecycle observers have
        // already been removed by this point.
        super.onDestroyView();
        // 카메라 종료한다.
        getRecognizerViewModel().releaseRecognition();
    }
}
