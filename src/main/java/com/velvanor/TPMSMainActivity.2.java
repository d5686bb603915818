package com.velvanor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class TPMSMainActivity extends Activity implements
		GestureDetector.OnGestureListener {
	public static TPMSMainActivity currentActobj;
	private static ArrayList TireDataList = new ArrayList<>();
	private static byte[] TpmsPacketTmp = { 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00 };
	public static String modelno_str = " ";
	public static String serialno_str = " ";
	public static String hwrev_str = " ";
	public static String fwrev_str = " ";
	public static int mState = 20;
	public static TPMSService mService = null; // Service
	private static BluetoothDevice mDevice = null;
	
	public static Boolean[] TireSwitch = new Boolean[30];
	private static Boolean[] TireAlertCk = new Boolean[30];
	public static Boolean AlertTemp = false;

	public static String SWVersion = "v0.12";

	private Database mDB;
	private SQLiteDatabase mSqLiteDatabase;

	private int Layout_Portrait = R.layout.activity_tpmsmain;
	private int Layout_Landscape = R.layout.activity_tpmsmainl;

	public static Context sContext = null;
	public static NotificationManager gNotMgr = null;
	public static int NotifiFlag = 0;

	final int BLETimeOut = 30000;

	private int TireView = 0;
	public static String Language;
	public static String PresUnit;
	public static String TempUnit;
	private LinearLayout[] TireDV = new LinearLayout[30];
	private TextView[] tvPresU = new TextView[30];
	private TextView[] tvTempU = new TextView[30];
	private ImageView[] imAlert = new ImageView[30];
	private ImageView[] imSignal = new ImageView[30];
	private ImageView[] imTemp = new ImageView[30];
	private ImageView[] imbat = new ImageView[30];
	private ImageView[] imTire = new ImageView[30];
	Drawable Drawable_h, Drawable_n; // for img

	ArrayList testList = new ArrayList();
	private ArrayList tpmsRx = new ArrayList();
	private BluetoothAdapter mBtAdapter = null;

	private Boolean[] ImgSwitch = new Boolean[30];

	public static String BDAddr;
	public static String BDName;
	public static boolean misSamsungS3;

	private GestureDetectorCompat mDetector;

	Timer mImgSwitchTimer;
	boolean MainChange = false;
	boolean ConnectingMsgOn = false;
	AlertDialog BLEStatusDlgOK = null;
	AlertDialog ConnectDlg = null;
	boolean mImgSwitchCK = false;
	TimerTask CmdD0task = null;
	TimerTask CmdABtask = null;
	TimerTask CmdA9task = null;
	TimerTask ImgSwitchTask = null;
	TimerTask mBLEInitTask = null;
	Date connectTime = null;
	String lastAddress = "";
	String lastName = "";
	int reConnect = 0;
	boolean mBLEinit = false;
	boolean mCmdB567 = false;
	int ifIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(Layout_Landscape);
		} else {
			setContentView(Layout_Portrait);
		}
		Log.i("TPMSMain", "onCreate()");

		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			SWVersion = "v" + pinfo.versionName;
			Log.i("TPMSMain", "onCreate()" + SWVersion);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		testList.add(0, "0");
		testList.add(1, "1");
		testList.add(2, "2");
		testList.remove(0);
		testList.add(0, "0");// 最遠
		Log.e("testList", testList.toString());
		if (NotifiFlag == 0) { // 首次啟動
			NotifiFlag = 1;
		}

		SysApplication.getInstance().addActivity(TPMSMainActivity.this);// 將 this 記錄

		currentActobj = TPMSMainActivity.this;
		getLanguage(Database.Language, currentActobj.getResources());
		getDrawablen(getResources().getConfiguration().orientation);

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(Layout_Landscape);
		} else {
			setContentView(Layout_Portrait);
		}

		getWindow().setWindowAnimations(0); // 不使用activity切換動畫

		mDetector = new GestureDetectorCompat(currentActobj, this);

		sContext = getApplicationContext();
		gNotMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
			finish();
		}

		// Initializes a Bluetooth adapter. For API level 18 and above, get a
		// reference to
		// BluetoothAdapter through BluetoothManager.
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBtAdapter = bluetoothManager.getAdapter();

		if (mBtAdapter != null && !mBtAdapter.isEnabled()) {
			mBtAdapter.enable();
		}

		TitleHandle();
		BodyHandle();
		for (int i = 0; i < 30; i++) {
			TireDataList.add(i, "");
		}
		Arrays.fill(ImgSwitch, false);
		mImgSwitchTimer = new Timer();

		ImgSwitchTask = new TimerTask() {
			@Override
			public void run() {
				new Handler(getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						for (int i = 0; i < ImgSwitch.length; i++) {
							if (ImgSwitch[i]) {
								if (mImgSwitchCK) {
									imTire[i].setBackground(Drawable_n);
								} else {
									imTire[i].setBackground(Drawable_h);
								}
							}
						}
						if (mImgSwitchCK == true) {
							mImgSwitchCK = false;
						} else {
							mImgSwitchCK = true;
						}
					}
				});
			}
		};
		mImgSwitchTimer.schedule(ImgSwitchTask, 100, 900);

		for (int i = 0; i < tvPresU.length; i++) {
			tvPresU[i].setText(PresUnit);
		}
		for (int i = 0; i < tvTempU.length; i++) {
			tvTempU[i].setText(TempUnit);
		}

		Arrays.fill(ImgSwitch, false);
		Arrays.fill(TireAlertCk, false);
		Arrays.fill(TireSwitch, false);
		misSamsungS3 = isSamsungS3();

		if (Notifi1Activity.currentActobj != null) {
			Notifi1Activity.currentActobj.finish();
		}
		iniDB();
		ini();
	}

	public static Double getDatePoor(Date endDate, Date nowDate) {
		long diff = endDate.getTime() - nowDate.getTime();
		// 計算差多少秒
		return (double) (diff / 1000);
	}

	private ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder rawBinder) {
			mService = ((TPMSService.LocalBinder) rawBinder).getService();
			Log.i("TPMSMain", "onServiceConnected mService= " + mService);
			if (!mService.initialize()) {
				Log.e("TPMSMain", "Unable to initialize Bluetooth");
				finish();
				ConnectingMsg();
			} else {
				mState = 21;
				setUiState();
			}
		}

		public void onServiceDisconnected(ComponentName classname) {
			Log.e("TPMSMain", "onServiceDisconnected");
			mService = null;
			mState = 26;
		}
	};

	private void iniDB() {

		Intent bindIntent = new Intent(currentActobj, TPMSService.class);
		bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);

		mDB = new Database(currentActobj);
		mSqLiteDatabase = mDB.getWritableDatabase();

		mDB.getInfo();

		// 註冊BLE狀態接收器
		LocalBroadcastManager.getInstance(currentActobj).registerReceiver(deviceStateListener, makeGattUpdateIntentFilter());
	}

	private BroadcastReceiver deviceStateListener = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED))// 配對狀態改變
			{
				BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				lastAddress = device.getAddress();
				int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
				Log.i("TPMSMain", "BluetoothDevice.ACTION_BOND_STATE_CHANGED");
				if (device.equals(mDevice)) {
					if (state == BluetoothDevice.BOND_NONE) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mDevice = null;
							}
						});
					}
				}
				setUiState();
			}

			if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				Log.i("TPMSMain", "BluetoothAdapter.ACTION_STATE_CHANGED" + "state is" + state);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (state == 50) {
							mDevice = null;
							mState = 26;
						}
					}
				});
			}

			if (action.equals("com.enzy.TPMSService.GATT_CONNECTED")) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.i("TPMSMain", "TPMS_CONNECT_MSG " + mDevice.getAddress().substring(0, 8));
						String str = (new SimpleDateFormat("yyyy-MM-dd,HH:mm:ss").format(new java.util.Date())) + ",Connect" + String.format("\n");
						currentActobj.writeCmdLogFile(str);
						if(!mDevice.getAddress().substring(0, 8).contentEquals("00:1C:97") && !mDevice.getAddress().substring(0, 8).contentEquals("00:C0:BF")){
							// BLE模式不正確
							new AlertDialog.Builder(TPMSMainActivity.this)
									.setTitle("BLE Error")
									.setMessage("BLE Mode Error")
									.setPositiveButton("OK",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											}).show();
							mService.disconnect();
							mService.close();
						} else {
							mState = 25;
							setUiState();
						}
					}
				});
			}

			if (action.equals("com.enzy.TPMSService.GATT_DISCONNECTED")) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.i("TPMSMain", "TPMS_DISCONNECT_MSG");
						String str = (new SimpleDateFormat("yyyy-MM-dd,HH:mm:ss").format(new Date())) + ",Disconnect"+ String.format("\n");
						currentActobj.writeCmdLogFile(str);
						Log.i("TPMSMain", "TPMS_DISCONNECT_MSG:" + mState + "," + mBLEinit);
						Handler handler = new Handler(
								Looper.getMainLooper());
						handler.postDelayed(
								new Runnable() {
									@Override
									public void run() {

										try {
											SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS"); // 格式化時間
											Date disconnectTime = simpleDateFormat.parse(simpleDateFormat.format(new java.util.Date()));// 斷線時間
											getDatePoor(disconnectTime, connectTime);
											reConnect++;

											if ((reConnect <= 4)&& (!lastAddress.equals(""))) {
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														Toast.makeText(	context,"Bluetooth fast disConnect "+ reConnect,Toast.LENGTH_SHORT).show();
													}
												});
												mService.disconnect();
												mService.close();
												reBleConnect();
											} else {
												reConnect = 0;
												mState = 26;
												mService.disconnect();
												mService.close();
												setUiState();
												mAlertSoundStop();
												AlertTemp = false;
											}

										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}, 1000);

					}
				});
			}

			if (action.equals("com.enzy.TPMSService.GATT_SERVICES_DISCOVERED")) {
				Log.i("TPMSMain", "GATT_SERVICES_DISCOVERED");
				if (mDevice.getAddress().substring(0, 8).contentEquals("00:1C:97"))
				{
					mState = 10;
				} else if (mDevice.getAddress().substring(0, 8).contentEquals("00:C0:BF"))
				{
					mService.enableSPSNotification(); // 馬上接收BLE傳值
				}
				if (mDevice.getAddress().substring(0, 8).contentEquals("00:1C:97"))
				{
					setUiState();
					mService.enableSPSNotification();
				}
			}

			if (action.equals("com.enzy.TPMSService.GET_manfname")) {
				intent.getByteArrayExtra("com.enzy.ble.manfname");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.i("TPMSMain", "GET_manfname");
						mState = 12;
						setUiState();
					}
				});
			}

			if (action.equals("com.enzy.TPMSService.GET_modelno")) {
				modelno_str = intent.getStringExtra("com.enzy.ble.modelstring");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.i("TPMSMain", "GET_modelno");
						mState = 12;
						setUiState();
					}
				});
			}

			if (action.equals("com.enzy.TPMSService.GET_serialno")) {
				serialno_str = intent.getStringExtra("com.enzy.ble.serialstring");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.i("TPMSMain", "GET_serialno");
						mState = 13;
						setUiState();
					}
				});
			}

			if (action.equals("com.enzy.TPMSService.GET_hwrev")) {
				hwrev_str = intent.getStringExtra("com.enzy.ble.hwrevstring");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.i("TPMSMain", "GET_hwrev");
						mState = 14;
						setUiState();
					}
				});
			}

			if (action.equals("com.enzy.spservice.GET_fwrev")) {
				fwrev_str = intent.getStringExtra("com.enzy.ble.fwrevstring");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.i("TPMSMain", "GET_fwrev");
						if(fwrev_str != null) {
							Log.i("TPMSMain", "fwrev =" + fwrev_str);
							mService.enableSPSNotification();
						}else
						{
							mService.disconnect();
							mService.close();
						}
					}
				});
			}

			if (action.equals("com.enzy.TPMSService.GET_swrev")) {

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.i("TPMSMain", "GET_swrev");
						mState = 18;
						setUiState();
					}
				});
			}

			if (action.equals("com.enzy.TPMSService.GET_systemid")) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.i("TPMSMain", "GET_systemid");
						mState = 17;
						setUiState();
					}
				});
			}

			if (action.equals("com.enzy.TPMSService.GET_icdl")) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.i("TPMSMain", "GET_icdl");
					}
				});
			}
			
			if (action.equals("com.enzy.TPMSService.GET_pnpid")) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.i("TPMSMain", "GET_pnpid");
						mService.enableSPSNotification();
					}
				});
			}

			if (action.equals("com.enzy.TPMSService.ACTION_SPS_WR")) {
				Log.i("TPMSMain", "ACTION_SPS_WR");
			}

			if (action.equals("com.enzy.TPMSService.SRV_RDY")) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.i("TPMSMain", "SPS_RDY " + mDevice.getAddress());
						lastAddress = mDevice.getAddress();
						lastName = mDevice.getName();

						BDAddr = mDevice.getAddress();
						BDName = mDevice.getName();
						mDB.setBDAddr(BDAddr, BDName);// 存入DB
						mState = 27;
						setUiState();
					}
				});
			}

			if (action.equals("com.enzy.TPMSService.TPMS_AVA")) {
				TpmsPacketTmp = intent.getByteArrayExtra("com.enzy.TPMSService.EX_TPMS");

				bleRx();
			}

			if (action.equals("com.enzy.TPMSService.DEVICE_DOES_NOT_SUPPORTED")) {
				mService.broadcastUpdate("com.enzy.TPMSService.GATT_DISCONNECTED");
			}

		}
	};
	
}
