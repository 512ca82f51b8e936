package org.brisarex.activities;

import com.feelingk.lguiab.LguIAPLib;

/**
* @brief A simple wrapper for LguIAPLib
*
*/
public class LGUActivity extends LguIAPLib {
}
