package com.velvanor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class TPMSMainActivity extends Activity implements GestureDetector.OnGestureListener
{
	private static TimerTask mCmdTimerTask = null;
	public static TPMSMainActivity currentActobj;
	private static Timer mCmdTimer = null;
	private static int mTimerIni = 0;
	private static byte TpmsPacket[] = { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	public static String[] swrev_str = new String[3];
	private static Boolean TireAlertCk[] = new Boolean[30];

	public static Context sContext = null;
	public static NotificationManager gNotMgr = null;
	public static int ActivityIndex = 0;
	public static int  NotifiFlag = 0;	//choose notification page
	boolean ConnectingMsgOn ;

	private void startCmdTimer() {
		
	        if (mCmdTimer != null) { }
		else
			mCmdTimer = new Timer();
		
		  mCmdTimer.schedule(new TimerTask() {
			  public void run() {
				
				currentActobj.runOnUiThread(new Runnable() {
					 public void run() {
					      Log.i("TPMSMain", "startCmdTimer " + mTimerIni + ","+ String.format(" %02x", TpmsPacket[1]));
					      if(mTimerIni > 2){
					    	  if(swrev_str == null)
					    		  swrev_str[2] = "";
					    	  	SendTpmsCMDAB((byte)1);
					    	  	mTimerIni =0;
					    	  	stopCmdTimer();
					      }
					      
						  if(mTimerIni >= 1){
							  	if(TpmsPacket[1] == (byte) 0xFD){	//request fw rev
							  		if(TpmsPacket[2] == 1){
										if(swrev_str[1] == null){
											swrev_str[1] = "";
											Log.i("TPMSMain", "Version [1] " + swrev_str[1] + " " + swrev_str[1]);
											SendTpmsCMDED((byte)2);
											mTimerIni =0;
										}
										else{
											swrev_str[2] = "";
											Log.i("TPMSMain", "Version [2] " + swrev_str[2]);
											SendTpmsCMDAB((byte)1);
									  		mTimerIni =0;
									  		stopCmdTimer(); 
										} 			
							  		}
							  		else if(TpmsPacket[2] == 2){	
										swrev_str[2] = "";
										Log.i("TPMSMain", "Version [2] " + swrev_str[2]);
										SendTpmsCMDAB((byte)1);
								  		mTimerIni =0;
								  		stopCmdTimer();   		
							  		}
							  	} 
						  }
						  else
							  mTimerIni++;
						
						
					 }
				 });
				
			  }
		  }, 1000, 3000);
		  
	}

	private void stopCmdTimer() {
		Log.i("TPMSMain", "stopCmdTimer");
		mTimerIni =0;
		
		if (mCmdTimer != null) {
			mCmdTimer.cancel();
			mCmdTimer = null;
		}
		if(mCmdTimerTask != null){
			mCmdTimerTask.cancel();
			mCmdTimerTask = null;
		}
		
	}

	public static void Delay(int time){
		try
		{
			Thread.sleep(time);
		
		}
		catch(InterruptedException e)
        {
            e.printStackTrace();
        }
	}
	
	  //Connect msg	
	  AlertDialog ConnectDlg;
	  private void ConnectingMsg(){
		 	Log.i("TPMSMain", "ConnectingMsg");
		 	if(ConnectingMsgOn)
		 		return;
		 	ConnectingMsgOn = true;
	        runOnUiThread(new Runnable() {
		 
				public void run() {
					 
					ConnectDlg  = ProgressDialog.show(TPMSMainActivity.this, getResources().getString(R.string.ble_connect_title), 
							  getResources().getString(R.string.ble_connect_msg), true);
					 
				}
	        });
	  }
	  
	  public static void ResetAlertFlag(){
		  Arrays.fill(TireAlertCk, false);
	  }
	  

	  public static  void Back2Notification(int Idex1){
		  Log.i("TPMSMain", "Back2Notification " + ActivityIndex + " " + NotifiFlag);
		  Context curActobj =null;	  
		  Intent  i = null;
		  int Idex2 = 0;	//request code and notification id
		  PowerManager.WakeLock wl;
		  
			switch(ActivityIndex) {

			case 1:
				curActobj = TPMSMainActivity.currentActobj;
				i = new Intent(curActobj, TPMSMainActivity.class);
		        break;

			case 2:
				curActobj = TPMSTireSettingActivity.currentActobj;
				i = new Intent(curActobj, TPMSTireSettingActivity.class);
		        break;

		        
			case 3:
				curActobj = TPMSTireDeployActivity.currentActobj;
				i = new Intent(curActobj, TPMSTireDeployActivity.class);
		        break;
		        	
			case 4:	//Tire Change
				curActobj = TPMSTireChangeActivity.currentActobj;
				i = new Intent(curActobj, TPMSTireChangeActivity.class);
		        break;
			case 5:
				curActobj = TPMSTireLearnActivity.currentActobj;
				i = new Intent(curActobj, TPMSTireLearnActivity.class);
		        break;
			case 6:
				curActobj = TPMSTireIDActivity.currentActobj;
				i = new Intent(curActobj, TPMSTireIDActivity.class); 
		        break;
			case 7:
				curActobj = TPMSTPMSSettingActivity.currentActobj;
				i = new Intent(curActobj, TPMSTPMSSettingActivity.class); 
		        break;
			case 8:
				curActobj = TPMSOtherSettingActivity.currentActobj;
				i = new Intent(curActobj, TPMSOtherSettingActivity.class); 
		        break;
			case 9:
				curActobj = LanguageActivity.currentActobj;
				i = new Intent(curActobj, LanguageActivity.class); 
		        break;
			case 10:
				curActobj = SoundActivity.currentActobj;
				i = new Intent(curActobj, SoundActivity.class); 
		        break;	        		 
		    default:;
			}
			
			
			
			if(NotifiFlag == 1){
				i = new Intent(curActobj, Notifi1Activity.class);
			}
			else{
				i = new Intent(curActobj, Notifi2Activity.class);
			}
			i.putExtra("TireIdex", Idex1);
			
			 //On click notifiction, open desired activity
		    NotificationCompat.Builder nb = new NotificationCompat.Builder(sContext)		  
		    		.setContentIntent(PendingIntent.getActivity(curActobj, Idex2,i,PendingIntent.FLAG_UPDATE_CURRENT))
		    		.setAutoCancel(true)
		    		.setSmallIcon(R.drawable.ic_launcher)
		    		.setLargeIcon(BitmapFactory.decodeResource(TPMSMainActivity.currentActobj.getResources(), R.drawable.ic_launcher))
	    		    .setContentTitle(curActobj.getString(R.string.AlertTitle))
	    		    .setContentText(curActobj.getString(R.string.AlertBody));
   	    	gNotMgr.notify(Idex2,nb.build());
   	    	   	    	
   	    	wl= ((PowerManager) TPMSMainActivity.currentActobj.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK |PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
   	    	wl.acquire(15000);
   	    	
		  }	  
	
	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}
	@Override
	public void onLongPress(MotionEvent arg0) {
	}
	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,float arg3) {

		return false;
	}
	@Override
	public void onShowPress(MotionEvent arg0) {
	}
	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	 switch (keyCode)
	 {
	  case KeyEvent.KEYCODE_MENU:
	   // Called when the menu button is pressed.
	   return true;
	  case KeyEvent.KEYCODE_BACK:
	   // Called when the back button is pressed.
    	  return true;
	 }

	 return true;
	}
	  byte[] resetTire(byte tireNumber, byte mode)
	    {
	      byte[] pkt = {83, -73, 0, 0, -2,-2, -2, -2,10};
	      
	      pkt[2] = tireNumber;
	      pkt[3] = mode;
	      
	      return pkt;
	    } 

}
