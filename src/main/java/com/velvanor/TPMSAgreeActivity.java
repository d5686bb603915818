/*
 * Shows the agreement layout; pressing agree copies the stored NotifiFlag into TPMSMainActivity,
 * starts that screen and finishes this one, so back does not return here.
 */
package com.velvanor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

// Launcher: shows the agreement; agreeing opens the main screen.
public class TPMSAgreeActivity extends Activity {
	public static final String TAG = "TPMSAgree";
	public static TPMSAgreeActivity currentActobj;
	public static int NotifiFlag = 0;	//set by Notifi1Activity/Notifi2Activity before they restart the app

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentActobj = this;
		setContentView(R.layout.activity_tpmsagree);
		Log.i(TAG, "onCreate() " + NotifiFlag);
		findViewById(R.id.btnAgree).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The static flag is set before startActivity so the main screen already sees it
				// when it is created.
				TPMSMainActivity.NotifiFlag = NotifiFlag;
				startActivity(new Intent(currentActobj, TPMSMainActivity.class));
				finish();
			}
		});
	}
}
