package com.sellarel.jlimomapprototype.activity.launcher;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Bundle;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.activity.PermissionActivity;
import com.sellarel.jlimomapprototype.activity.profile.v1.ProfileActivity;
import com.sellarel.jlimomapprototype.activity.reservation.ReservationActivity;
import com.sellarel.jlimomapprototype.di.viewmodel.ViewModelFactory;
import com.sellarel.jlimomapprototype.view.viewmodels.LauncherActivityViewModel;

import java.util.List;

import javax.inject.Inject;

import dagger.android.AndroidInjection;

/**
 * The app's start: asks for the location permission that the main screen needs, runs the launcher
 * steps, then opens the first screen.
 */
public class LauncherActivity extends PermissionActivity {
    private static final int PROFILE_ACTIVITY = 5;

    @Inject
    ViewModelFactory viewModelFactory;

    private TextView statusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        statusView = findViewById(R.id.launcher_status);

        LauncherActivityViewModel viewModel = new ViewModelProvider(this, viewModelFactory).get(LauncherActivityViewModel.class);
        viewModel.getStatus().observe(this, statusView::setText);
        viewModel.getNextScreen().observe(this, this::openNextScreen);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            viewModel.start();
        } else {
            onRequestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new RequestPermissionsCallback() {
                @Override
                public void onPermissionsGranted() {
                    viewModel.start();
                }

                @Override
                public void onPermissionsRejected(List<PermissionInfo> rejectedPermissions) {
                    statusView.setText("The app needs your location to find a car near you.");
                }
            });
        }
    }

    /**
     * The profile screen answers here: once it reports a sign-in (RESULT_OK) the main screen
     * opens; left without one, the app closes.
     */
    private void openNextScreen(LauncherActivityViewModel.NextScreen nextScreen) {
        if (nextScreen == LauncherActivityViewModel.NextScreen.PROFILE) {
            startActivityForResult(new Intent(this, ProfileActivity.class), PROFILE_ACTIVITY);
            return;
        }
        startActivity(new Intent(this, ReservationActivity.class));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PROFILE_ACTIVITY) {
            if (resultCode == RESULT_OK) {
                openNextScreen(LauncherActivityViewModel.NextScreen.RESERVATION);
            } else {
                finish();
            }
        }
    }
}
