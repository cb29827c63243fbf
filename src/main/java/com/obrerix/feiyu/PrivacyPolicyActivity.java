/*
 * Shows the activity_privacy_policy layout and nothing else; the page's content comes entirely
 * from that resource.
 */
package com.obrerix.feiyu;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The app's privacy policy, opened from the setup panel. Back returns to the main screen.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
    }
}
