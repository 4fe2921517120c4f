/*
 * newInstance puts the payment id and the parent account into the arguments, and onCreateView
 * binds the fields and titles the page from that account. On save, validate returns the first
 * error text or null. Only on null does save parse the fields into a Ws_CreditCard and pass it to
 * PaymentUtils.saveCreditCard. The save button is disabled for the request and re-enabled only on
 * an error, and a reply is dropped once the fragment is no longer added.
 */
package com.sellarel.jlimomapprototype.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.utils.PaymentUtils;
import com.sellarel.jlimomapprototype.utils.database.obj.PaymentObj;
import com.sellarel.jlimomapprototype.view.TrButton;
import com.sellarel.jlimomapprototype.view.TrTextView;
import com.sellarel.ws.obj.payment.Ws_CreditCard;

import java.time.YearMonth;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The credit card editor: a new card (or one in place of the stored card of PAYMENT_ID), personal or
 * under the account PARENT_ACCT_DISP_ID. What is entered is checked here, then the service keeps the
 * card and the host activity (a CCEditorFragmentCallback) is told.
 */
public class CCEditorFragment extends Fragment {
    public static final String TAG = CCEditorFragment.class.getSimpleName();
    public static final String PAYMENT_ID = CCEditorFragment.class.getCanonicalName() + ".PaymentId";
    public static final String PARENT_ACCT_DISP_ID = CCEditorFragment.class.getCanonicalName() + ".ParentAcctDispId";

    /**
     * The month has one or two digits and the year exactly two: "7/29" and "07/29" match, "7/2029"
     * does not.
     */
    private static final Pattern EXPIRATION = Pattern.compile("(\\d{1,2})/(\\d{2})");

    private EditText numberEt;
    private EditText expEt;
    private EditText cvvEt;
    private EditText nameEt;
    private EditText zipEt;
    private TrTextView errorTv;
    private TrButton saveBtn;

    public interface CCEditorFragmentCallback {
        void onCreditCardSaved(PaymentObj paymentObj);
    }

    /**
     * A null parentAcctDispId makes a personal card.
     */
    public static CCEditorFragment newInstance(long paymentId, String parentAcctDispId) {
        Bundle args = new Bundle();
        args.putLong(PAYMENT_ID, paymentId);
        args.putString(PARENT_ACCT_DISP_ID, parentAcctDispId);
        CCEditorFragment fragment = new CCEditorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cc_editor, container, false);
        numberEt = view.findViewById(R.id.cc_editor_number_et);
        expEt = view.findViewById(R.id.cc_editor_exp_et);
        cvvEt = view.findViewById(R.id.cc_editor_cvv_et);
        nameEt = view.findViewById(R.id.cc_editor_name_et);
        zipEt = view.findViewById(R.id.cc_editor_zip_et);
        errorTv = view.findViewById(R.id.cc_editor_error_tv);
        saveBtn = view.findViewById(R.id.cc_editor_save_btn);
        // A null account gives the "Personal Card" title; otherwise the title names the account.
        String parentAcctDispId = requireArguments().getString(PARENT_ACCT_DISP_ID);
        ((TrTextView) view.findViewById(R.id.cc_editor_title_tv)).setTrText(parentAcctDispId != null ? "Card for " + parentAcctDispId : "Personal Card");
        saveBtn.setOnClickListener(v -> save());
        return view;
    }

    private void save() {
        String error = validate();
        // A valid entry clears the text, so an earlier error disappears.
        errorTv.setTrText(error != null ? error : "");
        if (error != null) {
            return;
        }
        Matcher expiration = EXPIRATION.matcher(text(expEt));
        // matches() must run before group() can be read; validate has already proved the text
        // matches.
        expiration.matches();
        // The PAYMENT_ID long is narrowed to int, and the year is 2000 plus YY: "07/29" gives
        // month 7, year 2029.
        Ws_CreditCard card = new Ws_CreditCard((int) requireArguments().getLong(PAYMENT_ID), cardNumber(),
                Integer.parseInt(expiration.group(1)), 2000 + Integer.parseInt(expiration.group(2)), text(cvvEt), text(nameEt),
                text(zipEt), requireArguments().getString(PARENT_ACCT_DISP_ID));
        // Disabled so a second save cannot start while this one is out.
        saveBtn.setEnabled(false);
        PaymentUtils.saveCreditCard(requireContext(), card, new PaymentUtils.PaymentCallback() {
            @Override
            public void onSuccess(PaymentObj payment) {
                // The reply may arrive after the fragment left. When it is still added, the host
                // activity is cast to CCEditorFragmentCallback, so the host must implement it.
                if (isAdded()) {
                    ((CCEditorFragmentCallback) requireActivity()).onCreditCardSaved(payment);
                }
            }

            @Override
            public void onError(String message) {
                if (isAdded()) {
                    // Re-enabled only here so the user can retry; after a success the button stays
                    // disabled.
                    saveBtn.setEnabled(true);
                    errorTv.setTrText(message);
                }
            }
        });
    }

    /**
     * The first thing wrong with what was entered, or null.
     */
    private String validate() {
        // Spaces and hyphens are removed before any check.
        String number = cardNumber();
        // The number must be 13 to 19 digits and then pass the Luhn check.
        if (!number.matches("\\d{13,19}") || !passesLuhn(number)) {
            return "Card number is not valid";
        }
        Matcher expiration = EXPIRATION.matcher(text(expEt));
        // A text that does not match yields month 0 and the error below, so group(2) is only read
        // after a match.
        int month = expiration.matches() ? Integer.parseInt(expiration.group(1)) : 0;
        if (month < 1 || month > 12) {
            return "Expiration date must be MM/YY";
        }
        // Months are compared, so a card expiring in the current month passes and one from the
        // month before fails.
        if (YearMonth.of(2000 + Integer.parseInt(expiration.group(2)), month).isBefore(YearMonth.now())) {
            return "The card has expired";
        }
        if (!text(cvvEt).matches("\\d{3,4}")) {
            return "CVV is not valid";
        }
        // The zip code is not checked.
        if (text(nameEt).isEmpty()) {
            return "Name on card is required";
        }
        return null;
    }

    private String cardNumber() {
        // "1234 5678-9012 3456" becomes "1234567890123456".
        return text(numberEt).replaceAll("[\\s-]", "");
    }

    /**
     * The card number's check digit is right (Luhn).
     */
    private static boolean passesLuhn(String number) {
        // From the rightmost digit, every second digit is doubled, with 9 taken off when the
        // double exceeds 9, and the total must divide by 10. For "18": 8 + 1*2 = 10 passes; for
        // "19": 9 + 2 = 11 fails.
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (digit * 2 > 9 ? digit * 2 - 9 : digit * 2) : digit;
        }
        return sum % 10 == 0;
    }

    /**
     * Trimmed, so fields of only spaces count as empty.
     */
    private static String text(EditText editText) {
        return editText.getText().toString().trim();
    }
}
