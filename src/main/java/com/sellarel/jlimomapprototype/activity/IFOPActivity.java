package com.sellarel.jlimomapprototype.activity;

/**
 * The payment screen (FOPActivity2) and the modes it opens in; a mode travels as its value.
 */
public interface IFOPActivity {

    enum FOPActivityMode {
        MANAGE_FORM_OF_PAYMENT_MODE(0),
        ACCOUNT_REQUIREMENTS_MODE(1),
        ADD_CREDIT_CARD_FOR_ACCOUNT_MODE(2),
        ADD_PAYRIX_CC_GATEWAY_MODE(3);

        public final int value;

        FOPActivityMode(int value) {
            this.value = value;
        }

        public static FOPActivityMode findByValue(int value) {
            for (FOPActivityMode mode : values()) {
                if (mode.value == value) {
                    return mode;
                }
            }
            return MANAGE_FORM_OF_PAYMENT_MODE;
        }
    }
}
