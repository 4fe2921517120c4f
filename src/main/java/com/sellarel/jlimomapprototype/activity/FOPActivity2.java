package com.sellarel.jlimomapprototype.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The form-of-payment screen. Keys of its ARGS bundle and of its result.
 */
public class FOPActivity2 extends AppCompatActivity implements IFOPActivity {
    public static final String MODE = FOPActivity2.class.getCanonicalName() + ".Mode";
    public static final String ACCT_PAYMENT_ID = FOPActivity2.class.getCanonicalName() + ".AcctPaymentId";
    public static final String WS_MOBILE_ACCT_JSON = FOPActivity2.class.getCanonicalName() + ".WsMobileAcctJson";
    public static final String PAYRIX_WS_PAYMENT = FOPActivity2.class.getCanonicalName() + ".PayrixWsPayment";
    public static final String PAYRIX_CC_AMT_VERIFICATION = FOPActivity2.class.getCanonicalName() + ".PayrixCcAmtVerification";
    public static final String ACCT_NAME = FOPActivity2.class.getCanonicalName() + ".AcctName";
}
