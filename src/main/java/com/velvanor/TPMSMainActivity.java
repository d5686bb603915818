package com.velvanor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

// Main activity of the tire pressure monitor screen.
public class TPMSMainActivity extends Activity implements GestureDetector.OnGestureListener{

    public static final String TAG = "TPMSMain";
    private static final boolean DEBUG = true;
    private static final boolean EnzytekTest = false;

    // Request type
    public static final int REQUEST_SELECT_DEVICE = 1;
    public static final int REQUEST_SCAN_DEVICE = 0x02;
    public static final int REQUEST_ENABLE_BT = 3;
    public static final int REQUEST_ALERT = 4;

    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 3;

    public static final int STATE_SYNC_Ini = 27;
    public static final int STATE_READY = 50;

    public static final int TPMS_INI = 20;
    public static final int TPMS_SERVICE_RDY = 21;
    public static final int TPMS_SCAN = 22;
    public static final int TPMS_CONNECT = 23;
    public static final int TPMS_PROFILE_CONNECTING = 24;
    public static final int TPMS_PROFILE_CONNECTED = 25;
    public static final int TPMS_PROFILE_DISCONNECTED = 26;



    private Button btnHome,btnBLE,btnSetting,btnExit,btnRowData,btnFront,btnRear;
    private static TextView bgdebug;
    private TextView tvtitle;
    public static String BDName, BDAddr;
    private LinearLayout[] TireDV;
    private static TextView[] tvPres = new TextView[30];
    private static TextView[] tvTemp = new TextView[30];
    private TextView[] tvPresU, tvTempU;
    public static final int Sensor_TPMS_MODLE = 1;
    public static final String TPMS_MODLE_STR = "TPMSMODLE";


    private ArrayList tpmsRx;
    ArrayList testList;

    private FrameLayout BodyView,FrontView,RearView;
    private FrameLayout FrontDebug;
    public static TPMSMainActivity currentActobj = null;


    private static final int CmdDelay = 1000;
    private static final int CmdPeriod = 3000;
    Timer mCmdA9Timer, mCmdABTimer, mCmdD0Timer, mImgSwitchTimer, mBLEInitTimer;
    TimerTask CmdD0task, CmdABtask, CmdA9task, ImgSwitchTask, mBLEInitTask;


    // Settings
    public static String TempUnit, PresUnit, Language;

    // packet commands
    private static final byte TPMSTireID = (byte) 0xb2,
            TPMSTireLearn = (byte) 0xb1,
            TPMSTireBodyID = (byte) 0xb0,
            TPMSTireChange = (byte) 0xb3,
            TPMSTireDeploy = (byte) 0xba,
            TPMSTireAlert = (byte) 0xb8,
            TPMSTireData = (byte) 0xb5,
            TPMSTireLoss = (byte) 0xb7,
            TPMSDate = (byte) 0xf0,
            TPMSSound = (byte) 0xf1,
            CFM_Data = (byte) 0xc1;
    private static final byte RDTPMSTireID = (byte) 0xd1,
            RDTPMSTireData = (byte) 0xb6,
            RDTPMSBody = (byte) 0xd0,
            RDTPMSTireDeploy = (byte) 0xbB,
            RDTPMSTireAlert = (byte) 0xb9,
            RDTPMSVersion = (byte) 0xfd;

    public static final int TireViewFront = 0,
            TireViewRear = 1,
            TireViewDebug = 2;
    public static final String TireModel = "Tire";
    private int TireView;
    float x, y;

    // Notification
    public static NotificationManager gNotMgr = null;
    public static boolean mCheckNotification = false;
    // Layout
    private int Layout_Portrait = R.layout.activity_tpmsmain, Layout_Landscape = R.layout.activity_tpmsmainl;

    // Image
    private static FrameLayout[] TireV = new FrameLayout[30];
    public static final int DeployView = 0,
            ChangeView = 1,
            TPMSView = 4,
            IDView =  3,
            LearnView = 2,
            TireIDView = 5,
            AlertView = 6,
            SuccessView = 7;
    private ImageView[] imTire, imAlert, imSignal, imbat, imTemp;
    Drawable Drawable_Front, Drawable_Rear, Drawable_h, Drawable_n;
    Drawable Drawable_imAlert, Drawable_imAlert_over, Drawable_imBat, Drawable_imTemp, Drawable_imTemp_over;

    private Database mDB;
    private SQLiteDatabase mSqLiteDatabase;
    static Byte CmdABPost, CmdD0Post, CmdA9Post;

    static DecimalFormat mDecimalFormat = new DecimalFormat("#.#");
    static DecimalFormat mDecimalFormat0 = new DecimalFormat("#");
    private static String CmdFLogFile = "cmdlog.txt";
    private static Timer mCmdTimer = null;
    private static TimerTask mCmdTimerTask = null;
    private static int mTimerIni = 0;
    public static boolean mAutoReconnectScan = true;
    public static boolean checkID = false;


    private static ArrayList TireDataList = new ArrayList();

    private static int RXIdx;


    private static byte[] TpmsPacketTmp = {0x00,0X00,0X00,0X00,0X00,0X00,0X00,0X00,0X00};
    private static byte[] TXTpmsPacket = { 0x53, 0X00, 0X00, 0X00, 0X00, 0X00, 0X00, 0X00, 0X0a};
    private static byte[] TXTpmsPacketTmp = { 0X00, 0X00, 0X00, 0X00, 0X00,0X00,0X00};
    private static byte[] TpmsPacket = {0x00,0X00,0X00,0X00,0X00,0X00,0X00,0X00,0X00};
    private static byte[] TpmsPacketBuf = {0x00,0X00,0X00,0X00,0X00,0X00,0X00,0X00,0X00,
            0X00,0X00,0X00,0X00,0X00,0X00,0X00,0X00,0X00,
            0X00,0X00,0X00,0X00,0X00,0X00,0X00,0X00,0X00,
            0X00,0X00,0X00,0X00,0X00,0X00,0X00,0X00,0X00};
    private static byte[] RxTpmsPacket = {0x00,0X00,0X00,0X00,0X00,0X00,0X00,0X00,0X00};
    private static ArrayList tireCount = new ArrayList ();


    private static final int STATE_INI_manfname = 10;
    private static final int STATE_INI_modelno = 11;
    private static final int STATE_INI_serialno = 12;
    private static final int STATE_INI_hwrev = 13;
    private static final int STATE_INI_fwrev = 14;
    private static final int STATE_INI_swrev = 15;
    private static final int STATE_INI_systemid = 16;
    private static final int STATE_INI_icdl = 17;
    private static final int STATE_INI_pnpid = 18;
    public static String manfname_str = " ";
    public static String modelno_str =  " ";
    public static String serialno_str = " ";
    public static String hwrev_str = " ";
    public static String fwrev_str = " ";
    public static String[] swrev_str = new String[3];
    public static String systemid_str = " ";
    public static String pnpid_str = " ";

    public static boolean misSamsungS3;
    // for current activity index
    public static final int ActTPMSMain = 1;
    public static final int ActTireSetting = 2;
    public static final int ActDeploy = 3;
    public static final int ActChange= 4;
    public static final int ActLearn = 5;
    public static final int ActID = 6;
    public static final int ActTPMSSetting = 7;
    public static final int ActOtherSetting = 8;
    public static final int ActLanguage = 9;
    public static final int ActSound = 10;
    // for notification
    public static final int Notifi1 = 1;
    public static final int Notifi2 = 2;
    private static int[] mAlertIdx = {0,1,2,3};
    private static String[] mAlertStr = {"", "tpms01", "tpms02", "tpms03"};

    public static int mState = TPMS_INI;
    public static TPMSService mService = null;
    public static final int REQUEST_TPMS_Front = 10;
    public static final int REQUEST_TPMS_Rear = 11;
    public static final int REQUEST_TPMS_Rotation = 12;
    public static final int REQUEST_TPMS_ID = 0xC;
    public static final String REQUEST_TPMS_Setting = "TPMS_Setting",
                                REQUEST_TPMS_Data = "TPMS_Data",
                                REQUEST_TPMS_Deploy = "TPMS_Deploy",
                                REQUEST_TPMS_Change = "TPMS_Change",
                                REQUEST_TPMS_Unit = "TPMS_Unit";
    private static BluetoothDevice mDevice = null;
    private BluetoothAdapter mBtAdapter;
    public static int[] HPres = new int [2];
    public static int[] LPres = new int[2];
    public static int[] Temp = new int[2];
    public static String[] TireFRID = new String[2];
    public static String[] TireID = new String[30];
    public static String[] mTireID = new String[30];
    public static Boolean[] TireSwitch = new Boolean[30];
    private static Boolean[] TireAlertCk = new Boolean[30];
    private Boolean[] ImgSwitch;
    boolean mImgSwitchCK;


    public static Boolean AlertTemp = false;


    public static String SWVersion = "v0.12";
    public static int Engineer = 0;
    public static boolean NeverSleep = true;
    public static int AlertSound = 0;
    public static boolean AlertNotification = true;
    private static final int PERMISSION_REQUEST_BLUETOOTH_ADMIN = 1;
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 2;


    Runnable samRun;
    Handler samHandler;


    public static Context sContext = null;
    public static boolean mOTAMode = false;

    public static int ActIdx = 1;

    public static int ActivityIndex = 0;


    public static int NotifiFlag = 0;






    AlertDialog ConnectDlg, BLEStatusDlgOK;
    boolean ConnectingMsgOn = false, MainChange;

    Date connectTime;
    String lastAddress;
    String lastName;
    int reConnect;
    boolean mBLEinit;
    boolean mCmdB567;
    int ifIndex;




    static boolean OTAConnectingMsgOn = false;



    static boolean endCommand = false;

    static boolean connectState = false;


    public static boolean commad_TimeOut = false;


    final int BLETimeOut;

    public static boolean mNoUUIDScan = false;

    public static int NotiTireIdx = -1;


    static MediaPlayer mp = new MediaPlayer();
    static boolean setType = false;
    private GestureDetectorCompat mDetector;
    private ImageView imBLEbg;
    private ServiceConnection mServiceConnection;
    private BroadcastReceiver deviceStateListener;
}
