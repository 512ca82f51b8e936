package org.brisarex.activities;

import com.kt.olleh.inapp.KTInAppActivity;

/**
* @brief A simple wrapper for KTInAppActivity
*
*/
public class KTActivity extends KTInAppActivity {
}
