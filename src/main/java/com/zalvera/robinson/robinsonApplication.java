/*
 * Forwards process-level onCreate and onTerminate to BaseIntegration, each after the superclass
 * call.
 */
package com.zalvera.robinson;

import android.app.Application;

import org.telvovex.integrations.BaseIntegration;

public class robinsonApplication extends Application {
	public robinsonApplication() {
		super();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		BaseIntegration.applicationOnCreate(this);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		BaseIntegration.applicationOnTerminate(this);
	}
}
