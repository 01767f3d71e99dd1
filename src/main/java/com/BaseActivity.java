package com;

import android.support.v7.app.AppCompatActivity;

/**
 * Screens that fade from one to the next.
 */
public class BaseActivity extends AppCompatActivity {

    public void applyTransition() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
