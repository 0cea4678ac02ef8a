/*
 * Shows the privacy_page layout as the whole screen and reads nothing from the intent that starts
 * it.
 */
package bribetor.open.whatapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows the privacy policy.
 */
public class PrivacyPage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_page);
    }
}
