/*
 * Shows the result of one credit card scan and lets the user confirm it, scan again or close.
 * Activity-scoped view models connect it to the other screens. The fragment reads the recognized
 * data from the shared recognition view model and passes it to its own fragment-scoped info view
 * model. The info view model splits the data into image, number and expiration LiveData, which
 * this fragment renders. The buttons report back through the shared result and navigation view
 * models. The arguments must hold a non-negative INFO_LAYOUT_HEIGHT, and the view getters work
 * only after onCreateView has run.
 */
package com.cynovio.android.ocr.creditcard.ui.info;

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

import com.cynovio.android.ocr.SecureTextView;
import com.cynovio.android.ocr.creditcard.CreditCardRecognitionData;
import com.cynovio.android.ocr.creditcard.recognizer.R;
import com.cynovio.android.ocr.creditcard.ui.CreditCardRecognitionViewModel;
import com.cynovio.android.ocr.creditcard.ui.CreditCardRecognitionViewModelFactory;
import com.cynovio.android.ocr.creditcard.ui.CreditCardResultViewModel;
import com.cynovio.android.ocr.creditcard.ui.CreditCardResultViewModelFactory;
import com.cynovio.android.ocr.creditcard.ui.NavigationViewModel;
import com.cynovio.android.ocr.creditcard.ui.NavigationViewModelFactory;
import com.cynovio.android.ocr.security.SecureString;

/**
 * A fragment that presents credit card information.
 */
public class CreditCardInfoFragment extends Fragment {
    /**
     * fragment 인수 중 Card information 영역의 높이를 지정한다.
     */
    @NonNull
    public static final String INFO_LAYOUT_HEIGHT = "com.cynovio.arguments.INFO_LAYOUT_HEIGHT";

    /**
     * These three view models are fetched from the activity's ViewModelStore on first use and then
     * cached here. Any fragment in the same activity that asks for the same class gets the same
     * instance.
     */
    @Nullable
    private CreditCardResultViewModel resultViewModel;
    @Nullable
    private CreditCardRecognitionViewModel cardViewModel;
    @Nullable
    private NavigationViewModel scanViewModel;

    /**
     * Unlike the fields above, this one is scoped to this fragment, so each fragment instance has
     * its own info view model.
     */
    @Nullable
    private CreditCardInfoViewModel infoViewModel;

    /**
     * The view fields are assigned in onCreateView. Until then their getters throw
     * IllegalStateException.
     */
    @Nullable
    private ImageView cardImageView;
    @Nullable
    private SecureTextView cardNumberView;
    @Nullable
    private SecureTextView expirationDateView;

    /**
     * Get a new instance of {@link CreditCardInfoFragment}.
     *
     * @param arguments The arguments to supply when starting the credit card information ui component.
     * @return a new instance of fragment {@link CreditCardInfoFragment}.
     */
    @NonNull
    public static CreditCardInfoFragment newInstance(@NonNull Bundle arguments) {
        // The bundle must contain INFO_LAYOUT_HEIGHT with a value of 0 or more; otherwise
        // onCreateView throws.
        CreditCardInfoFragment fragment = new CreditCardInfoFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @NonNull
    public CreditCardInfoViewModel getInfoViewModel() {
        // This is keyed to the fragment rather than the activity. The provider calls the factory
        // only when this fragment's store has no CreditCardInfoViewModel yet.
        if (infoViewModel == null) {
            CreditCardInfoViewModelFactory viewModelFactory = new CreditCardInfoViewModelFactory();

            infoViewModel = new ViewModelProvider(this, viewModelFactory).get(CreditCardInfoViewModel.class);
        }

        return infoViewModel;
    }

    @NonNull
    public CreditCardResultViewModel getResultViewModel() {
        if (resultViewModel == null) {
            CreditCardResultViewModelFactory factory = new CreditCardResultViewModelFactory();

            // Keyed to the activity, so the factory is used only when the activity has no CreditCardResultViewModel
            // yet. Later calls return the existing instance.
            resultViewModel = new ViewModelProvider(requireActivity(), factory).get(CreditCardResultViewModel.class);
        }

        return resultViewModel;
    }

    @NonNull
    public CreditCardRecognitionViewModel getCardViewModel() {
        // This is keyed to the activity and is the same class the scan fragment writes its
        // recognized data into. The confirm button and the result observer both read that shared
        // instance.
        if (cardViewModel == null) {
            CreditCardRecognitionViewModelFactory viewModelFactory = new CreditCardRecognitionViewModelFactory();

            cardViewModel = new ViewModelProvider(requireActivity(), viewModelFactory).get(CreditCardRecognitionViewModel.class);
        }

        return cardViewModel;
    }

    @NonNull
    public NavigationViewModel getScanViewModel() {
        // Shared through the activity, so the navigation request from the scan-again button
        // reaches whatever observes this view model there.
        if (scanViewModel == null) {
            NavigationViewModelFactory factory = new NavigationViewModelFactory();

            scanViewModel = new ViewModelProvider(requireActivity(), factory).get(NavigationViewModel.class);
        }

        return scanViewModel;
    }

    @NonNull
    public ImageView getCardImageView() {
        // Throws if called before onCreateView has assigned the view. The same rule holds for the
        // other two view getters.
        if (cardImageView == null) {
            throw new IllegalStateException("CardImageView is null.");
        }

        return cardImageView;
    }

    @NonNull
    public SecureTextView getCardNumberView() {
        if (cardNumberView == null) {
            throw new IllegalStateException("CardNumberViews is null.");
        }

        return cardNumberView;
    }

    @NonNull
    public SecureTextView getExpirationDateView() {
        if (expirationDateView == null) {
            throw new IllegalStateException("ExpirationDateView is null.");
        }

        return expirationDateView;
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.com_cynovio_creditcard_info_fragment, container, false);

        cardImageView = view.findViewById(R.id.com_cynovio_creditcard_card_image);
        cardNumberView = view.findViewById(R.id.com_cynovio_creditcard_card_number);
        expirationDateView = view.findViewById(R.id.com_cynovio_creditcard_expiration_date);

        Bundle arguments = getArguments();

        if (arguments != null) {
            // The default of -1 makes a missing key fail the check below, while 0 is accepted. For
            // example, a value of 480 sets the info layout height to 480 pixels, and a missing key
            // throws.
            int infoHeight = arguments.getInt(INFO_LAYOUT_HEIGHT, -1);

            if (infoHeight >= 0) {
                View layout = view.findViewById(R.id.com_cynovio_creditcard_info_layout);

                // The params are changed and then set again, so that the new height is applied on
                // the next layout pass.
                ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();

                layoutParams.height = infoHeight;

                layout.setLayoutParams(layoutParams);
            } else {
                throw new IllegalStateException("Info layout height cannot be less than 0.");
            }
        } else {
            // Arguments are required because the info height has no usable default.
            throw new IllegalStateException("Fragment " + this + " does not have any arguments.");
        }

        View scanAgainView = view.findViewById(R.id.com_cynovio_creditcard_scan_again);

        // Scan again only sends a navigation request; the recognition result held in the shared
        // view model is not cleared here.
        scanAgainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 다시 스캔한다.
                getScanViewModel().navigateToScan();
            }
        });

        View closeView = view.findViewById(R.id.com_cynovio_creditcard_close);

        // Closing reports a cancel through the activity-scoped result view model.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 종료한다.
                getResultViewModel().onCancel();
            }
        });

        View confirmView = view.findViewById(R.id.com_cynovio_creditcard_confirm);

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This reads the shared result at click time, so it returns the latest value even
                // if the observer has not yet redrawn. A null result throws instead of reporting
                // success.
                CreditCardRecognitionData data = getCardViewModel().result.getValue();

                if (data != null) {
                    // 인식 결과의 값을 전달한다.
                    getResultViewModel().onSuccess(data);
                } else {
                    throw new IllegalStateException("CreditCardRecognitionData is null.");
                }
            }
        });

        return view;
    }

    /**
     * Runs after onCreateView, so the view getters used by these observers no longer throw. Every
     * observer is bound to the view lifecycle and is removed when the view is destroyed.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // 선택한 신용카드 인식 결과가 변경되면 정보를 갱신한다.
        getCardViewModel().result.observe(getViewLifecycleOwner(), new Observer<CreditCardRecognitionData>() {
            @Override
            public void onChanged(@Nullable CreditCardRecognitionData data) {
                // LiveData sends the current value once the view lifecycle becomes active, so data
                // the scan fragment stored earlier is shown without a new change. Null data clears
                // all three fields.
                getInfoViewModel().setData(data);
            }
        });

        // Each info LiveData drives exactly one widget.
        getInfoViewModel().cardImage.observe(getViewLifecycleOwner(), new Observer<Bitmap>() {
            @Override
            public void onChanged(@Nullable Bitmap cardImage) {
                setCardImage(cardImage);
            }
        });
        getInfoViewModel().cardNumbers.observe(getViewLifecycleOwner(), new Observer<SecureString>() {
            @Override
            public void onChanged(SecureString cardNumbers) {
                setCardNumbers(cardNumbers);
            }
        });
        getInfoViewModel().expirationDate.observe(getViewLifecycleOwner(), new Observer<SecureString>() {
            @Override
            public void onChanged(@Nullable SecureString expirationDate) {
                setExpirationDate(expirationDate);
            }
        });
    }

    private void setCardImage(@Nullable Bitmap cardImage) {
        // A null bitmap clears the image shown by the ImageView.
        getCardImageView().setImageBitmap(cardImage);
    }

    private void setCardNumbers(@Nullable SecureString cardNumbers) {
        setCardNumbers(getCardNumberView(), cardNumbers);
    }

    /**
     * This overload takes the target view as a parameter, so a test can pass its own view without
     * inflating the layout.
     */
    @VisibleForTesting
    void setCardNumbers(@NonNull SecureTextView textView, @Nullable SecureString cardNumbers) {
        textView.setText(cardNumbers);
    }

    private void setExpirationDate(@Nullable SecureString expirationDate) {
        setExpirationDate(getExpirationDateView(), expirationDate);
    }

    @VisibleForTesting
    void setExpirationDate(@NonNull SecureTextView textView, @Nullable SecureString expirationDate) {
        textView.setText(expirationDate);
    }
}
