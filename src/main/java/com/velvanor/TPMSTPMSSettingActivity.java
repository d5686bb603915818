/*
 * Lets the user edit the alarm limits for one tire position (high pressure, low pressure,
 * temperature) and the shared pressure unit, temperature unit, notification switch and alert
 * sound. onCreate builds the view and listeners, copies the current limits for the chosen position
 * from TPMSMainActivity's static arrays into the working fields mHPres, mLPres and mTemp, then
 * iniInterface paints them. The sliders and plus/minus buttons change only the working fields;
 * unit, notification and reset changes are written straight to the static settings and to
 * Database. When Back or Home is pressed with edited limits, the values are packed into a Bundle
 * and handed to MessageActivity, and onActivityResult picks the next screen.
 */
package com.velvanor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * Values read from and written to TPMSMainActivity statics are shared with the other screens, so
 * edits to units, notification and reset take effect app-wide immediately, while limit edits stay
 * local until handed to MessageActivity.
 */
public class TPMSTPMSSettingActivity extends Activity {

	/**
	 * Log tag; every log call except the one in iniInterface is guarded by DEBUG.
	 */
	private final static String TAG = "TPMSTPMSSetting";
	private final static boolean DEBUG = true;
	/**
	 * Set to this in onCreate and used as the Context for every Intent and resource lookup here,
	 * so it must be assigned before any listener fires.
	 */
	public static TPMSTPMSSettingActivity currentActobj = null;
	public static TPMSMainActivity Main  = null;
	/**
	 * Gates the Reset button: while false, a press on Reset is consumed without dimming the button
	 * or opening the confirmation dialog.
	 */
	public static boolean ResetID = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order below matters: TitleHandle creates mDB, BodyHandle sets TireFR, and only then
		// can the working values be read with TireFR as the index and iniInterface paint them.
		super.onCreate(savedInstanceState);
		
		currentActobj = this;
		// Applies the stored language to this activity's resources before the layout inflates, so
		// the inflated strings use it.
		TPMSMainActivity.getLanguage(TPMSMainActivity.Language, currentActobj.getResources());

		// Picks the portrait or landscape layout; both must contain the same view ids because the
		// handlers below look them up by id.
		int mOrientation = this.getResources().getConfiguration().orientation; 
		if(mOrientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			setContentView(Layout_Landscape);
		}
		else
		{
			setContentView(Layout_Portrait);
		}
		
		if (DEBUG) Log.d(TAG, "onCreate()");
		// Zero disables the window's transition animations.
		getWindow().setWindowAnimations(0);
		// Registers the activity with SysApplication's activity list.
		SysApplication.getInstance().addActivity(this);
		TitleHandle();
		BodyHandle();
		
		// The working copies are read after BodyHandle because TireFR is only set there; reading
		// earlier would index the arrays with its default 0.
		mPresUnit = TPMSMainActivity.PresUnit;
		mHPres=TPMSMainActivity.HPres[TireFR];
		mLPres=TPMSMainActivity.LPres[TireFR];
		mTempUnit = TPMSMainActivity.TempUnit;
		mTemp = TPMSMainActivity.Temp[TireFR];

		// Needs mPresUnit and mTempUnit set, since it calls indexOf on both.
		iniInterface();
	}

	@Override
	public void onStart() {
		if(DEBUG) Log.d(TAG, "onStart()");
		super.onStart();
		// Reapplied on every start, so a change to NeverSleep made on another screen takes effect
		// when this one returns.
		if(TPMSMainActivity.NeverSleep){
		    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}else{
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}		
	}

	@Override
	public void onStop() {
		super.onStop();
		if (DEBUG) Log.i(TAG, "onStop");
		// Records this screen in the shared ActivityIndex when it stops being visible.
		TPMSMainActivity.ActivityIndex = TPMSMainActivity.ActTPMSSetting;
	}

	@Override
	public void onResume() {
		if (DEBUG) Log.d(TAG, "onResume");
		super.onResume();
		// Marks this screen as the current one in ActIdx and raises mCheckNotification each time
		// it comes to the foreground.
		TPMSMainActivity.ActIdx = TPMSMainActivity.ActTPMSSetting;
		TPMSMainActivity.mCheckNotification = true;
		
	}
	   
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    if (DEBUG) Log.d(TAG,"onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
		
		// Rebuilds the view for the new orientation but does not reload mHPres, mLPres, mTemp or
		// the units from TPMSMainActivity, so limits the user has edited but not yet handed on
		// survive the rotation; TitleHandle and BodyHandle recreate mDB and every listener, and
		// BodyHandle rereads TireFR.
		TPMSMainActivity.getLanguage(TPMSMainActivity.Language, currentActobj.getResources());
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) 
		{
			setContentView(Layout_Landscape);
		}
		else
		{
			setContentView(Layout_Portrait);
		}
		TitleHandle();
		BodyHandle();
		iniInterface();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.tpmstpmssetting, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed with no action; anything else goes to the default
		// handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	String mTempUnit;
	String mPresUnit;

	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event)  
    {  
      // Consumes every key press, including the hardware back key, so leaving the screen happens
      // only through the on-screen Back and Home buttons.
      return true;  
    }  	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// Request 10 comes from Back with edited limits: whether MessageActivity reports OK or
		// cancel, the user is sent to the tire settings screen, and any other result code leaves
		// this screen in place.
		if(requestCode == 10) {			
			if(resultCode == RESULT_OK || resultCode == RESULT_CANCELED){
				
				// CLEAR_TOP removes activities stacked above an existing TPMSTireSettingActivity
				// instance, including this one, instead of stacking a new copy.
				Intent intent = new Intent(currentActobj, TPMSTireSettingActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				currentActobj.startActivity(intent);
			}
		} else if(requestCode == 11) {
			// Request 11 comes from Home with edited limits and returns to the main screen for any
			// result code; REORDER_TO_FRONT brings an existing instance forward.
			Intent intent = new Intent(currentActobj, TPMSMainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			currentActobj.startActivity(intent);
		}
	}
	
	private Button btnHome;
	private Button btnBack;
	private Button btnBar;
	private Button btnKpa;
	private Button btnpsi;
	private Button btnC;
	private Button btnF;
	private Button btnAlert;
	private Button btnNotification;
	
	private SeekBar sbHPres;
	private SeekBar sbLPres;
	private SeekBar sbTemp;
	private Database mDB;
	
	private Button btnHPLess;
	private Button btnHPAdd;
	private Button btnLPLess;
	private Button btnLPAdd;
	private Button btnTempLess;
	private Button btnTempAdd;
	private Button btnReset;
	
	DecimalFormat mDecimalFormat = new DecimalFormat("#.#");
	DecimalFormat mDecimalFormat0 = new DecimalFormat("#");
	
	/**
	 * Layout resource ids chosen in onCreate and onConfigurationChanged by the current
	 * orientation.
	 */
	private int Layout_Portrait = R.layout.activity_tpmstpmssetting; 
	private int Layout_Landscape = R.layout.activity_tpmstpmssettingl; 	
	
	private void TitleHandle() {
		if (DEBUG) Log.d(TAG, "TitleHandle");
		
		// A new Database helper is made on every call, so each configuration change replaces the
		// previous one.
		mDB=new Database(currentActobj);
		
		/*
		 * Back Button
		 */
		btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if(DEBUG) Log.d(TAG, "btnBack ACTION_DOWN");
						// Compares the working limits with the stored ones for this tire; if all
						// three match, nothing needs confirming and the user goes straight back to
						// the tire settings screen.
						if(mHPres==TPMSMainActivity.HPres[TireFR] && mLPres==TPMSMainActivity.LPres[TireFR] && mTemp==TPMSMainActivity.Temp[TireFR]){			
							Intent intent = new Intent(currentActobj, TPMSTireSettingActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); 
							currentActobj.startActivity(intent);
						}else{
							//Snd Message Dlg
							
							int[] mSetting = new int[]{mTemp,mHPres, mLPres};
					        // Packs the edit as four bytes: tire number (TireFR + 1), temperature
					        // plus 50, high pressure and low pressure, each keeping only its low
					        // eight bits; for example TireFR 0, mTemp 90, mHPres 200, mLPres 116
					        // gives 1, 140, 200, 116, where 140 and 200 are stored as the signed
					        // bytes -116 and -56.
					        byte[] mData = new byte[]{(byte) (TireFR + 1),(byte) ((mTemp + 50) & 0xFF),(byte) (mHPres & 0xFF),(byte) (mLPres & 0xFF)};					
							
							Intent intent = new Intent(currentActobj, MessageActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("TPMSMODLE", TPMSMainActivity.TPMSView);
							bundle.putInt("Tire", TireFR);
							bundle.putIntArray("TPMS_Setting", mSetting);// Temp, H P, L P
							bundle.putByteArray("TPMS_Data", mData);
							intent.putExtras(bundle);	
							// Request code 10 tells onActivityResult to continue to the tire
							// settings screen once MessageActivity closes.
							startActivityForResult(intent,10);// For Cancel, back to TPMSTireSettingActivity
						}
						
						// The action runs on ACTION_DOWN; UP, CANCEL and OUTSIDE are consumed
						// without doing anything, and any other action such as a move returns
						// false. The other touch handlers in this class follow the same pattern.
						return true;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_OUTSIDE:
						return true;
				}
				return false;
			}
		});			
		
		/*
		 * Home Button
		 */
		btnHome = (Button)findViewById(R.id.btnHome);
		btnHome.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if(DEBUG) Log.d(TAG, "btnHome ACTION_DOWN");
						// Same check as Back, but the unchanged case goes to the main screen and
						// the edited case uses request code 11.
						if(mHPres==TPMSMainActivity.HPres[TireFR] && mLPres==TPMSMainActivity.LPres[TireFR] && mTemp==TPMSMainActivity.Temp[TireFR]){			
							Intent intent = new Intent(currentActobj, TPMSMainActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); 
							currentActobj.startActivity(intent);
						}else{
							//Snd Message Dlg
							int[] mSetting = new int[]{mTemp,mHPres, mLPres};
					        byte[] mData = new byte[]{(byte) (TireFR + 1),(byte) ((mTemp + 50) & 0xFF),(byte) (mHPres & 0xFF),(byte) (mLPres & 0xFF)};					
							
							Intent intent = new Intent(currentActobj, MessageActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("TPMSMODLE", TPMSMainActivity.TPMSView);
							bundle.putInt("Tire", TireFR);
							bundle.putIntArray("TPMS_Setting", mSetting);// Temp, H P, L P
							bundle.putByteArray("TPMS_Data", mData);
							intent.putExtras(bundle);	
							startActivityForResult(intent,11);// back to TPMSMainActivity
						}
						
						return true;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_OUTSIDE:
						return true;
				}
				return false;
			}
		});			
	} 
	
	private TextView tvTitle;
	private TextView tvTemp;
	private TextView tvHPres;
	private TextView tvLPres;
	int mTemp;
	int mHPres;
	int mLPres;	
	int TireFR;
	private void BodyHandle() {
		if (DEBUG) Log.d(TAG, "BodyHandle");
		
		// The tire position comes from TPMSTireSettingActivity's static FRIndex; 0 selects the
		// front title, and any other value the rear one.
		TireFR = TPMSTireSettingActivity.FRIndex;
		
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTemp = (TextView)findViewById(R.id.TempV);
		tvHPres = (TextView)findViewById(R.id.tvHPresV);
		tvLPres = (TextView)findViewById(R.id.tvLPresV);
		
	    if(TireFR==0){
	    	tvTitle.setText(R.string.SettingTPMSSettingFront);
	    }else{
	    	tvTitle.setText(R.string.SettingTPMSSettingRear);    	
	    }
	    
	    btnBar = (Button)findViewById(R.id.btnBar);
		btnBar.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if(DEBUG) Log.d(TAG, "btnBar ACTION_DOWN");
						// The three pressure unit buttons act as a radio group: the pressed one
						// gets the down drawable and the other two are reset to black.
						btnBar.setBackground(getResources().getDrawable(R.drawable.btn_down));
						btnKpa.setBackground(getResources().getDrawable(R.drawable.black));
						btnpsi.setBackground(getResources().getDrawable(R.drawable.black));
	
						// The unit string is the button's visible text, so the unit checks
						// elsewhere depend on that text containing "Bar" or "Kpa".
						mPresUnit = btnBar.getText().toString();
						TPMSMainActivity.PresUnit = mPresUnit;
				        mDB.setPresU(TPMSMainActivity.PresUnit);
				        
				        // A unit containing "Bar" is shown with getPresVaule's result as is; any
				        // other unit has it cast to int, which drops the fraction (for example
				        // 29.7 shows as 29).
				        if(mPresUnit.indexOf("Bar")>-1){
				        	tvHPres.setText(TPMSMainActivity.getPresVaule(mHPres,mPresUnit)+" "+mPresUnit);
							tvLPres.setText(TPMSMainActivity.getPresVaule(mLPres,mPresUnit)+" "+mPresUnit);
				        }else{
				        	tvHPres.setText(((int)TPMSMainActivity.getPresVaule(mHPres,mPresUnit))+" "+mPresUnit);
				        	tvLPres.setText(((int)TPMSMainActivity.getPresVaule(mLPres,mPresUnit))+" "+mPresUnit);
				        }						
						return true;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_OUTSIDE:
						return true;
				}
				return false;
			}
		});	

	    btnKpa = (Button)findViewById(R.id.btnKpa);
		btnKpa.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if(DEBUG) Log.d(TAG, "btnKpa ACTION_DOWN");
						btnBar.setBackground(getResources().getDrawable(R.drawable.black));
						btnKpa.setBackground(getResources().getDrawable(R.drawable.btn_down));
						btnpsi.setBackground(getResources().getDrawable(R.drawable.black));
						
						mPresUnit = btnKpa.getText().toString();
						TPMSMainActivity.PresUnit = mPresUnit;
				        mDB.setPresU(TPMSMainActivity.PresUnit);
				        
				        if(mPresUnit.indexOf("Bar")>-1){
				        	tvHPres.setText(TPMSMainActivity.getPresVaule(mHPres,mPresUnit)+" "+mPresUnit);
							tvLPres.setText(TPMSMainActivity.getPresVaule(mLPres,mPresUnit)+" "+mPresUnit);
				        }else{
				        	tvHPres.setText(((int)TPMSMainActivity.getPresVaule(mHPres,mPresUnit))+" "+mPresUnit);
				        	tvLPres.setText(((int)TPMSMainActivity.getPresVaule(mLPres,mPresUnit))+" "+mPresUnit);
				        }
				        return true;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_OUTSIDE:
						return true;
				}
				return false;
			}
		});			
		
	    btnpsi = (Button)findViewById(R.id.btnpsi);
		btnpsi.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if(DEBUG) Log.d(TAG, "btnpsi ACTION_DOWN");
						btnBar.setBackground(getResources().getDrawable(R.drawable.black));
						btnKpa.setBackground(getResources().getDrawable(R.drawable.black));
						btnpsi.setBackground(getResources().getDrawable(R.drawable.btn_down));
						
						mPresUnit = btnpsi.getText().toString();
						TPMSMainActivity.PresUnit = mPresUnit;
				        mDB.setPresU(TPMSMainActivity.PresUnit);
				        
				        if(mPresUnit.indexOf("Bar")>-1){
				        	tvHPres.setText(TPMSMainActivity.getPresVaule(mHPres,mPresUnit)+" "+mPresUnit);
							tvLPres.setText(TPMSMainActivity.getPresVaule(mLPres,mPresUnit)+" "+mPresUnit);
				        }else{
				        	tvHPres.setText(((int)TPMSMainActivity.getPresVaule(mHPres,mPresUnit))+" "+mPresUnit);
				        	tvLPres.setText(((int)TPMSMainActivity.getPresVaule(mLPres,mPresUnit))+" "+mPresUnit);
				        }
				        return true;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_OUTSIDE:
						return true;
				}
				return false;
			}
		});				

	    btnC = (Button)findViewById(R.id.btnC);
		btnC.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if(DEBUG) Log.d(TAG, "btnC ACTION_DOWN");
						// Celsius and Fahrenheit buttons form a two-way radio group.
						btnC.setBackground(getResources().getDrawable(R.drawable.btn_down));
						btnF.setBackground(getResources().getDrawable(R.drawable.black));

						mTempUnit = btnC.getText().toString();
						TPMSMainActivity.TempUnit = mTempUnit;
						mDB.setTempU(TPMSMainActivity.TempUnit);
						
						// The stored temperature is shown unconverted for the Celsius button, so
						// mTemp is held in the Celsius scale here; only the Fahrenheit path goes
						// through getTempVaule.
						tvTemp.setText(mTemp+" "+mTempUnit);
						return true;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_OUTSIDE:
						return true;
				}
				return false;
			}
		});	

	    btnF = (Button)findViewById(R.id.btnF);
		btnF.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if(DEBUG) Log.d(TAG, "btnF ACTION_DOWN");
						btnC.setBackground(getResources().getDrawable(R.drawable.black));
						btnF.setBackground(getResources().getDrawable(R.drawable.btn_down));
						
						mTempUnit = btnF.getText().toString();
						TPMSMainActivity.TempUnit = mTempUnit;
						mDB.setTempU(TPMSMainActivity.TempUnit);
						tvTemp.setText(TPMSMainActivity.getTempVaule(mTemp,mTempUnit)+" "+mTempUnit);
						return true;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_OUTSIDE:
						return true;
				}
				return false;
			}
		});	
		
	    btnAlert = (Button)findViewById(R.id.btnAlert);
		btnAlert.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if(DEBUG) Log.d(TAG, "btnAlert ACTION_DOWN");								
						// Opens SoundActivity in a new task, passing the tire position under the
						// key "Tire".
						Intent intent = new Intent(currentActobj, SoundActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Bundle bundle = new Bundle();
				        bundle.putInt("Tire", TireFR);
						intent.putExtras(bundle);
						currentActobj.startActivity(intent);							
						if(DEBUG) Log.d(TAG, "btnAlert ACTION_DOWN");							
						return true;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_OUTSIDE:
						return true;
				}
				return false;
			}
		});	
		
        btnNotification = (Button)findViewById(R.id.btnNotification);
        btnNotification.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:	
						if(DEBUG) Log.d(TAG, "btnNotification ACTION_DOWN");

						// Flips the shared AlertNotification flag, saves it as 1 for on or 0 for
						// off, and shows the on or off drawable to match.
						if(TPMSMainActivity.AlertNotification){
							TPMSMainActivity.AlertNotification = false;
							mDB.setNotification((TPMSMainActivity.AlertNotification)?1:0);
							v.setBackground(getResources().getDrawable(R.drawable.btn_off));
						}else {	
							TPMSMainActivity.AlertNotification = true;
							mDB.setNotification((TPMSMainActivity.AlertNotification)?1:0);
							v.setBackground(getResources().getDrawable(R.drawable.btn_on));
						}
						return true;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_OUTSIDE:
						return true;
				}
				return false;
			}
 		});
	

		
		sbHPres = (SeekBar) findViewById(R.id.sbHPres);
		sbHPres.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar bar, int progress, boolean move) {
					// Slider progress is an offset from HPresF, so progress 0 means 26 and
					// progress 174 means 200; the label updates on every change, including changes
					// made by setProgress from code.
					mHPres = progress + HPresF;
					
					if(mPresUnit.indexOf("Bar")>-1){
			        	tvHPres.setText(TPMSMainActivity.getPresVaule(mHPres,mPresUnit)+" "+mPresUnit);
			        }else{
			        	tvHPres.setText(((int)TPMSMainActivity.getPresVaule(mHPres,mPresUnit))+" "+mPresUnit);
			        }				
			}

			public void onStartTrackingTouch(SeekBar bar) {
			}

			// Runs when the user lifts the finger. If the high limit is not more than Presdefault
			// above the low limit, it is pushed to exactly low plus Presdefault; for example with
			// mLPres 116 and a drag to 120, 110 <= 116, so mHPres becomes 126 and the slider moves
			// to progress 100.
			public void onStopTrackingTouch(SeekBar bar) {
				// Keep the high limit above the low limit
				if((mHPres-Presdefault) <= mLPres){
					mHPres = mLPres + Presdefault;

					if(mPresUnit.indexOf("Bar")>-1){
			        	tvHPres.setText(TPMSMainActivity.getPresVaule(mHPres,mPresUnit)+" "+mPresUnit);
			        }else{
			        	tvHPres.setText(((int)TPMSMainActivity.getPresVaule(mHPres,mPresUnit))+" "+mPresUnit);
			        }	
					// Moving the slider calls onProgressChanged again, which recomputes the same
					// mHPres from the new progress.
					sbHPres.setProgress(mHPres-HPresF);			
				}					
			}
		});   
		
		btnHPLess = (Button)findViewById(R.id.btnHPLess);
		btnHPLess.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {					
					case MotionEvent.ACTION_DOWN:
						if(DEBUG) Log.d(TAG, "btnHPLess ACTION_DOWN ");
						
						v.setBackground(getResources().getDrawable(R.drawable.btn_less_down));
						// SeekBar keeps progress within its range, so at progress 0 the minus
						// button leaves the value where it is; mHPres is then reread from the
						// slider rather than decremented, so it always matches what the slider
						// holds.
						sbHPres.setProgress(sbHPres.getProgress()-1);
						mHPres = sbHPres.getProgress()+HPresF;
						if(mPresUnit.indexOf("Bar")>-1){
				        	tvHPres.setText(TPMSMainActivity.getPresVaule(mHPres,mPresUnit)+" "+mPresUnit);
				        }else{
				        	tvHPres.setText(((int)TPMSMainActivity.getPresVaule(mHPres,mPresUnit))+" "+mPresUnit);
				        }	
						// The same minimum-gap rule as onStopTrackingTouch, applied at once
						// because a button press has no separate release step for the value.
						if((mHPres-Presdefault) <= mLPres){
							mHPres = mLPres + Presdefault;
							if(mPresUnit.indexOf("Bar")>-1){
					        	tvHPres.setText(TPMSMainActivity.getPresVaule(mHPres,mPresUnit)+" "+mPresUnit);
					        }else{
					        	tvHPres.setText(((int)TPMSMainActivity.getPresVaule(mHPres,mPresUnit))+" "+mPresUnit);
					        }	
							sbHPres.setProgress(mHPres-HPresF);			
						}	
						return true;
					case MotionEvent.ACTION_UP:
						// Restores the normal minus drawable when the finger lifts; CANCEL and
						// OUTSIDE leave the pressed drawable in place.
						v.setBackground(getResources().getDrawable(R.drawable.btn_less));
						return true;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
						return true;
				}
				return false;
			}
		});	
		
		btnHPAdd = (Button)findViewById(R.id.btnHPAdd);
		btnHPAdd.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {					
					case MotionEvent.ACTION_DOWN:
						if(DEBUG) Log.d(TAG, "btnHPAdd ACTION_DOWN");
						v.setBackground(getResources().getDrawable(R.drawable.btn_add_down));
						// Plus step for the high limit; the slider's maximum caps it, and the gap
						// check below can still pull it up to low plus Presdefault.
						sbHPres.setProgress(sbHPres.getProgress()+1);
						mHPres = sbHPres.getProgress()+HPresF;
						if(mPresUnit.indexOf("Bar")>-1){
				        	tvHPres.setText(TPMSMainActivity.getPresVaule(mHPres,mPresUnit)+" "+mPresUnit);
				        }else{
				        	tvHPres.setText(((int)TPMSMainActivity.getPresVaule(mHPres,mPresUnit))+" "+mPresUnit);
				        }	
						if((mHPres-Presdefault) <= mLPres){
							mHPres = mLPres + Presdefault;
							if(mPresUnit.indexOf("Bar")>-1){
					        	tvHPres.setText(TPMSMainActivity.getPresVaule(mHPres,mPresUnit)+" "+mPresUnit);
					        }else{
					        	tvHPres.setText(((int)TPMSMainActivity.getPresVaule(mHPres,mPresUnit))+" "+mPresUnit);
					        }	
							sbHPres.setProgress(mHPres-HPresF);			
						}	
						return true;
					case MotionEvent.ACTION_UP:
						v.setBackground(getResources().getDrawable(R.drawable.btn_add));
						return true;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
						return true;
				}
				return false;
			}
		});		
		
		
		
		
		sbLPres = (SeekBar) findViewById(R.id.sbLPres);
		sbLPres.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar bar, int progress, boolean move) {
					// Low-limit progress is an offset from LPresF, so progress 0 means 20 and
					// progress 96 means 116.
					mLPres = progress + LPresF;
					if(mPresUnit.indexOf("Bar")>-1){
			        	tvLPres.setText(TPMSMainActivity.getPresVaule(mLPres,mPresUnit)+" "+mPresUnit);
			        }else{
			        	tvLPres.setText(((int)TPMSMainActivity.getPresVaule(mLPres,mPresUnit))+" "+mPresUnit);
			        }	
			}

			public void onStartTrackingTouch(SeekBar bar) {
			}

			public void onStopTrackingTouch(SeekBar bar) {
				// Keep the low limit below the high limit
				if((mLPres+Presdefault) >= mHPres){
					// If the low limit is not more than Presdefault below the high limit, it is
					// pulled down to exactly high minus Presdefault; for example with mHPres 200
					// and a drag to 195, 205 >= 200, so mLPres becomes 190 and the slider moves to
					// progress 170.
					mLPres = mHPres - Presdefault;
					if(mPresUnit.indexOf("Bar")>-1){
			        	tvLPres.setText(TPMSMainActivity.getPresVaule(mLPres,mPresUnit)+" "+mPresUnit);
			        }else{
			        	tvLPres.setText(((int)TPMSMainActivity.getPresVaule(mLPres,mPresUnit))+" "+mPresUnit);
			        }	
					sbLPres.setProgress(mLPres-LPresF);
				}				
			}
		});
		
		btnLPLess = (Button)findViewById(R.id.btnLPLess);
		btnLPLess.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {					
					case MotionEvent.ACTION_DOWN:
						if(DEBUG) Log.d(TAG, "btnLPLess ACTION_DOWN");
						v.setBackground(getResources().getDrawable(R.drawable.btn_less_down));
						// Minus step for the low limit; lowering the low limit can never break the
						// gap, but the check is still run.
						sbLPres.setProgress(sbLPres.getProgress()-1);
						mLPres = sbLPres.getProgress()+LPresF;
						if(mPresUnit.indexOf("Bar")>-1){
				        	tvLPres.setText(TPMSMainActivity.getPresVaule(mLPres,mPresUnit)+" "+mPresUnit);
				        }else{
				        	tvLPres.setText(((int)TPMSMainActivity.getPresVaule(mLPres,mPresUnit))+" "+mPresUnit);
				        }								
						// Keeps the low limit at least Presdefault below the high limit after each
						// step.
						if((mLPres+Presdefault) >= mHPres){
							mLPres = mHPres - Presdefault;
							if(mPresUnit.indexOf("Bar")>-1){
					        	tvLPres.setText(TPMSMainActivity.getPresVaule(mLPres,mPresUnit)+" "+mPresUnit);
					        }else{
					        	tvLPres.setText(((int)TPMSMainActivity.getPresVaule(mLPres,mPresUnit))+" "+mPresUnit);
					        }	
							sbLPres.setProgress(mLPres-LPresF);
						}		
						return true;
					case MotionEvent.ACTION_UP:
						v.setBackground(getResources().getDrawable(R.drawable.btn_less));
						return true;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
						return true;
				}
				return false;
			}
		});	
		
		btnLPAdd = (Button)findViewById(R.id.btnLPAdd);
		btnLPAdd.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {					
					case MotionEvent.ACTION_DOWN:
						if(DEBUG) Log.d(TAG, "btnLPAdd ACTION_DOWN");
						v.setBackground(getResources().getDrawable(R.drawable.btn_add_down));
						sbLPres.setProgress(sbLPres.getProgress()+1);
						mLPres = sbLPres.getProgress()+LPresF;
						if(mPresUnit.indexOf("Bar")>-1){
				        	tvLPres.setText(TPMSMainActivity.getPresVaule(mLPres,mPresUnit)+" "+mPresUnit);
				        }else{
				        	tvLPres.setText(((int)TPMSMainActivity.getPresVaule(mLPres,mPresUnit))+" "+mPresUnit);
				        }								
						if((mLPres+Presdefault) >= mHPres){
							mLPres = mHPres - Presdefault;
							if(mPresUnit.indexOf("Bar")>-1){
					        	tvLPres.setText(TPMSMainActivity.getPresVaule(mLPres,mPresUnit)+" "+mPresUnit);
					        }else{
					        	tvLPres.setText(((int)TPMSMainActivity.getPresVaule(mLPres,mPresUnit))+" "+mPresUnit);
					        }	
							sbLPres.setProgress(mLPres-LPresF);
						}		
						return true;
					case MotionEvent.ACTION_UP:						
						v.setBackground(getResources().getDrawable(R.drawable.btn_add));
						return true;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
						return true;
				}
				return false;
			}
		});			


		sbTemp = (SeekBar) findViewById(R.id.sbTemp);
		sbTemp.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar bar, int progress, boolean move) {
				// Temperature progress is an offset from Tempdefault, so progress 30 means 90; the
				// label is converted only when the unit contains "F".
				mTemp = progress + Tempdefault;
				if(mTempUnit.indexOf("F")>-1)
				{
					tvTemp.setText(TPMSMainActivity.getTempVaule(mTemp,mTempUnit)+" "+ mTempUnit);
				}
				else
				{
					tvTemp.setText(mTemp+" "+ mTempUnit);
				}
				
			}

			public void onStartTrackingTouch(SeekBar bar) {
			}

			// Unlike the pressure sliders, temperature has no cross-limit check when the user
			// releases it.
			public void onStopTrackingTouch(SeekBar bar) {
			}
		});		


		btnTempLess = (Button)findViewById(R.id.btnTempLess);
		btnTempLess.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {					
					case MotionEvent.ACTION_DOWN:
						if(DEBUG) Log.d(TAG, "btnTempLess ACTION_DOWN");
						v.setBackground(getResources().getDrawable(R.drawable.btn_less_down));
						// Minus step for temperature; the slider's range clamps it and mTemp is
						// reread from the slider afterwards.
						sbTemp.setProgress(sbTemp.getProgress()-1);
						mTemp = sbTemp.getProgress()+Tempdefault;
						if(mTempUnit.indexOf("F")>-1)
						{
							tvTemp.setText(TPMSMainActivity.getTempVaule(mTemp,mTempUnit)+" "+ mTempUnit);
						}
						else
						{
							tvTemp.setText(mTemp+" "+ mTempUnit);
						}
						return true;
					case MotionEvent.ACTION_UP:
						v.setBackground(getResources().getDrawable(R.drawable.btn_less));
						return true;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
						return true;
				}
				return false;
			}
		});	

		btnTempAdd = (Button)findViewById(R.id.btnTempAdd);
		btnTempAdd.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {					
					case MotionEvent.ACTION_DOWN:
						if(DEBUG) Log.d(TAG, "btnTempAdd ACTION_DOWN");
						v.setBackground(getResources().getDrawable(R.drawable.btn_add_down));
						// Plus step for temperature, rereading mTemp from the slider after the
						// SeekBar applies its maximum.
						sbTemp.setProgress(sbTemp.getProgress()+1);
						mTemp = sbTemp.getProgress()+Tempdefault;
						if(mTempUnit.indexOf("F")>-1)
						{
							tvTemp.setText(TPMSMainActivity.getTempVaule(mTemp,mTempUnit)+" "+ mTempUnit);
						}
						else
						{
							tvTemp.setText(mTemp+" "+ mTempUnit);
						}
						return true;
					case MotionEvent.ACTION_UP:
						v.setBackground(getResources().getDrawable(R.drawable.btn_add));
						return true;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
						return true;
				}
				return false;
			}
		});	
		
		btnReset = (Button)findViewById(R.id.btnReset);
		btnReset.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {					
					case MotionEvent.ACTION_DOWN:
						if(DEBUG) Log.d(TAG, "btnReset ACTION_DOWN");
						
						// The button dims to 0.8 alpha while the finger is down, and ACTION_UP
						// restores full opacity.
						if(ResetID){
							btnReset.setAlpha((float)0.8);		
							// Each press builds and shows a new confirmation dialog and keeps a
							// reference to it in BLEStatusDlgOK.
							BLEStatusDlgOK = new AlertDialog.Builder(TPMSTPMSSettingActivity.this)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(R.string.TPMSSettingResetTitle)
							.setMessage(R.string.TPMSSettingResetBody)
							.setPositiveButton("YES", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{									
									// YES restores the defaults: Bar and Celsius units, alert
									// sound 1, and limits of 90, 200 and 116 for this tire,
									// written to the shared settings and Database and then sent to
									// the device.
									btnBar.setBackground(getResources().getDrawable(R.drawable.btn_down));
									btnKpa.setBackground(getResources().getDrawable(R.drawable.black));
									btnpsi.setBackground(getResources().getDrawable(R.drawable.black));
				
									mPresUnit = btnBar.getText().toString();
									TPMSMainActivity.PresUnit = mPresUnit;
							        mDB.setPresU(TPMSMainActivity.PresUnit);
							        
							        if(mPresUnit.indexOf("Bar")>-1){
							        	tvHPres.setText(TPMSMainActivity.getPresVaule(mHPres,mPresUnit)+" "+mPresUnit);
										tvLPres.setText(TPMSMainActivity.getPresVaule(mLPres,mPresUnit)+" "+mPresUnit);
							        }else{
							        	tvHPres.setText(((int)TPMSMainActivity.getPresVaule(mHPres,mPresUnit))+" "+mPresUnit);
							        	tvLPres.setText(((int)TPMSMainActivity.getPresVaule(mLPres,mPresUnit))+" "+mPresUnit);
							        }
							        
							        btnC.setBackground(getResources().getDrawable(R.drawable.btn_down));
									btnF.setBackground(getResources().getDrawable(R.drawable.black));

									mTempUnit = btnC.getText().toString();
									TPMSMainActivity.TempUnit = mTempUnit;
									mDB.setTempU(TPMSMainActivity.TempUnit);
									
									// The alert sound is set both through SetmAlertSound and on
									// the AlertSound field before it is saved.
									TPMSMainActivity.SetmAlertSound(1);
									TPMSMainActivity.AlertSound=1;
									mDB.setAlert(TPMSMainActivity.AlertSound);
								
									// Writes the defaults straight into the shared arrays as well
									// as the working fields, so the Back and Home comparison sees
									// no change afterwards and navigates without MessageActivity.
									// The temperature default gives progress 90 - 60 = 30.
									TPMSMainActivity.Temp[TireFR] = 90;		
									sbTemp.setProgress(TPMSMainActivity.Temp[TireFR] - Tempdefault);
									mTemp=TPMSMainActivity.Temp[TireFR];
									tvTemp.setText(mTemp+" "+ mTempUnit);
									
									// 200 - 26 gives high-pressure progress 174. The label is
									// formatted without the int cast because the unit was just
									// forced to Bar.
									TPMSMainActivity.HPres[TireFR] = 200;
									sbHPres.setProgress(TPMSMainActivity.HPres[TireFR]-HPresF);
									mHPres = TPMSMainActivity.HPres[TireFR];
									tvHPres.setText(TPMSMainActivity.getPresVaule(mHPres,mPresUnit)+" "+mPresUnit);
									
									// 116 - 20 gives low-pressure progress 96, which leaves the
									// required gap of at least Presdefault below 200.
									TPMSMainActivity.LPres[TireFR] = 116;
									sbLPres.setProgress(TPMSMainActivity.LPres[TireFR]-LPresF);
									mLPres =TPMSMainActivity.LPres[TireFR];
									tvLPres.setText(TPMSMainActivity.getPresVaule(mLPres,mPresUnit)+" "+mPresUnit);
									
									// Sends the same four-byte layout used for MessageActivity,
									// built from the shared arrays: tire number, temperature plus
									// 50, high pressure and low pressure, which for the front tire
									// gives 1, 140, 200, 116.
									TPMSMainActivity.SendTpmsCMDA8(new byte[]{ (byte) (TireFR + 1), (byte) ((byte) ((TPMSMainActivity.Temp[TireFR]+50)& 0xFF)), 
											(byte) ((byte)(TPMSMainActivity.HPres[TireFR]&0xFF) & 0xFF), (byte) ((byte)(TPMSMainActivity.LPres[TireFR]&0xFF)& 0xFF)});
									return;
								}
							})
							.setNegativeButton("NO", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int whichButton)
								{
									return;
								}
							})
							.show();
						}
						
						return true;
					case MotionEvent.ACTION_UP:
						btnReset.setAlpha((float)1);	
						return true;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
						return true;
				}
				return false;
			}
		});	
	}

	/**
	 * Value shown at progress 0 of the high-pressure slider; every progress conversion adds or
	 * subtracts it.
	 */
	int HPresF = 26;
	/**
	 * Value shown at progress 0 of the low-pressure slider.
	 */
	int LPresF = 20;
	/**
	 * Smallest allowed gap between the high and low pressure limits, enforced by every high and
	 * low pressure control.
	 */
	int Presdefault = 10;
	/**
	 * Temperature value at progress 0 of the temperature slider; the name aside, it is used only
	 * as that offset.
	 */
	int Tempdefault = 60;

	/**
	 * Last reset confirmation dialog built by the Reset button.
	 */
	AlertDialog BLEStatusDlgOK = null;

	/**
	 * Paints the current state onto freshly looked-up views: it highlights the selected unit
	 * buttons, formats the labels and positions the sliders from the working values.
	 */
	private void iniInterface() {
        Log.d(TAG, "iniInterface "+TPMSMainActivity.PresUnit);
        // Units are matched by substring in the order Bar, then Kpa, and anything else counts as
        // psi; the other buttons keep whatever background the layout gave them.
        if(mPresUnit.indexOf("Bar")>-1)		{
        	btnBar.setBackground(getResources().getDrawable(R.drawable.btn_down));
		}else if(mPresUnit.indexOf("Kpa")>-1){
			btnKpa.setBackground(getResources().getDrawable(R.drawable.btn_down));
		}else{
			btnpsi.setBackground(getResources().getDrawable(R.drawable.btn_down));
		}
        
        // Any temperature unit without "C" highlights the Fahrenheit button.
        if(mTempUnit.indexOf("C")>-1)	{
        	btnC.setBackground(getResources().getDrawable(R.drawable.btn_down));
		}else{
			btnF.setBackground(getResources().getDrawable(R.drawable.btn_down));
		}        
        
		if(mPresUnit.indexOf("Bar")>-1){
        	tvHPres.setText(TPMSMainActivity.getPresVaule(mHPres,mPresUnit)+" "+mPresUnit);
			tvLPres.setText(TPMSMainActivity.getPresVaule(mLPres,mPresUnit)+" "+mPresUnit);
        }else{
        	tvHPres.setText(((int)TPMSMainActivity.getPresVaule(mHPres,mPresUnit))+" "+mPresUnit);
        	tvLPres.setText(((int)TPMSMainActivity.getPresVaule(mLPres,mPresUnit))+" "+mPresUnit);
        }
		
        // Working values are converted back to slider offsets, for example mHPres 200 becomes
        // progress 174; these calls also run onProgressChanged, which rewrites the labels with the
        // same values.
        sbHPres.setProgress(mHPres - HPresF);
        sbLPres.setProgress(mLPres - LPresF);

        if(mTempUnit.indexOf("F")>-1)
		{
			tvTemp.setText(TPMSMainActivity.getTempVaule(mTemp,mTempUnit)+" "+ mTempUnit);
		}
		else
		{
			tvTemp.setText(mTemp+" "+ mTempUnit);
		}
        // With mTemp 90 this sets progress 30.
        sbTemp.setProgress(mTemp - Tempdefault);
        
		// Shows the shared notification flag with the on or off drawable.
		if(TPMSMainActivity.AlertNotification){
	        btnNotification.setBackground(getResources().getDrawable(R.drawable.btn_on));
		}else{
			btnNotification.setBackground(getResources().getDrawable(R.drawable.btn_off));
		}
	}	
}
