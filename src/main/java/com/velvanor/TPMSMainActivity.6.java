package com.velvanor;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class TPMSMainActivity extends Activity implements
        GestureDetector.OnGestureListener{

	private static final String TAG = "TPMSMain";

	private static String CmdFLogFile = "cmdlog.txt";
	private static TextView bgdebug;

	private static int RXIdx = 0;

	public static String BDAddr = null;

	static DecimalFormat mDecimalFormat=new DecimalFormat("#.#");
	static DecimalFormat mDecimalFormat0=new DecimalFormat("#");

	public static TPMSMainActivity currentActobj = null;
	public static boolean mAutoReconnectScan = true;
	private static byte[] TpmsPacketTmp = { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	private static byte[] TXTpmsPacketTmp = { 0, 0, 0, 0, 0, 0,0};
	private static byte[] TpmsPacket = { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	private static byte[] TpmsPacketBuf ={ 0,0,0,0,0,0,0,0,0,
	                                        0,0,0,0,0,0,0,0,0,
									        0,0,0,0,0,0,0,0,0,
									        0,0,0,0,0,0,0,0,0 };
	private static byte[] RxTpmsPacket = {0,0,0,0,0,0,0,0,0};

	public static int mState = 20;
	public static TPMSService mService = null;

	
	private static BluetoothDevice mDevice = null;

	public static String[] TireFRID = new String[2] ;
	private static Boolean[] TireAlertCk = new Boolean[30] ;

	public static boolean mOTAMode = false;
	static boolean OTAConnectingMsgOn = false;

	private boolean checkCmdLogFile(String mygetFilename) {
		boolean exist = false;
		/* Check Public Storage */
		File[] files = getExternalFilesDir(null).listFiles();
		for (File f1 : files) {
			if (f1.getName().equals(mygetFilename)) {
				deleteCmdLogFile(mygetFilename);
				exist = true;
			}
		}
		return exist;
	}

	private void deleteCmdLogFile(String mygetFilename) {
		File mfile = new File(getExternalFilesDir(null), mygetFilename);
		if (mfile.exists()) {
			mfile.delete();
		}
	}

	private Boolean[] ImgSwitch;
	private Button btnFront;
	private Button btnRear;
	private FrameLayout FrontView;
	private FrameLayout RearView;

	public static void DebugText(Activity eachActObj, String msg, int colorIndx) {
		int start;
		int end;
		TextView mEdt = ((TextView) eachActObj.findViewById(R.id.tvFrontDebug));
		ScrollView scrollF = ((ScrollView) eachActObj.findViewById(R.id.scrollF));
		scrollF.setOverScrollMode(View.OVER_SCROLL_NEVER);
		start = mEdt.getText().length();
		mEdt.append(msg);
		end = mEdt.getText().length();
		scrollF.fullScroll(ScrollView.FOCUS_DOWN);
		final Spannable spannableText = (Spannable) mEdt.getText();
		spannableText.setSpan(new ForegroundColorSpan(colorIndx), start, end,
				0);
		bgdebug.setText(((TextView) (eachActObj.findViewById(R.id.tvFrontDebug)))
				.getText());

	}

	private void writeCmdLogFile(final String mysrc) {
		try {
			String nowTime = new SimpleDateFormat("yyyyMMdd")
			.format(new Date());
			File ebook = new File(getExternalFilesDir(null), nowTime+CmdFLogFile );
			Log.i("writeCmdLogFile "+nowTime+" ", CmdFLogFile);
			FileOutputStream fOut ;
			if (!ebook.exists()) {
				fOut = new FileOutputStream(ebook, false);
			} else {
				fOut = new FileOutputStream(ebook, true);
			}
			OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
			myOutWriter.write(mysrc);
			myOutWriter.flush();
			myOutWriter.close();
			fOut.close();

		} catch (IOException e) {
			Log.e("Exception", "File write failed: " + e.toString());
		}
	}

	private boolean isSamsungS3() {
		final String deviceModel = Build.MODEL;
		final String manufacturer = Build.MANUFACTURER;
		Log.i(TAG,"MANUFACTURER "+manufacturer);
		Log.i(TAG,"MANUFACTURER "+deviceModel);
		if ((deviceModel.matches("GT-I9300") && manufacturer.matches("samsung"))
				|| (deviceModel.matches("HTC Butterfly") && manufacturer.matches("HTC"))) {
			return true;
		}
		return false;

	}

	public static String getStringXML(int iID) {
		return currentActobj.getResources().getString(iID);
	}

	public static float getPresVaule(int number,String temp){
		float ans;
		number =number*6;
		if (temp.indexOf("Kpa")>-1) {
			ans=Float.parseFloat(mDecimalFormat0.format(number));
		}else if (temp.indexOf("Bar")>-1) {
			ans=Float.parseFloat(mDecimalFormat.format((float)(number*0.01)));
		}else{
			ans=Float.parseFloat(mDecimalFormat0.format((float)(number*0.145)));
		}

		return ans;
	}

	public static int getTempVaule(int number,String temp){
		if (temp.indexOf("F")>-1) {
			return (int) (number*9/5)+32;
		}
		return number;
	}

	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.enzy.TPMSService.GATT_CONNECTED");
		intentFilter.addAction("com.enzy.TPMSService.GATT_DISCONNECTED");
		intentFilter.addAction("com.enzy.TPMSService.GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.enzy.TPMSService.TPMS_AVA");
		intentFilter.addAction("com.enzy.TPMSService.DEVICE_DOES_NOT_SUPPORTED");
		intentFilter.addAction("com.enzy.TPMSService.SRV_RDY");
		intentFilter.addAction("com.enzy.TPMSService.ACTION_SPS_WR");
		intentFilter.addAction("com.enzy.TPMSService.GET_manfname");
		intentFilter.addAction("com.enzy.TPMSService.GET_modelno");
		intentFilter.addAction("com.enzy.TPMSService.GET_serialno");
		intentFilter.addAction("com.enzy.TPMSService.GET_hwrev");
		intentFilter.addAction("com.enzy.spservice.GET_fwrev");
		intentFilter.addAction("com.enzy.TPMSService.GET_swrev");
		intentFilter.addAction("com.enzy.TPMSService.GET_systemid");
		intentFilter.addAction("com.enzy.TPMSService.GET_icdl");
		intentFilter.addAction("com.enzy.TPMSService.GET_pnpid");
		return intentFilter;
	}

	private void reBleConnect(){

		// Remember the current address, or fall back to the last one known
		if (BDAddr != null) {
			lastAddress = BDAddr;
		} else {
			BDAddr = lastAddress;
		}
		String address = BDAddr;
		mService.initialize();
		mService.TPMSconnect(address);
		
	}

	private void bleRx() {
		
		runOnUiThread(new Runnable() {
			public void run() {
				Log.i(TAG, "TPMSService.TPMS_AVA "+TpmsPacketTmp.length+String.format(" %02x %02x %02x %02x %02x %02x %02x %02x %02x", TpmsPacketTmp[0],TpmsPacketTmp[1],TpmsPacketTmp[2],
			    		   TpmsPacketTmp[3],TpmsPacketTmp[4],TpmsPacketTmp[5],
			    		   TpmsPacketTmp[6],TpmsPacketTmp[7],TpmsPacketTmp[8]
			    						));
				try {
					RxTpmsPacket = TpmsPacketTmp;
					final int rxlen = TpmsPacketTmp.length;
					int trxlen = rxlen;

					if (rxlen >= 9) {
						Log.i(TAG, "RX length "+rxlen);
						System.arraycopy(TpmsPacketTmp, 0, TpmsPacketBuf, 0, rxlen);

						if (TpmsPacketTmp != null && rxlen >= 9) {
							RXIdx = 0;
							// Hand each 9-byte packet of the buffer to handleTpmsPacket
							while (trxlen > 0) {
								System.arraycopy(TpmsPacketBuf, RXIdx*9, TpmsPacket, 0, 9);
								handleTpmsPacket();
								RXIdx =RXIdx+1;
								trxlen = trxlen -10;
							}
						}


					}

				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
			}
		});

	}




	private void setUiState() {
		Log.i(TAG, "... setUiState."+"mState "+mState);
		switch (mState) {
		case 20: {
			Log.i(TAG, "setUiState SPS_INI");
			break;
		} case 21: {
			Log.i(TAG, "setUiState TPMS_SERVICE_RDY");
			mState = 23;
			try {
				setUiState();
			} finally {

			}
			break;
		}
		case 23: {
			Log.i(TAG, "setUiState TPMS_CONNECT");
			if (!(BDAddr == null)) {
				Log.i(TAG, "Connect to paired device "+BDAddr);
				Log.i(TAG, "Connect to paired device "+mDevice.getAddress());
				handleDirectConnect(true);
				mState = 24;
			} else {
				Log.i(TAG, "TPMS_CONNECT Searching new device ");
				handleScan();
				mState = 22;
			}
			break;
		}
		case 25: {
			Log.i(TAG, "setUiState STATE_CONNECTED::device name"+mDevice.getName()+", mBLEInit Handler "+mBLEinit);
			reStart();
			ConnectingMsg();
			break;
		}
		case 27: {

			SendTpmsCMDED((byte) 1);
			if (mDevice.getAddress().substring(0, 8).contentEquals("00:1C:97")) {
				Log.e("STATE_SYNC_Ini", "start nrf");
				startCmdTimer();

			}

			break;
		}
		case 10: {
			Log.i(TAG, "setUiState STATE_INI_manfname");
			if (!mService.read_uuid_read_29(mDevice))
			{
				mState = 12;
				this.setUiState();
			}

			break;
		}
		case 11: {
			Log.i(TAG, "setUiState STATE_INI_modelno");
			if (!mService.read_uuid_read_24(mDevice))
			{
				mState = 12;
				this.setUiState();
			}

			break;
		}
		case 12: {
			Log.i(TAG, "setUiState STATE_INI_serialno");
			if (!mService.read_uuid_read_25(mDevice))
			{
				mState = 13;
				this.setUiState();
			}

			break;
		}
		case 13: {
			Log.i(TAG, "setUiState STATE_INI_hwrev");
			if (!mService.read_uuid_read_27(mDevice))
			{
				mState = 14;
				this.setUiState();
			}
			break;
		}
		case 14: {
			Log.i(TAG, "setUiState STATE_INI_fwrev");
			if (!mService.read_uuid_read_26(mDevice))
			{
				mState = 15;
				this.setUiState();
			}
			break;
		}
		case 15: {
			Log.i(TAG, "setUiState STATE_INI_swrev");
			if (!mService.read_uuid_read_28(mDevice))
			{
				mState = 18;
				this.setUiState();
			}
			break;
		}
		case 16: {
			Log.i(TAG, "setUiState STATE_INI_systemid");
			if (!mService.read_uuid_read_23(mDevice))
			{
				mState = 17;
				this.setUiState();
			}
			break;
		}
		case 17: {
			Log.i(TAG, "setUiState STATE_INI_icdl");
			if (!mService.read_uuid_read_2A(mDevice))
			{
				mState = 18;
				this.setUiState();
			}
			break;
		}
		case 18: {
			Log.i(TAG, "setUiState STATE_INI_pnpid");
			if (!mService.read_uuid_read_50(mDevice))
			{
				mService.enableSPSNotification();
			}
			break;
		}
		case 26: {
			Log.i(TAG, "setUiState TPMS_PROFILE_DISCONNECTED "+mOTAMode);
			mBLEinit = false;
			if(!mOTAMode){
				if (samHandler!= null)
					samHandler.removeCallbacks(samRun);
				samHandler= new Handler();
				btnFront.setVisibility(View.GONE);
				btnRear.setVisibility(View.GONE);
				FrontView.setVisibility(View.INVISIBLE);
				RearView.setVisibility(View.INVISIBLE);
				Arrays.fill(TireFRID, null);
				Arrays.fill(ImgSwitch, false);
				Arrays.fill(TireAlertCk, false);
				
				if (!(BDAddr == null)) {
					Log.i(TAG, "Connect to paired device "+BDAddr);
					Log.i(TAG, "Connect to paired device "+mDevice.getAddress());
					handleDirectConnect(true);
					mState = 24;
				} else {
					Log.i(TAG, "TPMS_PROFILE_DISCONNECTED Searching new device ");
					handleScan();
					mState = 22;
				}
			}

			break;
		}
		case 50: {
			if (ConnectingMsgOn) {
				ConnectDlg.dismiss();
				ConnectingMsgOn = false;
			}

			if (OTAConnectingMsgOn) {
				TPMSOtherSettingActivity.ReConnectingMsgStop();
				OTAConnectingMsgOn = false;
			}

			break;
		}
		default: {
			Log.e(TAG, "wrong mState " + mState);
			break;
		}
		}
	}

	public void reStart(){
		runOnUiThread(new Runnable() {
		     @Override
		     public void run() {
		    	 mBLEinit = true;
		    	 if (samHandler!= null)
						samHandler.removeCallbacks(samRun);
		    	 samHandler = new Handler();
		    	 samRun = new Runnable() {
		    			@Override
		    			public void run() {
		    			    Log.i(TAG,"mBLEInit Handler "+mBLEinit);
		    				if (mBLEinit) {
		    					ConnectDlg .dismiss();
		    		        	ConnectingMsgOn = false;
		    					mService.disconnect(); 
		    					mService.close(); 
		    					btnFront.setVisibility(View.GONE);
		    					btnRear.setVisibility(View.GONE);
		    					FrontView.setVisibility(View.INVISIBLE);
		    					RearView.setVisibility(View.INVISIBLE);
		    					Arrays.fill(TireFRID, null);
		    					Arrays.fill(ImgSwitch, false);
		    					Arrays.fill(TireAlertCk, false);
		    					handleDirectConnect(true);
								mState = 24;
		    				}
		    			}
		    		}; 
		    		samHandler.postDelayed(samRun, 1000*30); //30s
		     }
		});
	 }
	Handler samHandler;
	Runnable samRun;
	boolean mBLEinit;
	AlertDialog ConnectDlg;
	boolean ConnectingMsgOn = false;
	String lastAddress;

	// Command builders: opcode in byte 0, arguments after it, unused slots set to 0xFF.

	private static void SendTpmsCMDE0(byte[] Msg) {
		TXTpmsPacketTmp[0] = (byte) 0xE0;
		TXTpmsPacketTmp[1] = (byte) Msg[0];
		TXTpmsPacketTmp[2] = (byte) Msg[1];
		TXTpmsPacketTmp[3] = (byte) Msg[2];
		TXTpmsPacketTmp[4] = (byte) Msg[3];
		TXTpmsPacketTmp[5] = (byte) 0XFF;
		SendTpmsCMD(TXTpmsPacketTmp);
	}

	private static void SendTpmsCMDE1(byte Msg) {

		TXTpmsPacketTmp[0] = (byte) 0xE1;
		TXTpmsPacketTmp[1] = (byte) Msg;
		TXTpmsPacketTmp[2] = (byte) 0XFF;
		TXTpmsPacketTmp[3] = (byte) 0XFF;
		TXTpmsPacketTmp[4] = (byte) 0XFF;
		TXTpmsPacketTmp[5] = (byte) 0XFF;
		SendTpmsCMD(TXTpmsPacketTmp);

	}


	private static void SendTpmsCMDED(byte Msg) {
		Log.e("getDatePoor", "SendTpmsCMDED");
		TXTpmsPacketTmp[0] = (byte) 0xED;
		TXTpmsPacketTmp[1] = (byte) Msg;
		TXTpmsPacketTmp[2] = (byte) 0XFF;
		TXTpmsPacketTmp[3] = (byte) 0XFF;
		TXTpmsPacketTmp[4] = (byte) 0XFF;
		TXTpmsPacketTmp[5] = (byte) 0XFF;

		SendTpmsCMD(TXTpmsPacketTmp);

	}

	static void SendTpmsCMDAA(byte[] Msg) {
		TXTpmsPacketTmp[0] = (byte) 0xAA;
		TXTpmsPacketTmp[1] = (byte) Msg[0];
		TXTpmsPacketTmp[2] = (byte) Msg[1];
		TXTpmsPacketTmp[3] = (byte) Msg[2];
		TXTpmsPacketTmp[4] = (byte) Msg[3];
		TXTpmsPacketTmp[5] = (byte) Msg[4];

		SendTpmsCMD(TXTpmsPacketTmp);

	}

	static void SendTpmsCMDAB(byte Msg) {
		TXTpmsPacketTmp[0] = (byte) 0xAB;
		TXTpmsPacketTmp[1] = (byte) Msg;
		TXTpmsPacketTmp[2] = (byte) 0XFF;
		TXTpmsPacketTmp[3] = (byte) 0XFF;
		TXTpmsPacketTmp[4] = (byte) 0XFF;
		TXTpmsPacketTmp[5] = (byte) 0XFF;

		SendTpmsCMD(TXTpmsPacketTmp);

	}

	private static void SendTpmsCMDD0(byte Msg) {
		TXTpmsPacketTmp[0] = (byte) 0xD0;
		TXTpmsPacketTmp[1] = (byte) Msg;
		TXTpmsPacketTmp[2] = (byte) 0XFF;
		TXTpmsPacketTmp[3] = (byte) 0XFF;
		TXTpmsPacketTmp[4] = (byte) 0XFF;
		TXTpmsPacketTmp[5] = (byte) 0XFF;

		SendTpmsCMD(TXTpmsPacketTmp);

	}

	static void SendTpmsCMDD1(byte Msg) {
		TXTpmsPacketTmp[0] = (byte) 0xD1;
		TXTpmsPacketTmp[1] = (byte) Msg;
		TXTpmsPacketTmp[2] = (byte) 0XFF;
		TXTpmsPacketTmp[3] = (byte) 0XFF;
		TXTpmsPacketTmp[4] = (byte) 0XFF;
		TXTpmsPacketTmp[5] = (byte) 0XFF;

		SendTpmsCMD(TXTpmsPacketTmp);

	}

	static void SendTpmsCMDA0(byte[] Msg) {


		TXTpmsPacketTmp[0] = (byte) 0xA0;
		TXTpmsPacketTmp[1] = (byte) Msg[0];
		TXTpmsPacketTmp[2] = (byte) Msg[1];
		TXTpmsPacketTmp[3] = (byte) Msg[2];
		TXTpmsPacketTmp[4] = (byte) Msg[3];
		TXTpmsPacketTmp[5] = (byte) Msg[4];

		SendTpmsCMD(TXTpmsPacketTmp);

	}

	static void SendTpmsCMDA1(byte[] Msg) {
		TXTpmsPacketTmp[0] = (byte) 0xA1;

		TXTpmsPacketTmp[1] = (byte) Msg[0];
		TXTpmsPacketTmp[2] = (byte) Msg[1];
		TXTpmsPacketTmp[3] = (byte) 0XFF;
		TXTpmsPacketTmp[4] = (byte) 0XFF;
		TXTpmsPacketTmp[5] = (byte) 0XFF;

		SendTpmsCMD(TXTpmsPacketTmp);

	}

	static void SendTpmsCMDA2(byte[] Msg) {

		TXTpmsPacketTmp[0] = (byte) 0xA2;
		TXTpmsPacketTmp[1] = (byte) Msg[0];
		TXTpmsPacketTmp[2] = (byte) Msg[1];
		TXTpmsPacketTmp[3] = (byte) Msg[2];
		TXTpmsPacketTmp[4] = (byte) Msg[3];
		TXTpmsPacketTmp[5] = (byte) Msg[4];

		SendTpmsCMD(TXTpmsPacketTmp);

	}

	static void SendTpmsCMDA3(byte[] Msg) {
		TXTpmsPacketTmp[0] = (byte) 0xA3;

		TXTpmsPacketTmp[1] = (byte) Msg[0];
		TXTpmsPacketTmp[2] = (byte) Msg[1];
		TXTpmsPacketTmp[3] = (byte) Msg[2];
		TXTpmsPacketTmp[4] = (byte) 0XFF;
		TXTpmsPacketTmp[5] = (byte) 0XFF;

		SendTpmsCMD(TXTpmsPacketTmp);

	}

	private static void SendTpmsCMDA6(byte temp, byte decay) {
		TXTpmsPacketTmp[0] = (byte) 0xA6;
		TXTpmsPacketTmp[1] = (byte) temp;
		TXTpmsPacketTmp[2] = (byte) decay;
		TXTpmsPacketTmp[3] = (byte) 0XFF;
		TXTpmsPacketTmp[4] = (byte) 0XFF;
		TXTpmsPacketTmp[5] = (byte) 0XFF;

		SendTpmsCMD(TXTpmsPacketTmp);

	}

	static void SendTpmsCMDA8(byte[] Msg) {
		TXTpmsPacketTmp[0] = (byte) 0xA8;

		TXTpmsPacketTmp[1] = (byte) Msg[0];
		TXTpmsPacketTmp[2] = (byte) Msg[1];
		TXTpmsPacketTmp[3] = (byte) Msg[2];
		TXTpmsPacketTmp[4] = (byte) Msg[3];
		TXTpmsPacketTmp[5] = (byte) 0XFF;

		SendTpmsCMD(TXTpmsPacketTmp);

	}

	static void SendTpmsCMDA9(byte Msg) {
		TXTpmsPacketTmp[0] = (byte) 0xA9;

		TXTpmsPacketTmp[1] = (byte) Msg;
		TXTpmsPacketTmp[2] = (byte) 0XFF;
		TXTpmsPacketTmp[3] = (byte) 0XFF;
		TXTpmsPacketTmp[4] = (byte) 0XFF;
		TXTpmsPacketTmp[5] = (byte) 0XFF;

		SendTpmsCMD(TXTpmsPacketTmp);

	}




	public static void setmOTAMode(boolean mOTAMode) {
		TPMSMainActivity.mOTAMode = mOTAMode;
	}

	public static void SetOTAMode() {
		byte[] bt = {1};
		mService.enableSPSOTAMode(bt);
	}
	public static boolean setmAutoReconnectScan(boolean mAutoReconnectScan,boolean refresh) {
		if (null==mDevice) return false;
		TPMSMainActivity.mAutoReconnectScan = mAutoReconnectScan;
		if (mAutoReconnectScan)
			currentActobj.fish(mDevice);
		return true;
	}

	private void fish(final BluetoothDevice device) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mService.mTPMSBluetoothGatt = device.connectGatt(currentActobj, false, mService.mTPMSGattCallback);
			}
		});
	}



}
