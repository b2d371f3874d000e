/*
 * Displays the result of a scan and lets the user either accept it or leave. When the
 * activity-scoped recognition result changes, onViewCreated passes it to
 * InfoViewModel.updateFromRecognition. That call publishes an image and converted card data, which
 * drive setCardImage and showCardInfo. showCardInfo fills in either the resident panel or the
 * driver panel. Three buttons report back through activity-scoped models: scan again goes to
 * navigateToScan, close goes to onCancel, and confirm goes to onSuccess with the current card
 * data. The view-model getters create their instance on first use and cache it, so later calls
 * reuse the same instance.
 */
package com.cynovio.android.ocr.idcard.ui.info;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.cynovio.android.ocr.SecureTextGroup;
import com.cynovio.android.ocr.SecureTextView;
import com.cynovio.android.ocr.idcard.IdCardData;
import com.cynovio.android.ocr.idcard.IdCardDriverData;
import com.cynovio.android.ocr.idcard.IdCardRecognitionData;
import com.cynovio.android.ocr.idcard.IdCardResidentData;
import com.cynovio.android.ocr.idcard.recognizer.R;
import com.cynovio.android.ocr.idcard.ui.IdCardRecognitionViewModel;
import com.cynovio.android.ocr.idcard.ui.IdCardRecognitionViewModelFactory;
import com.cynovio.android.ocr.idcard.ui.NavigationViewModel;
import com.cynovio.android.ocr.idcard.ui.NavigationViewModelFactory;
import com.cynovio.android.ocr.idcard.ui.IdCardResultViewModel;
import com.cynovio.android.ocr.idcard.ui.IdCardResultViewModelFactory;

/**
 * Shows the recognized card image and fields. It reads the recognition result from the
 * activity-scoped IdCardRecognitionViewModel, which is the same instance ScanFragment writes to in that activity. It
 * then converts the result through its own fragment-scoped InfoViewModel.
 */
public class InfoFragment extends Fragment {
    /**
     * Activity-scoped holder of the final outcome, shared with any other fragment that asks the
     * activity's provider for it. It is created lazily in getMainViewModel.
     */
    @Nullable
    private IdCardResultViewModel mainViewModel;
    @Nullable
    private IdCardRecognitionViewModel cardViewModel;
    @Nullable
    private NavigationViewModel navigationViewModel;
    @Nullable
    private InfoViewModel infoViewModel;
    /**
     * Assigned in onCreateView. It stays null until then, and getCardImageView turns that null
     * into an IllegalStateException.
     */
    @Nullable
    private ImageView cardImageView;

    public InfoFragment() {
    }

    @NonNull
    public static InfoFragment newInstance() {
        return new InfoFragment();
    }

    /**
     * A null bitmap, which arrives when the recognition result is cleared, empties the ImageView.
     */
    private void setCardImage(@Nullable Bitmap nextImage) {
        getCardImageView().setImageBitmap(nextImage);
    }

    /**
     * Looks up each field by id inside residentView rather than the whole fragment, so these ids
     * only need to be unique within that panel.
     */
    private void bindResidentData(@NonNull View residentView, @NonNull IdCardResidentData data) {
        SecureTextView nameText = residentView.findViewById(R.id.com_cynovio_idcard_name);
        nameText.setText(data.getName());

        SecureTextView residentNumberText = residentView.findViewById(R.id.com_cynovio_idcard_resident_number);
        residentNumberText.setText(data.getResidentNumber());

        SecureTextView issueDateText = residentView.findViewById(R.id.com_cynovio_idcard_issue_date);
        issueDateText.setText(data.getIssueDate());

        SecureTextView issuerText = residentView.findViewById(R.id.com_cynovio_idcard_issuer);
        issuerText.setText(data.getIssuer());
    }

    private void bindDriverData(@NonNull View driverView, @NonNull IdCardDriverData data) {
        SecureTextView licenseNumberText = driverView.findViewById(R.id.com_cynovio_idcard_license_number);
        licenseNumberText.setText(data.getDriverLicenseNumber());

        SecureTextView nameText = driverView.findViewById(R.id.com_cynovio_idcard_name);
        nameText.setText(data.getName());

        SecureTextView residentNumberText = driverView.findViewById(R.id.com_cynovio_idcard_resident_number);
        residentNumberText.setText(data.getResidentNumber());

        SecureTextView serialNumberText = driverView.findViewById(R.id.com_cynovio_idcard_serial_number);
        serialNumberText.setText(data.getSerialNumber());

        SecureTextGroup licenseTypeText = driverView.findViewById(R.id.com_cynovio_idcard_license_type);
        // The license type text is split on '/' and each part gets its own text view in the group.
        // For example, a value with one slash produces two entries.
        licenseTypeText.addTextViews(data.getLicenseType().split('/'));

        // An empty condition hides the whole condition row instead of showing a blank label.
        if (data.getCondition().isEmpty()) {
            ViewGroup conditionLayout = driverView.findViewById(R.id.com_cynovio_idcard_license_condition_layout);
            conditionLayout.setVisibility(View.GONE);
        } else {
            SecureTextView conditionText = driverView.findViewById(R.id.com_cynovio_idcard_license_condition);
            conditionText.setText(data.getCondition());
        }

        SecureTextView issueDateText = driverView.findViewById(R.id.com_cynovio_idcard_issue_date);
        issueDateText.setText(data.getIssueDate());

        SecureTextView issuerText = driverView.findViewById(R.id.com_cynovio_idcard_issuer);
        issuerText.setText(data.getIssuer());

        // Text and child views may have changed size, and so may the visibility of the condition
        // row, so the panel is asked to re-measure.
        driverView.requestLayout();
    }

    @NonNull
    public IdCardResultViewModel getMainViewModel() {
        // The model is created once through the factory in the activity's ViewModelStore.
        // requireActivity throws if the fragment is not attached when this is first called.
        if (mainViewModel == null) {
            IdCardResultViewModelFactory factory = new IdCardResultViewModelFactory();
            mainViewModel = new ViewModelProvider(requireActivity(), factory).get(IdCardResultViewModel.class);
        }
        return mainViewModel;
    }

    @NonNull
    public IdCardRecognitionViewModel getCardViewModel() {
        if (cardViewModel == null) {
            IdCardRecognitionViewModelFactory factory = new IdCardRecognitionViewModelFactory();
            // Activity scope makes this the same instance ScanFragment writes to.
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

    @NonNull
    public InfoViewModel getInfoViewModel() {
        // Scoped to this fragment rather than the activity, so the converted data survives
        // configuration changes but is not shared with other fragments.
        if (infoViewModel == null) {
            InfoViewModelFactory factory = new InfoViewModelFactory();
            infoViewModel = new ViewModelProvider(this, factory).get(InfoViewModel.class);
        }
        return infoViewModel;
    }

    @NonNull
    public ImageView getCardImageView() {
        if (cardImageView != null) {
            return cardImageView;
        }
        throw new IllegalStateException("IdCardImageView is null.");
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.com_cynovio_idcard_info_fragment, container, false);
        // The view must be cached before onViewCreated registers the image observer, because that
        // observer reaches the view through getCardImageView.
        cardImageView = view.findViewById(R.id.com_cynovio_idcard_image);

        // The listeners resolve their view models when clicked, not when the view is created.
        view.findViewById(R.id.com_cynovio_idcard_scan_again).setOnClickListener(clickedView -> {
            NavigationViewModel navigation = getNavigationViewModel();
            navigation.navigateToScan();
        });
        view.findViewById(R.id.com_cynovio_idcard_close).setOnClickListener(clickedView -> {
            IdCardResultViewModel main = getMainViewModel();
            main.onCancel();
        });
        view.findViewById(R.id.com_cynovio_idcard_confirm).setOnClickListener(clickedView -> {
            // Reads whatever card data was last published. This is null if no result has arrived
            // yet or if a null result cleared it, and that case throws.
            IdCardData idCardData = getInfoViewModel().cardLiveData.getValue();
            if (idCardData != null) {
                IdCardResultViewModel main = getMainViewModel();
                main.onSuccess(idCardData);
            } else {
                throw new IllegalStateException("IdCardData is null.");
            }
        });
        return view;
    }

    /**
     * All observers are bound to the view lifecycle, so they detach when the view is destroyed and
     * are registered again on recreation. LiveData delivers its latest value to a newly active
     * observer, so a result set before this view existed is still shown.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // 신분증 정보 판별 결과를 담은 ViewModel 참조.
        IdCardRecognitionViewModel recognitionViewModel = getCardViewModel();

        // 판별정보 LiveData 이벤트 Observer 설정.
        recognitionViewModel.result.observe(getViewLifecycleOwner(), new Observer<IdCardRecognitionData>() {
            @Override
            public void onChanged(@Nullable IdCardRecognitionData recognitionData) {
                // Null is passed through as well, which clears both the image and the card data in
                // InfoViewModel.
                getInfoViewModel().updateFromRecognition(recognitionData);
            }
        });

        // 카드이미지 LiveData 이벤트 Observer 설정.
        getInfoViewModel().imageLiveData.observe(getViewLifecycleOwner(), new Observer<Bitmap>() {
            @Override
            public void onChanged(@Nullable Bitmap cardImage) {
                setCardImage(cardImage);
            }
        });
        // 카드정보 LiveData 이벤트 Observer 설정.
        getInfoViewModel().cardLiveData.observe(getViewLifecycleOwner(), new Observer<IdCardData>() {
            @Override
            public void onChanged(@Nullable IdCardData idCardData) {
                // A null value is skipped, so the panels keep whatever was bound last.
                if (idCardData != null) {
                    showCardInfo(view, idCardData);
                }
            }
        });
    }

    /* package */
    @VisibleForTesting
    void showCardInfo(@NonNull View view, @NonNull IdCardData cardData) {
        // IdCardType에 따라 적절한 View 를 선택하고, 데이터를 바인딩한다.
        View residentView, driverView;
        // Only resident data takes the first branch; every other subtype is cast to driver data.
        if (cardData instanceof IdCardResidentData) {
            residentView = view.findViewById(R.id.com_cynovio_idcard_resident_type_info);

            bindResidentData(residentView, (IdCardResidentData) cardData);

            // The panel is made visible only after all its fields are bound.
            residentView.setVisibility(View.VISIBLE);
        } else {
            driverView = view.findViewById(R.id.com_cynovio_idcard_driver_type_info);

            bindDriverData(driverView, (IdCardDriverData) cardData);

            driverView.setVisibility(View.VISIBLE);
        }
    }
}
