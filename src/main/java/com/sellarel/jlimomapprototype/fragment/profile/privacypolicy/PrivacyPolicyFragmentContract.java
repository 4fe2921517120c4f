/*
 * The view and presenter interfaces of the policy page. The view shows what the presenter decides,
 * and the presenter receives the page's lifecycle and button events.
 */
package com.sellarel.jlimomapprototype.fragment.profile.privacypolicy;

import com.sellarel.ws.obj.profile.Ws_Profile;

public interface PrivacyPolicyFragmentContract {

    /**
     * Implemented by PrivacyPolicyFragment.
     */
    interface View {
        void showProgress(String message);

        void hideProgress();

        void showError(String message);

        /**
         * The profile saved with the agreement.
         */
        void processProfile(Ws_Profile profile);

        void closePrivacyPolicyView();

        /**
         * The fragment hands the path to WebView.loadUrl, so it must be a loadable URL.
         */
        void showPrivacyPolicyPageWithPath(String path);

        void showNoInternetConnection();
    }

    /**
     * Bound to PrivacyPolicyFragmentPresenter in PrivacyPolicyFragmentModule.
     */
    interface Presenter {
        void onPause();

        void onResume();

        /**
         * True when the user may leave the page with back.
         */
        boolean onBackButtonPressed();

        /**
         * The fragment calls init at the end of onCreateView, after its views exist.
         */
        void init();

        void onRefreshClicked();

        void onAgreeButtonClicked();

        void onDeclineButtonClicked();
    }
}
