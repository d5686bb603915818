package com.velvanor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Entry point from a notification. It passes the tire index to the running main activity, or
 * restarts the app through the agreement screen when none is running.
 */
public class Notifi1Activity extends Activity {
	public static final String TAG = "Notifi1Activity";
	public static Notifi1Activity currentActobj;
	boolean restartApp = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentActobj = this;
		setContentView(R.layout.activity_notifi);
		Log.i(TAG, "onCreate() " + (TPMSMainActivity.currentActobj==null));
		if (TPMSMainActivity.currentActobj != null)
		{	
			
			// -1 means the intent carried no "TireIdex". The main activity is then not brought
			// forward.
			TPMSMainActivity.NotiTireIdx = getIntent().getIntExtra("TireIdex", -1);
			if(TPMSMainActivity.NotiTireIdx != -1){
				Intent intent = new Intent(currentActobj, TPMSMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				currentActobj.startActivity(intent);
			}
			restartApp = false;
		}
		else 
		{
			Intent intent=new Intent(currentActobj, TPMSAgreeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			currentActobj.startActivity(intent);
			// Recorded so onStop can leave NotifiFlag set for the restarted app.
			restartApp = true;
		}
		
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override 
	protected void onStop() { 
		super.onStop(); 
		if (restartApp)
		{
			TPMSAgreeActivity.NotifiFlag = TPMSMainActivity.Notifi2;
		}
		// This screen closes as soon as it is no longer visible.
		finish(); 
	} 	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.notifi, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
