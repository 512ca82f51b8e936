package org.cocos2dx.lib;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Cocos2d-x engine's activity. The engine and the native game are not part of
 * this project: this keeps only what the game's activity uses, the screen size it reports and
 * the package name it hands on.
 */
public class Cocos2dxActivity extends Activity {
    public static int screenWidth;
    public static int screenHeight;
    private static String packageName;

    protected void setPackageName(String name) {
        packageName = name;
        Log.d("Cocos2dxActivity", "package " + name);
    }
}
