/*
 * Settings screen that shows the software and firmware version text, toggles a keep-screen-on
 * preference, reveals an engineer button when a debug button is held, and runs a firmware download
 * for over-the-air update. onCreate and onConfigurationChanged both pick a layout by orientation
 * and then call TitleHandle and BodyHandle, which bind the views and attach touch listeners. The
 * update path starts when the OTA button is released while the main state is ready: GetOTALogFile
 * reads a listing on a worker thread and picks a file name. GetOtaFilesThenOTA then saves that
 * file line by line through writeToFile and starts OTAActivity with its name. State is shared
 * through the static currentActobj and ConnectDlg fields and through static fields of
 * TPMSMainActivity.
 */
package com.velvanor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class TPMSOtherSettingActivity extends Activity {
	public static final String		TAG 						= "TPMSOtherSetting";
	private static final boolean	DEBUG 						= true;
	private static final int 		CHKCONDelay 				= 0; 			//Wait Notification Delay
	private static final int 		CHKCONPeriod 				= 500; 			//Check BLE Connection status period
	private static final int 		InterNetTimeOUt 			= 3000;				//OTA Internet connection timeout (ms)
	public static final String 		OTA_FILE 					= "com.orange.HT430BLE.TPMSOtherSettingActivity.OTA_FILE";
	/**
	 * Set in onCreate; listeners, worker threads and the static getLanguage reach this activity
	 * through it.
	 */
	public static TPMSOtherSettingActivity currentActobj;	
	private Database				mDB; 			//Initial Database Object
	private Timer 					mTimer; 		//Initial Timer Object
	private Button 					btnBack, btnHome;
	private Button 					btnLanguage, btnSleep, btnEngineer, btnDebug, btnOTA;
	private TextView 				tvSW, tvFW;
	/**
	 * False makes the next writeToFile call truncate the file; true makes it append.
	 */
	private boolean 				FileRdy = false;
	/**
	 * Joined to a file name by plain string concatenation, so the folder text must end with a
	 * slash.
	 */
	private String 					OtaUrlFolder = "https://firmware.example/fw/";	//Default url folder
	/**
	 * Overwritten by GetOTALogFile with the last line of the downloaded listing.
	 */
	private String 					OtaUrlFile = "ble_app_template.hex";									//Default file name 
	private String 					LogFile = "log.txt";
	/**
	 * Taken from the response content length, which is -1 when the server does not report it.
	 */
	private long 					FileLength = 0;
	/**
	 * Counts characters of the lines read, without line breaks, so it can differ from FileLength.
	 */
	private long 					DownLoadSize =0; 
	private int 					ConCntDown = 1;  		//Connection Count down
	private Timer 					mCHKCONTimer = null;
	private TimerTask 				mCHKCONTimerTask = null;
	private AlertDialog 			DownLoadOtaDlg; 		//show OTA download dialog
	/**
	 * Static so the static ReConnectingMsgStop can dismiss it without an instance.
	 */
	static AlertDialog 				ConnectDlg;
	private int 					Layout_Portrait = R.layout.activity_tpmsother_setting;
	private int 					Layout_Landscape = R.layout.activity_tpmsother_settingl;	
	/**
	 * True while the debug button is held down; the timer task only counts while it is set.
	 */
	private boolean 				mData = false;
	/**
	 * Number of one-second ticks counted during the current hold.
	 */
	private int 					mDataint = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);	
		TPMSOtherSettingActivity.currentActobj = this;		
		// The locale is applied before setContentView so the layout inflates with that language's
		// strings.
		TPMSMainActivity.getLanguage(TPMSMainActivity.Language,TPMSOtherSettingActivity.currentActobj.getResources()); //获取当前系统语言环境		
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			//landscape orientation
			setContentView(Layout_Landscape);
		}
		else
		{
			//Portrait orientation - default
			setContentView(Layout_Portrait);
		}
		if(DEBUG) Log.d(TAG, "onCreate() "+TPMSMainActivity.NeverSleep);	
		this.getWindow().setWindowAnimations(0);
		SysApplication.getInstance().addActivity(this);
	    // TitleHandle creates mDB, which BodyHandle reads for the engineer flag, so this order is
	    // required.
	    TitleHandle();
	    BodyHandle();
	    // tvSW, tvFW and btnSleep are bound inside BodyHandle and would be null before it runs.
	    tvSW.setText(TPMSMainActivity.SWVersion);
	    tvFW.setText(TPMSMainActivity.fwrev_str);		
	    // Shows the stored keep-awake choice on the sleep button image.
	    if(TPMSMainActivity.NeverSleep)
			btnSleep.setBackground(getResources().getDrawable(R.drawable.btn_on));
	    else
	    	btnSleep.setBackground(getResources().getDrawable(R.drawable.btn_off));
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if(DEBUG) Log.d(TAG, "onConfigurationChanged");		 
		super.onConfigurationChanged(newConfig);
		getLanguage(Database.Language); //获取当前系统语言环境
		// setContentView replaces every view, so the handlers below must bind views and attach
		// listeners again.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			//landscape orientation
			setContentView(Layout_Landscape);
	     } else {
			//Portrait orientation - default
			 setContentView(Layout_Portrait);
	     }
	    TitleHandle();
	    BodyHandle();
	    tvSW.setText(TPMSMainActivity.SWVersion);
	    tvFW.setText(TPMSMainActivity.fwrev_str);		
	    if(TPMSMainActivity.NeverSleep)
			btnSleep.setBackground(getResources().getDrawable(R.drawable.btn_on));
	    else
	    	btnSleep.setBackground(getResources().getDrawable(R.drawable.btn_off));	    
	}
	@Override
	public void onStart() {
		if(DEBUG) Log.d(TAG, "onStart()");
		// Clears any hold count left from before the activity was stopped.
		mDataint = 0;
		//Set keep on screen
		if(TPMSMainActivity.NeverSleep)
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Coming back after an update: clear the flag, put the BLE state to connecting and show
		// the reconnect dialog.
		if(TPMSMainActivity.mOTAMode)
		{			
			TPMSMainActivity.mOTAMode = false;	
			TPMSMainActivity.mState = TPMSMainActivity.TPMS_PROFILE_CONNECTING;	//BLE init state
			ReConnectingMsg();
		} 		
		super.onStart();
	}
	@Override
	public void onDestroy() {
		if(DEBUG) Log.d(TAG, "onDestroy()");	
		DownLoadOtaDlg = null;		
		System.gc(); //提醒系统及时回收		
		super.onDestroy();
	}
	@Override
	public void onStop() {
	      super.onStop();
	      if(DEBUG) Log.d(TAG, "onStop");  
	      // Stores this screen's index in the shared ActivityIndex when the activity stops.
	      TPMSMainActivity.ActivityIndex = TPMSMainActivity.ActOtherSetting;
	}
	@Override
	public
	void onResume(){
		if(DEBUG) Log.d(TAG, "onResume");	
	    super.onResume();
	    // Marks this screen as the current one and sets the shared notification-check flag.
	    TPMSMainActivity.ActIdx = TPMSMainActivity.ActOtherSetting;
	    TPMSMainActivity.mCheckNotification = true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.tpmsother_setting, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId())
		{		
			case R.id.action_settings:
				return true;
		}	
		return super.onOptionsItemSelected(item);
	}
	//=================================Title================================	
	private void TitleHandle(){	
		if(DEBUG) Log.d(TAG, "TitleHandle");	
		
		// A new Database object is made on every call, so after each configuration change as well.
		mDB = new Database(TPMSOtherSettingActivity.currentActobj); //Initial Database
		
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack = ((Button) findViewById(R.id.btnBack));
		// Navigation fires on press, not release; the other actions return true so the button
		// keeps the whole gesture.
		btnBack.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if(DEBUG) Log.d(TAG, "btnSetting ACTION_DOWN");
					Intent intent1 = new Intent(TPMSOtherSettingActivity.currentActobj, TPMSTireSettingActivity.class);
					// REORDER_TO_FRONT brings an existing instance of the target activity forward
					// instead of stacking a new one.
					intent1.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					TPMSOtherSettingActivity.currentActobj.startActivity(intent1);
					return true;
				case MotionEvent.ACTION_UP:					
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
					return true;
				}
				return false;
			}
		});
		
		btnHome = (Button) findViewById(R.id.btnHome);
		btnHome = ((Button) findViewById(R.id.btnHome));
		btnHome.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if(DEBUG) Log.d(TAG, "btnSetting ACTION_DOWN");
					Intent intent1 = new Intent(TPMSOtherSettingActivity.currentActobj, TPMSMainActivity.class);
					intent1.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					TPMSOtherSettingActivity.currentActobj.startActivity(intent1);
					return true;
				case MotionEvent.ACTION_UP:					
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
					return true;
				}
				return false;
			}
		});		
	}
	
	//=================================Body================================	
	private void BodyHandle(){	
		if(DEBUG) Log.d(TAG, "BodyHandle");	
		
		tvSW = (TextView) findViewById(R.id.tvSW);		
		tvFW = (TextView) findViewById(R.id.tvFW);
						
		btnLanguage = (Button) findViewById(R.id.btnLanguage);
		btnLanguage = ((Button) findViewById(R.id.btnLanguage));
		// Highlights on press; on release it restores the background and opens the language
		// screen.
		btnLanguage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setBackground(getResources().getDrawable(R.drawable.black_over));					
					return true;				
				case MotionEvent.ACTION_UP:							
					if(DEBUG) Log.d(TAG, "btnLanguage ACTION_UP");
					v.setBackground(getResources().getDrawable(R.drawable.black));
					Intent intent1 = new Intent(TPMSOtherSettingActivity.currentActobj, LanguageActivity.class);						
					intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					TPMSOtherSettingActivity.currentActobj.startActivity(intent1);
					return true;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
					return true;
				}
				return false;
			}
		});		
		btnSleep = (Button) findViewById(R.id.btnSleep);
		btnSleep = ((Button) findViewById(R.id.btnSleep));
		btnSleep.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					return true;				
				case MotionEvent.ACTION_UP:							
					if(DEBUG) Log.d(TAG, "btnSleep ACTION_UP");									
					// Flips NeverSleep, saves it as 1 or 0, updates the keep-screen-on flag and
					// swaps the on or off image.
					if(TPMSMainActivity.NeverSleep)
					{
						TPMSMainActivity.NeverSleep = false;
						mDB.setSleepMode((TPMSMainActivity.NeverSleep)?1:0);						
						//set keep on screen
						TPMSOtherSettingActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	
						v.setBackground(getResources().getDrawable(R.drawable.btn_off));						
					}
					else
					{							
						TPMSMainActivity.NeverSleep = true;
						//set keep on screen
						TPMSOtherSettingActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	
						mDB.setSleepMode((TPMSMainActivity.NeverSleep)?1:0);
						v.setBackground(getResources().getDrawable(R.drawable.btn_on));				
					}					
					return true;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
					return true;
				}
				return false;
			}
		});
		
		btnEngineer = (Button) findViewById(R.id.btnEngineer);
		btnEngineer = ((Button) findViewById(R.id.btnEngineer));
		btnEngineer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:					
					return true;							
				case MotionEvent.ACTION_UP:				
					if(DEBUG) Log.d(TAG, "btnEngineer ACTION_UP");
					// On release the button hides itself and saves engineer mode as 0, but only
					// when it is currently 1.
					if((mDB.Engineer == 1))
					{
						btnEngineer.setVisibility(View.GONE);
						mDB.setEngineer(0);
						TPMSMainActivity.Engineer = 0;
					}
					return	true;		 	
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
					return true;
				}
				return false;
			}
		});	
		
		btnDebug = (Button) findViewById(R.id.btnDebug);
		btnDebug = ((Button) findViewById(R.id.btnDebug));
		btnDebug.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// Press starts a repeating task at 0 ms delay and 1000 ms period; ticks at 0, 1,
				// 2, 3 and 4 seconds give counts 1 to 5, so the reveal is first posted about four
				// seconds after the press and again on each later tick.
				case MotionEvent.ACTION_DOWN:
					if(DEBUG) Log.d(TAG, "btnDebug ACTION_Down");					
					mData = true;
					mDataint = 0 ; 		//	Clear hold counter
					// A Timer is made only when none exists; release cancels it and sets it to
					// null, so each press gets a new one.
					if (mTimer == null) {
				        mTimer = new Timer();
				    }
					// Holding the button for 5 seconds shows the engineer button
					TimerTask showDebug = new TimerTask() {
						public void run() {
							if(DEBUG) Log.d("TIME", "mDataint "+ mDataint);
							if(mData)
							{
								mDataint++;
								if(mDataint>=5)
								{
									// The task runs on the timer thread, so view and database
									// changes are posted to the main looper.
									Handler handler = new Handler(getMainLooper());
									handler.post(new Runnable(){
															      
										public void run() {																								
											
											btnEngineer.setVisibility(View.VISIBLE);
											mDB.setEngineer(1);
											TPMSMainActivity.Engineer = 1;
										}
									});
								}								
							}
							else
							{
								mDataint = 0;
								return;
							}
						}
					};
					mTimer.schedule(showDebug, 0, 1000);  
					return true;				
				case MotionEvent.ACTION_UP:				
				case MotionEvent.ACTION_CANCEL:
					// Release and cancel both stop counting and drop the timer with every task on
					// it.
					if(DEBUG) Log.d(TAG, "btnDebug ACTION_UP");					
					mData = false;
					mTimer.cancel();	
					mTimer = null;	//Clear timer task setting	
					return true;
				case MotionEvent.ACTION_OUTSIDE:
					return true;
				}
				return false;
			}
		});	
		
		btnOTA = (Button) findViewById(R.id.btnOTA);
		btnOTA = ((Button) findViewById(R.id.btnOTA));
		btnOTA.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setBackground(getResources().getDrawable(R.drawable.black_over));
					return true;
				case MotionEvent.ACTION_UP:				
					if(DEBUG) Log.d(TAG, "btnOTA ACTION_UP "+TPMSMainActivity.mState);
					v.setBackground(getResources().getDrawable(R.drawable.btn_next));
					// The download only starts when the shared state equals STATE_READY; otherwise
					// release only restores the background.
					if (TPMSMainActivity.mState == TPMSMainActivity.STATE_READY)	//OTA update state
					{
						DownLoadOtaDlg = ProgressDialog.show(TPMSOtherSettingActivity.currentActobj, 
								getResources().getString(R.string.ota_file_download_title), 
								getResources().getString(R.string.ota_file_download_msg), true);
						// The progress dialog shown above is dismissed by the later download or
						// failure paths.
						GetOTALogFile();
					}
					return true;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
					return true;
				}
				return false;
			}
		});	
		
		// The engineer button starts hidden when the saved engineer flag is 0.
		if((mDB.Engineer == 0))
		{
			btnEngineer.setVisibility(View.GONE);			
		}
		
		// The OTA button is hidden every time the body is bound, whatever the saved settings.
		btnOTA.setVisibility(View.GONE);
	}
	//=============================GET Log File================================	
	public void GetOTALogFile(){
		if(DEBUG) Log.d(TAG, "GetOTALogFile "+OtaUrlFolder+LogFile);   
		
		// Network work runs on a new thread; dialogs are shown through runOnUiThread in the helper
		// methods.
		new Thread(){
            public void run(){
            	HttpURLConnection conn = null;
            	try { 
            	URL url=new URL(OtaUrlFolder+LogFile);    
                conn=(HttpURLConnection)url.openConnection();  
            	conn.setRequestMethod("GET");
            	conn.setConnectTimeout(InterNetTimeOUt);            	
            	conn.connect();
            	InputStream is = conn.getInputStream();
        		BufferedReader rd = new BufferedReader(new InputStreamReader(is)); 
        		String UrlFile;
        		// Each line overwrites OtaUrlFile, so the last line wins; an empty response keeps
        		// the previous name.
        		while((UrlFile = rd.readLine()) != null)
        		{
        			OtaUrlFile =  UrlFile;   
        			if(DEBUG) Log.d(TAG, "OtaUrlFile "+OtaUrlFile);	
        		}
        		if(DEBUG) Log.d(TAG, "OtaUrlFile "+OtaUrlFile);	
        		is.close();
        		conn.disconnect();         		
            	    //Get current file name
        		String mOtaUrlFileEXT, mOtaUrlFileName;	
        		// Example: "v12.hex" gives idx 3, extension "hex", name "v12". With no dot idx is
        		// -1, so both the extension and the name are the whole string.
        		int idx = OtaUrlFile.lastIndexOf('.');	
        		mOtaUrlFileEXT = OtaUrlFile.substring(idx+1);	//get file extension
        		mOtaUrlFileName = (idx < 0) ? OtaUrlFile : OtaUrlFile.substring(0, idx);	//get file name
        		String mfwrev = TPMSMainActivity.fwrev_str;
        		if(DEBUG) Log.d(TAG, "OtaUrlFile Name "+mOtaUrlFileName);
        		if(DEBUG) Log.d(TAG, "OtaUrlFile ext "+mOtaUrlFileEXT);
        		if(DEBUG) Log.d(TAG, "mfwrev "+ mfwrev );
        		// Engineer mode downloads whatever file is listed. Otherwise the extension must be
        		// exactly "hex" and the firmware revision must not fully match the name, which
        		// String.matches treats as a regular expression; every other case shows the
        		// update-not-available dialog.
        		if((mDB.Engineer == 1))
				{
        			GetOtaFilesThenOTA(OtaUrlFile);        							
				}						
				else if(mOtaUrlFileEXT.matches("hex") && !mfwrev.matches(mOtaUrlFileName))
				{
					GetOtaFilesThenOTA(OtaUrlFile);
				}
				else if(mfwrev.matches(mOtaUrlFileName))
				{
					DownLoadOtaDlg.dismiss();
					OTAUpdateNA(); //OTA update NA dialog								
				}
				else
				{
					DownLoadOtaDlg.dismiss();
					OTAUpdateNA(); //OTA update NA dialog								
				}
        	} catch (MalformedURLException e) {
            } catch (IOException e) {
	            if(DEBUG) Log.d(TAG, "Fail to open "+OtaUrlFolder+OtaUrlFile);
	            
	    		DownLoadOtaDlg.dismiss();
	    		OTAServerFail(); //Server fail dialog 
            } finally {
            	// Runs on every path; a second disconnect after the one above has no further
            	// effect.
            	if(conn != null) conn.disconnect();
            }
        }
       }.start();
	}
	
	//=============================Get Hex File================================	

	public void GetOtaFilesThenOTA(final String mOtaUrlFile){
		if(DEBUG) Log.d(TAG, "GetOtaFilesThenOTA "+OtaUrlFolder+mOtaUrlFile); 
		
		new Thread(){
            public void run(){
                HttpURLConnection conn = null;
                try {       
                	
                	URL url=new URL(OtaUrlFolder+mOtaUrlFile);    
                    conn=(HttpURLConnection)url.openConnection();                  	
                                        	
                	conn.setRequestMethod("GET");
                	conn.setConnectTimeout(InterNetTimeOUt);
                	conn.connect();
                	InputStream is = conn.getInputStream();
                	
            		BufferedReader rd = new BufferedReader(new InputStreamReader(is));            		
            		String line;
            		// -1 here selects the progress message without a total.
            		FileLength = conn.getContentLength();
            		DownLoadSize = 0;            		
            		// Reset so the first write of this download truncates any earlier file of the
            		// same name.
            		FileRdy = false;	//a new download starts a new file
            		while((line = rd.readLine()) != null)
            		{
            			// Each line is written with CRLF whatever its original ending, and the
            			// file is opened and closed once per line.
            			writeToFile(mOtaUrlFile, line+"\r\n");
            			DownLoadSize+=line.length();
            			// Progress text is set on the UI thread with the running character count.
            			runOnUiThread(new Runnable(){
							public void run() {
									if(FileLength != -1)
										DownLoadOtaDlg.setMessage(" " + DownLoadSize + "/" + FileLength +" bytes");
									else
										DownLoadOtaDlg.setMessage(getResources().getString(R.string.ota_file_download_msgSize)+" " + DownLoadSize + " bytes");
							    }
							}); 
            		}
            		DownLoadOtaDlg.dismiss(); 
                         		            		
                    is.close();
                    conn.disconnect(); 
                    // Leaves the flag cleared so a later download starts a new file.
                    FileRdy = false;
                                    	
               		Intent intent1 = new Intent(TPMSOtherSettingActivity.currentActobj, OTAActivity.class);
            		// Auto reconnect scanning is turned off and OTA mode set before the update
            		// screen opens; onStart checks mOTAMode when this screen starts again.
            		TPMSMainActivity.setmAutoReconnectScan(false,true);
            		TPMSMainActivity.setmOTAMode(true);
            		TPMSMainActivity.SetOTAMode();
            		Bundle bundle = new Bundle();
            		// The update screen receives only the file name under OTA_FILE; the data sits
            		// in this app's private storage under that name.
            		bundle.putString(OTA_FILE, mOtaUrlFile);
            		intent1.putExtras(bundle);		
            		TPMSOtherSettingActivity.currentActobj.startActivity(intent1);
            		// This screen closes once the update screen is launched.
            		TPMSOtherSettingActivity.this.finish();   
                   
                  } catch (MalformedURLException e) {
                  } catch (IOException e) {
                	if(DEBUG) Log.d(TAG, "Fail to open "+OtaUrlFolder+mOtaUrlFile);
		            
		    		DownLoadOtaDlg.dismiss();
		    		OTAServerFail(); //Server fail dialog 
                  } finally {
                	if(conn != null) conn.disconnect();
                  }
         }
        }.start();
	}

	//=================================Dialog================================	
	private void OTAUpdateNA() {
		// Built on the UI thread because callers run on worker threads.
		runOnUiThread(new Runnable(){
			public void run() {					
				new AlertDialog.Builder(TPMSOtherSettingActivity.currentActobj)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.ota_update_na_title)
				.setMessage(R.string.ota_update_na_msg)
				.setPositiveButton("OK", null).show();
		    }
		});	
	}
	
	private void OTAServerFail() {
		runOnUiThread(new Runnable(){
			public void run() {					
				new AlertDialog.Builder(TPMSOtherSettingActivity.currentActobj)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.ota_server_fail_title)
				.setMessage(R.string.ota_server_fail_msg)
				.setPositiveButton("OK", null).show();			
		    }
		});	
	}
	
	//Save OTA file
    private void writeToFile(String file, String text) throws IOException {
        try {
        	OutputStream outputStream;
			// The first call after FileRdy is cleared truncates with MODE_PRIVATE; later calls
			// append.
			if(!FileRdy)
			{
				FileRdy = true;
				outputStream = openFileOutput(file, Context.MODE_PRIVATE );
			}
			else
			{
				outputStream = openFileOutput(file, Context.MODE_APPEND);
			}
			
            OutputStreamWriter osw = new OutputStreamWriter(outputStream);                                      
            osw.write(text);
            osw.flush();
            osw.close();                        
            outputStream.close();

            } catch (IOException e) {
            	if(DEBUG) Log.e("Exception", "File write failed: " + e.toString());
            	// Rethrown so the download loop stops and goes to the server failure path.
            	throw e;
            } 
    }
    
	private void ReConnectingMsg() {
		if(DEBUG) Log.d(TAG, "ConnectingMsg");		
		// The shared flag stops a second connecting dialog from being shown while it is set.
		if(TPMSMainActivity.OTAConnectingMsgOn)
			return;		
		
		TPMSMainActivity.OTAConnectingMsgOn = true;
		runOnUiThread(new Runnable(){
			public void run() {
				// The dialog is kept in the static field so ReConnectingMsgStop can close it
				// later.
				ConnectDlg = ProgressDialog.show(TPMSOtherSettingActivity.this, 
						getResources().getString(R.string.ble_connect_title), 
						getResources().getString(R.string.ble_connect_msg), true);
		    }
		});		
	}
	  
	public static void ReConnectingMsgStop() {
			
		// Dismisses whichever connecting dialog was stored last.
		ConnectDlg.dismiss();
	}
	//---------------------------------------getLanguage-----------------------------------------
	public static void  getLanguage(String status_language){
		if(DEBUG) Log.d(TAG, "getLanguage()"+status_language);
		Locale locale ;
		
		// "TW" is checked first, so text holding both "TW" and "US" picks Taiwan; text with
		// neither falls back to Japan.
		if(status_language.indexOf("TW") > -1)
			locale =  Locale.TAIWAN;
		else if(status_language.indexOf("US") > -1)
			locale = Locale.US;
		else
			locale =  Locale.JAPAN;
		
		Resources resources = TPMSOtherSettingActivity.currentActobj.getResources(); //获得res资源对象
        DisplayMetrics dm = resources.getDisplayMetrics(); //获得屏幕参数：主要是分辨率，像素等。
        Configuration setLocale = resources.getConfiguration(); //获得设置对象
        // Changes the shared resource configuration in place, so later string lookups use this
        // locale.
        setLocale.locale = locale;
        resources.updateConfiguration(setLocale, dm);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		// The back key is consumed, so leaving the screen goes through the Back and Home buttons.
		if(keyCode == KeyEvent.KEYCODE_BACK){
		      	return true;
		}
		return super.onKeyDown(keyCode, event);
	}	
}
