package com.velvanor;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/*
 * Main TPMS screen: tire sensor data display, alert checking, device scanning
 * and connecting, command sending with retries, and alert sound playback.
 */
public class TPMSMainActivity extends Activity implements GestureDetector.OnGestureListener{

	private BluetoothAdapter mBtAdapter;
	Drawable Drawable_n,Drawable_h,Drawable_imTemp,Drawable_imTemp_over,Drawable_imAlert,Drawable_imAlert_over;
	
	public static String[]  swrev_str = new String[3];

	private static String[] mAlertStr = new String[]{"","tpms01","tpms02","tpms03"};

	public static int mState = 20;
	public static TPMSService mService = null;
	private static BluetoothDevice mDevice = null;
	public static boolean mCheckNotification = false;
	static boolean endCommand = false, connectState = false;
	public static boolean  AlertNotification= true;
	public static boolean commad_TimeOut = false;
	public static TPMSMainActivity currentActobj;

	private static ArrayList tireCount = new ArrayList();

	private ImageView imBLEbg; 

	private ImageView[] imTire;
	private ImageView[] imTemp, imAlert, imSignal, imbat;

	private LinearLayout[] TireDV;

    private static TextView[] tvPres=new TextView[30];
    private static TextView[] tvTemp=new TextView[30];
    
	public static int[] HPres = new int[2] , LPres = new int[2] ,Temp = new int[2];
    public static String[] TireID = new String[30];

    public static Boolean[] TireSwitch = new Boolean[30];
    private static Boolean[] TireAlertCk = new Boolean[30];
	private Boolean[] ImgSwitch;
	
    public static String PresUnit,TempUnit;

  	private static ArrayList TireDataList= new ArrayList();

	Date connectTime;
	boolean mBLEinit;

	private static byte [] TXTpmsPacket={'S',0,0,0,0,0,0,0,0x0A};

	public static Boolean AlertTemp = false;

	public static int AlertSound = 0;

	private static byte [] TpmsPacket={0,0,0,0,0,0,0,0,0};
	private static byte [] RxTpmsPacket={0,0,0,0,0,0,0,0,0};

	public static String BDAddr,BDName;
	
	String lastAddress,lastName;
	int reConnect;


	private void SetTireInfo(byte[] vAndroidPacket){
		
		if(!TireSwitch[(vAndroidPacket[3]&0xFF)-1]) return;
		
		boolean mAlert[]={false, false, false};

		Log.e("TPMSMain","SetTireInfo "+(vAndroidPacket[3]&0xFF)+" "
		+String.format("0x%02x", vAndroidPacket[4])+" "+String.format("0x%02x", vAndroidPacket[5])
		+" "+String.format("0x%02x", vAndroidPacket[6]));
		
		if (vAndroidPacket[4]==(byte)0xFE && vAndroidPacket[5]==(byte)0xFE && vAndroidPacket[6]==(byte)0xFE) {
			//disable tire
			TireDV[vAndroidPacket[3]-1].setVisibility(View.INVISIBLE);
			imSignal[vAndroidPacket[3]-1].setVisibility(View.INVISIBLE);
			imTire[vAndroidPacket[3]-1].setBackground(Drawable_n);
			boolean t=TireAlertCk[vAndroidPacket[3]-1];
			TireAlertCk[vAndroidPacket[3]-1]=false;
			ImgSwitch[vAndroidPacket[3]-1]=false;
			if (t != TireAlertCk[vAndroidPacket[3]-1]) CheckAlert(TireAlertCk[vAndroidPacket[3]-1],vAndroidPacket[3]&0xFF);

		}else if (vAndroidPacket[4]==(byte)0xFF && vAndroidPacket[5]==(byte)0xFF && vAndroidPacket[6]==(byte)0xFF) {
			//no signal
			TireDV[vAndroidPacket[3]-1].setVisibility(View.INVISIBLE);
			imSignal[vAndroidPacket[3]-1].setVisibility(View.VISIBLE);
			imTire[vAndroidPacket[3]-1].setBackground(Drawable_h);
			boolean t=TireAlertCk[vAndroidPacket[3]-1];
			TireAlertCk[vAndroidPacket[3]-1]=false;
			ImgSwitch[vAndroidPacket[3]-1]=true;
			if (t != TireAlertCk[vAndroidPacket[3]-1]) CheckAlert(TireAlertCk[vAndroidPacket[3]-1],vAndroidPacket[3]&0xFF);
		}else  {	
			//enable

		    TireDV[vAndroidPacket[3]-1].setVisibility(View.VISIBLE);
			imSignal[vAndroidPacket[3]-1].setVisibility(View.INVISIBLE);
			ImgSwitch[vAndroidPacket[3]-1]=false;

			int vRealAddress=vAndroidPacket[2];
			int vDisplayAddress=vAndroidPacket[3]&0xFF;

			int vTemp = (vAndroidPacket[4]&0xFF) - 50;
			int vPres = vAndroidPacket[5]&0xFF;

			int vStatus = (vAndroidPacket[6]&0xF0)>>4;

			float vBatt = (float)(2.2f + 0.1f * (vAndroidPacket[6]&0x0F));

			Log.e("TPMSMain","SetTireInfo "+vDisplayAddress+" "+vTemp+" "+vPres+" "+vStatus+" "+vBatt+" "+mAlert);
			Log.e("TPMSMain","SetTireInfo HPres "+vPres+" > "+HPres[vRealAddress-1]+" LPres "+vPres+" < "+LPres[vRealAddress-1]);
    		if (PresUnit.indexOf("Bar") > -1)
				tvPres[vDisplayAddress-1].setText(""+ getPresVaule(vPres,PresUnit));
			else
				tvPres[vDisplayAddress-1].setText(""+ (int)getPresVaule(vPres,PresUnit));
			tvTemp[vDisplayAddress-1].setText(""+getTempVaule(vTemp,TempUnit));

			tvPres[vDisplayAddress-1].setTextColor(Color.WHITE);
			tvTemp[vDisplayAddress-1].setTextColor(Color.WHITE);

			if (vPres>HPres[vRealAddress-1] || vPres < LPres[vRealAddress-1]){
				tvPres[vDisplayAddress-1].setTextColor(Color.RED);
				mAlert[1] = true;
			 	ImgSwitch[vDisplayAddress-1]=true;
				imAlert[vDisplayAddress-1].setBackground(Drawable_imAlert_over);
			}else
				imAlert[vDisplayAddress-1].setBackground(Drawable_imAlert);
			
			if (vTemp>Temp[vRealAddress-1]){
				mAlert[1] = true;
			 	ImgSwitch[vDisplayAddress-1]=true;
				tvTemp[vDisplayAddress-1].setTextColor(Color.RED);
				imTemp[vDisplayAddress-1].setBackground(Drawable_imTemp_over);
			}else
				imTemp[vDisplayAddress-1].setBackground(Drawable_imTemp);
			
			if (vBatt<=2.6)
				imbat[vDisplayAddress-1].setVisibility(View.VISIBLE);
			else
				imbat[vDisplayAddress-1].setVisibility(View.INVISIBLE);
			boolean t=TireAlertCk[vDisplayAddress-1];
			TireAlertCk[vDisplayAddress-1]=mAlert[1];
			if (!TireAlertCk[vDisplayAddress-1])
				imTire[vDisplayAddress-1].setBackground(Drawable_n.mutate());
			else
				imTire[vDisplayAddress-1].setBackground(Drawable_h.mutate());
			Log.i("TPMSMain","AlertCk "+TireAlertCk[vDisplayAddress-1]+" "+t);			
			if (TireAlertCk[vDisplayAddress-1] != t) CheckAlert(TireAlertCk[vDisplayAddress-1],vDisplayAddress);
			
			Log.e("TPMSMain","SetTireInfo "+vDisplayAddress+" "+vTemp+" "+vPres+" "+vStatus+" "+vBatt+" "+AlertTemp+" "+mCheckNotification+" "+AlertNotification);
		}
	}
	
	private void CheckAlert(boolean ck,int id){
		boolean b=false;
		for(boolean i:TireAlertCk)
			if (i) b=true;
		Log.e("TPMSMain","AlertCk "+ck+" "+b+" "+AlertTemp);
		if (ck){
			if (!AlertTemp){
				AlertTemp=true;
				if(AlertNotification)
					mAlertSoundPlay(); // Sound
				if(AlertNotification && mCheckNotification)
					Back2Notification(id); // notification
				
			}	
		}else{
			if (!b){
				AlertTemp=false;
				mAlertSoundStop(); // Sound
			}	
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("TPMSMain", "onActivityResult "+requestCode);
		switch (requestCode) {
			case 1: // select device
				//When the DeviceListActivity return, with the selected device address
				if (resultCode == Activity.RESULT_OK && data != null) {
					String deviceAddress = data.getStringExtra(BluetoothDevice.EXTRA_DEVICE);
					mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceAddress);
					lastAddress=deviceAddress;
					Log.i("TPMSMain", "... onActivityResultdevice.address==" + mDevice + "mserviceValue" +mService);
					ConnectingMsg();
					mBLEinit=true;
					try {
						SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
						String date = sDateFormat.format(new java.util.Date());
						connectTime = sDateFormat.parse(date);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					connectState=mService.TPMSconnect(deviceAddress);
						
				}
				imBLEbg.setVisibility(View.INVISIBLE);
				break;
			case 2: // scan / direct connect
				Log.i("TPMSMain", "REQUEST_SCAN_DEVICE "+resultCode);
				if(resultCode==0){
					Log.i("TPMSMain", "REQUEST_SCAN_DEVICE Stop Connection");
						mService.disconnect();
						mService.close();
				}
				else if(resultCode==1) {
					Log.i("TPMSMain", "REQUEST_SCAN_DEVICE Start Scan new device");
						mService.disconnect();
						mService.close();						
						handleScan();
				}
				else if(resultCode==Activity.RESULT_OK ) {
				Log.i("TPMSMain", "REQUEST_SCAN_DEVICE found device"+BDAddr);
				if(mService!=null) {
					try {
						SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
						String date = sDateFormat.format(new java.util.Date());
						connectTime = sDateFormat.parse(date);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
						if(lastAddress.equals(""))
							lastAddress=BDAddr;
						else 
							BDAddr=lastAddress;
						
							connectState=mService.TPMSconnect(BDAddr);					
				}
					else Log.i("TPMSMain", "REQUEST_SCAN_DEVICE mService is null");
				}
				break;

			case 3: // enable Bluetooth
				// When the request to enable Bluetooth returns
				if (resultCode == Activity.RESULT_OK) {
					Toast.makeText(this, "Bluetooth has turned on ", Toast.LENGTH_SHORT).show();
				} else {
					// User did not enable Bluetooth or an error occured
					Log.i("TPMSMain", "BT not enabled");
					Toast.makeText(this, "Problem in BT Turning ON ", Toast.LENGTH_SHORT).show();
					finish();
				}
				break;
			case 4: // stop alert sound
				if (resultCode == Activity.RESULT_OK) {
						AlertTemp=false; // stop alert 
						SendTpmsCMDE1((byte) 0x00);
						mAlertSoundStop(); // Sound
				}
				break;
			default:
				Log.e("TPMSMain", "wrong requst Code");
				break;
		}
	}

	private void handleScan() {
		imBLEbg.setVisibility(View.VISIBLE);
		Intent BTDLIntentm = new Intent(currentActobj, DeviceListActivity.class);
		Bundle b = new Bundle();
		String[] TP = { TPMSService.TPMS_SERVICE.toString()};
		reConnect=0;
		b.putString("com.ble.spservice.DL_TITLE", getResources().getString(R.string.ScanningTitle));
		b.putStringArray("com.ble.spservice.SRV_UUID", TP);
		BTDLIntentm.putExtras(b);
		startActivityForResult(BTDLIntentm, 1); 
	}
	private void handleDirectConnect(Boolean DirectShow) {
		Intent BTDCIntent = new Intent(currentActobj, DirectConnectActivity.class);
		Bundle b = new Bundle();
		String[] TP = { TPMSService.TPMS_SERVICE.toString() };
		b.putStringArray("com.ble.spservice.SRV_UUID", TP);
		if(lastAddress.equals(""))
				{
				   b.putString("com.ble.directconnect.BDADDR",BDAddr);
				   lastAddress=BDAddr;
				}
				else
				{
				   b.putString("com.ble.directconnect.BDADDR",lastAddress);
				   BDAddr=lastAddress;
				}
		if(lastName.equals(""))
		{
		   b.putString("com.ble.directconnect.BDNAME",BDName);
		   lastName=BDName;
		}
		else
		{
		   b.putString("com.ble.directconnect.BDNAME",lastName);
		   BDName=lastName;
		}
			
		if(DirectShow)
				b.putBoolean("com.ble.directconnect.BDSHOW",DirectShow);	
			else
				b.putBoolean("com.ble.directconnect.BDSHOW",DirectShow);
					
		reConnect=0;
		BTDCIntent.putExtras(b);
		startActivityForResult(BTDCIntent, 2);

	}
	
	public static void SendTpmsCMD(byte[] vTpmsPacket){
		Log.i("TPMSMain",String.format("TPMSService.TPMS_Send 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x",
				vTpmsPacket[0],vTpmsPacket[1],vTpmsPacket[2],vTpmsPacket[3],vTpmsPacket[4],vTpmsPacket[5]));
        System.arraycopy( vTpmsPacket, 0, TXTpmsPacket, 1, 6 );
        byte getvalue=CMDSUM(vTpmsPacket);
        TXTpmsPacket[7]=getvalue;
        Log.e("TPMSMain_fix",endCommand+","+ByteArray(TXTpmsPacket));
		if (mState >= 27){
			if (mService !=null){
			String addText = "\r\nTX CMD :";
			for (int i=0;i < TXTpmsPacket.length;i++){
				addText =addText+String.format(" %02x", TXTpmsPacket[i]);}

			final String getMsg=addText;
			currentActobj.runOnUiThread(new Runnable() {
				public void run() {
					DebugText(currentActobj, getMsg, Color.RED);
				}
			});

			// sends the command and resends it until a matching reply arrives or it times out
			Thread sThread = new Thread() {
				public void run() {
					try{
						byte[] TXPacket = TXTpmsPacket;					
						byte TXBit1 = TXTpmsPacket[1],TXBit2 = TXTpmsPacket[2];
						
					Delay(100);
					mService.writeRXCharacteristic(TXPacket);
					RxTpmsPacket = new byte[]{0,0,0,0,0,0,0,0,0}; tireCount.clear();

					SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
					Date mDate = SDF.parse(SDF.format(new Date())); int reCommand =0;
					Double tCommand;
					while (true){
						tCommand = getDatePoor(SDF.parse(SDF.format(new Date())),mDate);
						if (typeBool() || mState == 26 || !connectState
								|| mService.mBtAdapter == null || mService.mTPMSBluetoothGatt == null
								|| mService.mTPMSBluetoothGatt.equals(false) || !mService.findUUID)
							break;
						if ((!setType && tCommand>3) ||
							(setType && tCommand>18)){
							mDate = SDF.parse(SDF.format(new Date())); reCommand ++;

							if ((setType || reCommand >= 4) &&
								(!setType || reCommand >= 3)){
								Log.e("TPMSMain_fix","time:"+tCommand+",reCommand:"+reCommand+",error:Time_out,"+ByteArray(TXPacket));
								if (!setType && currentActobj.mBLEinit){

									Log.e("TPMSMain_fix",(int)TXPacket[1]+","+(int)TXPacket[2]+","+mDevice.getAddress().substring(0, 8));
				 					if (TXBit1 ==(byte) 0xED &&
				 						TXBit2 ==(byte) 0x02){
				 						if (mDevice.getAddress().substring(0, 8).contentEquals("00:C0:BF")){
				 							currentActobj.reStart();
				 							swrev_str[2]="";
				 							SendTpmsCMDAB((byte) 0x01);
    				 					}
									}else
							 			disConnect();
								}
								commad_TimeOut = true;
								return;
							}
							int aCt = tireCount.size();
							mService.writeRXCharacteristic(TXPacket);
							Log.e("TPMSMain_fix",ByteArray(TXPacket));
					   }
						Delay(1);
				       }
					String getType = "null";
					if (mService.mTPMSBluetoothGatt ==null) getType="mTPMSBluetoothGatt=null";
					else if (mState == 26) getType="TPMS_PROFILE_DISCONNECTED";
					else if (mService.mTPMSBluetoothGatt.equals(false)) getType="mTPMSBluetoothGatt=false";
					else if (mService.mBtAdapter==null) getType="mBtAdapter=null";
					Log.e("TPMSMain_fix","time:"+tCommand+",reCommand:"+reCommand+",error:"+getType+","+ByteArray(TXPacket));
						
					} catch(Exception e) 
						{e.printStackTrace();
						}			
				}
			};
			sThread.start();
		}else{
			Log.e("TPMSMain", String.format("SendTpmsCMD mService null"));
	      }
		}
	}
	
	public static void disConnect(){			mService.disconnect();
 			mService.close();}
	
	static String ByteArray(byte[] b){
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			sb.append(String.format("%02X",b[i]));
	    }
	    return sb.toString();
	}
	
	static boolean setType=false;
	// true when the received packet answers the last sent command
	static boolean typeBool(){

		setType=false;
		boolean b = false;
		byte TXBit1 = TXTpmsPacket[1],TXBit2 = TXTpmsPacket[2];
		byte rxPacket1 = RxTpmsPacket[1];
		byte rxPacket2 = RxTpmsPacket[2];
		
		switch(TXBit1){  
			case (byte) 0xA6:
				if (rxPacket1 ==(byte) 0xB6)
					b = tireCountBool(rxPacket2, (byte) 0xB6);
				break;
			case (byte) 0xE0:
				if (rxPacket1 ==(byte) 0xF0) b = true;
				break;
			case (byte) 0xED:
				if (rxPacket1 ==(byte) 0xFD && 
					TXBit2 == rxPacket2)  b=true;
				break;
			case (byte) 0xD0:
				if (rxPacket1 ==(byte) 0xD0) b = true;
				break;
			case (byte) 0xD1:
				if (rxPacket1 ==(byte) 0xD1)
					b = tireCountBool(rxPacket2, (byte) 0xD1);
				break;
			case (byte) 0xA0:
				if (rxPacket1 ==(byte) 0xB0) b = true;
				break;
			case (byte) 0xA1:
				setType=true;
				if (rxPacket1 ==(byte) 0xB1) b = true;
				break;
			case (byte) 0xA2:
				setType=true;
				if (rxPacket1 ==(byte) 0xB2) b = true;
				break;
			case (byte) 0xA3:
				setType=true;
				if (rxPacket1 ==(byte) 0xB3) b = true;
				break;
			case (byte) 0xA8:
				setType=true;
				if (rxPacket1 ==(byte) 0xB8) b = true;
				break;
			case (byte) 0xA9:
				if (rxPacket1 ==(byte) 0xB9) b = true;
				break;
			case (byte) 0xAA:
				setType=true;
				if (rxPacket1 ==(byte) 0xBA) b = true;
				break;
			case (byte) 0xAB:
				if (rxPacket1 ==(byte) 0xBB) b = true;
				break;
		}		
		return b;
	}
	
	static boolean tireCountBool(int rxPacket3,int type){
		boolean b = false;
		if ((rxPacket3 == 1 && TpmsPacket[3] == 14 && tireCount.size() == 14)||
			(rxPacket3 == 2 && TpmsPacket[3] == 30 && tireCount.size() == 16)) {
			
			Log.e("tireCount"+rxPacket3,tireCount.size()+","+tireCount.toString());
			int SID = 14;
			if (RxTpmsPacket[3] != 30) SID = 0;
			for(int i=SID;i<RxTpmsPacket[3];i++){
				if (type == (byte) 0xB6){
					if (TireDataList.get(i) ==null ||
						TireDataList.get(i).toString().replace(" ", "").equals("")){
						Log.e("TireDataList_Error_"+(i+1),"Error_"+TireDataList.get(i));
					return false;
					}
				}else if (type == (byte) 0xD1){
					if (TireID[i] ==null ||
							TireID[i].equals("")){
						return false;
					}
				}
			}
			b = true;
		}
	
		return b;
	}
	
	public static byte CMDSUM(byte[] vTpmsPacket){
		byte sum = (byte) (vTpmsPacket[0] ^ 'S' ^ vTpmsPacket[1] ^ vTpmsPacket[2] ^ vTpmsPacket[3] ^ vTpmsPacket[4] ^ vTpmsPacket[5]);
		return sum;
		
	}

	public static void SetmAlertSound(int i) {
		if (i != 0) {
			MediaPlayer mpt = new MediaPlayer();
			String path = "android.resource://" + currentActobj.getPackageName() + "/raw/" + mAlertStr[i];
			try {
				mpt.setDataSource(currentActobj, Uri.parse(path));
			} catch (Exception e) {
				Log.i("TPMSMain", "onCreate() " + e);
			}
			try {
				mpt.prepare();
			} catch (Exception e) {
				Log.i("TPMSMain", "onCreate() " + e);
			}
			mpt.start();
		}
	}
	
	static MediaPlayer mp = new MediaPlayer();
	public static void mAlertSoundPlay() {
		mp = new MediaPlayer();
		String path = "android.resource://" + currentActobj.getPackageName() + "/raw/" + mAlertStr[AlertSound];
		try {
			mp.setDataSource(currentActobj, Uri.parse(path));
			mp.setLooping(true);
		} catch (Exception e) {
			Log.i("TPMSMain", "onCreate() " + e);
		}
		try {
			mp.prepare();
		} catch (Exception e) {
			Log.i("TPMSMain", "onCreate() " + e);
		}
		mp.start();

	}
	public static void mAlertSoundStop() {
		Log.i("TPMSMain", "mAlertSoundStop");
		try {
			if (mp.isPlaying()) {
				mp.stop();
			}
			if (mp != null) {
				mp.reset();
				mp.release();
			}
		}catch (Exception e){}
	}
}
