package com.sellarel.jlimomapprototype.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens.
 */
public class PushNotificationActivity extends AppCompatActivity {
}
