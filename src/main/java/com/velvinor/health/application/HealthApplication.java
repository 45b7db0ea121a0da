/*
 * Empty Application subclass; its onCreate only calls the superclass.
 */
package com.velvinor.health.application;

import android.app.Application;

public class HealthApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
