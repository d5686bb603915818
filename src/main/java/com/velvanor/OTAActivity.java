package com.velvanor;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

// The firmware update screen. Its button is hidden (btnOTA GONE), so no update is offered.
public class OTAActivity extends Activity {
	public static final String TAG = "OTAActivity";
	public static OTAActivity currentActobj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentActobj = this;
		Log.i(TAG, "onCreate() " + getIntent().getStringExtra(TPMSOtherSettingActivity.OTA_FILE));
	}
}
