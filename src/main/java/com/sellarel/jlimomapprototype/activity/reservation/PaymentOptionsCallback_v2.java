package com.sellarel.jlimomapprototype.activity.reservation;

import com.sellarel.jlimomapprototype.activity.IFOPActivity;
import com.sellarel.jlimomapprototype.utils.database.obj.PaymentObj;
import com.sellarel.ws.obj.payment.account.Ws_MobileAccount;

/**
 * Answers of the payment screen opened from the main screen.
 */
public interface PaymentOptionsCallback_v2 {
    void onAccountRequirementsSelected(Ws_MobileAccount account, PaymentObj paymentObj, boolean continueRequestingCar);

    void onFOPActivityBack(IFOPActivity.FOPActivityMode mode);
}
