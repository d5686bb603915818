/*
 * Shows a screen for picking one of four alert sounds. It marks the current choice with a check
 * image and writes a new choice into TPMSMainActivity's static state and into a Database record.
 * onCreate must call setContentView before TitleHandle and BodyHandle, because both look up views.
 * The initial check mark is set only after BodyHandle has assigned the imageCheck fields. The home
 * and back buttons leave the screen by starting other activities, and the static currentActobj
 * supplies the Context for every listener.
 */
package com.velvanor;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

public class SoundActivity extends Activity {
	 public final static String TAG = "Sound";
	 private static final boolean DEBUG = true;
	 /**
	  * Set to the running instance in onCreate; the touch listeners use it as the Context for the
	  * Database and for their Intents.
	  */
	 public static SoundActivity  currentActobj=null;
	 
	 /**
	  * Layout resource ids; onCreate picks one by the orientation at creation time.
	  */
	 private int Layout_Portrait = R.layout.activity_sound;
	 private int Layout_Landscape = R.layout.activity_soundl;
	 
	 private Button btnHome, btnBack; 
	 private Button btnSound1, btnSound2, btnSound3, btnSound4; 
	 private ImageView imageCheck1, imageCheck2, imageCheck3, imageCheck4; 
	 private Database mDB;
	 
	 /**
	  * Set by getDrawablen to the landscape or portrait check-button drawable.
	  */
	 Drawable Drawable_btn;
	 
	 /**
	  * Copied from TPMSTireSettingActivity.FRIndex in onCreate, and sent back as the "Tire" extra
	  * when the back button is pressed.
	  */
	 int TireFR;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentActobj=this;
		
		// Runs before the layout is inflated below.
		TPMSMainActivity.getLanguage(TPMSMainActivity.Language, currentActobj.getResources());
		
		getDrawablen(this.getResources().getConfiguration().orientation);
		
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        	setContentView(Layout_Landscape);
		else
        	setContentView(Layout_Portrait);

		getWindow().setWindowAnimations(0);
		
		TitleHandle();
		BodyHandle();
		
		TireFR = TPMSTireSettingActivity.FRIndex;

		// Shows the check image matching the stored sound index; any value outside 0 to 3 leaves
		// all four check images in their layout state.
		switch (TPMSMainActivity.AlertSound) {
	        case 0:
	        	imageCheck1.setVisibility(View.VISIBLE);
				break;
	        case 1:
	        	imageCheck2.setVisibility(View.VISIBLE);
				break;
	        case 2:
	        	imageCheck3.setVisibility(View.VISIBLE);
				break;
	        case 3:
	        	imageCheck4.setVisibility(View.VISIBLE);
				break;
		}
		
		if(DEBUG) Log.d(TAG, "onCreate()");
	}
	
	@Override
	public void onStart() {
		if(DEBUG) Log.d(TAG, "onStart()");
		super.onStart();
		// Checked on every start, so a change to NeverSleep made elsewhere takes effect when this
		// screen returns.
		if(TPMSMainActivity.NeverSleep) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");
		// On stop this screen records itself in ActivityIndex, while onResume records it in
		// ActIdx; the two are separate static fields.
		TPMSMainActivity.ActivityIndex = TPMSMainActivity.ActSound;
	}
	
	@Override
	public void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
		TPMSMainActivity.ActIdx = TPMSMainActivity.ActSound;
		TPMSMainActivity.mCheckNotification = true;

	}
	
	
	/**
	 * Loads a different drawable resource for landscape than for any other orientation value.
	 */
	private void getDrawablen(int m_orientation){
		if(m_orientation == Configuration.ORIENTATION_LANDSCAPE)
			Drawable_btn = getResources().getDrawable(R.drawable.btn_checkl);
		else
			Drawable_btn =  getResources().getDrawable(R.drawable.btn_check);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.sound, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// The settings item is consumed with no further action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void TitleHandle(){
		if(DEBUG) Log.d(TAG, "TitleHandle");
		// Created before BodyHandle runs, because the sound button listeners call mDB.setAlert.
		mDB = new Database(currentActobj);
		
		//***** set home button event *****//
		btnHome = (Button) findViewById(R.id.btnHome);
    	// Navigation happens on ACTION_DOWN, so the press acts at once instead of waiting for a
    	// click.
    	btnHome.setOnTouchListener(new View.OnTouchListener() {	
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if(DEBUG) Log.d(TAG,"btnSetting ACTION_DOWN");
					// Restarts the alert sound only when both flags are set, so an alert stays
					// audible after leaving this screen.
					if(TPMSMainActivity.AlertTemp && TPMSMainActivity.AlertNotification)
					{
						TPMSMainActivity.mAlertSoundStop();
			        	TPMSMainActivity.mAlertSoundPlay();
					}
		        	Intent i = new Intent(currentActobj, TPMSMainActivity.class);
		        	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					currentActobj.startActivity(i);
					return true;
				default:
					// Returning true for ACTION_UP, ACTION_CANCEL and ACTION_OUTSIDE also consumes
					// those events, so the button never gets a normal click; other actions such as
					// ACTION_MOVE return false.
					return (event.getAction() == MotionEvent.ACTION_UP)||(event.getAction() == MotionEvent.ACTION_CANCEL)||(event.getAction() == MotionEvent.ACTION_OUTSIDE);
				}
			}
        });
    	
    	//***** set back button event *****//
		btnBack = (Button) findViewById(R.id.btnBack);
    	btnBack.setOnTouchListener(new View.OnTouchListener() {	
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if(DEBUG) Log.d(TAG,"btnBack ACTION_DOWN");
					if(TPMSMainActivity.AlertTemp && TPMSMainActivity.AlertNotification)
					{
						TPMSMainActivity.mAlertSoundStop();
			        	TPMSMainActivity.mAlertSoundPlay();
					}
		        	// Goes back to the TPMS setting screen, clearing activities above it, and
		        	// passes the tire index captured in onCreate.
		        	Intent i = new Intent(currentActobj, TPMSTPMSSettingActivity.class);
		        	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        	//***** add parameter *****//
					Bundle bl = new Bundle();
			        bl.putInt("Tire", TireFR);
					i.putExtras(bl);
		        	currentActobj.startActivity(i);
					return true;
				default:
					return (event.getAction() == MotionEvent.ACTION_UP)||(event.getAction() == MotionEvent.ACTION_CANCEL)||(event.getAction() == MotionEvent.ACTION_OUTSIDE);
				}
			}
        });
	}
	 
    
	private void BodyHandle(){
		if(DEBUG) Log.d(TAG, "BodyHandle");
		//set btnSound1 button event
		btnSound1 = (Button) findViewById(R.id.btnSound1);
		imageCheck1 = (ImageView) findViewById(R.id.imageCheck1);
		// Each sound button follows one pattern. Its view tag is parsed as the sound index and, if
		// it differs from the current one, stored in the player, the static field and the
		// database. For example, a tag of "2" sets AlertSound to 2 and shows only imageCheck3. A
		// tag that is not an integer makes Integer.parseInt throw NumberFormatException.
		btnSound1.setOnTouchListener(new View.OnTouchListener() {	
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if(DEBUG) Log.d(TAG,"btnSound1 ACTION_DOWN");
					// Only this first button stops the playing alert sound before switching; the
					// other three do not call mAlertSoundStop.
					TPMSMainActivity.mAlertSoundStop();
					
					int tag = Integer.parseInt(btnSound1.getTag().toString());
					// Pressing the already selected sound changes nothing but is still consumed.
					if(TPMSMainActivity.AlertSound != tag)
					{
						TPMSMainActivity.SetmAlertSound(tag);
						TPMSMainActivity.AlertSound = tag;
						mDB.setAlert(TPMSMainActivity.AlertSound);

						// Exactly one check image is left visible, matching the newly selected
						// button.
						imageCheck1.setVisibility(View.VISIBLE);
						imageCheck2.setVisibility(View.INVISIBLE);
						imageCheck3.setVisibility(View.INVISIBLE);
						imageCheck4.setVisibility(View.INVISIBLE);
					}
					return true;
				default:
					return (event.getAction() == MotionEvent.ACTION_UP)||(event.getAction() == MotionEvent.ACTION_CANCEL)||(event.getAction() == MotionEvent.ACTION_OUTSIDE);
				}
			}
	    });
		
		//set btnSound2 button event
		btnSound2 = (Button) findViewById(R.id.btnSound2);
		imageCheck2 = (ImageView) findViewById(R.id.imageCheck2);
		btnSound2.setOnTouchListener(new View.OnTouchListener() {	
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if(DEBUG) Log.d(TAG,"btnSound2 ACTION_DOWN");		
					
					int tag = Integer.parseInt(btnSound2.getTag().toString());
					if(TPMSMainActivity.AlertSound != tag)
					{
						// When switching away from sound index 0, ResetAlertFlag is called before
						// the new sound is set; this button and the next two share that step,
						// while btnSound1 does not.
						if(TPMSMainActivity.AlertSound == 0)
							TPMSMainActivity.ResetAlertFlag();
						TPMSMainActivity.SetmAlertSound(tag);
						TPMSMainActivity.AlertSound = tag;
						mDB.setAlert(TPMSMainActivity.AlertSound);

						imageCheck1.setVisibility(View.INVISIBLE);
						imageCheck2.setVisibility(View.VISIBLE);
						imageCheck3.setVisibility(View.INVISIBLE);
						imageCheck4.setVisibility(View.INVISIBLE);
					}
					return true;
				default:
					return (event.getAction() == MotionEvent.ACTION_UP)||(event.getAction() == MotionEvent.ACTION_CANCEL)||(event.getAction() == MotionEvent.ACTION_OUTSIDE);
				}
			}
	    });
		
		//set btnSound3 button event
		btnSound3 = (Button) findViewById(R.id.btnSound3);
		imageCheck3 = (ImageView) findViewById(R.id.imageCheck3);
		btnSound3.setOnTouchListener(new View.OnTouchListener() {	
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if(DEBUG) Log.d(TAG,"btnSound3 ACTION_DOWN");
					
					int tag = Integer.parseInt(btnSound3.getTag().toString());
					if(TPMSMainActivity.AlertSound != tag)
					{
						if(TPMSMainActivity.AlertSound == 0)
							TPMSMainActivity.ResetAlertFlag();
						TPMSMainActivity.SetmAlertSound(tag);
						TPMSMainActivity.AlertSound = tag;
						mDB.setAlert(TPMSMainActivity.AlertSound);
						
						imageCheck1.setVisibility(View.INVISIBLE);
						imageCheck2.setVisibility(View.INVISIBLE);
						imageCheck3.setVisibility(View.VISIBLE);
						imageCheck4.setVisibility(View.INVISIBLE);
					}

					return true;
				default:
					return (event.getAction() == MotionEvent.ACTION_UP)||(event.getAction() == MotionEvent.ACTION_CANCEL)||(event.getAction() == MotionEvent.ACTION_OUTSIDE);
				}
			}
	    });
		
		//set btnSound4 button event
		btnSound4 = (Button) findViewById(R.id.btnSound4);
		imageCheck4 = (ImageView) findViewById(R.id.imageCheck4);
		btnSound4.setOnTouchListener(new View.OnTouchListener() {	
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if(DEBUG) Log.d(TAG,"btnSound4 ACTION_DOWN");				
					
					int tag = Integer.parseInt(btnSound4.getTag().toString());
					if(TPMSMainActivity.AlertSound != tag)
					{
						if(TPMSMainActivity.AlertSound == 0)
							TPMSMainActivity.ResetAlertFlag();
						TPMSMainActivity.SetmAlertSound(tag);
						TPMSMainActivity.AlertSound = tag;
						mDB.setAlert(TPMSMainActivity.AlertSound);
							
						imageCheck1.setVisibility(View.INVISIBLE);
						imageCheck2.setVisibility(View.INVISIBLE);
						imageCheck3.setVisibility(View.INVISIBLE);
						imageCheck4.setVisibility(View.VISIBLE);
					}
					return true;
				default:
					return (event.getAction() == MotionEvent.ACTION_UP)||(event.getAction() == MotionEvent.ACTION_CANCEL)||(event.getAction() == MotionEvent.ACTION_OUTSIDE);
				}
			}
	    });
	}	
    
    // Consume every key press, including Back
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {    	
    	// No key is passed to super, so the on-screen home and back buttons are the only ways this
    	// screen starts another activity.
    	return true;
    }
}
