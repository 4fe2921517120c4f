/*
 * Shows support details in one text block under a toolbar whose up arrow closes the screen: the
 * device id, the current profile's customer id, the company and the service URL. The company line
 * reads null when the app is not tied to a company, because Config.getCompanyId gives null for an
 * empty setting.
 */
package com.sellarel.jlimomapprototype.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.sellarel.jlimomapprototype.Config;
import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.utils.DeviceUtils;
import com.sellarel.jlimomapprototype.view.ToolbarLayout;

/**
 * What support asks for when a user reports a fault: the device id, the signed-in customer, the
 * company and the service the app talks to.
 */
public class DebugActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);
        ToolbarLayout toolbarLayout = findViewById(R.id.primary_toolbar_layout);
        Toolbar toolbar = toolbarLayout.findViewById(R.id.general_toolbar);
        toolbarLayout.setActionBarTitle("Debug");
        setSupportActionBar(toolbar);
        // The toolbar's own title is hidden because ToolbarLayout shows the title set above.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);

        ((TextView) findViewById(R.id.debug_info_tv)).setText(
                "Device id: " + DeviceUtils.getDeviceId(this)
                        + "\nCustomer id: " + AppState.getCurrentProfile(this, false).getCustId()
                        + "\nCompany: " + Config.getCompanyId()
                        + "\nService: " + Config.getServletUrl());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
