/*
 * Shows the splash layout and waits for its next button, whose tap opens the terms screen.
 */
package com.caltara.ora.splash;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.caltara.ora.R;
import com.caltara.ora.termsandconditions.TermsAndConditionsActivity;

public class SplashPageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_page);
        findViewById(R.id.asp_b_next).setOnClickListener(view -> onNextClick());
    }

    private void onNextClick() {
        startActivity(new Intent(this, TermsAndConditionsActivity.class));
        // Finishing here removes the splash from the back stack, so Back from the terms screen
        // does not return to it.
        finish();
    }
}
