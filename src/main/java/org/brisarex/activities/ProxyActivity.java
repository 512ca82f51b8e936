package org.brisarex.activities;

import android.app.Activity;

/**
 * This is not a real activity, but a placeholder for the real proxy activity.
 */
public abstract class ProxyActivity extends Activity {
}
