package com.sellarel.jlimomapprototype.di;

import com.sellarel.jlimomapprototype.activity.joblist.JobListActivity;
import com.sellarel.jlimomapprototype.activity.joblist.JobListModule;
import com.sellarel.jlimomapprototype.activity.launcher.LauncherActivity;
import com.sellarel.jlimomapprototype.activity.profile.v1.ProfileActivity;
import com.sellarel.jlimomapprototype.activity.profile.v1.ProfileActivityModule;
import com.sellarel.jlimomapprototype.activity.reservation.ReservationActivity;
import com.sellarel.jlimomapprototype.activity.reservation.ReservationActivityModule;
import com.sellarel.jlimomapprototype.fragment.profile.OptionsFragment;
import com.sellarel.jlimomapprototype.fragment.profile.loginwizard.wizardpage.phonenumberlogin.PhoneNumberWizardLoginPage;
import com.sellarel.jlimomapprototype.fragment.profile.loginwizard.wizardpage.usernamelogin.UsernameLoginWizardPage;
import com.sellarel.jlimomapprototype.fragment.profile.privacypolicy.PrivacyPolicyFragment;
import com.sellarel.jlimomapprototype.fragment.profile.privacypolicy.PrivacyPolicyFragmentModule;
import com.sellarel.jlimomapprototype.fragment.profile.profileeditorfragment.ProfileEditorFragment;
import com.sellarel.jlimomapprototype.fragment.profile.profileeditorfragment.ProfileEditorFragmentModule;
import com.sellarel.jlimomapprototype.activity.reservationsammary.ReservationSummaryActivity;
import com.sellarel.jlimomapprototype.activity.reservationsammary.ReservationSummaryActivityModule;

import dagger.Module;
import dagger.android.ContributesAndroidInjector;

@Module
public abstract class ActivityBindingModule {
    @ContributesAndroidInjector
    abstract LauncherActivity launcherActivity();

    @ContributesAndroidInjector(modules = JobListModule.class)
    abstract JobListActivity jobListActivity();

    @ContributesAndroidInjector(modules = ProfileActivityModule.class)
    abstract ProfileActivity profileActivity();

    @ContributesAndroidInjector(modules = ReservationActivityModule.class)
    abstract ReservationActivity reservationActivity();

    @ContributesAndroidInjector(modules = PrivacyPolicyFragmentModule.class)
    abstract PrivacyPolicyFragment privacyPolicyFragment();

    @ContributesAndroidInjector(modules = ProfileEditorFragmentModule.class)
    abstract ProfileEditorFragment profileEditorFragment();

    @ContributesAndroidInjector
    abstract PhoneNumberWizardLoginPage phoneNumberWizardLoginPage();

    @ContributesAndroidInjector
    abstract UsernameLoginWizardPage usernameLoginWizardPage();

    @ContributesAndroidInjector
    abstract OptionsFragment optionsFragment();
    @ContributesAndroidInjector(modules = ReservationSummaryActivityModule.class)
    abstract ReservationSummaryActivity reservationSummaryActivity();
}
