/*
 * Shows the splash layout; the button handler opens the voice trigger screen in tutorial mode and
 * finishes this one, taking it off the back stack.
 */
package com.fenvatec;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class SplashScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_screen);
    }

    public void onBtnClick(View v) {
        startActivity(new Intent(this, VoiceTriggerActivity.class)
                .putExtra("EXTRA_TUTORIAL", true));
        finish();
    }

}
