package com;

/**
 * Screens drawn with the app's own theme and its fade transition.
 */
public class ThemedBaseActivity extends BaseActivity {
}
