package com.obdetia.dualiplug;

import android.app.Activity;

/**
 * Common parent of the app's screens. They use nothing beyond android.app.Activity.
 */
public class BaseActivity extends Activity {
}
