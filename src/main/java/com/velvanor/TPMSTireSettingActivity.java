/*
 * Shows a settings screen for two tires, front and rear, and sends each button to another
 * activity; a tire's panel is shown only when an ID is held in TPMSMainActivity.TireFRID. onCreate
 * and onConfigurationChanged pick the portrait or landscape layout, TitleHandle and BodyHandle
 * bind the views and attach touch listeners, and iniInterface then fills in labels and visibility
 * from the shared IDs. Pressing a tire ID button while TPMSMainActivity.mState is STATE_READY
 * opens SensorNumberActivity for a result. onActivityResult turns the two returned bytes into a
 * five-byte payload and opens MessageActivity for a result under the same request code. State is
 * shared through TPMSMainActivity statics and through this class's statics currentActobj and
 * FRIndex, which the listeners use.
 */
package com.velvanor;

import android.app.Activity;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

public class TPMSTireSettingActivity extends Activity {

	/**
	 * Layout used when the orientation is anything but landscape; onCreate and
	 * onConfigurationChanged choose between this and the landscape resource below.
	 */
	private int 	Layout_Portrait		= R.layout.activity_tpmstire_setting;
	private int 	Layout_Landscape	= R.layout.activity_tpmstire_settingl;
	
	/**
	 * A compile-time constant set to true, so every Log.d call guarded by it runs; setting it to
	 * false drops them all.
	 */
	private static final boolean 	DEBUG 		= true;
	public   static final String 	TAG 		= "TPMSTireSetting";
	/**
	 * Points at the most recently created instance and is assigned in onCreate. Listeners and
	 * intent constructors use it as their context, so after a newer instance is created it no
	 * longer refers to the one whose views are being touched.
	 */
	public static TPMSTireSettingActivity 	currentActobj				= null;
	
	private	Button	btnBack					= null;
	private Button	btnHome					= null;
	private TextView tvTitle				= null;

	private Button	btnFront					= null;
	
	private Button	btnFDeploy					= null;
	private Button	btnFChange					= null;
	private Button	btnFLearn					= null;
	private Button	btnFID						= null;
	private Button	btnFTPMS					= null;
	
	
	private Button	btnRear						= null;

	private Button	btnRDeploy					= null;
	private Button	btnRChange					= null;
	private Button	btnRLearn					= null;
	private Button	btnRID						= null;
	private Button	btnRTPMS					= null;
	
	private Button	btnOther					= null;
	
	private FrameLayout FrontView				= null;
	private FrameLayout RearView				= null;
	
	/**
	 * Tire index of the last sub-screen opened from here: 0 from the front buttons, 1 from the
	 * rear ones, always set together with a "Tire" extra of the same value. Nothing here resets
	 * it.
	 */
	public static int FRIndex;
	
	
	/**
	 * For a single result it only logs the device at error level; batch results and failures go to
	 * the base class only. Nothing shown here hands this callback to a scanner.
	 */
	private ScanCallback mLeScanCallback =
	          new ScanCallback() {
	      @Override
	      public void onScanResult(int callbackType, ScanResult result) {
	    	  super.onScanResult(callbackType, result);
	    	 
	    	  Log.e("ScanCallback", result.getDevice().toString());
	    	  
	      }
	      @Override
	      public void onBatchScanResults(List<ScanResult> results) {
	    	  super.onBatchScanResults(results);
	      }
	        
	      @Override
	      public void onScanFailed(int errorCode) {
	    	  super.onScanFailed(errorCode);
	      }
	  };
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Assigned first so that the getLanguage call below and every listener created later can
		// reach this instance through the static.
		currentActobj = this;
		
		/* language selection */
		TPMSMainActivity.getLanguage(TPMSMainActivity.Language,currentActobj.getResources());
			
		// getLanguage runs on this instance's resources before inflation, so any change it makes
		// to them is in place when the chosen layout resolves its strings.
		if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
			setContentView(Layout_Landscape);
		else
			setContentView(Layout_Portrait);
			
		/** init */
		if(DEBUG)Log.d(TAG,"onCreate()");
		
		/** Set no animation */
		getWindow().setWindowAnimations(0);
		
		SysApplication.getInstance().addActivity(this);

		// Order matters: TitleHandle and BodyHandle look up views in the layout just set and store
		// them in fields, and iniInterface dereferences FrontView, RearView, btnFront and btnRear,
		// so running it first would hit null fields.
		TitleHandle();
		BodyHandle();
		
		iniInterface();
		
		Log.e("onCreate", "Setting");
		 
	}

	
	/**
	 * Runs each time the screen becomes visible. The language is applied again, then the title
	 * text is compared with the title string as the resources resolve it now. A mismatch means the
	 * views were inflated with other texts, so the activity finishes and starts itself again with
	 * its own intent, and the new instance inflates fresh views in onCreate.
	 */
	@Override
	public void onStart() {
		if (DEBUG) Log.d(TAG, "onStart() "+tvTitle.getText()+" "+getString(R.string.TireSettingTitle));
		TPMSMainActivity.getLanguage(TPMSMainActivity.Language,currentActobj.getResources());
		
		if(tvTitle.getText().equals(getString(R.string.TireSettingTitle)) == false)
		{
			if (DEBUG) Log.d(TAG, "onStart() ");
			//重開一個Activity 
			Intent intent = getIntent();
			// finish comes before startActivity with the same intent, so the old instance goes
			// away while the new one runs onCreate; super.onStart below still runs for the
			// finishing instance.
			finish();
			startActivity(intent);
		}
			
		super.onStart();
		
		// Read on every start, so a change to NeverSleep made on another screen takes effect when
		// the user comes back here.
		if(TPMSMainActivity.NeverSleep){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		else{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
	}

	@Override
	public void onStop() {
		super.onStop();
		
		Log.i(TAG, "onStop");
		// Records this screen in TPMSMainActivity.ActivityIndex whenever it stops; onResume writes
		// the same constant to a separate field, ActIdx.
		TPMSMainActivity.ActivityIndex = TPMSMainActivity.ActTireSetting;
		
	}
	
	@Override
	public void onResume() {
		Log.i(TAG, "onResume");
		super.onResume();
		TPMSMainActivity.ActIdx = TPMSMainActivity.ActTireSetting;
		// Raised on every resume; this class never clears it.
		TPMSMainActivity.mCheckNotification = true;
		
	}
	
	/**
	 * Handles an orientation or other configuration change delivered to the live instance.
	 * setContentView replaces every view, so the fields from the old layout would point at views
	 * no longer on screen. The method therefore repeats the onCreate steps in the same order:
	 * language, layout for the new orientation, view binding, then filling in the values.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		  if(DEBUG)Log.d(TAG,"onConfigurationChanged");
		  
		  /* language selection */
		  TPMSMainActivity.getLanguage(TPMSMainActivity.Language,currentActobj.getResources());
		  
		  super.onConfigurationChanged(newConfig);
		  
		  if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE)
			  setContentView(Layout_Landscape);
		  else
			  setContentView(Layout_Portrait);
		  
		  TitleHandle();
		  BodyHandle();
		  
		  iniInterface();
	    
	}
	
	/**
	 * Receives results for REQUEST_TPMS_Front and REQUEST_TPMS_Rear, coming either from
	 * SensorNumberActivity, started by btnFront or btnRear, or from MessageActivity, started here.
	 * A null intent means a refresh only, and a non-null one starts the next step for the tire
	 * that the request code selects.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Log.d(TAG,"REQUEST_LEARNDEFLATE "+requestCode+" "+resultCode+" "+intent+" "+TPMSMainActivity.TireFRID[0]+" "+TPMSMainActivity.TireFRID[1]);
			
		// No data came back, so only the two panels are refreshed from TireFRID before returning.
		// Unlike iniInterface, a missing ID hides the panel but leaves the button's old text in
		// place.
		if(intent == null)
		{
			if(TPMSMainActivity.TireFRID[0] != null && TPMSMainActivity.TireFRID[0] != "")
			{	
				btnFront.setText(TPMSMainActivity.TireFRID[0]);
				FrontView.setVisibility(View.VISIBLE);
			}
			else
				FrontView.setVisibility(View.INVISIBLE);
			
			if(TPMSMainActivity.TireFRID[1] != null && TPMSMainActivity.TireFRID[1] != "")
			{
				btnRear.setText(TPMSMainActivity.TireFRID[1]);
				RearView.setVisibility(View.VISIBLE);
			}
			else
				RearView.setVisibility(View.INVISIBLE);
			
			return;
		}
		
		
		// Each case goes on only for RESULT_OK and an ID present for that tire; any other result
		// is dropped without a message.
		switch (requestCode) {
		
			case TPMSMainActivity.REQUEST_TPMS_Front:
	            if (resultCode == Activity.RESULT_OK && TPMSMainActivity.TireFRID[0] != null && TPMSMainActivity.TireFRID[0] != "") {
	            	// Expects at least two bytes under "TPMSMODLE"; a shorter array or a missing
	            	// extra throws at the indexing below.
	            	byte[] buffer = intent.getByteArrayExtra("TPMSMODLE");
	            	// Layout of the five-byte payload: byte 0 marks the request, 0x01 here and
	            	// 0x02 in the rear case, and bytes 1 to 4 hold the ASCII codes of the two
	            	// input bytes written as uppercase hex.
	            	byte[] TPMS_Data=new byte[5];
	            	TPMS_Data[0]=0x01;
	    			
	    			Log.e("REQUEST_TPMS_Front", String.format("%02x%02x",buffer[0],buffer[1]).toUpperCase());
	    			//0xAB should be ,instead 0xffffffAB
	    			byte[] buffer2={
	    					(byte)String.format("%02x",buffer[0]).toUpperCase().charAt(0),
	    					(byte)String.format("%02x",buffer[0]).toUpperCase().charAt(1),
	    					(byte)String.format("%02x",buffer[1]).toUpperCase().charAt(0),
	    					(byte)String.format("%02x",buffer[1]).toUpperCase().charAt(1)
	    					};
	    			
	    			// String.format on a Byte treats a negative value as unsigned, so each byte
	    			// yields exactly two digits. Example: input {0x1A, 0xAB} yields the characters
	    			// '1','A','A','B', and TPMS_Data becomes {0x01, 0x31, 0x41, 0x41, 0x42}.
	    			System.arraycopy( buffer2, 0, TPMS_Data, 1, 4 );
	    		   
	    			Intent intent2 = new Intent(currentActobj, MessageActivity.class);
	    			Bundle bundle = new Bundle();
	    			
	    			// MessageActivity gets TPMSMainActivity.TireIDView under "TPMSMODLE", not the
	    			// byte array that arrived under that key, along with the payload under
	    			// "TPMS_Data".
	    			bundle.putInt("TPMSMODLE", TPMSMainActivity.TireIDView);
	    			bundle.putByteArray("TPMS_Data", TPMS_Data);
	    			intent2.putExtras(bundle);
	    			
	    			// Reuses the same request code, so MessageActivity's result comes back to this
	    			// same case, or to the refresh branch above if its intent is null.
	    			startActivityForResult(intent2, TPMSMainActivity.REQUEST_TPMS_Front);
	            }
	        break;
	
			case TPMSMainActivity.REQUEST_TPMS_Rear:
		        if (resultCode == Activity.RESULT_OK && TPMSMainActivity.TireFRID[1] != null && TPMSMainActivity.TireFRID[1] != "") {
		        	byte[] buffer = intent.getByteArrayExtra("TPMSMODLE");
		        	byte[] TPMS_Data=new byte[5];
		        	// Same steps as the front case, with 0x02 as the first byte and TireFRID[1] as
		        	// the ID that must be present.
		        	TPMS_Data[0]=0x02;
		        	
		    			//0xAB should be ,instead 0xffffffAB
		    			byte[] buffer2={
		    					(byte)String.format("%02x",buffer[0]).toUpperCase().charAt(0),
		    					(byte)String.format("%02x",buffer[0]).toUpperCase().charAt(1),
		    					(byte)String.format("%02x",buffer[1]).toUpperCase().charAt(0),
		    					(byte)String.format("%02x",buffer[1]).toUpperCase().charAt(1)
		    					};
		    			System.arraycopy( buffer2, 0, TPMS_Data, 1, 4 );
		    			
		    		   
		    			Intent intent3 = new Intent(currentActobj, MessageActivity.class);
		    			Bundle bundle = new Bundle();
		    			bundle.putInt("TPMSMODLE", TPMSMainActivity.TireIDView);
		    			bundle.putByteArray("TPMS_Data", TPMS_Data);
		    			intent3.putExtras(bundle);
		    			// Like the front case, the result of MessageActivity returns here under
		    			// REQUEST_TPMS_Rear.
		    			startActivityForResult(intent3, TPMSMainActivity.REQUEST_TPMS_Rear);
		        }
		    break;  
		    
				
			default:
				// Any other request code is only logged, and the views stay as they are.
				Log.e(TAG, "wrong requst Code");
		}

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.tpmstire_setting, menu);
		return true;
	}
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed with no action; other items go to the base class.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * Consumes every key, Back included, without acting on it, so no key reaches the default
	 * handling. Leaving this screen depends on the title buttons or the buttons that open
	 * sub-screens.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
		return true;
	}
	
	/* Title */
	private void TitleHandle()
	{
		// Must run after setContentView, because it looks up the title and both navigation buttons
		// in the layout that is current at that moment.
		if(DEBUG)Log.d(TAG,"TitleHandle");
		
		tvTitle		= (TextView) 	findViewById(R.id.tvTitle	);
		
		btnBack		= (Button) 		findViewById(R.id.btnBack);
		// Navigation happens on ACTION_DOWN, not on release, so a touch is enough.
		// FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing TPMSMainActivity in the task to the
		// front instead of stacking a new one, and this activity is not finished.
		btnBack.setOnTouchListener(new View.OnTouchListener(){
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if(DEBUG)Log.d(TAG,"btnSetting ACTION_DOWN");
						
						Intent intent_to_Setting = new Intent(TPMSTireSettingActivity.currentActobj,TPMSMainActivity.class);
						intent_to_Setting.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						
						TPMSTireSettingActivity.currentActobj.startActivity(intent_to_Setting);
						
						// Returning true for DOWN is what makes the view deliver the rest of the
						// gesture. UP, CANCEL and OUTSIDE are consumed as well, so no click
						// reaches the button's own handling.
						return true;
						
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
						return true;
					default:	
				}
				return false;
			}
		});
		
		btnHome		= (Button) 		findViewById(R.id.btnHome	);
		// Behaves exactly like btnBack, including the flag and launching on press.
		btnHome.setOnTouchListener(new View.OnTouchListener(){
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if(DEBUG)Log.d(TAG,"btnSetting ACTION_DOWN");
						
						
						Intent intent_to_Setting = new Intent(TPMSTireSettingActivity.currentActobj,TPMSMainActivity.class);
						intent_to_Setting.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						
						TPMSTireSettingActivity.currentActobj.startActivity(intent_to_Setting);
						
						return true;
						
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
						return true;
					default:	
				}
				return false;
				
			}
		});
	}
		
	/* Body */
	private void BodyHandle()
	{	
		// Binds the two tire panels and thirteen buttons. The front and rear groups differ only in
		// the request code and in the value 0 or 1 used for "Tire" and FRIndex.
		if(DEBUG)Log.d(TAG,"BodyHandle");
		
		FrontView	= (FrameLayout)findViewById(R.id.FrontView);
		RearView	= (FrameLayout)findViewById(R.id.RearView);
		
		/* Read ID || Device Disconnect */
		btnFront	= (Button) 	findViewById(R.id.btnFront);		
		// Acts on press. If TPMSMainActivity.mState is anything other than STATE_READY, the touch
		// is consumed and nothing opens. Otherwise SensorNumberActivity starts with
		// Sensor_TPMS_MODLE, and its result arrives in onActivityResult under REQUEST_TPMS_Front.
		btnFront.setOnTouchListener(new View.OnTouchListener(){
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if(DEBUG)Log.d(TAG,"btnFront ACTION_DOWN");
						
						if(TPMSMainActivity.mState == TPMSMainActivity.STATE_READY)
						{
							Intent intent_to_ID = new Intent(currentActobj,SensorNumberActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("TPMSMODLE", TPMSMainActivity.Sensor_TPMS_MODLE);
							intent_to_ID.putExtras(bundle);
					        // startActivityForResult is called on the enclosing instance, so the
					        // result goes back to the instance that owns this listener.
					        TPMSTireSettingActivity.this.startActivityForResult(intent_to_ID, TPMSMainActivity.REQUEST_TPMS_Front);
						}
						
						return true;
						
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
						return true;
					default:
				}
				return false;
			}
		});
		
		/* Deploy */
		btnFDeploy	= (Button) 	findViewById(R.id.btnFDeploy);
		// Pattern shared by the option buttons. DOWN shows the highlighted drawable, and UP
		// restores the normal one and opens the target. CANCEL and OUTSIDE restore it without
		// opening anything, so a cancelled gesture does not navigate. Because DOWN was consumed,
		// UP arrives here even when the finger lifts outside the button.
		btnFDeploy.setOnTouchListener(new View.OnTouchListener(){
			
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						v.setBackground(getResources().getDrawable(R.drawable.tiresetting_deploy_over));
						
						return true;
					case MotionEvent.ACTION_UP:
						if(DEBUG)Log.d(TAG,"btnFDeploy ACTION_UP");
						
						v.setBackground(getResources().getDrawable(R.drawable.tiresetting_deploy));
						
						final Intent intent_to_TireDeploy = new Intent(TPMSTireSettingActivity.currentActobj,TPMSTireDeployActivity.class);
						
						// Started without a request code, so nothing that TPMSTireDeployActivity
						// returns reaches onActivityResult.
						intent_to_TireDeploy.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Bundle bundle = new Bundle();
						bundle.putInt("Tire", 0);
						// Set together with the extra, so code that reads the static sees the same
						// tire as the one passed in the bundle.
						FRIndex = 0;
						intent_to_TireDeploy.putExtras(bundle);
						
						currentActobj.startActivity(intent_to_TireDeploy);
						
		            	return true;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
						
						v.setBackground(getResources().getDrawable(R.drawable.tiresetting_deploy));
						
		            	return true;
		            	
					default:
				}
				return false;
				
			}
		});
		
		/* Change */
		btnFChange	= (Button) 	findViewById(R.id.btnFChange);
		// Same touch pattern as Deploy; opens TPMSTireChangeActivity for tire 0.
		btnFChange.setOnTouchListener(new View.OnTouchListener(){
			
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						v.setBackground(getResources().getDrawable(R.drawable.tiresetting_change_over));
						
						return true;
					case MotionEvent.ACTION_UP:
						if(DEBUG)Log.d(TAG,"btnFChange ACTION_UP");
						
						v.setBackground(getResources().getDrawable(R.drawable.tiresetting_change));
						
						final Intent intent_to_TireChange = new Intent(TPMSTireSettingActivity.currentActobj,TPMSTireChangeActivity.class);
						
						intent_to_TireChange.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Bundle bundle = new Bundle();
						bundle.putInt("Tire", 0);
						FRIndex = 0;
						intent_to_TireChange.putExtras(bundle);
						
						currentActobj.startActivity(intent_to_TireChange);
						
		            	return true;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
						
						v.setBackground(getResources().getDrawable(R.drawable.tiresetting_change));
						
		            	return true;

					default:
				}
				return false;
				
			}
		});
		
		/* Learn */
		btnFLearn	= (Button) 	findViewById(R.id.btnFLearn);
		// Same touch pattern, using the learn drawables; opens TPMSTireLearnActivity for tire 0.
		btnFLearn.setOnTouchListener(new View.OnTouchListener(){
			
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						v.setBackground(getResources().getDrawable(R.drawable.tiresetting_learn_over));
						
						return true;
					case MotionEvent.ACTION_UP:
						if(DEBUG)Log.d(TAG,"btnFLearn ACTION_UP");
						
						v.setBackground(getResources().getDrawable(R.drawable.tiresetting_learn));
						
						final Intent intent_to_TireLearn = new Intent(TPMSTireSettingActivity.currentActobj,TPMSTireLearnActivity.class);
						
						intent_to_TireLearn.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Bundle bundle = new Bundle();
						bundle.putInt("Tire", 0);
						FRIndex = 0;
						intent_to_TireLearn.putExtras(bundle);
						
						currentActobj.startActivity(intent_to_TireLearn);
						
		            	return true;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
						
						v.setBackground(getResources().getDrawable(R.drawable.tiresetting_learn));
						
		            	return true;
						
					default:
				}
				return false;
			}
		});
		
		/* Read ID */
		btnFID	= (Button) 	findViewById(R.id.btnFID);
		// Same touch pattern, using the id drawables; opens TPMSTireIDActivity for tire 0. Unlike
		// btnFront, it does not check mState.
		btnFID.setOnTouchListener(new View.OnTouchListener(){
			
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						v.setBackground(getResources().getDrawable(R.drawable.tiresetting_id_over));
						
						return true;
					case MotionEvent.ACTION_UP:
						if(DEBUG)Log.d(TAG,"btnFID ACTION_UP");
						
						
						v.setBackground(getResources().getDrawable(R.drawable.tiresetting_id));
						
						final Intent intent_to_TireID = new Intent(TPMSTireSettingActivity.currentActobj,TPMSTireIDActivity.class);
						
						intent_to_TireID.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Bundle bundle = new Bundle();
						bundle.putInt("Tire", 0);
						FRIndex = 0;
						intent_to_TireID.putExtras(bundle);
						
						currentActobj.startActivity(intent_to_TireID);
						
		            	return true;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
						
						v.setBackground(getResources().getDrawable(R.drawable.tiresetting_id));
						
		            	return true;
						
					default:
				}
				return false;
			}
		});
		
		/* TPMS Setting */
		btnFTPMS	= (Button) 	findViewById(R.id.btnFTPMS);
		// Same touch pattern, using the tpms drawables; opens TPMSTPMSSettingActivity for tire 0.
		btnFTPMS.setOnTouchListener(new View.OnTouchListener(){
			
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						v.setBackground(getResources().getDrawable(R.drawable.tiresetting_tpms_over));
						
						return true;
					case MotionEvent.ACTION_UP:
						if(DEBUG)Log.d(TAG,"btnFTPMS ACTION_UP");
						
						v.setBackground(getResources().getDrawable(R.drawable.tiresetting_tpms));
						
						final Intent intent_to_TPMS = new Intent(TPMSTireSettingActivity.currentActobj,TPMSTPMSSettingActivity.class);
						
						intent_to_TPMS.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Bundle bundle = new Bundle();
						bundle.putInt("Tire", 0);
						FRIndex = 0;
						intent_to_TPMS.putExtras(bundle);
						
						currentActobj.startActivity(intent_to_TPMS);
						
		            	return true;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
						
						v.setBackground(getResources().getDrawable(R.drawable.tiresetting_tpms));
						
		            	return true;

					default:
				}
				return false;
			}
		});

		/* Read ID || Device Disconnect */
		btnRear		= (Button) 	findViewById(R.id.btnRear	);
		// Rear counterpart of btnFront, with the same mState check; its result arrives under
		// REQUEST_TPMS_Rear, which selects the rear case in onActivityResult.
		btnRear.setOnTouchListener(new View.OnTouchListener(){
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if(DEBUG)Log.d(TAG,"btnRear ACTION_DOWN");
						
						if(TPMSMainActivity.mState == TPMSMainActivity.STATE_READY)
						{
							Intent intent_to_ID = new Intent(currentActobj,SensorNumberActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("TPMSMODLE", TPMSMainActivity.Sensor_TPMS_MODLE);
							intent_to_ID.putExtras(bundle);
					        TPMSTireSettingActivity.this.startActivityForResult(intent_to_ID, TPMSMainActivity.REQUEST_TPMS_Rear);
						}
						
						return true;
						
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
						return true;
					default:
				}
				
				return false;
			}
		});
		
		/* Deploy */
		btnRDeploy	= (Button) 	findViewById(R.id.btnRDeploy);
		// Same as the front Deploy button except that "Tire" and FRIndex are 1, so the shared
		// FRIndex now names the rear tire.
		btnRDeploy.setOnTouchListener(new View.OnTouchListener(){
			
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						v.setBackground(getResources().getDrawable(R.drawable.tiresetting_deploy_over));
						
						return true;
					case MotionEvent.ACTION_UP:
						if(DEBUG)Log.d(TAG,"btnRDeploy ACTION_UP");
						
						v.setBackground(getResources().getDrawable(R.drawable.tiresetting_deploy));
						
						final Intent intent_to_TireDeploy = new Intent(TPMSTireSettingActivity.currentActobj,TPMSTireDeployActivity.class);
						
						intent_to_TireDeploy.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Bundle bundle = new Bundle();
						bundle.putInt("Tire", 1);
						FRIndex = 1;
						intent_to_TireDeploy.putExtras(bundle);
						
						currentActobj.startActivity(intent_to_TireDeploy);
						
		            	return true;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
						
						v.setBackground(getResources().getDrawable(R.drawable.tiresetting_deploy));
						
		            	return true;
						
					default:
				}
				return false;
			}
		});
		
		/* Change */
		btnRChange	= (Button) 	findViewById(R.id.btnRChange);
		// Rear Change: TPMSTireChangeActivity with tire 1.
		btnRChange.setOnTouchListener(new View.OnTouchListener(){
			
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						v.setBackground(getResources().getDrawable(R.drawable.tiresetting_change_over));
						
						return true;
					case MotionEvent.ACTION_UP:
						if(DEBUG)Log.d(TAG,"btnRChange ACTION_UP");
						
						v.setBackground(getResources().getDrawable(R.drawable.tiresetting_change));
						
						final Intent intent_to_TireChange = new Intent(TPMSTireSettingActivity.currentActobj,TPMSTireChangeActivity.class);
						
						intent_to_TireChange.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Bundle bundle = new Bundle();
						bundle.putInt("Tire", 1);
						FRIndex = 1;
						intent_to_TireChange.putExtras(bundle);
						
						currentActobj.startActivity(intent_to_TireChange);
						
		            	return true;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
						
						v.setBackground(getResources().getDrawable(R.drawable.tiresetting_change));
						
		            	return true;

					default:
				}
				return false;
			}
		});
		
		/* Learn */
		btnRLearn	= (Button) 	findViewById(R.id.btnRLearn);
		// Rear Learn: TPMSTireLearnActivity with tire 1.
		btnRLearn.setOnTouchListener(new View.OnTouchListener(){
			
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						v.setBackground(getResources().getDrawable(R.drawable.tiresetting_learn_over));
						
						return true;
					case MotionEvent.ACTION_UP:
						if(DEBUG)Log.d(TAG,"btnRLearn ACTION_UP");
						
						v.setBackground(getResources().getDrawable(R.drawable.tiresetting_learn));
						
						final Intent intent_to_TireLearn = new Intent(TPMSTireSettingActivity.currentActobj,TPMSTireLearnActivity.class);
						
						intent_to_TireLearn.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Bundle bundle = new Bundle();
						bundle.putInt("Tire", 1);
						FRIndex = 1;
						intent_to_TireLearn.putExtras(bundle);
						
						currentActobj.startActivity(intent_to_TireLearn);
						
		            	return true;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
						
						v.setBackground(getResources().getDrawable(R.drawable.tiresetting_learn));
						
		            	return true;
						
					default:
				}
				return false;
			}
		});
		
		/* Read ID */
		btnRID	= (Button) 	findViewById(R.id.btnRID);
		// Rear ID: TPMSTireIDActivity with tire 1.
		btnRID.setOnTouchListener(new View.OnTouchListener(){
			
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						v.setBackground(getResources().getDrawable(R.drawable.tiresetting_id_over));
						
						return true;
					case MotionEvent.ACTION_UP:
						if(DEBUG)Log.d(TAG,"btnRID ACTION_UP");
						
						v.setBackground(getResources().getDrawable(R.drawable.tiresetting_id));
						
						final Intent intent_to_TireID = new Intent(TPMSTireSettingActivity.currentActobj,TPMSTireIDActivity.class);
						
						intent_to_TireID.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Bundle bundle = new Bundle();
						bundle.putInt("Tire", 1);
						FRIndex = 1;
						intent_to_TireID.putExtras(bundle);
						
						currentActobj.startActivity(intent_to_TireID);
						
		            	return true;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
						
						v.setBackground(getResources().getDrawable(R.drawable.tiresetting_id));
						
		            	return true;
						
					default:
				}
				return false;
			}
		});
		
		/* TPMS Setting */
		btnRTPMS	= (Button) 	findViewById(R.id.btnRTPMS);
		// Rear TPMS: TPMSTPMSSettingActivity with tire 1.
		btnRTPMS.setOnTouchListener(new View.OnTouchListener(){
			
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						v.setBackground(getResources().getDrawable(R.drawable.tiresetting_tpms_over));
						
						return true;
					case MotionEvent.ACTION_UP:
						if(DEBUG)Log.d(TAG,"btnRTPMS ACTION_UP");
						
						v.setBackground(getResources().getDrawable(R.drawable.tiresetting_tpms));
						
						final Intent intent_to_TPMS = new Intent(TPMSTireSettingActivity.currentActobj,TPMSTPMSSettingActivity.class);
						
						intent_to_TPMS.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Bundle bundle = new Bundle();
						bundle.putInt("Tire", 1);
						FRIndex = 1;
						intent_to_TPMS.putExtras(bundle);
						
						currentActobj.startActivity(intent_to_TPMS);
						
		            	return true;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
						
						v.setBackground(getResources().getDrawable(R.drawable.tiresetting_tpms));
						
		            	return true;
						
					default:
				}
				return false;
			}
		});
		
		/* Other Setting */
		
		btnOther	= (Button) 	findViewById(R.id.btnOther);
		// Uses the table_btnl and table_btn drawables, passes no tire index and leaves FRIndex
		// unchanged. FLAG_ACTIVITY_NO_HISTORY keeps TPMSOtherSettingActivity out of the back stack
		// once the user leaves it.
		btnOther.setOnTouchListener(new View.OnTouchListener(){
			
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						v.setBackground(getResources().getDrawable(R.drawable.table_btnl));
						
						return true;
					case MotionEvent.ACTION_UP:
						if(DEBUG)Log.d(TAG,"btnOther ACTION_UP");
						
						v.setBackground(getResources().getDrawable(R.drawable.table_btn));
						
						final Intent intent_to_Other = new Intent(TPMSTireSettingActivity.currentActobj,TPMSOtherSettingActivity.class);
						
						intent_to_Other.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						
						currentActobj.startActivity(intent_to_Other);
						
		            	return true;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
						
						v.setBackground(getResources().getDrawable(R.drawable.table_btn));
						
		            	return true;
						
					default:
				}
				return false;
			}
		});
		
	}
	
	private void iniInterface()
	{
		// Fills each tire panel from TireFRID: a non-null ID shows the panel and puts the ID on
		// its button, while null hides the panel and sets the button to the SettingDisConnect
		// string. Only null counts as missing here, so an empty ID shows the panel with an empty
		// label.
		if(DEBUG)Log.d(TAG,"iniInterface");
		
		/* Front */
		if(TPMSMainActivity.TireFRID[0] != null)
		{
			FrontView.setVisibility(View.VISIBLE);
			btnFront.setText(TPMSMainActivity.TireFRID[0]);
		}
		else
		{
			FrontView.setVisibility(View.INVISIBLE);
			btnFront.setText(getString(R.string.SettingDisConnect));
		}
		
		/* Rear */
		if(TPMSMainActivity.TireFRID[1] != null)
		{
			RearView.setVisibility(View.VISIBLE);
			btnRear.setText(TPMSMainActivity.TireFRID[1]);
		}
		else
		{
			RearView.setVisibility(View.INVISIBLE);
			btnRear.setText(getString(R.string.SettingDisConnect));
		}
	}
	
}
