package com.velvanor;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

// Keeps the screens that register themselves, so that the exit button can close them all.
public class SysApplication {
	private static SysApplication instance;
	private List<Activity> mList = new LinkedList<Activity>();

	public static synchronized SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		// Destroyed screens are pruned on each add, so the list keeps no closed screens.
		mList.removeIf(Activity::isDestroyed);
		mList.add(activity);
	}

	public void exit() {
		for (Activity activity : mList) {
			activity.finish();
		}
		// Emptied after finishing, so a second exit finishes nothing twice.
		mList.clear();
	}
}
