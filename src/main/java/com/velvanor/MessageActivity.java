/*
 * Shows a confirmation screen for the tire-sensor operation named by the launching intent. After
 * the user confirms, it sends the matching command through TPMSMainActivity's static senders. It
 * then polls every 250 ms until a public static completion flag or a 240-tick countdown (240 × 250
 * ms = 60 s) ends the run. BodyHandle reads the extras and wires the buttons, ShowView switches
 * between four stacked layouts and starts or stops the polling timer, and each timer tick runs on
 * the UI thread to decide success, failure or the next tire swap. The result goes back to the
 * caller as RESULT_OK or RESULT_CANCELED.
 */
package com.velvanor;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class MessageActivity extends Activity {
	public static final String TAG = "MessageActivity";
	private static final boolean DEBUG = false;
	private Database mDB;
	
	/**
	 * Codes passed to ShowView, one per layout; Show_RunningView also sends the mode's command and
	 * starts polling.
	 */
	private final int Show_MessageView = 1;
	private final int Show_RunningView = 2;
	private final int Show_FinishView = 3;
	private final int Show_AlertView = 4;
	
	TextView tvFinish;
	TextView tvRunning;
	TextView tvBody;
	TextView tvAlert;
	ImageView ImFinish;
	Button btnYes;
	Button btnNo;
	Button btnAlert;
	
	String TitleString;
    int Modle;
    byte[] TireData;
    int TireFR;
    int[] TireSetting;
    int[] TireChange;
    /**
     * Slot order as this screen tracks it, starting as 1..30; index k holds the value now at
     * position k+1, and entries are swapped as each swap command is sent.
     */
    int[] DTireChange = {1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30};
    /**
     * Next position checked during a tire change: it starts at 0 or 14, and the run ends when it
     * reaches 14 or 30.
     */
    int TireChangeIdx = 0;
    boolean[] TireSwitch;
	LinearLayout MessageView, RunningView, FinishView, AlertView;
	final int CmdPeriod = 250;
	final int TimerOut = 0;
	/**
	 * Countdown in ticks of CmdPeriod, shown to the user as Timeind/4 seconds, e.g. 240/4 = 60.
	 */
	int Timeind = 240;
	/**
	 * Static, so all instances share one timer; stopCmdTimer cancels it and sets it back to null.
	 */
	private static Timer	mTimer = null;
	private static TimerTask	mTimerTask = null;
	
	public static MessageActivity currentActobj;
    /**
     * Completion flags, reset in onCreate and read by the timer for the current mode; TireChangeCK
     * also gates each swap, being cleared once a swap is sent so the next step waits until it is
     * true again.
     */
    public static boolean TireChangeCK = true;
    public static boolean TireDeployCK = false;    
    public static boolean TireLearnCK = false;    
    public static boolean TireIDCK = false;
    public static boolean TireBodyIDCK = false;
	public static boolean TireTPMSCK = false;
    /**
     * Values of mState, which onTouchEvent and start3finish use to choose the result code.
     */
    public static final int Running = 0;
    public static final int Finish = 1;
    public static final int Error = 2;
    public static int mState = 0; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message);
		currentActobj = this;
		mDB = new Database(currentActobj);
		// For modes that go straight to running, BodyHandle has already started the timer, but the
		// flag resets below still come before the first tick because that tick is posted to the UI
		// thread, which is busy in onCreate.
		BodyHandle();
		TireChangeCK = true;
		TireDeployCK = false;
		TireLearnCK = false;
		TireIDCK = false;
		TireBodyIDCK = false;
		TireTPMSCK = false;
		
		if(TPMSMainActivity.NeverSleep){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		else{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.message, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Reads the "TPMSMODLE" mode and "Tire" position extras, then loads that mode's title, body
	 * text and command data. Deploy, Change, Learn and TPMS wait on the message view for Yes, ID
	 * and TireID send at once, and Alert and Success go straight to the alert view.
	 */
	private void BodyHandle(){
		mState = Running;
		Bundle bd = this.getIntent().getExtras();
		Modle = bd.getInt("TPMSMODLE");
		TireFR = bd.getInt("Tire");
		MessageView = (LinearLayout) findViewById(R.id.MessageView);
		RunningView = (LinearLayout) findViewById(R.id.RunningView);
		FinishView = (LinearLayout) findViewById(R.id.FinishView);
		AlertView = (LinearLayout) findViewById(R.id.AlertView);
		// Default view, which some modes below replace.
		ShowView(Show_MessageView);
		tvFinish = (TextView) findViewById(R.id.tvFinish);
		tvRunning = (TextView) findViewById(R.id.tvRunning);
		tvBody = (TextView) findViewById(R.id.tvBody);
		switch(Modle){
		 case TPMSMainActivity.DeployView:	
	    	 TitleString = getResources().getString(R.string.TireDeployTitle);
	    	 tvBody.setText(R.string.MessageDeploy);
	    	 TireSwitch = bd.getBooleanArray("TPMS_Deploy");
	    	 TireData = bd.getByteArray("TPMS_Data");
	    	 break;
		 case TPMSMainActivity.ChangeView:	
			 TitleString = getResources().getString(R.string.TireChangeTitle);
			 tvBody.setText(R.string.MessageChange);
			 TireChange = bd.getIntArray("TPMS_Change");
	    	 TireData = bd.getByteArray("TPMS_Data");
	    	 ShowView(Show_MessageView);
	    	 break;
		 case TPMSMainActivity.LearnView:	
			 TitleString = getResources().getString(R.string.TireLearnTitle);
			 tvBody.setText(R.string.MessageLearn);
	    	 TireData = bd.getByteArray("TPMS_Data");
	    	 break;
		 case TPMSMainActivity.IDView:	
			 TitleString = getResources().getString(R.string.TireIDTitle);
			 tvBody.setText(R.string.MessageID);
	    	 TireData = bd.getByteArray("TPMS_Data");
	    	 ShowView(Show_RunningView);
	    	 break;
		 case TPMSMainActivity.TPMSView:	
			 TitleString = getResources().getString(R.string.TireTPMSTitle);
			 tvBody.setText(R.string.MessageTPMS);
	    	 TireData = bd.getByteArray("TPMS_Data");
	    	 TireSetting = bd.getIntArray("TPMS_Setting");
	    	 break;
		 case TPMSMainActivity.TireIDView:	
			 TitleString = getResources().getString(R.string.TireDeviceTitle);
	    	 TireData = bd.getByteArray("TPMS_Data");
	    	 ShowView(Show_RunningView);
	    	 break;
		 // Showing the alert view sets mState to Finish, so any touch or the alert button closes
		 // with RESULT_OK.
		 case TPMSMainActivity.AlertView:	
			 ShowView(Show_AlertView);
	    	 break;
		 case TPMSMainActivity.SuccessView:	
			 ShowView(Show_AlertView);
	    	 break;
		 }
		btnYes = (Button) findViewById(R.id.btnYes);
		((Button) findViewById(R.id.btnYes)).setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_DOWN must return true for the button to receive the matching ACTION_UP;
				// the release starts the operation.
				switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                	v.setBackground(getResources().getDrawable(R.drawable.message_yes_over));
                    return true;
                case MotionEvent.ACTION_UP:
                	v.setBackground(getResources().getDrawable(R.drawable.message_yes));
            	 	ShowView(Show_RunningView);
                    return true;
                default:
                    return false;
            }
					
			}
		});
		btnNo = (Button) findViewById(R.id.btnNo);
		((Button) findViewById(R.id.btnNo)).setOnTouchListener(new OnTouchListener() {
					
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                	v.setBackground(getResources().getDrawable(R.drawable.message_no_over));
                    return true;
                case MotionEvent.ACTION_UP:
                	v.setBackground(getResources().getDrawable(R.drawable.message_no));
                	// No closes the screen without sending anything.
                	setResult(RESULT_CANCELED);
					finish();
                    return true;
                default:
                    return false;
            }
			}
		});  
		btnAlert = (Button) findViewById(R.id.btnAlert);
		((Button) findViewById(R.id.btnAlert)).setOnTouchListener(new OnTouchListener() {
					
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                	v.setAlpha((float) 0.8);
                    return true;
                case MotionEvent.ACTION_UP:
                	v.setAlpha((float) 1.0);
                	setResult(RESULT_OK);
					finish();
                    return true;
                default:
                    return false;
            }
			}
		});                 
	}
	private void ShowView(int V){
    	switch(V){
    		case Show_MessageView:
    			MessageView.setVisibility(View.VISIBLE);
    	    	RunningView.setVisibility(View.INVISIBLE);
    	    	FinishView.setVisibility(View.INVISIBLE);
    	    	AlertView.setVisibility(View.INVISIBLE);
    	    	break;
    	    case Show_RunningView:
    	    	// Sends this mode's command once. ChangeView sends nothing here and instead sets
    	    	// the first index from TireFR (0 starts at 0, any other value at 14).
    	    	switch(Modle){
    	    		case TPMSMainActivity.DeployView: 	
    	    			TPMSMainActivity.SendTpmsCMDAA(TireData);
    	    			break;
    	    		case TPMSMainActivity.ChangeView: 	
    	    			if(TireFR==0)
    	    				TireChangeIdx = 0;
    	    			else
    	    				TireChangeIdx = 14;
    	    			TireChangeCK = true;
    	    			break;
    	    		case TPMSMainActivity.LearnView:	
    	    			TPMSMainActivity.SendTpmsCMDA1(TireData);
    	    			break;
    	    		case TPMSMainActivity.IDView:	
    	    			TPMSMainActivity.SendTpmsCMDA2(TireData);
    	    			break;
    	    		case TPMSMainActivity.TPMSView:	
    	    			TPMSMainActivity.SendTpmsCMDA8(TireData);
    	    			break;
    	    		case TPMSMainActivity.TireIDView:	
    	    			TPMSMainActivity.SendTpmsCMDA0(TireData);
    	    			break;
    	    	}
    	    	
    	    	// The timer starts before the running view is shown, and its first tick comes 10
    	    	// ms later.
    	    	startCmdTimer();
    	    	MessageView.setVisibility(View.INVISIBLE);
    	    	RunningView.setVisibility(View.VISIBLE);
    	    	FinishView.setVisibility(View.INVISIBLE);
    	    	AlertView.setVisibility(View.INVISIBLE);
    	    	break;
    	    case Show_FinishView:
    	    	// Stopping the timer first means no new ticks are scheduled while the finish view
    	    	// is up.
    	    	stopCmdTimer();
    	    	MessageView.setVisibility(View.INVISIBLE);
    	    	RunningView.setVisibility(View.INVISIBLE);
    	    	FinishView.setVisibility(View.VISIBLE);
    	    	AlertView.setVisibility(View.INVISIBLE);
    	    	break;
    	    case Show_AlertView:
    	    	mState = Finish;
    	    	MessageView.setVisibility(View.INVISIBLE);
    	    	RunningView.setVisibility(View.INVISIBLE);
    	    	FinishView.setVisibility(View.INVISIBLE);
    	    	AlertView.setVisibility(View.VISIBLE);
    	    	break;
    	}	
	}
	
	/**
	 * One-shot close, 3 s later, on the timer thread: Finish gives RESULT_OK, Error or an expired
	 * countdown gives RESULT_CANCELED, and a screen still running stays open. On a timeout, mState
	 * is still Running and Timeind is -1, so it cancels.
	 */
	private void start3finish(){
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			  @Override
			  public void run() {
			    
				  if(mState==Finish){
					  setResult(RESULT_OK);
					  finish();				    				
				  }
				  else if(mState==Error){
					  setResult(RESULT_CANCELED);
					  finish();				    				
				  }
				  else if(Timeind<=0){
					  setResult(RESULT_CANCELED);
					  finish();				    				
				  }
				  // Ends this timer's thread after its single run.
				  timer.cancel();
			  }
			};
		timer.schedule(task, 3000);
	}
	
	
	/**
	 * Creates the shared timer if it is missing and schedules a tick every CmdPeriod. Each tick is
	 * posted to the UI thread because it updates views.
	 */
	private void startCmdTimer() {
		if (mTimer == null)
			mTimer = new Timer();
		{
		    mTimer.schedule(new TimerTask(){
				@Override
				public void run() {
				runOnUiThread(new	Runnable(){
				@Override
				public void run() { // UI thread 
				// Timeout: shows failure and schedules the close; the rest of this tick still
				// runs.
				if (Timeind <= 0) {
					tvFinish.setText(TitleString+" "+MessageActivity.this.getResources().getString(R.string.MessageFail));
					ImFinish = (ImageView) findViewById(R.id.ImFinish);
		            ImFinish.setBackground(getResources().getDrawable(R.drawable.message_fail));
        	    	ShowView(Show_FinishView);
        	    	start3finish();
					}

				if (Modle==TPMSMainActivity.DeployView && TireDeployCK) {
					mState = Finish;
					}
            	if (Modle==TPMSMainActivity.LearnView && TireLearnCK) {
            		mState = Finish;
					}
            	if (Modle==TPMSMainActivity.IDView && TireIDCK) {
            		mState = Finish;
					}

            	// Tire change: swap positions one at a time until the layout matches TireChange
            	if (Modle==TPMSMainActivity.ChangeView && TireChangeCK) {
            		// Walks positions in order, one per tick at most. For example, with TireChange
            		// starting [2,1], index 0 finds 2 at DTireChange[1], sends positions 1 and 2,
            		// swaps to [2,1] and waits; on the next permitted tick, index 1 already
            		// matches and advances.
            		if (TireFR==0 && TireChangeIdx==14) {
            			mState = Finish;
						start3finish();
						TireChangeCK = false;
        			}
            		else if (TireFR==1 && TireChangeIdx==30) {
            			mState = Finish;
						start3finish();
						TireChangeCK = false;
					} 
            		else {
            			if(TireChange[TireChangeIdx] == DTireChange[TireChangeIdx]){
            				TireChangeIdx++;
                			}
                		else{
                			// Searches from the current index for the wanted value; if none
                			// matches, nothing is sent and the same index is retried on the next
                			// tick.
                			for(int i=TireChangeIdx; i<TireChange.length; i++){
                				if(TireChange[TireChangeIdx] == DTireChange[i]){
                					// Command bytes are TireData[0] followed by the two 1-based
                					// positions to swap.
                					byte[] swapCmd = {TireData[0],(byte) (TireChangeIdx+1),(byte) (i+1)};
                					int swapped = DTireChange[i];
                					DTireChange[i] = DTireChange[TireChangeIdx];
                					DTireChange[TireChangeIdx] = swapped;
                					TireChangeIdx++;
                					TireChangeCK = false;
                					TPMSMainActivity.SendTpmsCMDA3(swapCmd);
                					break;
                					}
                				}
                			}
            			}
					}

            	// Copies the temperature, high-pressure and low-pressure settings for tire TireFR
            	// into TPMSMainActivity's static arrays and saves each one through the Database.
            	if (Modle==TPMSMainActivity.TPMSView && TireTPMSCK) {
            		TPMSMainActivity.Temp[TireFR] = TireSetting[0];
            		mDB.setTemp(TireFR, TPMSMainActivity.Temp[TireFR]);
            		TPMSMainActivity.HPres[TireFR] = TireSetting[1];
            		mDB.setHPres(TireFR, TPMSMainActivity.HPres[TireFR]);
            		TPMSMainActivity.LPres[TireFR] = TireSetting[2];
            		mDB.setLPres(TireFR, TPMSMainActivity.LPres[TireFR]);
            		mState = Finish;
					}
            	if (Modle==TPMSMainActivity.TireIDView && TireBodyIDCK) {
            		mState = Finish;
					}            	
            	// Shows the finished text, stops polling through ShowView, and closes 3 s later.
            	if (mState==Finish) {
            		switch(Modle){
            		case TPMSMainActivity.DeployView:
            			break;
            		case TPMSMainActivity.ChangeView:
            			break;
            		case TPMSMainActivity.LearnView:

            			break;
            		case TPMSMainActivity.IDView:

            			break;
            		case TPMSMainActivity.TPMSView:
            			break;
                	}
            		tvFinish.setText(TitleString+" "+MessageActivity.this.getResources().getString(R.string.MessageFinish));
    	    		ShowView(Show_FinishView);
    	    		start3finish();
				}
				else{
	    			// The text uses integer seconds, e.g. 239/4 = 59. On the timeout tick this
	    			// branch still runs, so Timeind drops to -1, which lets onTouchEvent's Timeind
	    			// < 0 check close the screen.
	    			tvRunning.setText(MessageActivity.this.getResources().getString(R.string.MessageRunning)+"..."+Timeind/4);
	    			Timeind--;
					}	
					}
				});
				}
			},10, CmdPeriod);
		}
	}
	/**
	 * Once the run has ended, a touch anywhere closes with the matching result; while it is
	 * running, touches are ignored.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		if (mState==Finish) {
			setResult(RESULT_OK);
			finish();		
			return true;
			}
		else if (mState==Error) {
			setResult(RESULT_CANCELED);
			finish();		
			return true;
			}
		else if (Timeind < 0) {
			setResult(RESULT_CANCELED);
			finish();		
			return true;
		}
		return false;
	}
	/**
	 * Back does nothing, so only the buttons, a touch after the end, or the timer can close this
	 * screen.
	 */
	@Override
	public void onBackPressed() {
	}	
	@Override
	protected void onDestroy() {
		// Stops ticks from reaching views after the activity is destroyed.
		stopCmdTimer();
		super.onDestroy();
	}
	/**
	 * Nulls the timer after cancelling it because a cancelled java.util.Timer cannot schedule
	 * again, so startCmdTimer must build a new one.
	 */
	private void	stopCmdTimer()
	{if (mTimer != null)
	{mTimer.cancel();
		mTimer = null;
	}
		if (mTimerTask != null)
		{mTimerTask.cancel();
			mTimerTask = null;
		}
	}	
}
