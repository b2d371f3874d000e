/*
 * Runs the camera scan, tied to the fragment lifecycle through ScanViewModel. onResume starts the
 * recognition service on the camera preview, onPause stops it, and onDestroyView releases it. A
 * start failure becomes an OcrException sent to the error navigation. Valid results from
 * ScanViewModel.recognizedData are handled by the observer set up in onViewCreated. ScanViewModel
 * is built from the fragment arguments, so those arguments must be set before the fragment first
 * resumes.
 */
package com.cynovio.android.ocr.idcard.ui.scan;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.cynovio.android.ocr.OcrException;
import com.cynovio.android.ocr.idcard.IdCardRecognitionData;
import com.cynovio.android.ocr.idcard.recognizer.R;
import com.cynovio.android.ocr.idcard.ui.IdCardRecognitionViewModel;
import com.cynovio.android.ocr.idcard.ui.IdCardRecognitionViewModelFactory;
import com.cynovio.android.ocr.idcard.ui.NavigationViewModel;
import com.cynovio.android.ocr.idcard.ui.NavigationViewModelFactory;
import com.cynovio.android.ocr.idcard.ui.IdCardResultViewModel;
import com.cynovio.android.ocr.idcard.ui.IdCardResultViewModelFactory;
import com.cynovio.android.ocr.idcard.view.IdCardRecognitionCameraPreview;

import java.io.IOException;

/**
 * Runs the camera scan. On an accepted result it vibrates, hands the data to the activity-scoped
 * IdCardRecognitionViewModel, then calls navigateToInfo() on navigation.
 */
public class ScanFragment extends Fragment {

    /**
     * Waveform timings in milliseconds in the Vibrator API's alternating wait/vibrate form. Both
     * vibrate calls pass -1, so it plays once without repeating.
     */
    private static final long[] VIBRATION_PATTERN = new long[]{0, 70, 10, 40};

    @Nullable
    private IdCardResultViewModel mainViewModel;
    /**
     * Fragment-scoped owner of the recognition service, created on first use by getScanViewModel.
     */
    @Nullable
    private ScanViewModel scanViewModel;
    @Nullable
    private IdCardRecognitionViewModel cardViewModel;
    @Nullable
    private NavigationViewModel navigationViewModel;

    /**
     * Set from the inflated layout in onCreateView. It is read through getCameraPreview, which
     * throws while it is null.
     */
    @Nullable
    private IdCardRecognitionCameraPreview cameraPreview;
    @Nullable
    private View guideView;

    public ScanFragment() {
    }

    @NonNull
    public static ScanFragment newInstance() {
        return new ScanFragment();
    }

    /**
     * On API 31 and above the vibrator comes from VibratorManager's default vibrator; below that
     * it comes from VIBRATOR_SERVICE.
     */
    private void vibrate() {
        Vibrator vibrator;
        if (Build.VERSION.SDK_INT >= 31) {
            // 12 버전부터 VibratorManager 이용하여 불러옴.
            VibratorManager vibratorManager = (VibratorManager) requireActivity().getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
            vibrator = vibratorManager.getDefaultVibrator();
        } else {
            vibrator = (Vibrator) requireActivity().getSystemService(Context.VIBRATOR_SERVICE);
        }
        // API 26 added VibrationEffect; older devices use the long[] overload with the same
        // pattern.
        if (Build.VERSION.SDK_INT >= 26) {
            vibrator.vibrate(VibrationEffect.createWaveform(VIBRATION_PATTERN, -1));
        } else {
            vibrator.vibrate(VIBRATION_PATTERN, -1);
        }
    }

    @NonNull
    public IdCardResultViewModel getMainViewModel() {
        if (mainViewModel == null) {
            IdCardResultViewModelFactory factory = new IdCardResultViewModelFactory();
            mainViewModel = new ViewModelProvider(requireActivity(), factory).get(IdCardResultViewModel.class);
        }
        return mainViewModel;
    }

    @NonNull
    public ScanViewModel getScanViewModel() {
        // The arguments are only consulted the first time. After that, the cached or stored model
        // is reused even if the arguments have changed.
        if (scanViewModel == null) {
            Bundle arguments = getArguments();
            if (arguments == null) {
                throw new IllegalStateException("Fragment " + this + " does not have any arguments.");
            }

            Application application = requireActivity().getApplication();
            ScanViewModelFactory factory = new ScanViewModelFactory(application, arguments);
            // Passing this fragment as the owner keeps the service-holding model alive across
            // configuration changes of this fragment.
            scanViewModel = new ViewModelProvider(this, factory).get(ScanViewModel.class);
        }
        return scanViewModel;
    }

    @NonNull
    public IdCardRecognitionViewModel getCardViewModel() {
        if (cardViewModel == null) {
            IdCardRecognitionViewModelFactory factory = new IdCardRecognitionViewModelFactory();
            cardViewModel = new ViewModelProvider(requireActivity(), factory)
                    .get(IdCardRecognitionViewModel.class);
        }
        return cardViewModel;
    }

    @NonNull
    public NavigationViewModel getNavigationViewModel() {
        if (navigationViewModel == null) {
            NavigationViewModelFactory factory = new NavigationViewModelFactory();
            navigationViewModel = new ViewModelProvider(requireActivity(), factory).get(NavigationViewModel.class);
        }
        return navigationViewModel;
    }

    /**
     * Throws if called before onCreateView has assigned the preview.
     */
    @NonNull
    public IdCardRecognitionCameraPreview getCameraPreview() {
        if (cameraPreview != null) {
            return cameraPreview;
        } else {
            throw new IllegalStateException("CameraPreview is null.");
        }
    }

    @NonNull
    public View getGuideView() {
        if (guideView != null) {
            return guideView;
        } else {
            throw new IllegalStateException("GuideView is null.");
        }
    }

    @SuppressLint("MissingInflatedId")
    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.com_cynovio_idcard_scan_fragment, container, false);
        cameraPreview = view.findViewById(R.id.com_cynovio_idcard_camera_preview);

        view.findViewById(R.id.com_cynovio_idcard_close).setOnClickListener(closeView -> {
            IdCardResultViewModel main = getMainViewModel();
            main.onCancel();
        });

        guideView = view.findViewById(R.id.com_cynovio_idcard_guide_view);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The observer is tied to the view lifecycle, so it stops with the view and is registered
        // again when the view is recreated.
        getScanViewModel().recognizedData.observe(getViewLifecycleOwner(), new Observer<IdCardRecognitionData>() {
            @Override
            public void onChanged(@Nullable IdCardRecognitionData recognitionData) {
                // A null value triggers no vibration and no navigation.
                if (recognitionData != null) {
                    vibrate();

                    IdCardRecognitionViewModel recognitionViewModel = getCardViewModel();
                    // The result is stored in the activity-scoped model before navigating, so
                    // InfoFragment finds it when it starts observing.
                    recognitionViewModel.setResult(recognitionData);

                    NavigationViewModel navigation = getNavigationViewModel();
                    navigation.navigateToInfo();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scanning starts on every resume. ScanViewModel stops the service after a valid result,
        // so returning to this screen resumes scanning.
        try {
            // 스캔 서비스 시작.
            ScanViewModel scanViewModel = getScanViewModel();
            scanViewModel.start(getCameraPreview());
        } catch (IOException e) {
            // Wraps the IOException with code 2 and routes it to the error screen through
            // navigation instead of letting it propagate.
            OcrException exception = new OcrException(2, "Service is unavailable.", e);

            NavigationViewModel navigation = getNavigationViewModel();
            navigation.navigateToError(exception);
        }
    }

    @Override
    public void onPause() {
        // Stopping here pairs with the start in onResume, so the camera is not held while the
        // fragment is paused.
        super.onPause();
        // 스캔 서비스 중지.
        getScanViewModel().stop();
    }

    @Override
    public void onDestroyView() {
        // Releasing here pairs with the preview created in onCreateView. The next onResume after a
        // new view calls start again on the new preview.
        super.onDestroyView();
        // 스캔 서비스 종료.
        getScanViewModel().release();
    }

}
