package com.sellarel.jlimomapprototype.fragment;

import androidx.fragment.app.Fragment;

import com.sellarel.jlimomapprototype.utils.database.obj.PaymentObj;

/**
 * The credit card editor.
 */
public class CCEditorFragment extends Fragment {
    public static final String TAG = CCEditorFragment.class.getSimpleName();

    public interface CCEditorFragmentCallback {
        void onCreditCardSaved(PaymentObj paymentObj);
    }
}
