/*
 * Shows a grid of 30 tire-sensor buttons for the front or rear axle and lets the user pick one
 * tire to assign a new sensor ID. On creation it sends a query command through TPMSMainActivity
 * and polls the static checkID and commad_TimeOut flags every 500 ms; the grid is built only once
 * checkID turns true, and a timeout closes the screen with an error toast. Pressing OK with a tire
 * selected opens SensorNumberActivity; its result is packed into a 5-byte buffer and handed to
 * MessageActivity. When MessageActivity returns, the selection is cleared, the query is resent and
 * polling restarts so the labels refresh.
 */
package com.velvanor;

import android.app.Activity;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TPMSTireIDActivity extends Activity {
	public static final String TAG="TPMSTireID";
	private static final boolean DEBUG = true;
	/**
	 * Static reference to the live instance, used as the Context in the touch listeners and by the
	 * language setup.
	 */
	public static TPMSTireIDActivity currentActobj;
	/**
	 * Portrait and landscape layouts; both must define the same view IDs because every lookup
	 * below runs against whichever one is loaded.
	 */
	private int Layout_Portrait= R.layout.activity_tpmstire_id,Layout_Landscape= R.layout.activity_tpmstire_idl ;
	Button btnHome,btnBack,btnOK;
	TextView tvTitle;
	/**
	 * mTireFR is fixed in onCreate and picks the query command; TireFR is re-read in BodyHandle
	 * and drives the title, the visible axle view and the first byte sent to MessageActivity.
	 */
	int TireFR,mTireFR;
	LinearLayout FrontView,RearView;
	/**
	 * Slot i holds the button whose tag is i+1, so a tag of "7" maps to TireIndx[6].
	 */
	private Button TireIndx[]= new Button[30];
	/**
	 * Static, so the timer is shared by every instance of this screen; startCmdTimer reuses it if
	 * present and stopCmdTimer cancels it and sets it back to null.
	 */
	private static Timer mTimer;
	private static TimerTask mTimerTask;
	/**
	 * Holds at most one button, the currently selected tire; empty means nothing is selected and
	 * OK does nothing.
	 */
	private ArrayList<Button> btnList = new ArrayList<Button>();
	/**
	 * The query command must go out before polling starts, and both flags are reset first so a
	 * stale result or timeout from an earlier query is not picked up on the first tick.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentActobj=this;
		TPMSMainActivity.getLanguage(TPMSMainActivity.Language,currentActobj.getResources());
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			setContentView( Layout_Landscape );
		}else
		{
			setContentView( Layout_Portrait );
		}
		if(DEBUG)Log.d(TAG,"onCreate()");
		getWindow().setWindowAnimations(0);
		SysApplication.getInstance().addActivity(this);
		TPMSMainActivity.checkID=false; 
		TPMSMainActivity.commad_TimeOut=false;
		mTireFR=TPMSTireSettingActivity.FRIndex;
		// FRIndex 0 (front axle) sends 0x01, and any other value sends 0x02.
		if(mTireFR==0)
		{
			TPMSMainActivity.SendTpmsCMDD1( (byte)0x01);
		}else
		{
			TPMSMainActivity.SendTpmsCMDD1( (byte)0x02);
		}
		startCmdTimer();
	}

	@Override
	public void onStart(){
		if(DEBUG) Log.d(TAG, "onStart()");
		super.onStart();
	    if(TPMSMainActivity.NeverSleep) {
	    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    }else {
	    	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    }
		
	}
	/**
	 * Stores ActID into TPMSMainActivity.ActivityIndex when this screen leaves view.
	 */
	@Override
	public void onStop(){
		super.onStop();
		Log.i(TAG, "onStop");
		TPMSMainActivity.ActivityIndex=TPMSMainActivity.ActID; 
	}
	@Override
	public void onResume()
	{
		if(DEBUG)Log.d(TAG, "onResume");
		super.onResume();
		TPMSMainActivity.ActIdx=TPMSMainActivity.ActID;
	    TPMSMainActivity.mCheckNotification=true;
	}
	/**
	 * Cancels the static timer so its UI callbacks stop touching this activity's views after it is
	 * gone.
	 */
	@Override
	public void onDestroy()
	{
		stopCmdTimer();
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if(DEBUG)Log.d(TAG,"onConfigurationChanged");
	    super.onConfigurationChanged(newConfig);
	    TPMSMainActivity.getLanguage(TPMSMainActivity.Language,currentActobj.getResources());
	    // setContentView replaces every view, so the title, grid and listeners must all be looked
	    // up and wired again below.
	    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) 
		{
	        setContentView( Layout_Landscape );
		}else
		{
			setContentView( Layout_Portrait );
		} 
	    TitleHandle();
	    BodyHandle();
	    iniInterface();
	    // Moves the highlight onto the new layout: if tag "7" was selected, TireIndx[6] of the new
	    // layout is highlighted and replaces the old, detached button in btnList.
	    if(btnList.size()>0){
	    	int mindx = Integer.parseInt(btnList.get(0).getTag().toString());
			TireIndx[mindx-1].setBackground(getResources().getDrawable(R.drawable.tirechange_over));
			btnList.clear();
			btnList.add(TireIndx[mindx-1]); 
	    }
	}	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.tpmstire_id, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent){
		// Request code 10 is MessageActivity returning; highlights are reset, the query is resent
		// and polling restarts so the grid is rebuilt with fresh IDs.
		if(requestCode == 10){
			for(int i=0;i<TireIndx.length;i++)
				TireIndx[i].setBackground(getResources().getDrawable(R.drawable.tirechange));
			if(mTireFR==0)
			{
				TPMSMainActivity.SendTpmsCMDD1( (byte)0x01);
			}else
			{
				TPMSMainActivity.SendTpmsCMDD1( (byte)0x02);
			}
			btnList.clear();
			// Only checkID is reset here; commad_TimeOut keeps whatever value it already has.
			TPMSMainActivity.checkID=false; 
			startCmdTimer();
		}else if(requestCode == TPMSMainActivity.REQUEST_TPMS_ID){
			if(resultCode == Activity.RESULT_OK){
				byte[] md = intent.getByteArrayExtra("TPMSMODLE");
				byte[] mIDBuffer =new byte[ 5];
				// Buffer layout: axle (front 1, rear 2), 1-based tire index from the selected tag,
				// then the first three bytes of the returned array. Example: rear axle with tag
				// "5" gives {2, 5, md[0], md[1], md[2]}.
				mIDBuffer[ 0] =(byte)(TireFR+1);
				mIDBuffer[ 1] =(byte)Integer.parseInt(btnList.get(0).getTag().toString());
				// The returned array must hold at least three bytes, or arraycopy throws.
				System.arraycopy(md, 0, mIDBuffer, 2, 3);
				Intent intentMs = new Intent(currentActobj, MessageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("TPMSMODLE", TPMSMainActivity.IDView);
				bundle.putByteArray("TPMS_Data", mIDBuffer);
				intentMs.putExtras(bundle);
				startActivityForResult(intentMs, 10);
			}
		}
		// Runs for every result code, undoing the disable done when OK was pressed.
		btnHome.setEnabled(true);
		btnBack.setEnabled(true);
	}
	/**
	 * Attaches touch handlers to the home and back buttons; each acts on ACTION_DOWN rather than
	 * on release, and returning true consumes the whole gesture.
	 */
	private void TitleHandle(){
		if(DEBUG) Log.d(TAG, "TitleHandle");
		btnHome= (Button)findViewById(R.id.btnHome);
		Button btnSetting = (Button)findViewById(R.id.btnHome);
		btnSetting.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if(DEBUG) Log.d(TAG, "btnSetting ACTION_DOWN");
						Intent intent1=new Intent(currentActobj,TPMSMainActivity.class);
						// REORDER_TO_FRONT brings an existing main screen forward instead of
						// stacking a new one.
						intent1.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						currentActobj.startActivity(intent1);
						break;
					case MotionEvent.ACTION_UP:
						break;
					case MotionEvent.ACTION_CANCEL:
						break;  
					case MotionEvent.ACTION_OUTSIDE:
						break;		
		         }
				return true;
			}	
		});	
		btnBack= (Button)findViewById(R.id.btnBack);
		Button btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if(DEBUG) Log.d(TAG, "btnBack ACTION_DOWN");
						Intent intent1=new Intent(currentActobj,TPMSTireSettingActivity.class);
						// CLEAR_TOP returns to the tire-setting screen and removes activities
						// above it, including this one.
						intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						currentActobj.startActivity(intent1);
					break;
					case MotionEvent.ACTION_UP:
					break;
					case MotionEvent.ACTION_CANCEL:
					break;  
					case MotionEvent.ACTION_OUTSIDE:
					break;		
				}
				return true;
			}	
		});	
	}
	/**
	 * Looks up the views of the current layout, shows only the chosen axle and hides the loading
	 * view; it must run after setContentView and before iniInterface, which relies on TireIndx.
	 */
	private void BodyHandle(){
		if(DEBUG) Log.d(TAG, "BodyHandle");
		TireFR=TPMSTireSettingActivity.FRIndex;
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		FrontView = (LinearLayout)findViewById(R.id.FrontView);
		RearView = (LinearLayout)findViewById(R.id.RearView);
		View LoadingObj = (View)findViewById(R.id.LoadingView);
		LoadingObj.setVisibility( View.INVISIBLE );
		if(TireFR==0){
			tvTitle.setText(R.string.TireIDFrontTitle);
			FrontView.setVisibility( View.VISIBLE );
			RearView.setVisibility( View.INVISIBLE );
			
		}else{
			tvTitle.setText(R.string.TireIDRearTitle);
			FrontView.setVisibility( View.INVISIBLE );
			RearView.setVisibility( View.VISIBLE );
			
		}
		TireIndx[0]=(Button)findViewById(R.id.btnTire1);
		TireIndx[1]=(Button)findViewById(R.id.btnTire2);
		TireIndx[2]=(Button)findViewById(R.id.btnTire3);
		TireIndx[3]=(Button)findViewById(R.id.btnTire4);
		TireIndx[4]=(Button)findViewById(R.id.btnTire5);
		TireIndx[5]=(Button)findViewById(R.id.btnTire6);
		TireIndx[6]=(Button)findViewById(R.id.btnTire7);
		TireIndx[7]=(Button)findViewById(R.id.btnTire8);
		TireIndx[8]=(Button)findViewById(R.id.btnTire9);
		TireIndx[9]=(Button)findViewById(R.id.btnTire10);
		TireIndx[10]=(Button)findViewById(R.id.btnTire11);
		TireIndx[11]=(Button)findViewById(R.id.btnTire12);
		TireIndx[12]=(Button)findViewById(R.id.btnTire13);
		TireIndx[13]=(Button)findViewById(R.id.btnTire14);
		TireIndx[14]=(Button)findViewById(R.id.btnTire15);
		TireIndx[15]=(Button)findViewById(R.id.btnTire16);
		TireIndx[16]=(Button)findViewById(R.id.btnTire17);
		TireIndx[17]=(Button)findViewById(R.id.btnTire18);
		TireIndx[18]=(Button)findViewById(R.id.btnTire19);
		TireIndx[19]=(Button)findViewById(R.id.btnTire20);
		TireIndx[20]=(Button)findViewById(R.id.btnTire21);
		TireIndx[21]=(Button)findViewById(R.id.btnTire22);
		TireIndx[22]=(Button)findViewById(R.id.btnTire23);
		TireIndx[23]=(Button)findViewById(R.id.btnTire24);
		TireIndx[24]=(Button)findViewById(R.id.btnTire25);
		TireIndx[25]=(Button)findViewById(R.id.btnTire26);
		TireIndx[26]=(Button)findViewById(R.id.btnTire27);
		TireIndx[27]=(Button)findViewById(R.id.btnTire28);
		TireIndx[28]=(Button)findViewById(R.id.btnTire29);
		TireIndx[29]=(Button)findViewById(R.id.btnTire30);
		
		// Every tire button shares one listener, which tells them apart by tag.
		TireIndx[0].setOnTouchListener(myListener);
		TireIndx[1].setOnTouchListener(myListener);
		TireIndx[2].setOnTouchListener(myListener);
		TireIndx[3].setOnTouchListener(myListener);
		TireIndx[4].setOnTouchListener(myListener);
		TireIndx[5].setOnTouchListener(myListener);
		TireIndx[6].setOnTouchListener(myListener);
		TireIndx[7].setOnTouchListener(myListener);
		TireIndx[8].setOnTouchListener(myListener);
		TireIndx[9].setOnTouchListener(myListener);
		TireIndx[10].setOnTouchListener(myListener);
		TireIndx[11].setOnTouchListener(myListener);
		TireIndx[12].setOnTouchListener(myListener);
		TireIndx[13].setOnTouchListener(myListener);
		TireIndx[14].setOnTouchListener(myListener);
		TireIndx[15].setOnTouchListener(myListener);
		TireIndx[16].setOnTouchListener(myListener);
		TireIndx[17].setOnTouchListener(myListener);
		TireIndx[18].setOnTouchListener(myListener);
		TireIndx[19].setOnTouchListener(myListener);
		TireIndx[20].setOnTouchListener(myListener);
		TireIndx[21].setOnTouchListener(myListener);
		TireIndx[22].setOnTouchListener(myListener);
		TireIndx[23].setOnTouchListener(myListener);
		TireIndx[24].setOnTouchListener(myListener);
		TireIndx[25].setOnTouchListener(myListener);
		TireIndx[26].setOnTouchListener(myListener);
		TireIndx[27].setOnTouchListener(myListener);
		TireIndx[28].setOnTouchListener(myListener);
		TireIndx[29].setOnTouchListener(myListener);
		btnOK= (Button)findViewById(R.id.btnOK);
		Button btnOK = (Button)findViewById(R.id.btnOK);
		// OK acts only when a tire is selected; the title buttons are disabled until
		// onActivityResult re-enables them, so the user cannot navigate away while the dialog
		// chain is running.
		btnOK.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if(DEBUG) Log.d(TAG, "btnOK ACTION_DOWN");
						if(btnList.size()>0){
							Intent myintent = new Intent(currentActobj, SensorNumberActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("TPMSMODLE", 12);
							myintent.putExtras(bundle);
							startActivityForResult(myintent, TPMSMainActivity.REQUEST_TPMS_ID);
							btnHome.setEnabled(false);
							btnBack.setEnabled(false);
						}
					break;
					case MotionEvent.ACTION_UP:
					break;
					case MotionEvent.ACTION_CANCEL:
					break;  
					case MotionEvent.ACTION_OUTSIDE:
					break;		
				}
				return true;
			}	
		});	
	}
	
	/**
	 * Labels each button with its stored ID in upper case, leaving the layout text when the entry
	 * is null, and fades and disables tires whose switch is off; TireID and TireSwitch must each
	 * have at least 30 entries.
	 */
	private void iniInterface(){
		if(DEBUG) Log.d(TAG, "iniInterface");
		for(int i=0;i<TireIndx.length;i++)
			if(TPMSMainActivity.TireID[i]!=null)
				TireIndx[i].setText(TPMSMainActivity.TireID[i].toUpperCase());
		for(int i=0;i<TireIndx.length;i++)
			if(!TPMSMainActivity.TireSwitch[i])
			{
				TireIndx[i].setEnabled(false);
				TireIndx[i].setAlpha(0.5f);
			}
	}
	// Toggles the selection of a single tire button; the tag holds the 1-based tire index
	private View.OnTouchListener myListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int mindx = Integer.parseInt(v.getTag().toString());
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					if(DEBUG) Log.d(TAG, "btnTire" + v.getTag()+" ACTION_DOWN "+mindx);
					if(btnList.size()==0)
					{
						TireIndx[mindx-1].setBackground( getResources().getDrawable( R.drawable.tirechange_over ) );
						btnList.add(TireIndx[mindx-1]);
						
					}else
					{
						// Tapping the selected tire clears the selection; tapping another moves
						// it. Example: with tire 3 selected, tapping tire 8 resets 3 to the normal
						// drawable and highlights TireIndx[7].
						if(mindx==Integer.parseInt(btnList.get(0).getTag().toString()))
						{
							btnList.get(0).setBackground( getResources().getDrawable( R.drawable.tirechange ) );
							btnList.clear();
						}else
						{
							btnList.get(0).setBackground( getResources().getDrawable( R.drawable.tirechange ) );
							btnList.clear();
							TireIndx[mindx-1].setBackground( getResources().getDrawable( R.drawable.tirechange_over ) );
							btnList.add(TireIndx[mindx-1]);
						}
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
					break;
			}
			return true;
		}

	};
	
	/**
	 * First tick after 10 ms, then every 500 ms until checkID or commad_TimeOut is seen; the body
	 * runs through runOnUiThread because Timer threads may not touch views.
	 */
	private void startCmdTimer() 
	{	
	    if(DEBUG) Log.d(TAG, "startCheckTimer");
		if (mTimer == null) {
			mTimer = new Timer();
		}
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(DEBUG) Log.d(TAG,"startTimer");
						// checkID is tested first, so a result wins over a timeout set in the same
						// interval.
						if(TPMSMainActivity.checkID)
						{
							// The timer is stopped before the UI is built so later ticks do not
							// rebuild it again.
							stopCmdTimer();
							TitleHandle();
							BodyHandle();
							iniInterface();
						}else if(TPMSMainActivity.commad_TimeOut)
						{
							Toast.makeText(getApplicationContext(), getString(R.string.ErrorID), Toast.LENGTH_SHORT).show();
							finish();
							stopCmdTimer();
						}
					}
				});
			}
		}, 10, 500);
	}
		
	/**
	 * Cancelling ends the timer's thread, and a cancelled Timer cannot schedule again, so it is
	 * set to null to make startCmdTimer create a new one.
	 */
	private void stopCmdTimer() 
	{
		if(DEBUG) Log.d(TAG, "stopCheckTimer");	
		if (mTimer != null) {
			mTimer.cancel();
            mTimer = null;
	    }
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
    }
     /**
      * Returns true for every key without calling super, so no key, including back, reaches the
      * default Activity handling.
      */
     @Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {
         return true;
     }
	
}
