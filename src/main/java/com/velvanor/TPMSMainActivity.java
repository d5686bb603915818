/*
 * Drives the main tire-pressure screen. It binds to TPMSService, connects to a saved Bluetooth LE
 * device or lets the user pick one, then walks the device through a fixed chain of queries before
 * it shows live tire data. Incoming bytes arrive as local broadcasts. bleRx cuts them into 9-byte
 * packets and handleTpmsPacket dispatches each one, storing the latest packet per tire in
 * TireDataList and drawing it through SetTireInfo onto 30 slot views split over a front and a rear
 * page. Outgoing commands are built in TXTpmsPacketTmp, then framed and checksummed by
 * SendTpmsCMD, which resends them on a worker thread until typeBool sees the matching reply. The
 * static mState, shared with other screens, tells setUiState what to do next. A pressure or
 * temperature outside the stored limits starts a looping alarm sound, and also a notification
 * while this screen is stopped.
 */
package com.velvanor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.LocaleList;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GestureDetectorCompat;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

// Main activity of the tire pressure monitor screen.
public class TPMSMainActivity extends Activity implements GestureDetector.OnGestureListener{

    public static final String TAG = "TPMSMain";
    private static final boolean DEBUG = true;
    private static final boolean EnzytekTest = false;

    // Request type
    public static final int REQUEST_SELECT_DEVICE = 1;
    /**
     * Request code for DirectConnectActivity, opened by handleDirectConnect. The scan list uses
     * REQUEST_SELECT_DEVICE instead, and onActivityResult tells the two results apart by these
     * values.
     */
    public static final int REQUEST_SCAN_DEVICE = 0x02;
    public static final int REQUEST_ENABLE_BT = 3;
    public static final int REQUEST_ALERT = 4;

    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 3;

    /**
     * mState values above the TPMS_* range. SendTpmsCMD transmits only while mState is at least
     * STATE_SYNC_Ini (27). Commands are therefore dropped during the TPMS_* states (20–26) and the
     * STATE_INI_* states (10–18), while STATE_READY (50) lets them through, so renumbering these
     * changes that gate.
     */
    public static final int STATE_SYNC_Ini = 27;
    public static final int STATE_READY = 50;

    /**
     * Connection states held in the static mState. setUiState acts on each one: TPMS_SERVICE_RDY
     * moves straight on to TPMS_CONNECT, which opens the direct-connect screen when an address is
     * saved and the scan list otherwise.
     */
    public static final int TPMS_INI = 20;
    public static final int TPMS_SERVICE_RDY = 21;
    public static final int TPMS_SCAN = 22;
    public static final int TPMS_CONNECT = 23;
    public static final int TPMS_PROFILE_CONNECTING = 24;
    public static final int TPMS_PROFILE_CONNECTED = 25;
    public static final int TPMS_PROFILE_DISCONNECTED = 26;



    private Button btnHome,btnBLE,btnSetting,btnExit,btnRowData,btnFront,btnRear;
    /**
     * Detached TextView, never added to a layout, that holds a copy of the debug log. DebugText
     * refreshes it after each append, TitleHandle carries its text into a new instance, and
     * onConfigurationChanged replays it into the freshly inflated debug view.
     */
    private static TextView bgdebug;
    private TextView tvtitle;
    /**
     * Address and name of the device to reconnect to. When BDAddr is null, setUiState and the
     * disconnect path open the scan list instead of the direct-connect screen.
     */
    public static String BDName, BDAddr;
    /**
     * Every per-slot view array has 30 entries indexed by tire number minus one. BodyHandle
     * repoints them to new views whenever a layout is inflated.
     */
    private LinearLayout[] TireDV = new LinearLayout[30];
    private static TextView[] tvPres = new TextView[30];
    private static TextView[] tvTemp = new TextView[30];
    private TextView[] tvPresU = new TextView[30];
    private TextView[] tvTempU = new TextView[30];
    public static final int Sensor_TPMS_MODLE = 1;
    public static final String TPMS_MODLE_STR = "TPMSMODLE";


    private ArrayList tpmsRx = new ArrayList();
    ArrayList testList = new ArrayList();

    private FrameLayout BodyView,FrontView,RearView;
    private FrameLayout FrontDebug;
    public static TPMSMainActivity currentActobj = null;


    /**
     * Values are in milliseconds. CmdDelay is the wait before a follow-up query scheduled in
     * STATE_READY and also the first tick of startCmdTimer. CmdPeriod spaces the later ticks, so
     * they fall at about 1, 4, 7 and 10 s.
     */
    private static final int CmdDelay = 1000;
    private static final int CmdPeriod = 3000;
    /**
     * One-shot timers for the delayed follow-up queries. Each task cancels its timer and nulls
     * both fields after firing, and a new A9 query is scheduled only while mCmdA9Timer is null.
     */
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
    /**
     * Reply codes carried in byte 1 of received packets. handleTpmsPacket dispatches on these and
     * on the codes above, and typeBool pairs each outgoing opcode with the reply code that counts
     * as its answer.
     */
    private static final byte RDTPMSTireID = (byte) 0xd1,
            RDTPMSTireData = (byte) 0xb6,
            RDTPMSBody = (byte) 0xd0,
            RDTPMSTireDeploy = (byte) 0xbb,
            RDTPMSTireAlert = (byte) 0xb9,
            RDTPMSVersion = (byte) 0xfd;

    /**
     * Page indices stored in ifIndex. Swipes move by plus or minus one, so front, rear and debug
     * must stay consecutive in this order.
     */
    public static final int TireViewFront = 0,
            TireViewRear = 1,
            TireViewDebug = 2;
    public static final String TireModel = "Tire";
    private int TireView;
    float x, y;

    // Notification
    public static NotificationManager gNotMgr = null;
    /**
     * Set by onStop when the main screen was current and cleared by onResume. CheckAlert posts a
     * notification only while it is true, and onStart rebuilds the tiles when it is true.
     */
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
    private ImageView[] imAlert = new ImageView[30];
    private ImageView[] imSignal = new ImageView[30];
    private ImageView[] imTemp = new ImageView[30];
    private ImageView[] imbat = new ImageView[30];
    private ImageView[] imTire = new ImageView[30];
    Drawable Drawable_Front, Drawable_Rear, Drawable_h, Drawable_n;
    Drawable Drawable_imAlert, Drawable_imAlert_over, Drawable_imBat, Drawable_imTemp, Drawable_imTemp_over;

    /**
     * Database helper. mDB.getInfo fills the static Database fields that ini copies into the
     * settings below, and setTemp, setHPres and setLPres persist the limits read from the device.
     */
    private Database mDB;
    private SQLiteDatabase mSqLiteDatabase;
    /**
     * Arguments captured for the delayed D0, AB and A9 tasks, because the shared TpmsPacket is
     * overwritten by later packets before a task runs.
     */
    static Byte CmdABPost, CmdD0Post, CmdA9Post;

    /**
     * "#.#" keeps one decimal and "#" keeps none. getPresVaule formats with these and parses the
     * text back, so bar values are rounded to 0.1 and the other units to whole numbers, using
     * DecimalFormat's half-even rounding.
     */
    static DecimalFormat mDecimalFormat = new DecimalFormat("#.#");
    static DecimalFormat mDecimalFormat0 = new DecimalFormat("#");
    /**
     * File name suffix. writeCmdLogFile prefixes it with yyyyMMdd, so there is one log file per
     * day in the app's external files directory.
     */
    private static String CmdFLogFile = "cmdlog.txt";
    private static Timer mCmdTimer = null;
    private static TimerTask mCmdTimerTask = null;
    /**
     * Tick counter for startCmdTimer. stopCmdTimer resets it, as do the version replies that end
     * the exchange.
     */
    private static int mTimerIni = 0;
    public static boolean mAutoReconnectScan = true;
    public static boolean checkID = false;


    /**
     * Latest 9-byte packet per slot, 30 slots. Slots start as empty strings. The code treats a
     * slot as holding no data when its toString with spaces removed is empty, which only that
     * initial string satisfies, since a byte array's toString is never empty.
     */
    private static ArrayList TireDataList = new ArrayList();

    /**
     * Which 9-byte packet of TpmsPacketBuf bleRx is handing out; packet n starts at offset n × 9.
     */
    private static int RXIdx;


    /**
     * Array from the last TPMS_AVA broadcast. The receiver replaces this reference rather than
     * copying into it.
     */
    private static byte[] TpmsPacketTmp = {0x00,0X00,0X00,0X00,0X00,0X00,0X00,0X00,0X00};
    /**
     * Outgoing frame: 0x53 in byte 0, opcode and five arguments in bytes 1–6, the CMDSUM checksum
     * in byte 7 and 0x0a in byte 8. typeBool reads bytes 1 and 2 as the last command and its
     * argument.
     */
    private static byte[] TXTpmsPacket = { 0x53, 0X00, 0X00, 0X00, 0X00, 0X00, 0X00, 0X00, 0X0a};
    /**
     * Scratch space for the command builders, with the opcode in byte 0 and arguments after it.
     * SendTpmsCMD copies only the first six bytes into the frame, so the seventh is never sent.
     */
    private static byte[] TXTpmsPacketTmp = { 0X00, 0X00, 0X00, 0X00, 0X00,0X00,0X00};
    /**
     * The single 9-byte packet that handleTpmsPacket and tireCountBool are working on.
     */
    private static byte[] TpmsPacket = {0x00,0X00,0X00,0X00,0X00,0X00,0X00,0X00,0X00};
    /**
     * Room for four 9-byte packets (36 bytes) from one notification. bleRx copies the received
     * array here before slicing it.
     */
    private static byte[] TpmsPacketBuf = {0x00,0X00,0X00,0X00,0X00,0X00,0X00,0X00,0X00,
            0X00,0X00,0X00,0X00,0X00,0X00,0X00,0X00,0X00,
            0X00,0X00,0X00,0X00,0X00,0X00,0X00,0X00,0X00,
            0X00,0X00,0X00,0X00,0X00,0X00,0X00,0X00,0X00};
    /**
     * Last received array. SendTpmsCMD zeroes it before each send so typeBool does not mistake an
     * earlier reply for the answer to the new command.
     */
    private static byte[] RxTpmsPacket = {0x00,0X00,0X00,0X00,0X00,0X00,0X00,0X00,0X00};
    /**
     * Distinct tire numbers, as boxed Byte values, seen in ID or data replies since the last send.
     * tireCountBool needs 14 of them for module 1 and 16 for module 2.
     */
    private static ArrayList tireCount = new ArrayList ();


    /**
     * Device-information states. Each asks TPMSService to read one characteristic, and either the
     * matching GET_ broadcast or a read that fails to start moves mState on.
     */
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
    /**
     * Three version pages filled from RDTPMSVersion replies; the index is the page number the
     * device echoes in byte 2.
     */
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
    /**
     * Raw resource names indexed by AlertSound. Index 0 is empty, and SetmAlertSound plays nothing
     * for it.
     */
    private static String[] mAlertStr = {"", "tpms01", "tpms02", "tpms03"};

    public static int mState = TPMS_INI;
    /**
     * Null until onServiceConnected, and null again after onServiceDisconnected.
     */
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
    /**
     * Per-module limits, [0] for module 1 and [1] for module 2, kept in the device's raw units.
     * HPres and LPres compare directly with packet byte 5, and Temp with byte 4 minus 50.
     * RDTPMSTireAlert replies overwrite and persist them.
     */
    public static int[] HPres = new int [2];
    public static int[] LPres = new int[2];
    public static int[] Temp = new int[2];
    /**
     * Per-module body id as four characters. It is null until read and empty when the device sends
     * FF FF FF FF. A non-null entry [1] shows the rear button and allows swiping to the rear page.
     */
    public static String[] TireFRID = new String[2];
    /**
     * TireID holds the sensor id split over two lines for the tile; mTireID holds the same hex
     * digits on one line.
     */
    public static String[] TireID = new String[30];
    public static String[] mTireID = new String[30];
    /**
     * Which of the 30 slots are fitted, taken from the deploy bitmap. SetTireInfo returns early
     * for a slot that is off.
     */
    public static Boolean[] TireSwitch = new Boolean[30];
    /**
     * Per-slot alert state. CheckAlert runs only when a slot's value changes, so the alarm starts
     * and stops on transitions rather than on every packet.
     */
    private static Boolean[] TireAlertCk = new Boolean[30];
    /**
     * Slots whose tire image blinks. ImgSwitchTask swaps their background on each tick.
     */
    private Boolean[] ImgSwitch = new Boolean[30];
    boolean mImgSwitchCK;


    /**
     * True while an alarm is active. CheckAlert sets it; it is cleared when the user silences the
     * alarm or no slot is left in alert.
     */
    public static Boolean AlertTemp = false;


    public static String SWVersion = "v0.12";
    public static int Engineer = 0;
    public static boolean NeverSleep = true;
    public static int AlertSound = 0;
    public static boolean AlertNotification = true;
    private static final int PERMISSION_REQUEST_BLUETOOTH_ADMIN = 1;
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 2;


    /**
     * Connection watchdog posted by reStart. It is removed and replaced on each call, so only the
     * newest one can fire.
     */
    Runnable samRun;
    Handler samHandler;


    public static Context sContext = null;
    public static boolean mOTAMode = false;

    public static int ActIdx = ActTPMSMain;

    public static int ActivityIndex = 0;


    /**
     * Zero only before the first onCreate in the process; being static, it keeps its value
     * afterwards.
     */
    public static int NotifiFlag = 0;






    AlertDialog ConnectDlg, BLEStatusDlgOK;
    boolean ConnectingMsgOn = false, MainChange;

    /**
     * Time a connection attempt started, stored at millisecond resolution. The disconnect handler
     * passes it to getDatePoor.
     */
    Date connectTime;
    /**
     * Address that handleDirectConnect and reBleConnect prefer over BDAddr. An empty string means
     * none is known.
     */
    String lastAddress = "";
    String lastName = "";
    /**
     * Count of quick reconnects after GATT_DISCONNECTED. handleScan and handleDirectConnect set it
     * back to zero.
     */
    int reConnect;
    /**
     * Set when a connection starts and cleared when the TPMSDate reply ends the sync. The reStart
     * watchdog tears the link down only while it is still true.
     */
    boolean mBLEinit;
    boolean mCmdB567;
    /**
     * Current page: one of TireViewFront, TireViewRear or TireViewDebug.
     */
    int ifIndex;




    static boolean OTAConnectingMsgOn = false;



    static boolean endCommand = false;

    /**
     * Result of the last TPMSconnect call. A false value ends the resend loop in SendTpmsCMD.
     */
    static boolean connectState = false;


    /**
     * Set when SendTpmsCMD stops resending a command that never got a matching reply.
     */
    public static boolean commad_TimeOut = false;


    /**
     * Milliseconds the sync may run before the reStart watchdog reconnects.
     */
    final int BLETimeOut = 30000;

    public static boolean mNoUUIDScan = false;

    /**
     * Slot index to show when returning from a notification, or −1 for none. Indices below 15
     * select the front page; the rest select the rear.
     */
    public static int NotiTireIdx = -1;


    /**
     * Alarm player. mAlertSoundPlay replaces it with a new looping instance each time it runs.
     */
    static MediaPlayer mp = new MediaPlayer();
    /**
     * typeBool sets this for the A1, A2, A3, A8 and AA commands. SendTpmsCMD waits on those with a
     * longer timeout and fewer resends.
     */
    static boolean setType = false;
    private GestureDetectorCompat mDetector;
    private ImageView imBLEbg;

    /**
     * Builds the screen, loads the stored settings, binds TPMSService and starts the blink timer.
     * The order matters: TitleHandle and BodyHandle create the views before the unit loops touch
     * them, iniDB loads the Database fields before ini reads them, and connecting only begins once
     * the service binding completes.
     */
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
            NotifiFlag = Notifi1;
        }

        // Registering with SysApplication lets SysApplication.exit, called by the exit button,
        // reach this activity.
        SysApplication.getInstance().addActivity(TPMSMainActivity.this);// 將 this 記錄

        // The static helpers (DebugText, SendTpmsCMD, the alarm sound methods and
        // Back2Notification) reach this activity through currentActobj, so it must be set before
        // any of them runs.
        currentActobj = TPMSMainActivity.this;
        getLanguage(Database.Language, currentActobj.getResources());
        getDrawablen(getResources().getConfiguration().orientation);

        // The layout is inflated again after getLanguage has updated the configuration, so the
        // views are built with strings from the chosen locale.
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

        // The adapter is switched on directly, without asking the user; onResume repeats this
        // check.
        if (mBtAdapter != null && !mBtAdapter.isEnabled()) {
            mBtAdapter.enable();
        }

        TitleHandle();
        BodyHandle();
        // Seeds the 30 empty-string slots. handleTpmsPacket later replaces each one by removing
        // and re-adding at the same index, which keeps the list at 30 entries.
        for (int i = 0; i < 30; i++) {
            TireDataList.add(i, "");
        }
        Arrays.fill(ImgSwitch, false);
        mImgSwitchTimer = new Timer();

        // Timer tasks run off the main thread, so the image swap is posted to the main looper
        // before it touches views. Each tick flips mImgSwitchCK, so every blinking slot alternates
        // between the two tire images.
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
        // The first tick comes after 100 ms and then one every 900 ms, so a blinking tire
        // completes one on-off cycle in 1.8 s.
        mImgSwitchTimer.schedule(ImgSwitchTask, 100, 900);

        // PresUnit and TempUnit are static and keep values from an earlier ini in the same
        // process. On a first launch they are still null here, which leaves the labels empty until
        // LoadUIInterface sets them.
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

        // A notification screen still open from an earlier alert is closed when the main screen is
        // created.
        if (Notifi1Activity.currentActobj != null) {
            Notifi1Activity.currentActobj.finish();
        }
        // iniDB must run first: it loads the stored settings that ini copies, and it starts the
        // service binding whose callback begins connecting.
        iniDB();
        ini();
    }

    /**
     * Whole seconds from nowDate to endDate. The division is done on longs before the cast, so
     * 3999 ms gives 3.0 and 4000 ms gives 4.0; SendTpmsCMD depends on this when it compares
     * against 3 and 18.
     */
    public static Double getDatePoor(Date endDate, Date nowDate) {
        long diff = endDate.getTime() - nowDate.getTime();
        // 計算差多少秒
        return (double) (diff / 1000);
    }

    /**
     * Binding callback. If initialize fails, the activity finishes. Otherwise mState becomes
     * TPMS_SERVICE_RDY and setUiState moves on to connecting or scanning.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            mService = ((TPMSService.LocalBinder) rawBinder).getService();
            Log.i("TPMSMain", "onServiceConnected mService= " + mService);
            if (!mService.initialize()) {
                Log.e("TPMSMain", "Unable to initialize Bluetooth");
                finish();
                ConnectingMsg();
            } else {
                mState = TPMS_SERVICE_RDY;
                setUiState();
            }
        }

        // Losing the binding marks the link as disconnected, which makes a running resend loop in
        // SendTpmsCMD stop on its next pass.
        public void onServiceDisconnected(ComponentName classname) {
            Log.e("TPMSMain", "onServiceDisconnected");
            mService = null;
            mState = TPMS_PROFILE_DISCONNECTED;
        }
    };

    /**
     * bindService returns at once; mService is usable only from onServiceConnected on. Because the
     * receiver is registered with LocalBroadcastManager, it sees only in-process local broadcasts
     * whose action appears in makeGattUpdateIntentFilter.
     */
    private void iniDB() {

        Intent bindIntent = new Intent(currentActobj, TPMSService.class);
        bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);

        mDB = new Database(currentActobj);
        mSqLiteDatabase = mDB.getWritableDatabase();

        mDB.getInfo();

        // 註冊BLE狀態接收器
        LocalBroadcastManager.getInstance(currentActobj).registerReceiver(deviceStateListener, makeGattUpdateIntentFilter());
    }

    /**
     * Handles the service's status broadcasts by action string. Most handlers post their work with
     * runOnUiThread before touching views or mState.
     */
    private BroadcastReceiver deviceStateListener = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED))// 配對狀態改變
            {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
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
                            mState = TPMS_PROFILE_DISCONNECTED;
                        }
                    }
                });
            }

            // Compares the first eight characters of the address, its first three octets, with two
            // fixed prefixes. Any other device gets an error dialog and is disconnected. A match
            // moves mState to TPMS_PROFILE_CONNECTED, which arms the watchdog and shows the
            // connecting dialog. Each connect is also appended to the daily log.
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
                            mState = TPMS_PROFILE_CONNECTED;
                            setUiState();
                        }
                    }
                });
            }

            // Waits 1 s before reacting to a disconnect.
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

                                            // Up to four consecutive drops with a known
                                            // lastAddress are retried directly through
                                            // reBleConnect. The fifth drop, with reConnect going
                                            // from 4 to 5, resets the counter, marks the link
                                            // disconnected and silences the alarm; setUiState then
                                            // reopens the direct-connect screen or the scan list.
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
                                                mState = TPMS_PROFILE_DISCONNECTED;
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

            // Devices with the first prefix walk the characteristic-read chain from
            // STATE_INI_manfname and also enable notifications. Devices with the second prefix
            // only enable notifications. Either way, data then arrives through TPMS_AVA.
            if (action.equals("com.enzy.TPMSService.GATT_SERVICES_DISCOVERED")) {
                Log.i("TPMSMain", "GATT_SERVICES_DISCOVERED");
                if (mDevice.getAddress().substring(0, 8).contentEquals("00:1C:97"))
                {
                    mState = STATE_INI_manfname;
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

            // Moves mState straight to STATE_INI_serialno, so STATE_INI_modelno is passed over in
            // the chain.
            if (action.equals("com.enzy.TPMSService.GET_manfname")) {
                intent.getByteArrayExtra("com.enzy.ble.manfname");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("TPMSMain", "GET_manfname");
                        mState = STATE_INI_serialno;
                        setUiState();
                    }
                });
            }

            // The model string is stored and the chain continues at STATE_INI_serialno. The serial
            // and hardware handlers below follow the same pattern: store the string, then advance
            // one state.
            if (action.equals("com.enzy.TPMSService.GET_modelno")) {
                modelno_str = intent.getStringExtra("com.enzy.ble.modelstring");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("TPMSMain", "GET_modelno");
                        mState = STATE_INI_serialno;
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
                        mState = STATE_INI_hwrev;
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
                        mState = STATE_INI_fwrev;
                        setUiState();
                    }
                });
            }

            // This action uses a different prefix from the others, and makeGattUpdateIntentFilter
            // carries the same string. A firmware string ends the read chain by enabling
            // notifications; a null one drops the connection.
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

            // The remaining info handlers advance the chain without storing anything: swrev goes
            // to pnpid, systemid to icdl, and pnpid enables notifications.
            if (action.equals("com.enzy.TPMSService.GET_swrev")) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("TPMSMain", "GET_swrev");
                        mState = STATE_INI_pnpid;
                        setUiState();
                    }
                });
            }

            if (action.equals("com.enzy.TPMSService.GET_systemid")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("TPMSMain", "GET_systemid");
                        mState = STATE_INI_icdl;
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

            // The service is ready for commands. The device becomes the saved one, both in memory
            // and in the database, so later starts reconnect to it. STATE_SYNC_Ini then makes
            // setUiState send the first version request.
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
                        mState = STATE_SYNC_Ini;
                        setUiState();
                    }
                });
            }

            // TpmsPacketTmp takes the new array; bleRx slices it and dispatches it on the UI
            // thread.
            if (action.equals("com.enzy.TPMSService.TPMS_AVA")) {
                TpmsPacketTmp = intent.getByteArrayExtra("com.enzy.TPMSService.EX_TPMS");

                bleRx();
            }

            // An unsupported device is handled as if it had disconnected, so it goes through the
            // same retry path.
            if (action.equals("com.enzy.TPMSService.DEVICE_DOES_NOT_SUPPORTED")) {
                mService.broadcastUpdate("com.enzy.TPMSService.GATT_DISCONNECTED");
            }

        }
    };

    /**
     * Copies the settings loaded by mDB.getInfo into the static fields used across the app, and
     * decides which device to reconnect to.
     */
    private void ini() {
        BDAddr = Database.BDAddr;
        // An empty stored address becomes null, which is the value the rest of the class tests for
        // "no saved device".
        if (BDAddr.isEmpty())
            BDAddr = null;
        BDName = Database.BDName;

        // if paired device existed
        if (!lastAddress.equals("")) {
            // Within one run of the process, the address from the last connection overrides the
            // stored one.
            BDAddr = lastAddress;
            BDName = lastName;
        }

        // Database keeps these flags as integers; any nonzero value means on.
        NeverSleep = Database.SleepMode!=0?true:false;
        AlertSound = Database.Alert;
        Language = Database.Language;
        Engineer = Database.Engineer;
        AlertNotification = (Database.Notification != 0?true:false);
        HPres[0] = Database.FHPres;
        LPres[0] = Database.FLPres;
        HPres[1] = Database.RHPres;
        LPres[1] = Database.RLPres;
        PresUnit = Database.PresU;
        Temp[0] = Database.FTemp;
        Temp[1] = Database.RTemp;
        TempUnit = Database.TempU;

        //Check if keep screen on
        if (NeverSleep)
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Get the remote device of the paired address
        if (BDAddr != null) {
            Log.i("TPMSMain", "getCarOwnerInf paired device " + BDAddr);
            // mDevice must be set before setUiState reaches TPMS_CONNECT, which logs mDevice's
            // address.
            mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BDAddr);
            lastAddress = BDAddr;
        }
    }

    /**
     * Maps a stored language string to one of three locales: a string containing "TW" gives
     * Locale.TAIWAN, one containing "US" gives Locale.US, and anything else gives Locale.JAPAN. A
     * null string leaves the configuration unchanged.
     */
    public static void getLanguage(String lang, Resources res) {
        Log.i("TPMSMain", "getLanguage()" + lang);
        if (lang == null) return;
        Locale locale = null;
        if (lang.indexOf("TW") > -1) {
            locale = Locale.TAIWAN;
        } else if(lang.indexOf("US") > -1) {
            locale = Locale.US;
        }else{
            locale = Locale.JAPAN;
        }
        DisplayMetrics metrics = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // The user's font scale is overridden to 1 in the shared configuration before that
        // configuration is applied.
        if (res.getConfiguration().fontScale != 1) {//非默认值
            res.getConfiguration().fontScale = 1;
        }
        // Only API level 24 takes the LocaleList path; every other level sets the configuration's
        // locale field directly.
        if (Build.VERSION.SDK_INT == 24){
            LocaleList ll = new LocaleList(locale);
            LocaleList.setDefault(ll);
            conf.setLocales(ll);
            conf.setLocale(locale);
        }else {
            conf.locale = locale;
        }
        res.updateConfiguration(conf, metrics);
    }

    @Override
    public void onStart() {
        Log.i("TPMSMain", "onStart() mService= "+mService + " " + mState
                        +" "+mCheckNotification);
        Log.i("TPMSMain", "onStart() NotiTireIdx= "+NotiTireIdx);
        super.onStart();

        //Check if keep screen on
        if (NeverSleep)
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // In engineer mode the raw-data button stays visible. Otherwise, if the sync is done and
        // the debug page is open, the screen switches back to the front page.
        if (Database.Engineer == 1)
            btnRowData.setVisibility(View.VISIBLE);
        else {
            if(TPMSMainActivity.mState == STATE_READY
                    && ifIndex == TireViewDebug) {
                btnRowData.setVisibility(View.GONE);
                setTireView(TireViewFront);
                ifIndex = TireViewFront;
            }
        }

        // When the screen returns after onStop with the sync finished, the tiles are rebuilt from
        // TireDataList.
        if (TPMSMainActivity.mState == STATE_READY
                && mCheckNotification) {
            LoadUIInterface();
        }
        // Tapping an alert notification leaves a slot index here. Slots 0–14 are on the front page
        // and the rest on the rear, so index 20 opens the rear page.
        if (NotiTireIdx != -1) {
            if (NotiTireIdx < 15) {
                setTireView(TireViewFront);
            } else {
                setTireView(TireViewRear);
            }
            NotiTireIdx = -1;
        }
        ActIdx = ActTPMSMain;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("TPMSMain", "onDestroy()");
        gNotMgr.cancelAll();
        mImgSwitchTimer.cancel();
        // Unregister broadcast listeners
        try {
            LocalBroadcastManager.getInstance(currentActobj).unregisterReceiver(deviceStateListener);
            unbindService(mServiceConnection);
        } catch (Exception e) {
            Log.e("TPMSMain", e.toString());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("TPMSMain","onStop");
        // Only when the main screen itself was current does going to the background enable
        // notifications. ActivityIndex records the screen for Back2Notification.
        if (ActIdx == ActTPMSMain){
            mCheckNotification = true;
        }
        ActivityIndex = ActTPMSMain;
    }

    @Override
    protected void onPause() {
        Log.i("TPMSMain", "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.i("TPMSMain", "onResume");
        super.onResume();
        // While the screen is visible, alerts only sound, because CheckAlert posts notifications
        // only while this flag is true.
        mCheckNotification = false;
        if (!mBtAdapter.isEnabled()) {
            Log.i("TPMSMain", "onResume - BT not enabled yet");
            mBtAdapter.enable();
        }
        if (NotiTireIdx != -1) {
            if (NotiTireIdx < 15) {
                setTireView(TireViewFront);
            } else {
                setTireView(TireViewRear);
            }
            NotiTireIdx = -1;
        }
    }

    /**
     * Rebuilds the whole screen for a new configuration. Language, drawables and layout are
     * reloaded, TitleHandle and BodyHandle repoint every view field, and the tiles are redrawn
     * from TireDataList.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i("TPMSMain", "onConfigurationChanged " + ifIndex + " " + mState);
        // The data handlers in handleTpmsPacket store packets but skip drawing while this is true.
        MainChange = true;
        super.onConfigurationChanged(newConfig);
        getLanguage(Database.Language, currentActobj.getResources());
        getDrawablen(getResources().getConfiguration().orientation);
        if (newConfig.orientation == Configuration.
                ORIENTATION_LANDSCAPE) {
            setContentView(Layout_Landscape);
        } else {
            setContentView(Layout_Portrait);
        }

        TitleHandle();
        BodyHandle();
        //Engineer mode
        if (Database.Engineer == 1)
            btnRowData.setVisibility(View.VISIBLE);
        else
        {
            if(TPMSMainActivity.mState == STATE_READY
                    && ifIndex == TireViewDebug) {
                btnRowData.setVisibility(View.GONE);
                setTireView(TireViewFront);
                ifIndex = TireViewFront;
            }
        }

        //For the last record
        if (BDAddr != null){
            // With a known device, the redraw uses the stored packets, so values reappear without
            // waiting for new data.
            LoadUIInterface();
        }

        // While scanning nothing is shown; otherwise the page that was open before the change is
        // restored.
        if (mState == TPMS_SCAN) {
            btnFront.setVisibility(View.GONE);
            btnRear.setVisibility(View.GONE);
            FrontView.setVisibility(View.INVISIBLE);
            RearView.setVisibility(View.INVISIBLE);
        } else {
            setTireView(ifIndex);
        }

        // Reload bgdebug text
        String tmpstr_array[] = bgdebug.getText().toString().split("\n");
        // Replays the saved log line by line into the new debug view. Lines containing "TX CMD"
        // are colored red and the rest blue, the same colors SendTpmsCMD and handleTpmsPacket use.
        for (int i=0; i< tmpstr_array.length; i++) {
            TextView tv;
            ScrollView sv;
            tv = (TextView) findViewById(R.id.tvFrontDebug);
            sv = (ScrollView) findViewById(R.id.scrollF);
            sv.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);

            // s_old and s_new bracket exactly the appended line, so each span colors one line
            // only.
            int s_old = tv.getText().length();

            tv.append(tmpstr_array[i] + "\n");
            int s_new = tv.getText().length();
            sv.fullScroll(sv.FOCUS_DOWN);
            Spannable span = (Spannable)tv.getText();
            if (tmpstr_array[i].indexOf("TX CMD") > -1) {
                span.setSpan(new ForegroundColorSpan(0xFFFF0000), s_old, s_new, 0);
            } else {
                span.setSpan(new ForegroundColorSpan(0xFF0000FF), s_old, s_new, 0);
            }
        }
        MainChange = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.tpmsmain, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        this.mDetector.onTouchEvent(event);
        // Be sure to call the superclass implementation
        return super.onTouchEvent(event);
    }

    /**
     * Changes page only after the sync is done. The first test sends any rightward move, or a
     * leftward one shorter than 20 px, to the previous page. A fling ending 100 px left of its
     * start fails that test and reaches the second one (−100 < 20), which moves to the next page
     * if the rear page exists. Returning true consumes the fling.
     */
    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2,
                           float velocityX, float velocityY) {
        Log.i("TPMSMain", "AlertTemp " + AlertTemp);
        if (mState == STATE_READY) {
            if ((event1.getX() - event2.getX()) < 20) {
                if (ifIndex != TireViewFront) setTireView(ifIndex - 1);
            } else if ((event2.getX() - event1.getX()) < 20) {
                if (ifIndex != TireViewRear && TireFRID[1] != null) {
                    setTireView(ifIndex + 1);
                }
            }
        }

        return true;
    }

    /**
     * getDrawablen
     * Get the drawable images.
     */
    private void getDrawablen(int orientation){
        // Loads the landscape or portrait versions of the tire, title, pressure, battery and
        // temperature images. SetTireInfo and the blink task use whatever this last loaded, so it
        // runs before views are redrawn after a rotation.
        if (orientation == Configuration.
                ORIENTATION_LANDSCAPE) {
            Drawable_n = getResources().getDrawable(R.drawable.main_tirel);
            Drawable_h = getResources().getDrawable(R.drawable.main_tirel_f);
            Drawable_Front = getResources().getDrawable(R.drawable.main_titlel_front);
            Drawable_Rear = getResources().getDrawable(R.drawable.main_titlel_rear);
            Drawable_imAlert = getResources().getDrawable(R.drawable.main_presl);
            Drawable_imAlert_over = getResources().getDrawable(R.drawable.main_presl_f);
            Drawable_imBat = getResources().getDrawable(R.drawable.main_batl);
            Drawable_imTemp = getResources().getDrawable(R.drawable.main_templ);
            Drawable_imTemp_over = getResources().getDrawable(R.drawable.main_templ_f);
        }else{
            Drawable_n = getResources().getDrawable(R.drawable.main_tire);
            Drawable_h = getResources().getDrawable(R.drawable.main_tire_f);
            Drawable_Front = getResources().getDrawable(R.drawable.main_title_front);
            Drawable_Rear = getResources().getDrawable(R.drawable.main_title_rear);
            Drawable_imAlert = getResources().getDrawable(R.drawable.main_pres);
            Drawable_imAlert_over = getResources().getDrawable(R.drawable.main_pres_f);
            Drawable_imBat = getResources().getDrawable(R.drawable.main_bat);
            Drawable_imTemp = getResources().getDrawable(R.drawable.main_temp);
            Drawable_imTemp_over = getResources().getDrawable(R.drawable.main_temp_f);
        }
    }

    /**
     * LoadUIInterface
     * Load the display of TPMS info from the stored tire data.
     */
    private void LoadUIInterface(){
        // Redraws every tile from stored state without waiting for new packets.
        int i;
        Log.i("TPMSMain","LoadUIInterface " + ifIndex);
        // UNIT
        for (i=0; i< tvPresU.length; i++)
            tvPresU[i].setText(PresUnit);
        for (i=0; i< tvTempU.length; i++)
            tvTempU[i].setText(TempUnit);
        // Tire Switches
        for (i=0; i< TireSwitch.length; i++) {
            // Slots that are off are hidden. Slots that are on are reset to a blank tile before
            // their data is drawn further down.
            if (!TireSwitch[i]) {
                TireV[i].setVisibility(View.INVISIBLE);
            } else {
                TireV[i].setVisibility(View.VISIBLE);
                TireDV[i].setVisibility(View.INVISIBLE);
                imSignal[i].setVisibility(View.INVISIBLE);
                imTire[i].setBackground(Drawable_n);
            }
        }

        //Refresh the page buttons and views
        Drawable drawableb = getResources().getDrawable(R.drawable.menu_btn_back);
        Button[] buttons = {btnFront, btnRear, btnRowData};
        // A page button appears only for a module whose body id has been read.
        if (TireFRID[0] != null) btnFront.setVisibility(View.VISIBLE);
        if (TireFRID[1] != null) btnRear.setVisibility(View.VISIBLE);

        // Same view switch as setTireView, but ifIndex is left unchanged.
        switch (ifIndex) {
            case TireViewDebug:
                buttons[0].setBackgroundColor(Color.parseColor("#00000000"));
                buttons[1].setBackgroundColor(Color.parseColor("#00000000"));
                buttons[2].setBackground(drawableb);
                FrontView.setVisibility(View.INVISIBLE);
                RearView.setVisibility(View.INVISIBLE);
                FrontDebug.setVisibility(View.VISIBLE);
                break;
            case TireViewRear:
                buttons[0].setBackgroundColor(Color.parseColor("#00000000"));
                buttons[1].setBackground(drawableb);
                buttons[2].setBackgroundColor(Color.parseColor("#00000000"));
                FrontView.setVisibility(View.INVISIBLE);
                RearView.setVisibility(View.VISIBLE);
                FrontDebug.setVisibility(View.INVISIBLE);
                break;
            case TireViewFront:
                buttons[0].setBackground(drawableb);
                buttons[1].setBackgroundColor(Color.parseColor("#00000000"));
                buttons[2].setBackgroundColor(Color.parseColor("#00000000"));
                FrontView.setVisibility(View.VISIBLE);
                RearView.setVisibility(View.INVISIBLE);
                FrontDebug.setVisibility(View.INVISIBLE);
                break;
        }

        //Refresh the display of tires
        Log.i("TPMSMain", "TireSwitch " + TireSwitch.length + " " + Arrays.toString(TireSwitch)
                + "\n, TireDataList " + TireDataList.size() + " " + TireDataList.toString());
        for (i=0; i< TireSwitch.length; i++){
            if (i < TireDataList.size()) {
                Log.i("TPMSMain", "TireSwitch " + i + " " + TireSwitch[i] + " "
                        +TireDataList.get(i));
                // A slot holding a stored packet is drawn from it. A slot that is on but still
                // holds the initial empty string gets a synthesized packet marked FE, which
                // SetTireInfo treats as a blank tile.
                if (TireSwitch[i] && !TireDataList.get(i).toString().
                        replace(" ","").equals("")) {
                    // TireSwitch is on and the data(byte datatype) is not empty
                    Log.i("TPMSMain", String.format("TPMSService.TPMS_Send 0x%02x 0x%02x 0x%02x 0x%02x" +
                                    " 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x",
                            ((byte[])TireDataList.get(i))[0],
                            ((byte[])TireDataList.get(i))[1],
                            ((byte[])TireDataList.get(i))[2],
                            ((byte[])TireDataList.get(i))[3],
                            ((byte[])TireDataList.get(i))[4],
                            ((byte[])TireDataList.get(i))[5],
                            ((byte[])TireDataList.get(i))[6],
                            ((byte[])TireDataList.get(i))[7],
                            ((byte[])TireDataList.get(i))[8]));
                    SetTireInfo((byte[]) TireDataList.get(i));

                } else if (TireSwitch[i] && TireDataList.get(i).toString().
                        replace(" ","").equals("")) {
                    // TireSwitch is on but the data is empty
                    byte[] DAlertdata = {0x53, TPMSTireLoss, 0x00, (byte) i, (byte) 0xFE, (byte) 0xFE,
                            (byte) 0xFE, (byte) 0xFE, 0x0A};
                    SetTireInfo(DAlertdata);
                }
            } else {
                Log.i("TPMSMain", "TireSwitch " + i + " " + TireSwitch[i] + " error");
            }
        }
    }

    /**
     * setTireView
     * Show the front, rear or debug page.
     */
    private void setTireView(int TireIndex) {
        Log.i("TPMSMain", "setTireView " + TireIndex);
        Drawable drawableb = getResources().getDrawable(R.drawable.menu_btn_back);
        Button[] buttons = {btnFront, btnRear, btnRowData};
        // ifIndex is updated even for a value outside the three pages; in that case no view
        // changes.
        ifIndex = TireIndex;
        switch (TireIndex) {
            case TireViewDebug:
                buttons[0].setBackgroundColor(Color.parseColor("#00000000"));
                buttons[1].setBackgroundColor(Color.parseColor("#00000000"));
                buttons[2].setBackground(drawableb);
                FrontView.setVisibility(View.INVISIBLE);
                RearView.setVisibility(View.INVISIBLE);
                FrontDebug.setVisibility(View.VISIBLE);
                break;
            case TireViewRear:
                buttons[0].setBackgroundColor(Color.parseColor("#00000000"));
                buttons[1].setBackground(drawableb);
                buttons[2].setBackgroundColor(Color.parseColor("#00000000"));
                FrontView.setVisibility(View.INVISIBLE);
                RearView.setVisibility(View.VISIBLE);
                FrontDebug.setVisibility(View.INVISIBLE);
                break;
            case TireViewFront:
                buttons[0].setBackground(drawableb);
                buttons[1].setBackgroundColor(Color.parseColor("#00000000"));
                buttons[2].setBackgroundColor(Color.parseColor("#00000000"));
                FrontView.setVisibility(View.VISIBLE);
                RearView.setVisibility(View.INVISIBLE);
                FrontDebug.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Binds the title buttons. Each one acts on ACTION_DOWN and consumes the other touch actions,
     * so it fires on press rather than on release.
     */
    private void TitleHandle() {
        Log.i("TPMSMain", "TitleHandle");

        btnExit = (Button) findViewById(R.id.btnExit);
        btnExit.setOnTouchListener(new View.OnTouchListener() { // 触摸事件
                    public boolean onTouch(View view, MotionEvent event) {
                        switch (event.getAction()) {// 得到事件的类型
                        case MotionEvent.ACTION_DOWN:// 触屏
                            Log.i("TPMSMain", "btnExit ACTION_DOWN");

                            // Cancels all notifications and hands shutdown to SysApplication.exit.
                            // onKeyDown swallows the back key, so this button is how the user
                            // leaves.
                            gNotMgr.cancelAll();
                            SysApplication.getInstance().exit();
                            return true;
                        case MotionEvent.ACTION_UP:
                            return true;
                        case MotionEvent.ACTION_CANCEL:
                            return true;
                        case MotionEvent.ACTION_OUTSIDE:
                            return true;
                        }
                        return false;
                    }
                });

        // BLE
        btnBLE = (Button) findViewById(R.id.btnBLE);
        btnBLE.setOnTouchListener(new View.OnTouchListener() { // 触摸事件
                    public boolean onTouch(View view, MotionEvent event) {
                        switch (event.getAction()) {// 得到事件的类型
                        case MotionEvent.ACTION_DOWN:// 触屏
                            Log.i("TPMSMain", "btnBLE ACTION_DOWN");
                            // With a saved device, the user must confirm before it is forgotten;
                            // without one, the button goes straight to scanning.
                            if (BDAddr != null) {
                                BLEStatusDlgOK = new AlertDialog.Builder(
                                        TPMSMainActivity.this)
                                        .setIcon(
                                                android.R.drawable.ic_dialog_alert)
                                        .setTitle(R.string.MainReBLETitle)
                                        .setMessage(R.string.MainReBLEBody)
                                        .setPositiveButton(
                                                "YES",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int whichButton) {
                                                        // Confirming silences the alarm, sends E1 00 if an
                                                        // alert was active, forgets the address, clears the
                                                        // body ids and blink flags, and opens the scan list.
                                                        // mState becomes TPMS_SCAN so that a rotation keeps
                                                        // the pages hidden.
                                                        mAlertSoundStop();

                                                        if (TPMSMainActivity.AlertTemp) {
                                                            TPMSMainActivity.AlertTemp = false;
                                                            // send BYTE to
                                                            // reset alert
                                                            SendTpmsCMDE1((byte) 0x00);
                                                        }

                                                        lastAddress = "";
                                                        mService.disconnect();
                                                        mService.close();

                                                        BDAddr = null;
                                                        btnFront.setVisibility(Button.GONE);
                                                        btnRear.setVisibility(Button.GONE);
                                                        FrontView
                                                                .setVisibility(FrameLayout.INVISIBLE);
                                                        RearView
                                                                .setVisibility(FrameLayout.INVISIBLE);
                                                        Arrays.fill(TireFRID,
                                                                null);
                                                        Arrays.fill(ImgSwitch,
                                                                false);
                                                        handleScan();

                                                        mState = TPMS_SCAN;
                                                    }
                                                })
                                        .setNegativeButton(
                                                "NO",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int whichButton) {

                                                    }
                                                }).show();
                            } else {
                                Log.e("TPMSMain", "btnBLE" + " " + BDAddr);
                                lastAddress = "";
                                mService.disconnect();
                                mService.close();
                                handleScan();
                            }
                            return true;
                        case MotionEvent.ACTION_UP:
                            return true;
                        case MotionEvent.ACTION_CANCEL:
                            return true;
                        case MotionEvent.ACTION_OUTSIDE:
                            return true;
                        }
                        return false;
                    }
                });

        // 前轮
        btnFront = (Button) findViewById(R.id.btnFront);
        btnFront.setOnTouchListener(new View.OnTouchListener() { // 触摸事件
                    public boolean onTouch(View view, MotionEvent event) {
                        switch (event.getAction()) {// 得到事件的类型
                        case MotionEvent.ACTION_DOWN:// 触屏
                            Log.i("TPMSMain", "btnFront ACTION_DOWN");
                            setTireView(TireViewFront);
                            return true;
                        case MotionEvent.ACTION_UP:
                            return true;
                        case MotionEvent.ACTION_CANCEL:
                            return true;
                        case MotionEvent.ACTION_OUTSIDE:
                            return true;
                        }
                        return false;
                    }
                });

        // 后轮
        btnRear = (Button) findViewById(R.id.btnRear);
        btnRear.setOnTouchListener(new View.OnTouchListener() { // 触摸事件
                    public boolean onTouch(View view, MotionEvent event) {
                        switch (event.getAction()) {// 得到事件的类型
                        case MotionEvent.ACTION_DOWN:// 触屏
                            Log.i("TPMSMain", "btnRear ACTION_DOWN");
                            setTireView(TireViewRear);
                            return true;
                        case MotionEvent.ACTION_UP:
                            return true;
                        case MotionEvent.ACTION_CANCEL:
                            return true;
                        case MotionEvent.ACTION_OUTSIDE:
                            return true;
                        }
                        return false;
                    }
                });

        // 原始数据
        btnRowData = (Button) findViewById(R.id.btnRowData);
        btnRowData.setOnTouchListener(new View.OnTouchListener() { // 触摸事件
                    public boolean onTouch(View view, MotionEvent event) {
                        switch (event.getAction()) {// 得到事件的类型
                        case MotionEvent.ACTION_DOWN:// 触屏
                            Log.i("TPMSMain", "btnRowData ACTION_DOWN");
                            setTireView(TireViewDebug);
                            return true;
                        case MotionEvent.ACTION_UP:
                            return true;
                        case MotionEvent.ACTION_CANCEL:
                            return true;
                        case MotionEvent.ACTION_OUTSIDE:
                            return true;
                        }
                        return false;
                    }
                });

        // 轮胎设置
        btnSetting = (Button) findViewById(R.id.btnSetting);
        btnSetting.setOnTouchListener(new View.OnTouchListener() { // 触摸事件
                    public boolean onTouch(View view, MotionEvent event) {
                        switch (event.getAction()) {// 得到事件的类型
                        case MotionEvent.ACTION_DOWN:// 触屏
                            Log.i("TPMSMain", "btnSetting ACTION_DOWN");
                            Intent serverIntent = new Intent(currentActobj,
                                    TPMSTireSettingActivity.class);
                            serverIntent
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            TPMSMainActivity.currentActobj
                                    .startActivity(serverIntent);
                            return true;
                        case MotionEvent.ACTION_UP:
                            return true;
                        case MotionEvent.ACTION_CANCEL:
                            return true;
                        case MotionEvent.ACTION_OUTSIDE:
                            return true;
                        }
                        return false;
                    }
                });

        BodyView = (FrameLayout) findViewById(R.id.BodyView);

        // The old log text is read before bgdebug is replaced, so the log survives each call. On
        // the first call bgdebug is null and the log starts empty.
        CharSequence debugHistory = bgdebug == null ? "" : bgdebug.getText();
        bgdebug = new TextView(this);
        bgdebug.setText(debugHistory);
    }

    //Handle all body views
    private void BodyHandle() {
        Log.i("TPMSMain","BodyHandle");
        
        // Index n of each array maps to the view ids ending in n+1, so index 0 is imTire1 and
        // index 29 is imTire30. Both layouts must carry every id, because either one may be
        // inflated before this runs.
        imTire[0] =  (ImageView)findViewById(R.id.imTire1);
        imTire[1] =  (ImageView)findViewById(R.id.imTire2);
        imTire[2] =  (ImageView)findViewById(R.id.imTire3);
        imTire[3] =  (ImageView)findViewById(R.id.imTire4);
        imTire[4] =  (ImageView)findViewById(R.id.imTire5);
        imTire[5] =  (ImageView)findViewById(R.id.imTire6);
        imTire[6] =  (ImageView)findViewById(R.id.imTire7);
        imTire[7] =  (ImageView)findViewById(R.id.imTire8);
        imTire[8] =  (ImageView)findViewById(R.id.imTire9);
        imTire[9] =  (ImageView)findViewById(R.id.imTire10);
        imTire[10] =  (ImageView)findViewById(R.id.imTire11);
        imTire[11] =  (ImageView)findViewById(R.id.imTire12);
        imTire[12] =  (ImageView)findViewById(R.id.imTire13);
        imTire[13] =  (ImageView)findViewById(R.id.imTire14);
        imTire[14] =  (ImageView)findViewById(R.id.imTire15);
        imTire[15] =  (ImageView)findViewById(R.id.imTire16);
        imTire[16] =  (ImageView)findViewById(R.id.imTire17);
        imTire[17] =  (ImageView)findViewById(R.id.imTire18);
        imTire[18] =  (ImageView)findViewById(R.id.imTire19);
        imTire[19] =  (ImageView)findViewById(R.id.imTire20);
        imTire[20] =  (ImageView)findViewById(R.id.imTire21);
        imTire[21] =  (ImageView)findViewById(R.id.imTire22);
        imTire[22] =  (ImageView)findViewById(R.id.imTire23);
        imTire[23] =  (ImageView)findViewById(R.id.imTire24);
        imTire[24] =  (ImageView)findViewById(R.id.imTire25);
        imTire[25] =  (ImageView)findViewById(R.id.imTire26);
        imTire[26] =  (ImageView)findViewById(R.id.imTire27);
        imTire[27] =  (ImageView)findViewById(R.id.imTire28);
        imTire[28] =  (ImageView)findViewById(R.id.imTire29);
        imTire[29] =  (ImageView)findViewById(R.id.imTire30);
        for(int i =0;i < imTire.length;i++) {
        imTire[i].setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // a tap stops the alarm, a swipe switches the tire page
                float y1 = 20.0F;
                float x1 = 20.0F;
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.i("TPMSMain","mAlertSoundStop Down");
                        // x and y are fields shared by all thirty listeners; they hold the press
                        // position until the release.
                        x = event.getRawX();
                        y = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A release within 20 px of the press on both axes counts as a tap: it
                        // silences an active alarm and sends E1 00. A longer drag changes page by
                        // direction: 60 px to the right goes back one page, and 60 px to the left
                        // goes forward if the rear page exists.
                        if((Math.abs(event.getRawX() - x) < x1) &&
                                (Math.abs(event.getRawY() - y) < y1)) {
                            if(AlertTemp == true) {
                                mAlertSoundStop();
                                AlertTemp = false;
                                TPMSMainActivity.SendTpmsCMDE1((byte)0);
                            }
                                    
                        }else{
                            if(event.getRawX() > x) {
                                if(ifIndex != TireViewFront)
                                    setTireView(ifIndex - 1);
                            } else {
                                if(ifIndex != TireViewRear && TireFRID[1] != null)
                                    setTireView(ifIndex + 1);
                            }
                                
                            Log.i("TPMSMain","mAlertSoundStop Moveing "+ifIndex);
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        }

        TireV[0] =  (FrameLayout)findViewById(R.id.Data1);
        TireV[1] =  (FrameLayout)findViewById(R.id.Data2);
        TireV[2] =  (FrameLayout)findViewById(R.id.Data3);
        TireV[3] =  (FrameLayout)findViewById(R.id.Data4);
        TireV[4] =  (FrameLayout)findViewById(R.id.Data5);
        TireV[5] =  (FrameLayout)findViewById(R.id.Data6);
        TireV[6] =  (FrameLayout)findViewById(R.id.Data7);
        TireV[7] =  (FrameLayout)findViewById(R.id.Data8);
        TireV[8] =  (FrameLayout)findViewById(R.id.Data9);
        TireV[9] =  (FrameLayout)findViewById(R.id.Data10);
        TireV[10] =  (FrameLayout)findViewById(R.id.Data11);
        TireV[11] =  (FrameLayout)findViewById(R.id.Data12);
        TireV[12] =  (FrameLayout)findViewById(R.id.Data13);
        TireV[13] =  (FrameLayout)findViewById(R.id.Data14);
        TireV[14] =  (FrameLayout)findViewById(R.id.Data15);
        TireV[15] =  (FrameLayout)findViewById(R.id.Data16);
        TireV[16] =  (FrameLayout)findViewById(R.id.Data17);
        TireV[17] =  (FrameLayout)findViewById(R.id.Data18);
        TireV[18] =  (FrameLayout)findViewById(R.id.Data19);
        TireV[19] =  (FrameLayout)findViewById(R.id.Data20);
        TireV[20] =  (FrameLayout)findViewById(R.id.Data21);
        TireV[21] =  (FrameLayout)findViewById(R.id.Data22);
        TireV[22] =  (FrameLayout)findViewById(R.id.Data23);
        TireV[23] =  (FrameLayout)findViewById(R.id.Data24);
        TireV[24] =  (FrameLayout)findViewById(R.id.Data25);
        TireV[25] =  (FrameLayout)findViewById(R.id.Data26);
        TireV[26] =  (FrameLayout)findViewById(R.id.Data27);
        TireV[27] =  (FrameLayout)findViewById(R.id.Data28);
        TireV[28] =  (FrameLayout)findViewById(R.id.Data29);
        TireV[29] =  (FrameLayout)findViewById(R.id.Data30);
        
        TireDV[0] =  (LinearLayout)findViewById(R.id.DV1);
        TireDV[1] =  (LinearLayout)findViewById(R.id.DV2);
        TireDV[2] =  (LinearLayout)findViewById(R.id.DV3);
        TireDV[3] =  (LinearLayout)findViewById(R.id.DV4);
        TireDV[4] =  (LinearLayout)findViewById(R.id.DV5);
        TireDV[5] =  (LinearLayout)findViewById(R.id.DV6);
        TireDV[6] =  (LinearLayout)findViewById(R.id.DV7);
        TireDV[7] =  (LinearLayout)findViewById(R.id.DV8);
        TireDV[8] =  (LinearLayout)findViewById(R.id.DV9);
        TireDV[9] =  (LinearLayout)findViewById(R.id.DV10);
        TireDV[10] =  (LinearLayout)findViewById(R.id.DV11);
        TireDV[11] =  (LinearLayout)findViewById(R.id.DV12);
        TireDV[12] =  (LinearLayout)findViewById(R.id.DV13);
        TireDV[13] =  (LinearLayout)findViewById(R.id.DV14);
        TireDV[14] =  (LinearLayout)findViewById(R.id.DV15);
        TireDV[15] =  (LinearLayout)findViewById(R.id.DV16);
        TireDV[16] =  (LinearLayout)findViewById(R.id.DV17);
        TireDV[17] =  (LinearLayout)findViewById(R.id.DV18);
        TireDV[18] =  (LinearLayout)findViewById(R.id.DV19);
        TireDV[19] =  (LinearLayout)findViewById(R.id.DV20);
        TireDV[20] =  (LinearLayout)findViewById(R.id.DV21);
        TireDV[21] =  (LinearLayout)findViewById(R.id.DV22);
        TireDV[22] =  (LinearLayout)findViewById(R.id.DV23);
        TireDV[23] =  (LinearLayout)findViewById(R.id.DV24);
        TireDV[24] =  (LinearLayout)findViewById(R.id.DV25);
        TireDV[25] =  (LinearLayout)findViewById(R.id.DV26);
        TireDV[26] =  (LinearLayout)findViewById(R.id.DV27);
        TireDV[27] =  (LinearLayout)findViewById(R.id.DV28);
        TireDV[28] =  (LinearLayout)findViewById(R.id.DV29);
        TireDV[29] =  (LinearLayout)findViewById(R.id.DV30);
        
        imAlert[0] =  (ImageView)findViewById(R.id.imAlert1);
        imAlert[1] =  (ImageView)findViewById(R.id.imAlert2);
        imAlert[2] =  (ImageView)findViewById(R.id.imAlert3);
        imAlert[3] =  (ImageView)findViewById(R.id.imAlert4);
        imAlert[4] =  (ImageView)findViewById(R.id.imAlert5);
        imAlert[5] =  (ImageView)findViewById(R.id.imAlert6);
        imAlert[6] =  (ImageView)findViewById(R.id.imAlert7);
        imAlert[7] =  (ImageView)findViewById(R.id.imAlert8);
        imAlert[8] =  (ImageView)findViewById(R.id.imAlert9);
        imAlert[9] =  (ImageView)findViewById(R.id.imAlert10);
        imAlert[10] =  (ImageView)findViewById(R.id.imAlert11);
        imAlert[11] =  (ImageView)findViewById(R.id.imAlert12);
        imAlert[12] =  (ImageView)findViewById(R.id.imAlert13);
        imAlert[13] =  (ImageView)findViewById(R.id.imAlert14);
        imAlert[14] =  (ImageView)findViewById(R.id.imAlert15);
        imAlert[15] =  (ImageView)findViewById(R.id.imAlert16);
        imAlert[16] =  (ImageView)findViewById(R.id.imAlert17);
        imAlert[17] =  (ImageView)findViewById(R.id.imAlert18);
        imAlert[18] =  (ImageView)findViewById(R.id.imAlert19);
        imAlert[19] =  (ImageView)findViewById(R.id.imAlert20);
        imAlert[20] =  (ImageView)findViewById(R.id.imAlert21);
        imAlert[21] =  (ImageView)findViewById(R.id.imAlert22);
        imAlert[22] =  (ImageView)findViewById(R.id.imAlert23);
        imAlert[23] =  (ImageView)findViewById(R.id.imAlert24);
        imAlert[24] =  (ImageView)findViewById(R.id.imAlert25);
        imAlert[25] =  (ImageView)findViewById(R.id.imAlert26);
        imAlert[26] =  (ImageView)findViewById(R.id.imAlert27);
        imAlert[27] =  (ImageView)findViewById(R.id.imAlert28);
        imAlert[28] =  (ImageView)findViewById(R.id.imAlert29);
        imAlert[29] =  (ImageView)findViewById(R.id.imAlert30);

        tvPres[0] =  (TextView)findViewById(R.id.tvPres1);
        tvPres[1] =  (TextView)findViewById(R.id.tvPres2);
        tvPres[2] =  (TextView)findViewById(R.id.tvPres3);
        tvPres[3] =  (TextView)findViewById(R.id.tvPres4);
        tvPres[4] =  (TextView)findViewById(R.id.tvPres5);
        tvPres[5] =  (TextView)findViewById(R.id.tvPres6);
        tvPres[6] =  (TextView)findViewById(R.id.tvPres7);
        tvPres[7] =  (TextView)findViewById(R.id.tvPres8);
        tvPres[8] =  (TextView)findViewById(R.id.tvPres9);
        tvPres[9] =  (TextView)findViewById(R.id.tvPres10);
        tvPres[10] =  (TextView)findViewById(R.id.tvPres11);
        tvPres[11] =  (TextView)findViewById(R.id.tvPres12);
        tvPres[12] =  (TextView)findViewById(R.id.tvPres13);
        tvPres[13] =  (TextView)findViewById(R.id.tvPres14);
        tvPres[14] =  (TextView)findViewById(R.id.tvPres15);
        tvPres[15] =  (TextView)findViewById(R.id.tvPres16);
        tvPres[16] =  (TextView)findViewById(R.id.tvPres17);
        tvPres[17] =  (TextView)findViewById(R.id.tvPres18);
        tvPres[18] =  (TextView)findViewById(R.id.tvPres19);
        tvPres[19] =  (TextView)findViewById(R.id.tvPres20);
        tvPres[20] =  (TextView)findViewById(R.id.tvPres21);
        tvPres[21] =  (TextView)findViewById(R.id.tvPres22);
        tvPres[22] =  (TextView)findViewById(R.id.tvPres23);
        tvPres[23] =  (TextView)findViewById(R.id.tvPres24);
        tvPres[24] =  (TextView)findViewById(R.id.tvPres25);
        tvPres[25] =  (TextView)findViewById(R.id.tvPres26);
        tvPres[26] =  (TextView)findViewById(R.id.tvPres27);
        tvPres[27] =  (TextView)findViewById(R.id.tvPres28);
        tvPres[28] =  (TextView)findViewById(R.id.tvPres29);
        tvPres[29] =  (TextView)findViewById(R.id.tvPres30);

        tvPresU[0] =  (TextView)findViewById(R.id.tvPresU1);
        tvPresU[1] =  (TextView)findViewById(R.id.tvPresU2);
        tvPresU[2] =  (TextView)findViewById(R.id.tvPresU3);
        tvPresU[3] =  (TextView)findViewById(R.id.tvPresU4);
        tvPresU[4] =  (TextView)findViewById(R.id.tvPresU5);
        tvPresU[5] =  (TextView)findViewById(R.id.tvPresU6);
        tvPresU[6] =  (TextView)findViewById(R.id.tvPresU7);
        tvPresU[7] =  (TextView)findViewById(R.id.tvPresU8);
        tvPresU[8] =  (TextView)findViewById(R.id.tvPresU9);
        tvPresU[9] =  (TextView)findViewById(R.id.tvPresU10);
        tvPresU[10] =  (TextView)findViewById(R.id.tvPresU11);
        tvPresU[11] =  (TextView)findViewById(R.id.tvPresU12);
        tvPresU[12] =  (TextView)findViewById(R.id.tvPresU13);
        tvPresU[13] =  (TextView)findViewById(R.id.tvPresU14);
        tvPresU[14] =  (TextView)findViewById(R.id.tvPresU15);
        tvPresU[15] =  (TextView)findViewById(R.id.tvPresU16);
        tvPresU[16] =  (TextView)findViewById(R.id.tvPresU17);
        tvPresU[17] =  (TextView)findViewById(R.id.tvPresU18);
        tvPresU[18] =  (TextView)findViewById(R.id.tvPresU19);
        tvPresU[19] =  (TextView)findViewById(R.id.tvPresU20);
        tvPresU[20] =  (TextView)findViewById(R.id.tvPresU21);
        tvPresU[21] =  (TextView)findViewById(R.id.tvPresU22);
        tvPresU[22] =  (TextView)findViewById(R.id.tvPresU23);
        tvPresU[23] =  (TextView)findViewById(R.id.tvPresU24);
        tvPresU[24] =  (TextView)findViewById(R.id.tvPresU25);
        tvPresU[25] =  (TextView)findViewById(R.id.tvPresU26);
        tvPresU[26] =  (TextView)findViewById(R.id.tvPresU27);
        tvPresU[27] =  (TextView)findViewById(R.id.tvPresU28);
        tvPresU[28] =  (TextView)findViewById(R.id.tvPresU29);
        tvPresU[29] =  (TextView)findViewById(R.id.tvPresU30);

        imTemp[0] =  (ImageView)findViewById(R.id.imTemp1);
        imTemp[1] =  (ImageView)findViewById(R.id.imTemp2);
        imTemp[2] =  (ImageView)findViewById(R.id.imTemp3);
        imTemp[3] =  (ImageView)findViewById(R.id.imTemp4);
        imTemp[4] =  (ImageView)findViewById(R.id.imTemp5);
        imTemp[5] =  (ImageView)findViewById(R.id.imTemp6);
        imTemp[6] =  (ImageView)findViewById(R.id.imTemp7);
        imTemp[7] =  (ImageView)findViewById(R.id.imTemp8);
        imTemp[8] =  (ImageView)findViewById(R.id.imTemp9);
        imTemp[9] =  (ImageView)findViewById(R.id.imTemp10);
        imTemp[10] =  (ImageView)findViewById(R.id.imTemp11);
        imTemp[11] =  (ImageView)findViewById(R.id.imTemp12);
        imTemp[12] =  (ImageView)findViewById(R.id.imTemp13);
        imTemp[13] =  (ImageView)findViewById(R.id.imTemp14);
        imTemp[14] =  (ImageView)findViewById(R.id.imTemp15);
        imTemp[15] =  (ImageView)findViewById(R.id.imTemp16);
        imTemp[16] =  (ImageView)findViewById(R.id.imTemp17);
        imTemp[17] =  (ImageView)findViewById(R.id.imTemp18);
        imTemp[18] =  (ImageView)findViewById(R.id.imTemp19);
        imTemp[19] =  (ImageView)findViewById(R.id.imTemp20);
        imTemp[20] =  (ImageView)findViewById(R.id.imTemp21);
        imTemp[21] =  (ImageView)findViewById(R.id.imTemp22);
        imTemp[22] =  (ImageView)findViewById(R.id.imTemp23);
        imTemp[23] =  (ImageView)findViewById(R.id.imTemp24);
        imTemp[24] =  (ImageView)findViewById(R.id.imTemp25);
        imTemp[25] =  (ImageView)findViewById(R.id.imTemp26);
        imTemp[26] =  (ImageView)findViewById(R.id.imTemp27);
        imTemp[27] =  (ImageView)findViewById(R.id.imTemp28);
        imTemp[28] =  (ImageView)findViewById(R.id.imTemp29);
        imTemp[29] =  (ImageView)findViewById(R.id.imTemp30);

        tvTemp[0] =  (TextView)findViewById(R.id.tvTemp1);
        tvTemp[1] =  (TextView)findViewById(R.id.tvTemp2);
        tvTemp[2] =  (TextView)findViewById(R.id.tvTemp3);
        tvTemp[3] =  (TextView)findViewById(R.id.tvTemp4);
        tvTemp[4] =  (TextView)findViewById(R.id.tvTemp5);
        tvTemp[5] =  (TextView)findViewById(R.id.tvTemp6);
        tvTemp[6] =  (TextView)findViewById(R.id.tvTemp7);
        tvTemp[7] =  (TextView)findViewById(R.id.tvTemp8);
        tvTemp[8] =  (TextView)findViewById(R.id.tvTemp9);
        tvTemp[9] =  (TextView)findViewById(R.id.tvTemp10);
        tvTemp[10] =  (TextView)findViewById(R.id.tvTemp11);
        tvTemp[11] =  (TextView)findViewById(R.id.tvTemp12);
        tvTemp[12] =  (TextView)findViewById(R.id.tvTemp13);
        tvTemp[13] =  (TextView)findViewById(R.id.tvTemp14);
        tvTemp[14] =  (TextView)findViewById(R.id.tvTemp15);
        tvTemp[15] =  (TextView)findViewById(R.id.tvTemp16);
        tvTemp[16] =  (TextView)findViewById(R.id.tvTemp17);
        tvTemp[17] =  (TextView)findViewById(R.id.tvTemp18);
        tvTemp[18] =  (TextView)findViewById(R.id.tvTemp19);
        tvTemp[19] =  (TextView)findViewById(R.id.tvTemp20);
        tvTemp[20] =  (TextView)findViewById(R.id.tvTemp21);
        tvTemp[21] =  (TextView)findViewById(R.id.tvTemp22);
        tvTemp[22] =  (TextView)findViewById(R.id.tvTemp23);
        tvTemp[23] =  (TextView)findViewById(R.id.tvTemp24);
        tvTemp[24] =  (TextView)findViewById(R.id.tvTemp25);
        tvTemp[25] =  (TextView)findViewById(R.id.tvTemp26);
        tvTemp[26] =  (TextView)findViewById(R.id.tvTemp27);
        tvTemp[27] =  (TextView)findViewById(R.id.tvTemp28);
        tvTemp[28] =  (TextView)findViewById(R.id.tvTemp29);
        tvTemp[29] =  (TextView)findViewById(R.id.tvTemp30);

        tvTempU[0] =  (TextView)findViewById(R.id.tvTempU1);
        tvTempU[1] =  (TextView)findViewById(R.id.tvTempU2);
        tvTempU[2] =  (TextView)findViewById(R.id.tvTempU3);
        tvTempU[3] =  (TextView)findViewById(R.id.tvTempU4);
        tvTempU[4] =  (TextView)findViewById(R.id.tvTempU5);
        tvTempU[5] =  (TextView)findViewById(R.id.tvTempU6);
        tvTempU[6] =  (TextView)findViewById(R.id.tvTempU7);
        tvTempU[7] =  (TextView)findViewById(R.id.tvTempU8);
        tvTempU[8] =  (TextView)findViewById(R.id.tvTempU9);
        tvTempU[9] =  (TextView)findViewById(R.id.tvTempU10);
        tvTempU[10] =  (TextView)findViewById(R.id.tvTempU11);
        tvTempU[11] =  (TextView)findViewById(R.id.tvTempU12);
        tvTempU[12] =  (TextView)findViewById(R.id.tvTempU13);
        tvTempU[13] =  (TextView)findViewById(R.id.tvTempU14);
        tvTempU[14] =  (TextView)findViewById(R.id.tvTempU15);
        tvTempU[15] =  (TextView)findViewById(R.id.tvTempU16);
        tvTempU[16] =  (TextView)findViewById(R.id.tvTempU17);
        tvTempU[17] =  (TextView)findViewById(R.id.tvTempU18);
        tvTempU[18] =  (TextView)findViewById(R.id.tvTempU19);
        tvTempU[19] =  (TextView)findViewById(R.id.tvTempU20);
        tvTempU[20] =  (TextView)findViewById(R.id.tvTempU21);
        tvTempU[21] =  (TextView)findViewById(R.id.tvTempU22);
        tvTempU[22] =  (TextView)findViewById(R.id.tvTempU23);
        tvTempU[23] =  (TextView)findViewById(R.id.tvTempU24);
        tvTempU[24] =  (TextView)findViewById(R.id.tvTempU25);
        tvTempU[25] =  (TextView)findViewById(R.id.tvTempU26);
        tvTempU[26] =  (TextView)findViewById(R.id.tvTempU27);
        tvTempU[27] =  (TextView)findViewById(R.id.tvTempU28);
        tvTempU[28] =  (TextView)findViewById(R.id.tvTempU29);
        tvTempU[29] =  (TextView)findViewById(R.id.tvTempU30);

        imSignal[0] =  (ImageView)findViewById(R.id.imSignal1);
        imSignal[1] =  (ImageView)findViewById(R.id.imSignal2);
        imSignal[2] =  (ImageView)findViewById(R.id.imSignal3);
        imSignal[3] =  (ImageView)findViewById(R.id.imSignal4);
        imSignal[4] =  (ImageView)findViewById(R.id.imSignal5);
        imSignal[5] =  (ImageView)findViewById(R.id.imSignal6);
        imSignal[6] =  (ImageView)findViewById(R.id.imSignal7);
        imSignal[7] =  (ImageView)findViewById(R.id.imSignal8);
        imSignal[8] =  (ImageView)findViewById(R.id.imSignal9);
        imSignal[9] =  (ImageView)findViewById(R.id.imSignal10);
        imSignal[10] =  (ImageView)findViewById(R.id.imSignal11);
        imSignal[11] =  (ImageView)findViewById(R.id.imSignal12);
        imSignal[12] =  (ImageView)findViewById(R.id.imSignal13);
        imSignal[13] =  (ImageView)findViewById(R.id.imSignal14);
        imSignal[14] =  (ImageView)findViewById(R.id.imSignal15);
        imSignal[15] =  (ImageView)findViewById(R.id.imSignal16);
        imSignal[16] =  (ImageView)findViewById(R.id.imSignal17);
        imSignal[17] =  (ImageView)findViewById(R.id.imSignal18);
        imSignal[18] =  (ImageView)findViewById(R.id.imSignal19);
        imSignal[19] =  (ImageView)findViewById(R.id.imSignal20);
        imSignal[20] =  (ImageView)findViewById(R.id.imSignal21);
        imSignal[21] =  (ImageView)findViewById(R.id.imSignal22);
        imSignal[22] =  (ImageView)findViewById(R.id.imSignal23);
        imSignal[23] =  (ImageView)findViewById(R.id.imSignal24);
        imSignal[24] =  (ImageView)findViewById(R.id.imSignal25);
        imSignal[25] =  (ImageView)findViewById(R.id.imSignal26);
        imSignal[26] =  (ImageView)findViewById(R.id.imSignal27);
        imSignal[27] =  (ImageView)findViewById(R.id.imSignal28);
        imSignal[28] =  (ImageView)findViewById(R.id.imSignal29);
        imSignal[29] =  (ImageView)findViewById(R.id.imSignal30);
        
        imbat[0] =  (ImageView)findViewById(R.id.imbat1);
        imbat[1] =  (ImageView)findViewById(R.id.imbat2);
        imbat[2] =  (ImageView)findViewById(R.id.imbat3);
        imbat[3] =  (ImageView)findViewById(R.id.imbat4);
        imbat[4] =  (ImageView)findViewById(R.id.imbat5);
        imbat[5] =  (ImageView)findViewById(R.id.imbat6);
        imbat[6] =  (ImageView)findViewById(R.id.imbat7);
        imbat[7] =  (ImageView)findViewById(R.id.imbat8);
        imbat[8] =  (ImageView)findViewById(R.id.imbat9);
        imbat[9] =  (ImageView)findViewById(R.id.imbat10);
        imbat[10] =  (ImageView)findViewById(R.id.imbat11);
        imbat[11] =  (ImageView)findViewById(R.id.imbat12);
        imbat[12] =  (ImageView)findViewById(R.id.imbat13);
        imbat[13] =  (ImageView)findViewById(R.id.imbat14);
        imbat[14] =  (ImageView)findViewById(R.id.imbat15);
        imbat[15] =  (ImageView)findViewById(R.id.imbat16);
        imbat[16] =  (ImageView)findViewById(R.id.imbat17);
        imbat[17] =  (ImageView)findViewById(R.id.imbat18);
        imbat[18] =  (ImageView)findViewById(R.id.imbat19);
        imbat[19] =  (ImageView)findViewById(R.id.imbat20);
        imbat[20] =  (ImageView)findViewById(R.id.imbat21);
        imbat[21] =  (ImageView)findViewById(R.id.imbat22);
        imbat[22] =  (ImageView)findViewById(R.id.imbat23);
        imbat[23] =  (ImageView)findViewById(R.id.imbat24);
        imbat[24] =  (ImageView)findViewById(R.id.imbat25);
        imbat[25] =  (ImageView)findViewById(R.id.imbat26);
        imbat[26] =  (ImageView)findViewById(R.id.imbat27);
        imbat[27] =  (ImageView)findViewById(R.id.imbat28);
        imbat[28] =  (ImageView)findViewById(R.id.imbat29);
        imbat[29] =  (ImageView)findViewById(R.id.imbat30);
        
        imBLEbg = (ImageView)findViewById(R.id.imBLEbg);
        FrontView = (FrameLayout)findViewById(R.id.FrontView);
        FrontDebug = (FrameLayout)findViewById(R.id.FrontDebug);
        RearView = (FrameLayout)findViewById(R.id.RearView);
        tvtitle = (TextView)findViewById(R.id.tvTitle);
        
        // All pages start hidden; setTireView or LoadUIInterface makes one visible once data is
        // ready.
        FrontView.setVisibility(View.INVISIBLE);
        FrontDebug.setVisibility(View.INVISIBLE);
        RearView.setVisibility(View.INVISIBLE);
        
    }

    /**
     * Reports whether a file with this name exists in the app's external files directory, deleting
     * it when found.
     */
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

    /**
     * Appends a message to the given activity's debug view, colors only the appended text, scrolls
     * to the bottom and copies the whole text into bgdebug. The activity's layout must contain
     * tvFrontDebug and scrollF. Callers run it on the UI thread because it touches views.
     */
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

    /**
     * Appends one line to the current day's log file. An IOException is only logged.
     */
    private void writeCmdLogFile(final String mysrc) {
        try {
            String nowTime = new SimpleDateFormat("yyyyMMdd")
            .format(new Date());
            File logFile = new File(getExternalFilesDir(null), nowTime+CmdFLogFile );
            Log.i("writeCmdLogFile "+nowTime+" ", CmdFLogFile);
            FileOutputStream fOut ;
            // Both branches end with the line added after any existing content: a missing file is
            // created, an existing one is opened for append.
            if (!logFile.exists()) {
                fOut = new FileOutputStream(logFile, false);
            } else {
                fOut = new FileOutputStream(logFile, true);
            }
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
            try {
                myOutWriter.write(mysrc);
                myOutWriter.flush();
                myOutWriter.close();
            } finally {
                fOut.close();
            }

        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * True only for two fixed model and manufacturer pairs read from Build. String.matches
     * compares the whole string as a regular expression, so partial names do not match.
     */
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

    /**
     * Looks strings up through the static currentActobj, so it works only after onCreate has set
     * it.
     */
    public static String getStringXML(int iID) {
        return currentActobj.getResources().getString(iID);
    }

    /**
     * Converts a raw pressure byte to the display unit. The raw value is first multiplied by 6. A
     * unit containing "Kpa" keeps that product, "Bar" takes a hundredth of it to one decimal, and
     * any other unit multiplies it by 0.145 and rounds to a whole number. For raw 35 this gives
     * 210 kPa, 2.1 bar, or 30.45, shown as 30.
     */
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

    /**
     * Returns Celsius unchanged unless the unit contains "F". The Fahrenheit conversion uses
     * integer arithmetic that truncates: 21 gives 189 / 5 = 37, plus 32 = 69.
     */
    public static int getTempVaule(int number,String temp){
        if (temp.indexOf("F")>-1) {
            return (number*9/5)+32;
        }
        return number;
    }

    /**
     * Every action the receiver tests for must be added here, or it never arrives. The
     * firmware-revision action has its own prefix and must match the receiver's string exactly.
     */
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

    /**
     * Reconnects to the last known device without going through the direct-connect screen.
     * Whichever of BDAddr and lastAddress is set is copied into the other, with BDAddr winning
     * when both are set, and the service is reinitialized before connecting.
     */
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

    /**
     * Runs on the UI thread because handleTpmsPacket draws views. Each pass copies the next 9-byte
     * packet from offset RXIdx × 9 and dispatches it. trxlen drops by 10 per pass, so 9 bytes give
     * one packet, 18 give two and 36 give four. An array longer than the 36-byte buffer makes
     * arraycopy throw, and the catch only logs it.
     */
    private void bleRx() {
        
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                Log.i(TAG, "TPMSService.TPMS_AVA "+TpmsPacketTmp.length+String.format(" %02x %02x %02x %02x %02x %02x %02x %02x %02x", TpmsPacketTmp[0],TpmsPacketTmp[1],TpmsPacketTmp[2],
                           TpmsPacketTmp[3],TpmsPacketTmp[4],TpmsPacketTmp[5],
                           TpmsPacketTmp[6],TpmsPacketTmp[7],TpmsPacketTmp[8]
                                        ));
                    // RxTpmsPacket now refers to the whole received array; typeBool and
                    // tireCountBool read it while a command waits for its answer.
                    RxTpmsPacket = TpmsPacketTmp;
                    final int rxlen = TpmsPacketTmp.length;
                    int trxlen = rxlen;

                    // Arrays shorter than one packet are ignored.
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

    /**
     * Acts on mState and often sets the next state. Several branches call setUiState again, so one
     * call can walk several states; TPMS_SERVICE_RDY, for example, reaches TPMS_CONNECT within the
     * same call. It shows dialogs and changes views, so callers run it on the UI thread.
     */
    private void setUiState() {
        Log.i(TAG, "... setUiState."+"mState "+mState);
        switch (mState) {
        case TPMS_INI: {
            Log.i(TAG, "setUiState SPS_INI");
            break;
        } case TPMS_SERVICE_RDY: {
            Log.i(TAG, "setUiState TPMS_SERVICE_RDY");
            // Nothing happens at this state except the move to TPMS_CONNECT.
            mState = TPMS_CONNECT;
            setUiState();
            break;
        }
        case TPMS_CONNECT: {
            Log.i(TAG, "setUiState TPMS_CONNECT");
            // With a saved address, the direct-connect screen opens and mState waits in
            // TPMS_PROFILE_CONNECTING; otherwise the scan list opens under TPMS_SCAN.
            if (!(BDAddr == null)) {
                Log.i(TAG, "Connect to paired device "+BDAddr);
                Log.i(TAG, "Connect to paired device "+mDevice.getAddress());
                handleDirectConnect(true);
                mState = TPMS_PROFILE_CONNECTING;
            } else {
                Log.i(TAG, "TPMS_CONNECT Searching new device ");
                handleScan();
                mState = TPMS_SCAN;
            }
            break;
        }
        case TPMS_PROFILE_CONNECTED: {
            Log.i(TAG, "setUiState STATE_CONNECTED::device name"+mDevice.getName()+", mBLEInit Handler "+mBLEinit);
            // Once connected, the watchdog is armed and a progress dialog shows until STATE_READY
            // or the watchdog clears it.
            reStart();
            ConnectingMsg();
            break;
        }
        case STATE_SYNC_Ini: {

            // The sync starts by requesting version page 1 (ED 01). For the first address prefix,
            // the fallback timer also starts; it moves on if the version exchange stalls.
            SendTpmsCMDED((byte) 1);
            if (mDevice.getAddress().substring(0, 8).contentEquals("00:1C:97")) {
                Log.e("STATE_SYNC_Ini", "start nrf");
                startCmdTimer();

            }

            break;
        }
        // Each info state asks the service for one read. A false return means no read was started,
        // so the next state is tried at once; a started read waits for its GET_ broadcast.
        case STATE_INI_manfname: {
            Log.i(TAG, "setUiState STATE_INI_manfname");
            if (!mService.read_uuid_read_29(mDevice))
            {
                mState = STATE_INI_serialno;
                this.setUiState();
            }

            break;
        }
        case STATE_INI_modelno: {
            Log.i(TAG, "setUiState STATE_INI_modelno");
            if (!mService.read_uuid_read_24(mDevice))
            {
                mState = STATE_INI_serialno;
                this.setUiState();
            }

            break;
        }
        case STATE_INI_serialno: {
            Log.i(TAG, "setUiState STATE_INI_serialno");
            if (!mService.read_uuid_read_25(mDevice))
            {
                mState = STATE_INI_hwrev;
                this.setUiState();
            }

            break;
        }
        case STATE_INI_hwrev: {
            Log.i(TAG, "setUiState STATE_INI_hwrev");
            if (!mService.read_uuid_read_27(mDevice))
            {
                mState = STATE_INI_fwrev;
                this.setUiState();
            }
            break;
        }
        case STATE_INI_fwrev: {
            Log.i(TAG, "setUiState STATE_INI_fwrev");
            if (!mService.read_uuid_read_26(mDevice))
            {
                mState = STATE_INI_swrev;
                this.setUiState();
            }
            break;
        }
        case STATE_INI_swrev: {
            Log.i(TAG, "setUiState STATE_INI_swrev");
            if (!mService.read_uuid_read_28(mDevice))
            {
                mState = STATE_INI_pnpid;
                this.setUiState();
            }
            break;
        }
        case STATE_INI_systemid: {
            Log.i(TAG, "setUiState STATE_INI_systemid");
            if (!mService.read_uuid_read_23(mDevice))
            {
                mState = STATE_INI_icdl;
                this.setUiState();
            }
            break;
        }
        case STATE_INI_icdl: {
            Log.i(TAG, "setUiState STATE_INI_icdl");
            if (!mService.read_uuid_read_2A(mDevice))
            {
                mState = STATE_INI_pnpid;
                this.setUiState();
            }
            break;
        }
        // End of the chain: if no read was started, notifications are enabled directly.
        case STATE_INI_pnpid: {
            Log.i(TAG, "setUiState STATE_INI_pnpid");
            if (!mService.read_uuid_read_50(mDevice))
            {
                mService.enableSPSNotification();
            }
            break;
        }
        // Unless in OTA mode, the watchdog is cancelled, the pages and per-module state are
        // cleared, and a reconnect starts the same way as in TPMS_CONNECT.
        case TPMS_PROFILE_DISCONNECTED: {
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
                    mState = TPMS_PROFILE_CONNECTING;
                } else {
                    Log.i(TAG, "TPMS_PROFILE_DISCONNECTED Searching new device ");
                    handleScan();
                    mState = TPMS_SCAN;
                }
            }

            break;
        }
        // The sync is finished: the connecting dialog, and the reconnect message on the
        // other-settings screen, are dismissed if they are showing.
        case STATE_READY: {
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

    /**
     * Arms a 30 s watchdog on the UI thread. If mBLEinit is still true when it fires, the sync has
     * not finished, so the dialog is dismissed, the link closed, the pages cleared and a direct
     * reconnect started. Any earlier watchdog is removed first, so only the latest can fire.
     */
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
                                mState = TPMS_PROFILE_CONNECTING;
                            }
                        }
                    }; 
                    samHandler.postDelayed(samRun, BLETimeOut);
             }
        });
     }

    // Command builders: opcode in byte 0, arguments after it, unused slots set to 0xFF.

    private static void SendTpmsCMDE0(byte[] Msg) {
        // E0 takes four bytes: Msg[0] is 0x00 for a date or 0x01 for a time, followed by three BCD
        // bytes built in handleTpmsPacket. typeBool accepts a TPMSDate reply as its answer.
        TXTpmsPacketTmp[0] = (byte) 0xE0;
        TXTpmsPacketTmp[1] = Msg[0];
        TXTpmsPacketTmp[2] = Msg[1];
        TXTpmsPacketTmp[3] = Msg[2];
        TXTpmsPacketTmp[4] = Msg[3];
        TXTpmsPacketTmp[5] = (byte) 0XFF;
        SendTpmsCMD(TXTpmsPacketTmp);
    }

    /**
     * E1 with 0x00 is sent when the user silences the alarm. Its frame is 53 E1 00 FF FF FF FF B2
     * 0A, because 0xE1 ^ 0x53 = 0xB2 and the four FF bytes cancel out in CMDSUM.
     */
    private static void SendTpmsCMDE1(byte Msg) {

        TXTpmsPacketTmp[0] = (byte) 0xE1;
        TXTpmsPacketTmp[1] = Msg;
        TXTpmsPacketTmp[2] = (byte) 0XFF;
        TXTpmsPacketTmp[3] = (byte) 0XFF;
        TXTpmsPacketTmp[4] = (byte) 0XFF;
        TXTpmsPacketTmp[5] = (byte) 0XFF;
        SendTpmsCMD(TXTpmsPacketTmp);

    }

    /**
     * ED requests one version page. The reply counts only if it echoes the page number in byte 2.
     */
    private static void SendTpmsCMDED(byte Msg) {
        Log.e("getDatePoor", "SendTpmsCMDED");
        TXTpmsPacketTmp[0] = (byte) 0xED;
        TXTpmsPacketTmp[1] = Msg;
        TXTpmsPacketTmp[2] = (byte) 0XFF;
        TXTpmsPacketTmp[3] = (byte) 0XFF;
        TXTpmsPacketTmp[4] = (byte) 0XFF;
        TXTpmsPacketTmp[5] = (byte) 0XFF;

        SendTpmsCMD(TXTpmsPacketTmp);

    }

    /**
     * AA carries five argument bytes. typeBool sets setType for it and waits for TPMSTireDeploy.
     */
    static void SendTpmsCMDAA(byte[] Msg) {
        TXTpmsPacketTmp[0] = (byte) 0xAA;
        TXTpmsPacketTmp[1] = Msg[0];
        TXTpmsPacketTmp[2] = Msg[1];
        TXTpmsPacketTmp[3] = Msg[2];
        TXTpmsPacketTmp[4] = Msg[3];
        TXTpmsPacketTmp[5] = Msg[4];

        SendTpmsCMD(TXTpmsPacketTmp);

    }

    /**
     * AB asks for the deploy bitmap of module 1 or 2. The RDTPMSTireDeploy reply sets TireSwitch.
     */
    static void SendTpmsCMDAB(byte Msg) {
        TXTpmsPacketTmp[0] = (byte) 0xAB;
        TXTpmsPacketTmp[1] = Msg;
        TXTpmsPacketTmp[2] = (byte) 0XFF;
        TXTpmsPacketTmp[3] = (byte) 0XFF;
        TXTpmsPacketTmp[4] = (byte) 0XFF;
        TXTpmsPacketTmp[5] = (byte) 0XFF;

        SendTpmsCMD(TXTpmsPacketTmp);

    }

    /**
     * D0 asks for a module's body id; RDTPMSBody answers it.
     */
    private static void SendTpmsCMDD0(byte Msg) {
        TXTpmsPacketTmp[0] = (byte) 0xD0;
        TXTpmsPacketTmp[1] = Msg;
        TXTpmsPacketTmp[2] = (byte) 0XFF;
        TXTpmsPacketTmp[3] = (byte) 0XFF;
        TXTpmsPacketTmp[4] = (byte) 0XFF;
        TXTpmsPacketTmp[5] = (byte) 0XFF;

        SendTpmsCMD(TXTpmsPacketTmp);

    }

    /**
     * D1 asks for a module's tire IDs. It counts as answered only when tireCountBool sees the
     * module's full set.
     */
    static void SendTpmsCMDD1(byte Msg) {
        TXTpmsPacketTmp[0] = (byte) 0xD1;
        TXTpmsPacketTmp[1] = Msg;
        TXTpmsPacketTmp[2] = (byte) 0XFF;
        TXTpmsPacketTmp[3] = (byte) 0XFF;
        TXTpmsPacketTmp[4] = (byte) 0XFF;
        TXTpmsPacketTmp[5] = (byte) 0XFF;

        SendTpmsCMD(TXTpmsPacketTmp);

    }

    /**
     * A0 carries five argument bytes and waits for TPMSTireBodyID.
     */
    static void SendTpmsCMDA0(byte[] Msg) {


        TXTpmsPacketTmp[0] = (byte) 0xA0;
        TXTpmsPacketTmp[1] = Msg[0];
        TXTpmsPacketTmp[2] = Msg[1];
        TXTpmsPacketTmp[3] = Msg[2];
        TXTpmsPacketTmp[4] = Msg[3];
        TXTpmsPacketTmp[5] = Msg[4];

        SendTpmsCMD(TXTpmsPacketTmp);

    }

    /**
     * A1 carries two argument bytes, sets setType in typeBool and waits for TPMSTireLearn.
     */
    static void SendTpmsCMDA1(byte[] Msg) {
        TXTpmsPacketTmp[0] = (byte) 0xA1;

        TXTpmsPacketTmp[1] = Msg[0];
        TXTpmsPacketTmp[2] = Msg[1];
        TXTpmsPacketTmp[3] = (byte) 0XFF;
        TXTpmsPacketTmp[4] = (byte) 0XFF;
        TXTpmsPacketTmp[5] = (byte) 0XFF;

        SendTpmsCMD(TXTpmsPacketTmp);

    }

    /**
     * A2 carries five argument bytes, sets setType and waits for TPMSTireID.
     */
    static void SendTpmsCMDA2(byte[] Msg) {

        TXTpmsPacketTmp[0] = (byte) 0xA2;
        TXTpmsPacketTmp[1] = Msg[0];
        TXTpmsPacketTmp[2] = Msg[1];
        TXTpmsPacketTmp[3] = Msg[2];
        TXTpmsPacketTmp[4] = Msg[3];
        TXTpmsPacketTmp[5] = Msg[4];

        SendTpmsCMD(TXTpmsPacketTmp);

    }

    /**
     * A3 carries three argument bytes, sets setType and waits for TPMSTireChange.
     */
    static void SendTpmsCMDA3(byte[] Msg) {
        TXTpmsPacketTmp[0] = (byte) 0xA3;

        TXTpmsPacketTmp[1] = Msg[0];
        TXTpmsPacketTmp[2] = Msg[1];
        TXTpmsPacketTmp[3] = Msg[2];
        TXTpmsPacketTmp[4] = (byte) 0XFF;
        TXTpmsPacketTmp[5] = (byte) 0XFF;

        SendTpmsCMD(TXTpmsPacketTmp);

    }

    /**
     * A6 asks for a module's live data. The handlers pass 0xFF as the second argument. It counts
     * as answered once every slot of the module holds data.
     */
    private static void SendTpmsCMDA6(byte temp, byte decay) {
        TXTpmsPacketTmp[0] = (byte) 0xA6;
        TXTpmsPacketTmp[1] = temp;
        TXTpmsPacketTmp[2] = decay;
        TXTpmsPacketTmp[3] = (byte) 0XFF;
        TXTpmsPacketTmp[4] = (byte) 0XFF;
        TXTpmsPacketTmp[5] = (byte) 0XFF;

        SendTpmsCMD(TXTpmsPacketTmp);

    }

    /**
     * A8 carries four argument bytes, sets setType and waits for TPMSTireAlert.
     */
    static void SendTpmsCMDA8(byte[] Msg) {
        TXTpmsPacketTmp[0] = (byte) 0xA8;

        TXTpmsPacketTmp[1] = Msg[0];
        TXTpmsPacketTmp[2] = Msg[1];
        TXTpmsPacketTmp[3] = Msg[2];
        TXTpmsPacketTmp[4] = Msg[3];
        TXTpmsPacketTmp[5] = (byte) 0XFF;

        SendTpmsCMD(TXTpmsPacketTmp);

    }

    /**
     * A9 asks for a module's alert limits; RDTPMSTireAlert answers it.
     */
    static void SendTpmsCMDA9(byte Msg) {
        TXTpmsPacketTmp[0] = (byte) 0xA9;

        TXTpmsPacketTmp[1] = Msg;
        TXTpmsPacketTmp[2] = (byte) 0XFF;
        TXTpmsPacketTmp[3] = (byte) 0XFF;
        TXTpmsPacketTmp[4] = (byte) 0XFF;
        TXTpmsPacketTmp[5] = (byte) 0XFF;

        SendTpmsCMD(TXTpmsPacketTmp);

    }

    /**
     * setUiState reads this flag in TPMS_PROFILE_DISCONNECTED and skips the reconnect while it is
     * true.
     */
    public static void setmOTAMode(boolean mOTAMode) {
        TPMSMainActivity.mOTAMode = mOTAMode;
    }

    /**
     * Passes a single byte 0x01 to the service's OTA mode call; mService must be bound.
     */
    public static void SetOTAMode() {
        byte[] bt = {1};
        mService.enableSPSOTAMode(bt);
    }

    /**
     * Returns false when no device is known. Otherwise it stores the flag and, when the flag
     * enables reconnecting, opens a new GATT connection.
     */
    public static boolean setmAutoReconnectScan(boolean mAutoReconnectScan,boolean refresh) {
        if (null==mDevice) return false;
        TPMSMainActivity.mAutoReconnectScan = mAutoReconnectScan;
        if (mAutoReconnectScan)
            currentActobj.reconnectGatt(mDevice);
        return true;
    }

    /**
     * Opens a GATT connection with autoConnect false and the service's callback, and stores it in
     * the service's field in place of the previous one. The call is posted to the UI thread.
     */
    private void reconnectGatt(final BluetoothDevice device) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mService.mTPMSBluetoothGatt = device.connectGatt(currentActobj, false, mService.mTPMSGattCallback);
            }
        });
    }

    /**
     * Reads the byte as unsigned and accepts 1 to count, guarding every array index derived from a
     * 1-based tire or module number. With count 30, 0x1E (30) passes, while 0x00 and 0xFF (255)
     * fail.
     */
    private static boolean inBounds(byte no, int count) {
        int n = no & 0xff;
        return n >= 1 && n <= count;
    }

    /**
     * Dispatches the packet in TpmsPacket by the code in byte 1. During the sync each reply
     * triggers the next query: ED version pages, then AB deploy bitmaps, D0 body ids, D1 tire IDs,
     * A9 limits, A6 live data, and finally E0 date and time, after which the screen reaches
     * STATE_READY. In STATE_READY the same codes update stored data and tiles, and several
     * device-initiated packets are acknowledged with CFM_Data and followed by a delayed re-query.
     */
    private void handleTpmsPacket() {
        Log.i("TPMSMain", "handleTpmsPacket " + TpmsPacket[1] + " " + TpmsPacket[3]);
        String str="\r\nRX CMD :";

        // TXTpmsPacket.length is 9, the packet size, so all nine bytes of the packet are printed.
        for (int i = 0; i < TXTpmsPacket.length; i++) {
            str = str + String.format(" %02x", TpmsPacket[i]);
        }
        DebugText(currentActobj, str, Color.BLUE);

        // Each live-data packet for a slot with a known ID adds a line to the daily log. The line
        // holds date, time, the slot in hex, the ID without its line break, temperature as byte 4
        // − 50, pressure as byte 5 × 6, and byte 6 in hex; bytes 0x46 and 0x23, for example, log
        // 20 and 210.
        if((TpmsPacket[1]==TPMSTireData) && inBounds(TpmsPacket[3], TireID.length) && (TireID[TpmsPacket[3]-1]!=null)) {
            Log.i("TPMSMain", "handleTpmsPacket "+mTireID[TpmsPacket[3]-1]);

            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd,HH:mm:ss");
            String logLine = df.format(new Date())+",";

            logLine+=String.format("%02x,",TpmsPacket[3]);
            logLine+=TireID[TpmsPacket[3]-1].replace("\n","")+",";
            logLine+=String.format("%d,",(TpmsPacket[4]&0xff)-50);
            logLine+=String.format("%d,",(TpmsPacket[5]&0xff)*6);
            logLine+=String.format("%02x\n",TpmsPacket[6]);

            currentActobj.writeCmdLogFile(logLine);
        }

        int code;
        byte carType, tireNo;
        boolean inRange;

        switch (TpmsPacket[1]) {
            case CFM_Data:
            case TPMSSound:
                // nothing to do for these codes
                break;
            // A reply whose page in byte 2 differs from the page last requested is ignored. Page 0
            // leads to a request for page 1, and page 1 to a request for page 2. Any other page is
            // stored in slot 2, starts the deploy query AB 01 and stops the fallback timer.
            case RDTPMSVersion: // getSwVersion
                Log.e("RDTPMSVersion", ByteArray(TXTpmsPacket)+","+ByteArray(RxTpmsPacket));
                if(TXTpmsPacket[2]!=RxTpmsPacket[2]) return;
                if(TpmsPacket[2]==0) {
                    Arrays.fill(swrev_str, null);
                    // Bytes 3–5 print as two hex digits each after "20". Byte 6 splits into its
                    // high and low nibble, so 0x21 reads v2.1.
                    swrev_str[0] = String.format("20%02x/%02x/%02x v%01x.%01x",
                            TpmsPacket[3], TpmsPacket[4], TpmsPacket[5],
                            ((TpmsPacket[6] & 0xf0) >> 4) & 0x0f, TpmsPacket[6] & 0x0f);
                    Log.i("TPMSMain", "Version 0 " + swrev_str[0] + " " + swrev_str[1] + " " + swrev_str[2]);
                    SendTpmsCMDED((byte) 1);
                } else if(TpmsPacket[2]==0x01) {
                    swrev_str[1] = String.format("20%02x/%02x/%02x v%01x.%01x",
                            TpmsPacket[3], TpmsPacket[4], TpmsPacket[5],
                            ((TpmsPacket[6] & 0xf0) >> 4) & 0x0f, TpmsPacket[6] & 0x0f);
                    Log.i("TPMSMain", "Version 0 " + swrev_str[1]);
                    SendTpmsCMDED((byte) 2);
                } else {
                    swrev_str[2] = String.format("20%02x/%02x/%02x v%01x.%01x",
                            TpmsPacket[3], TpmsPacket[4], TpmsPacket[5],
                            ((TpmsPacket[6] & 0xf0) >> 4) & 0x0f, TpmsPacket[6] & 0x0f);
                    Log.i("TPMSMain", "Version 0 " + swrev_str[2]);
                    SendTpmsCMDAB((byte) 1);
                    mTimerIni = 0;
                    stopCmdTimer();
                }
                break;
            // Byte 2 is the module number. When module 1 reports before the sync is done, all body
            // ids are cleared first.
            case RDTPMSBody: // TireFRID
                if (!inBounds(TpmsPacket[2], TireFRID.length))
                    break;
                if((TpmsPacket[2]==0x01) && (mState!=STATE_READY))
                    Arrays.fill(TireFRID, null);

                // FF in all four id bytes stores an empty id. Otherwise each byte becomes one
                // character, so 41 42 43 44 gives "ABCD".
                if((TpmsPacket[3]==(byte)0xff) && (TpmsPacket[4]==(byte)0xff) &&
                    (TpmsPacket[5]==(byte)0xff) && (TpmsPacket[6]==(byte)0xff))
                    TireFRID[TpmsPacket[2]-1]="";
                else
                    TireFRID[TpmsPacket[2]-1] = (char)Integer.parseInt(String.format("%x", TpmsPacket[3]), 16) +
                            "" + (char)Integer.parseInt(String.format("%x", TpmsPacket[4]), 16) +
                            "" + (char)Integer.parseInt(String.format("%x", TpmsPacket[5]), 16) +
                            "" + (char)Integer.parseInt(String.format("%x", TpmsPacket[6]), 16);

                Log.e("TPMSMain","TireFRID "+(TpmsPacket[2]-1)+ " "+TireFRID[TpmsPacket[2]-1]);
                // During the sync the next query depends on the module and on the third version
                // slot: D0 for module 2, or D1 for module 1's tire IDs.
                if(mState!=STATE_READY) {
                    if (TpmsPacket[2] == 0x01) {
                        if (swrev_str[2] != "") {
                            SendTpmsCMDD0((byte) 2);
                        } else {
                            SendTpmsCMDD1((byte) 1);
                        }
                    } else {
                        SendTpmsCMDD1((byte) 1);
                    }
                }
                break;
            // Stores the ID of the tire given in byte 3. Bytes 4–6 of AB CD EF give "abc" and
            // "def" on two lines for TireID, and "abcdef" for mTireID.
            case RDTPMSTireID:
                if (!inBounds(TpmsPacket[3], TireID.length))
                    break;
                TireID[TpmsPacket[3] - 1] = String.format("%02x%x\n%x%02x",TpmsPacket[4],(TpmsPacket[5]&0xf0)>>4,
                        TpmsPacket[5]&0xf,TpmsPacket[6]);
                mTireID[TpmsPacket[3] - 1] = String.format("%02x%x%x%02x",TpmsPacket[4],(TpmsPacket[5]&0xf0)>>4,
                        TpmsPacket[5]&0xf,TpmsPacket[6]);
                Log.i("TPMSMain", "RDTPMSTireID1 " + String.format("%02x%x%x%02x",TpmsPacket[4],
                        (TpmsPacket[5]&0xf0)>>4, TpmsPacket[5]&0xf,TpmsPacket[6]));
                Log.i("TPMSMain", "RDTPMSTireID " + TpmsPacket[3]);

                // count tires that belong to the queried module (1: tires 1-14, 2: tires 15 and up)
                carType = TXTpmsPacket[2];
                tireNo = TpmsPacket[3];
                inRange = carType == 2 ? tireNo >= 15 : (carType == 1 && tireNo <= 14);
                if (!tireCount.contains(tireNo) && inRange)
                    tireCount.add(TpmsPacket[3]);
                // The chain continues only once tireCountBool finds the module complete; until
                // then each reply only adds to tireCount. Tire 14 closes module 1 and tire 30
                // closes module 2. In STATE_READY, completion only sets checkID.
                if (!tireCountBool(carType, RDTPMSTireID))
                    return;

                if (TpmsPacket[3] == 14) {
                    if (mState == STATE_READY) {
                        checkID = true;
                    } else if (swrev_str[2] != "") {
                        SendTpmsCMDD1((byte) 2);
                    } else {
                        SendTpmsCMDA9((byte) 1);
                    }
                } else if (TpmsPacket[3] == 30) {
                    if (mState == STATE_READY) {
                        checkID = true;
                    } else {
                        SendTpmsCMDA9((byte) 1);
                    }
                }
                break;
            case TPMSDate: // send current time once the tire list is complete
                Log.e("TPMSMain", "mState " + String.valueOf(mState));
                // Runs only during the sync. The current time is sent as BCD after the 0x01
                // marker, so 14:05:09 becomes 0x14 0x05 0x09. The tiles then load, mBLEinit clears
                // so the watchdog stays quiet, and STATE_READY ends the sync.
                if(mState==STATE_SYNC_Ini) {
                    byte time[] = new byte[4];

                    time[0] = 0x01;

                    Calendar ca = Calendar.getInstance();
                    String timeNow = String.format("%02d", ca.get(Calendar.HOUR_OF_DAY));
                    String timeMin = String.format("%02d", ca.get(Calendar.MINUTE));
                    String timeSec = String.format("%02d", ca.get(Calendar.SECOND));

                    time[1] = (byte) (((Integer.parseInt(timeNow.substring(0, 1)) << 4) & 0xF0 |
                            Integer.parseInt(timeNow.substring(1, 2)) & 0x0F));
                    time[2] = (byte) (((Integer.parseInt(timeMin.substring(0, 1)) << 4) & 0xF0 |
                            Integer.parseInt(timeMin.substring(1, 2)) & 0x0F));
                    time[3] = (byte) (((Integer.parseInt(timeSec.substring(0, 1)) << 4) & 0xF0 |
                            Integer.parseInt(timeSec.substring(1, 2)) & 0x0F));

                    SendTpmsCMDE0(time);
                    mBLEinit = false;
                    LoadUIInterface();
                    mState = STATE_READY;
                    setUiState();
                }
                break;
            // A body id reported by the device has bytes 2–6 echoed back with CFM_Data. In
            // STATE_READY the new id is stored and a D0 query for that module follows 1 s later on
            // a timer thread.
            case TPMSTireBodyID:
                TXTpmsPacketTmp[0] = CFM_Data;
                System.arraycopy(TpmsPacket, 2, TXTpmsPacketTmp, 1, 5);
                SendTpmsCMD(TXTpmsPacketTmp);
                if (mState == STATE_READY && inBounds(TpmsPacket[2], TireFRID.length)) {
                    MessageActivity.TireBodyIDCK = true;
                    TireFRID[TpmsPacket[2]-1] = (char)Integer.parseInt(String.format("%x", TpmsPacket[3]), 16) +
                            "" + (char)Integer.parseInt(String.format("%x", TpmsPacket[4]), 16) +
                            "" + (char)Integer.parseInt(String.format("%x", TpmsPacket[5]), 16) +
                            "" + (char)Integer.parseInt(String.format("%x", TpmsPacket[6]), 16);
                    CmdD0Post = TpmsPacket[2];
                    mCmdD0Timer = new Timer();
                    CmdD0task = new TimerTask() {
                        @Override
                        public void run() {
                            Log.i("TPMSMain", "CmdD0task");
                            SendTpmsCMDD0(CmdD0Post);
                            mCmdD0Timer.cancel();
                            mCmdD0Timer = null;
                            CmdD0task = null;
                        }
                    };
                    mCmdD0Timer.schedule(CmdD0task, CmdDelay);
                }
                break;
            // A learn report is acknowledged, the new ID is stored, and the slot's data is
            // replaced by a loss packet with FE in bytes 4–6, so the tile shows blank until fresh
            // data arrives.
            case TPMSTireLearn: {
                MessageActivity.TireLearnCK = true;

                TXTpmsPacketTmp[0] = CFM_Data;
                System.arraycopy(TpmsPacket, 2, TXTpmsPacketTmp, 1, 5);
                SendTpmsCMD(TXTpmsPacketTmp);
                if (!inBounds(TpmsPacket[3], TireID.length))
                    break;

                TireID[TpmsPacket[3]-1]=String.format("%02x%x\n%x%02x",TpmsPacket[4],(TpmsPacket[5]&0xf0)>>4,
                        TpmsPacket[5]&0xf,TpmsPacket[6]);
                mTireID[TpmsPacket[3]-1]=String.format("%02x%x%x%02x",TpmsPacket[4],(TpmsPacket[5]&0xf0)>>4,
                        TpmsPacket[5]&0xf,TpmsPacket[6]);

                code = (TpmsPacket[3]&0xff)-1;

                byte pktTemp[]=new byte[9];
                System.arraycopy(TpmsPacket, 0,pktTemp, 0, 9);
                pktTemp[1]=TPMSTireLoss;
                pktTemp[4]=(byte)0xfe;
                pktTemp[5]=(byte)0xfe;
                pktTemp[6]=(byte)0xfe;
                TireDataList.remove(code);
                TireDataList.add(code, pktTemp);

                SetTireInfo(pktTemp);
                break;
            }
            // Handled like a learn report; only the flag raised on MessageActivity differs.
            case TPMSTireID: {
                MessageActivity.TireIDCK = true;

                TXTpmsPacketTmp[0] = CFM_Data;
                System.arraycopy(TpmsPacket, 2, TXTpmsPacketTmp, 1, 5);
                SendTpmsCMD(TXTpmsPacketTmp);
                if (!inBounds(TpmsPacket[3], TireID.length))
                    break;

                TireID[TpmsPacket[3] - 1] = String.format("%02x%x\n%x%02x",TpmsPacket[4],(TpmsPacket[5]&0xf0)>>4,
                        TpmsPacket[5]&0xf,TpmsPacket[6]);
                mTireID[TpmsPacket[3] - 1] = String.format("%02x%x%x%02x",TpmsPacket[4],(TpmsPacket[5]&0xf0)>>4,
                        TpmsPacket[5]&0xf,TpmsPacket[6]);

                code = (TpmsPacket[3] & 0xff) - 1;

                byte pktTemp[]=new byte[9];
                System.arraycopy(TpmsPacket, 0,pktTemp, 0, 9);
                pktTemp[1]=TPMSTireLoss;
                pktTemp[4]=(byte)0xfe;
                pktTemp[5]=(byte)0xfe;
                pktTemp[6]=(byte)0xfe;
                TireDataList.remove(code);
                TireDataList.add(code, pktTemp);

                SetTireInfo(pktTemp);
                break;
            }
            // Swaps the IDs of the slots in bytes 3 and 4 and blanks both tiles, but only while
            // MessageActivity.TireChangeCK is false. The 500 ms sleep runs on the UI thread before
            // the flag is set.
            case TPMSTireChange: { //RDTPMSTireChange 更换车胎
                TXTpmsPacketTmp[0] = CFM_Data;
                System.arraycopy(TpmsPacket, 2, TXTpmsPacketTmp, 1, 5);
                SendTpmsCMD(TXTpmsPacketTmp);

                if (!MessageActivity.TireChangeCK && inBounds(TpmsPacket[3], TireID.length)
                        && inBounds(TpmsPacket[4], TireID.length)) {
                    byte first = TpmsPacket[3];
                    byte second = TpmsPacket[4];
                    String idTemp = TireID[first - 1];
                    String mIdTemp = mTireID[first - 1];
                    TireID[first - 1] = TireID[second - 1];
                    mTireID[first - 1] = mTireID[second - 1];
                    TireID[second - 1] = idTemp;
                    mTireID[second - 1] = mIdTemp;

                    int firstIndex = (first & 0xff) - 1;
                    int secondIndex = (second & 0xff) - 1;
                    Log.i("TPMSMain", "TPMSTireChange " + firstIndex + " " + secondIndex);
                    TireDataList.remove(firstIndex);
                    TireDataList.add(firstIndex, resetTire(TpmsPacket[2], TpmsPacket[3]));
                    TireDataList.remove(secondIndex);
                    TireDataList.add(secondIndex, resetTire(TpmsPacket[2], TpmsPacket[4]));
                    SetTireInfo((byte[]) TireDataList.get(firstIndex));
                    SetTireInfo((byte[]) TireDataList.get(secondIndex));
                }
                Delay(500);
                MessageActivity.TireChangeCK = true;
                break;
            }
            // Periodic data. The packet is copied into its slot because TpmsPacket is reused for
            // the next packet. It is drawn only when the slot is on and no configuration rebuild
            // is running.
            case TPMSTireData: {   //RDTPMS 0xb5.周期性的接收所有胎的胎压、温度和电池电量状态
                if (!inBounds(TpmsPacket[3], TireID.length))
                    break;
                code=(TpmsPacket[3]&0xff)-1;
                TireDataList.remove(code);
                byte pktTemp[]=new byte[9];

                System.arraycopy(TpmsPacket, 0,pktTemp, 0, 9);
                TireDataList.add(code, pktTemp);
                if(!MainChange) {
                    if(TireSwitch[code])
                        SetTireInfo(TpmsPacket);
                }
                break;
            }
            // Reply to A6: stored and drawn like periodic data, and it also drives the end of the
            // sync.
            case RDTPMSTireData: {
                if (!inBounds(TpmsPacket[3], TireID.length))
                    break;
                code=(TpmsPacket[3]&0xff)-1;
                TireDataList.remove(code);
                byte pktTemp[]=new byte[9];

                System.arraycopy(TpmsPacket, 0,pktTemp, 0, 9);
                TireDataList.add(code, pktTemp);

                carType = TXTpmsPacket[2];
                tireNo = TpmsPacket[3];
                inRange = carType == 2 ? tireNo >= 15 : (carType == 1 && tireNo <= 14);
                if (!tireCount.contains(tireNo) && inRange)
                    tireCount.add(TpmsPacket[3]);
                if (!tireCountBool(carType, RDTPMSTireData))
                    return;

                // During the sync, a completed module either leads to module 2's data request or
                // to E0 with the date. The date holds the 0x00 marker and then BCD pairs, so day
                // 25 becomes 0x25. E0 goes out only after 14 tires for module 1, or 16 for module
                // 2, have been counted.
                if (mState == STATE_SYNC_Ini) {
                    if (swrev_str[2] != "" && TpmsPacket[3] == 14) {
                        SendTpmsCMDA6((byte) 2, (byte) 0xff);
                    } else if (TpmsPacket[3] == 14 || TpmsPacket[3] == 30) {
                        byte date[] = new byte[4];

                        date[0] = 0x00;

                        Calendar ca = Calendar.getInstance();
                        String dateYear = String.format("%04d", ca.get(Calendar.YEAR));
                        String dateMonth = String.format("%02d", ca.get(Calendar.MONTH) + 1);
                        String dateDay = String.format("%02d", ca.get(Calendar.DAY_OF_MONTH));

                        date[1] = (byte) ((Integer.parseInt(dateYear.substring(2, 3)) & 0x0F) << 4 |
                                Integer.parseInt(dateYear.substring(3, 4)) & 0x0F);
                        date[2] = (byte) ((Integer.parseInt(dateMonth.substring(0, 1)) & 0x0F) << 4 |
                                Integer.parseInt(dateMonth.substring(1, 2)) & 0x0F);
                        date[3] = (byte) ((Integer.parseInt(dateDay.substring(0, 1)) & 0x0F) << 4 |
                                Integer.parseInt(dateDay.substring(1, 2)) & 0x0F);
                        Log.i("TPMSMain", String.format("SendTpmsCMDE0 %02x %02x %02x %02x",
                                date[0], date[1], date[2], date[3]));

                        if ((TpmsPacket[2] == 1 && tireCount.size() == 14)
                                || (TpmsPacket[2] == 2 && tireCount.size() == 16)) {
                            SendTpmsCMDE0(date);
                        }
                    }
                }
                if(!MainChange) {
                    if(TireSwitch[code])
                        SetTireInfo(TpmsPacket);
                }
                if (swrev_str[2] != "") {
                    if (TpmsPacket[3] == 14 && mState == STATE_READY && ((TpmsPacket[2] == 1 && tireCount.size() == 14)
                            || (TpmsPacket[2] == 2 && tireCount.size() == 16))) {
                        SendTpmsCMDA6((byte) 2, (byte) 0xff);
                    }
                }
                break;
            }
            // A loss packet is stored and drawn like data; SetTireInfo chooses a blank or
            // no-signal tile from its markers.
            case TPMSTireLoss: {
                if (!inBounds(TpmsPacket[3], TireID.length))
                    break;
                code=(TpmsPacket[3]&0xff)-1;
                TireDataList.remove(code);
                byte pktTemp[]=new byte[9];

                System.arraycopy(TpmsPacket, 0,pktTemp, 0, 9);
                TireDataList.add(code, pktTemp);
                if(!MainChange) {
                    if(TireSwitch[code])
                        SetTireInfo(TpmsPacket);
                }
                break;
            }
            // An alert setting change from the device is acknowledged. In STATE_READY an A9 limits
            // query follows 1 s later unless one is already pending, and ResetID is raised on the
            // TPMS settings screen.
            case TPMSTireAlert:
                MessageActivity.TireTPMSCK = true;

                TXTpmsPacketTmp[0] = CFM_Data;
                System.arraycopy(TpmsPacket, 2, TXTpmsPacketTmp, 1, 5);
                SendTpmsCMD(TXTpmsPacketTmp);

                if (mState == STATE_READY && mCmdA9Timer == null) {
                    CmdA9Post = TpmsPacket[2];
                    mCmdA9Timer = new Timer();
                    CmdA9task = new TimerTask() {
                        @Override
                        public void run() {
                            Log.i("TPMSMain", "CmdA9task");
                            SendTpmsCMDA9(CmdA9Post);
                            mCmdA9Timer.cancel();
                            mCmdA9Timer = null;
                            CmdA9task = null;
                        }
                    };
                    mCmdA9Timer.schedule(CmdA9task, CmdDelay);
                }
                if (!TPMSTPMSSettingActivity.ResetID) {
                    TPMSTPMSSettingActivity.ResetID = true;
                }
                break;
            // Byte 2 is the module, byte 3 the temperature limit plus 50, byte 4 the high pressure
            // limit and byte 5 the low one. All three limits are stored in memory and persisted.
            case RDTPMSTireAlert:  //RDTPMSTireAlert 周期性的接收胎的告警信息
                int index;

                if (!inBounds(TpmsPacket[2], Temp.length))
                    break;
                Temp[TpmsPacket[2] - 1] = (TpmsPacket[3] & 0xff) - 50;
                mDB.setTemp(TpmsPacket[2] - 1, Temp[TpmsPacket[2] - 1]);
                HPres[TpmsPacket[2] - 1] = TpmsPacket[4] & 0xff;
                mDB.setHPres(TpmsPacket[2] - 1, HPres[TpmsPacket[2] - 1]);
                LPres[TpmsPacket[2] - 1] = TpmsPacket[5] & 0xff;
                mDB.setLPres(TpmsPacket[2] - 1, LPres[TpmsPacket[2] - 1]);

                Log.i("TPMSMain", "RDTPMSTireAlert " + Temp[0] + " " + HPres[0] + " " + LPres[0]);
                // In STATE_READY the module's tiles are redrawn against the new limits. The module
                // is chosen from the argument byte of the last command built: 2 selects slots
                // 14–29, anything else slots 0–13.
                if(mState==STATE_READY) {
                    if(TXTpmsPacketTmp[1]==0x02) {
                        index=14;
                        code=16;
                    } else {
                        index=0;
                        code=14;
                    }
                    for(int i=index; i<index+code; i++) {
                        if (!TireDataList.get(i).toString().replace(" ","").equals(""))
                            SetTireInfo((byte[]) TireDataList.get(i));
                    }
                } else {
                    // During the sync, module 1 leads to the A9 query for module 2 or to the A6
                    // data query; module 2 always leads to A6 for module 1.
                    if (TpmsPacket[2] == 0x01) {
                        if (swrev_str[2] != "") {
                            SendTpmsCMDA9((byte) 2);
                        } else {
                            SendTpmsCMDA6((byte) 1, (byte) 0xff);
                        }
                    } else {
                        SendTpmsCMDA6((byte) 1, (byte) 0xff);
                    }
                }
                break;
            // A deploy change from the device is acknowledged, and in STATE_READY an AB query for
            // that module follows 1 s later.
            case TPMSTireDeploy:
                MessageActivity.TireDeployCK = true;

                TXTpmsPacketTmp[0] = CFM_Data;
                System.arraycopy(TpmsPacket, 2, TXTpmsPacketTmp, 1, 5);
                SendTpmsCMD(TXTpmsPacketTmp);

                if (mState == STATE_READY) {
                    CmdABPost = TpmsPacket[2];
                    mCmdABTimer = new Timer();
                    CmdABtask = new TimerTask() {
                        @Override
                        public void run() {
                            Log.i("TPMSMain", "CmdABtask");
                            SendTpmsCMDAB(CmdABPost);
                            mCmdABTimer.cancel();
                            mCmdABTimer = null;
                            CmdABtask = null;
                        }
                    };
                    mCmdABTimer.schedule(CmdABtask, CmdDelay);
                }
                break;
            // Only the high nibble of bytes 3–6 is read. For module 1, bits 0 and 3 of byte 3
            // switch slots 0 and 1, and bits 0–3 of bytes 4–6 cover slots 2–13; 0x90 in byte 3,
            // for example, gives nibble 9 and turns both slots 0 and 1 on. During the sync the
            // switches are set and the next query goes out. In STATE_READY, a slot whose switch
            // changes is first reset to a blank loss packet.
            case RDTPMSTireDeploy:  //RDTPMSTireDeploy 从主模块胎定位中获取胎号信息
                if(TpmsPacket[2] == 0x01) {
                    if(mState!=STATE_READY) {
                        for (int i = 0; i < 4; i++) {
                            code = (TpmsPacket[i + 3] & 0xf0) >> 4;
                            Log.i("TPMSMain", "RDTPMSTireDeploy " + i + " " + String.format("%x", code));
                            if (i == 0) {
                                TireSwitch[0] = ((code & 0x01) == 1 ? true : false);
                                TireSwitch[1] = ((code & 0x08) == 8 ? true : false);
                            } else {
                                TireSwitch[(i - 1) * 4 + 2] = ((code & 0x01) == 1 ? true : false);
                                TireSwitch[(i - 1) * 4 + 3] = ((code & 0x02) == 2 ? true : false);
                                TireSwitch[(i - 1) * 4 + 4] = ((code & 0x04) == 4 ? true : false);
                                TireSwitch[(i - 1) * 4 + 5] = ((code & 0x08) == 8 ? true : false);
                            }
                        }
                        if (swrev_str[2] != "") {
                            SendTpmsCMDAB((byte) 2);
                        } else {
                            Delay(200);
                            SendTpmsCMDD0((byte) 1);
                        }
                    } else {
                        for (int i = 0; i < 4; i++) {
                            code = (TpmsPacket[i + 3] & 0xf0) >> 4;
                            Log.i("TPMSMain", "RDTPMSTireDeploy " + i + " " + String.format("%x", code));
                            if (i == 0) {
                                if (TireSwitch[0] != ((code & 0x01) == 1 ? true : false)) {
                                    TireDataList.remove(0);
                                    TireDataList.add(0, resetTire(TpmsPacket[2], (byte) 0x01));
                                    SetTireInfo((byte[]) TireDataList.get(0));
                                }
                                TireSwitch[0] = ((code & 0x01) == 1 ? true : false);
                                if (TireSwitch[1] != ((code & 0x08) == 8 ? true : false)) {
                                    TireDataList.remove(1);
                                    TireDataList.add(1, resetTire(TpmsPacket[2], (byte) 0x02));
                                    SetTireInfo((byte[]) TireDataList.get(1));
                                }
                                TireSwitch[1] = ((code & 0x08) == 8 ? true : false);
                            } else {
                                if (TireSwitch[(i - 1) * 4 + 2] != ((code & 0x01) == 1 ? true : false)) {
                                    TireDataList.remove((i - 1) * 4 + 2);
                                    TireDataList.add((i - 1) * 4 + 2, resetTire(TpmsPacket[2], (byte) ((i - 1) * 4 + 3)));
                                    SetTireInfo((byte[]) TireDataList.get((i - 1) * 4 + 2));
                                }
                                TireSwitch[(i - 1) * 4 + 2] = ((code & 0x01) == 1 ? true : false);

                                if (TireSwitch[(i - 1) * 4 + 3] != ((code & 0x02) == 2 ? true : false)) {
                                    TireDataList.remove((i - 1) * 4 + 3);
                                    TireDataList.add((i - 1) * 4 + 3, resetTire(TpmsPacket[2], (byte) ((i - 1) * 4 + 4)));
                                    SetTireInfo((byte[]) TireDataList.get((i - 1) * 4 + 3));
                                }
                                TireSwitch[(i - 1) * 4 + 3] = ((code & 0x02) == 2 ? true : false);

                                Log.i("TPMSMain", "RDTPMSTireDeploy 4 " + TireSwitch[(i - 1) * 4 + 4] + " " + ((code & 0x04) == 4 ? true : false));
                                if (TireSwitch[(i - 1) * 4 + 4] != ((code & 0x04) == 4 ? true : false)) {
                                    TireDataList.remove((i - 1) * 4 + 4);
                                    TireDataList.add((i - 1) * 4 + 4, resetTire(TpmsPacket[2], (byte) ((i - 1) * 4 + 5)));
                                    SetTireInfo((byte[]) TireDataList.get((i - 1) * 4 + 4));
                                }
                                TireSwitch[(i - 1) * 4 + 4] = ((code & 0x04) == 4 ? true : false);

                                if (TireSwitch[(i - 1) * 4 + 5] != ((code & 0x08) == 8 ? true : false)) {
                                    TireDataList.remove((i - 1) * 4 + 5);
                                    TireDataList.add((i - 1) * 4 + 5, resetTire(TpmsPacket[2], (byte) ((i - 1) * 4 + 6)));
                                    SetTireInfo((byte[]) TireDataList.get((i - 1) * 4 + 5));
                                }
                                TireSwitch[(i - 1) * 4 + 5] = ((code & 0x08) == 8 ? true : false);
                            }
                        }
                    }
                } else {
                    // For module 2, bits 0–3 of bytes 3–6 map to slots 14–29, four per byte.
                    // During the sync D0 01 follows.
                    if(mState!=STATE_READY) {
                        for (int i = 0; i < 4; i++) {
                            code = (TpmsPacket[i + 3] & 0xf0) >> 4;
                            TireSwitch[(i) * 4 + 14] = ((code & 0x01) == 1 ? true : false);
                            TireSwitch[(i) * 4 + 15] = ((code & 0x02) == 2 ? true : false);
                            TireSwitch[(i) * 4 + 16] = ((code & 0x04) == 4 ? true : false);
                            TireSwitch[(i) * 4 + 17] = ((code & 0x08) == 8 ? true : false);
                        }
                        SendTpmsCMDD0((byte) 1);
                    } else {
                        for (int i = 0; i < 4; i++) {
                            code = (TpmsPacket[i + 3] & 0xf0) >> 4;
                            if (TireSwitch[(i) * 4 + 14] != ((code & 0x01) == 1 ? true : false)) {
                                TireDataList.remove((i) * 4 + 14);
                                TireDataList.add((i) * 4 + 14, resetTire(TpmsPacket[2], (byte) ((i) * 4 + 15)));
                                SetTireInfo((byte[]) TireDataList.get((i) * 4 + 14));
                            }
                            TireSwitch[(i) * 4 + 14] = ((code & 0x01) == 1 ? true : false);
                            if (TireSwitch[(i) * 4 + 15] != ((code & 0x02) == 2 ? true : false)) {
                                TireDataList.remove((i) * 4 + 15);
                                TireDataList.add((i) * 4 + 15, resetTire(TpmsPacket[2], (byte) ((i) * 4 + 16)));
                                SetTireInfo((byte[]) TireDataList.get((i) * 4 + 15));
                            }
                            TireSwitch[(i) * 4 + 15] = ((code & 0x02) == 2 ? true : false);
                            if (TireSwitch[(i) * 4 + 16] != ((code & 0x04) == 4 ? true : false)) {
                                TireDataList.remove((i) * 4 + 16);
                                TireDataList.add((i) * 4 + 16, resetTire(TpmsPacket[2], (byte) ((i) * 4 + 17)));
                                SetTireInfo((byte[]) TireDataList.get((i) * 4 + 16));
                            }
                            TireSwitch[(i) * 4 + 16] = ((code & 0x04) == 4 ? true : false);
                            if (TireSwitch[(i) * 4 + 17] != ((code & 0x08) == 8 ? true : false)) {
                                TireDataList.remove(((i) * 4 + 17));
                                TireDataList.add(((i) * 4 + 17), resetTire(TpmsPacket[2], (byte) ((i) * 4 + 18)));
                                SetTireInfo((byte[]) TireDataList.get(((i) * 4 + 17)));
                            }
                            TireSwitch[(i) * 4 + 17] = ((code & 0x08) == 8 ? true : false);
                        }
                    }
                }
                // Tile visibility follows the switches after every deploy reply.
                for(int i=0; i<TireSwitch.length; i++) {
                    if(!TireSwitch[i]) {
                        TireV[i].setVisibility(View.INVISIBLE);
                    } else {
                        TireV[i].setVisibility(View.VISIBLE);
                    }
                }

                break;
            default:
                Log.e("TPMSMain", "wrong handleTpmsPacket Code");
                break;
        }
    }

    /**
     * Draws one slot from a 9-byte packet. Byte 3 is the 1-based slot and byte 2 the module whose
     * limits apply. Byte 4 is temperature plus 50 and byte 5 raw pressure. Byte 6 holds a status
     * in its high nibble and the battery level in its low nibble.
     */
    private void SetTireInfo(byte[] vAndroidPacket){
        
        // Slots that are switched off are skipped entirely, so their tiles keep their previous
        // state.
        if(!TireSwitch[(vAndroidPacket[3]&0xFF)-1]) return;
        
        boolean mAlert[]={false, false, false};

        Log.e("TPMSMain","SetTireInfo "+(vAndroidPacket[3]&0xFF)+" "
        +String.format("0x%02x", vAndroidPacket[4])+" "+String.format("0x%02x", vAndroidPacket[5])
        +" "+String.format("0x%02x", vAndroidPacket[6]));
        
        // FE in bytes 4–6 blanks the tile, FF in all three shows the no-signal icon and starts
        // blinking, and any other values are displayed with alert coloring.
        if (vAndroidPacket[4]==(byte)0xFE && vAndroidPacket[5]==(byte)0xFE && vAndroidPacket[6]==(byte)0xFE) {
            //disable tire
            TireDV[vAndroidPacket[3]-1].setVisibility(View.INVISIBLE);
            imSignal[vAndroidPacket[3]-1].setVisibility(View.INVISIBLE);
            imTire[vAndroidPacket[3]-1].setBackground(Drawable_n);
            // The previous alert value is kept so that CheckAlert runs only when it changes.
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

            // Bytes 0x46 and 0x23 give 20 °C and raw pressure 35.
            int vTemp = (vAndroidPacket[4]&0xFF) - 50;
            int vPres = vAndroidPacket[5]&0xFF;

            int vStatus = (vAndroidPacket[6]&0xF0)>>4;

            // 2.2 plus 0.1 per step of the low nibble, so a nibble of 3 gives about 2.5 and a
            // nibble of 6 about 2.8.
            float vBatt = 2.2f + 0.1f * (vAndroidPacket[6]&0x0F);

            Log.e("TPMSMain","SetTireInfo "+vDisplayAddress+" "+vTemp+" "+vPres+" "+vStatus+" "+vBatt+" "+mAlert);
            Log.e("TPMSMain","SetTireInfo HPres "+vPres+" > "+HPres[vRealAddress-1]+" LPres "+vPres+" < "+LPres[vRealAddress-1]);
            if (PresUnit.indexOf("Bar") > -1)
                tvPres[vDisplayAddress-1].setText(""+ getPresVaule(vPres,PresUnit));
            else
                tvPres[vDisplayAddress-1].setText(""+ (int)getPresVaule(vPres,PresUnit));
            tvTemp[vDisplayAddress-1].setText(""+getTempVaule(vTemp,TempUnit));

            tvPres[vDisplayAddress-1].setTextColor(Color.WHITE);
            tvTemp[vDisplayAddress-1].setTextColor(Color.WHITE);

            // Limits are compared in raw units before any conversion. With LPres 30 and HPres 50,
            // a raw 55 turns the pressure red, sets the alert and makes the tire blink.
            if (vPres>HPres[vRealAddress-1] || vPres < LPres[vRealAddress-1]){
                tvPres[vDisplayAddress-1].setTextColor(Color.RED);
                mAlert[1] = true;
                 ImgSwitch[vDisplayAddress-1]=true;
                imAlert[vDisplayAddress-1].setBackground(Drawable_imAlert_over);
            }else
                imAlert[vDisplayAddress-1].setBackground(Drawable_imAlert);
            
            // Temperature alerts only when it is above the module's limit; the pressure and
            // temperature checks set the same flag.
            if (vTemp>Temp[vRealAddress-1]){
                mAlert[1] = true;
                 ImgSwitch[vDisplayAddress-1]=true;
                tvTemp[vDisplayAddress-1].setTextColor(Color.RED);
                imTemp[vDisplayAddress-1].setBackground(Drawable_imTemp_over);
            }else
                imTemp[vDisplayAddress-1].setBackground(Drawable_imTemp);
            
            // The battery icon shows for low readings, such as a nibble of 3, and hides for higher
            // ones, such as 6.
            if (vBatt<=2.6)
                imbat[vDisplayAddress-1].setVisibility(View.VISIBLE);
            else
                imbat[vDisplayAddress-1].setVisibility(View.INVISIBLE);
            boolean t=TireAlertCk[vDisplayAddress-1];
            TireAlertCk[vDisplayAddress-1]=mAlert[1];
            // The shared tire drawable is mutated before it is set on this slot's view.
            if (!TireAlertCk[vDisplayAddress-1])
                imTire[vDisplayAddress-1].setBackground(Drawable_n.mutate());
            else
                imTire[vDisplayAddress-1].setBackground(Drawable_h.mutate());
            Log.i("TPMSMain","AlertCk "+TireAlertCk[vDisplayAddress-1]+" "+t);			
            if (TireAlertCk[vDisplayAddress-1] != t) CheckAlert(TireAlertCk[vDisplayAddress-1],vDisplayAddress);
            
            Log.e("TPMSMain","SetTireInfo "+vDisplayAddress+" "+vTemp+" "+vPres+" "+vStatus+" "+vBatt+" "+AlertTemp+" "+mCheckNotification+" "+AlertNotification);
        }
    }

    /**
     * Called when one slot's alert state changes. A new alert with no alarm already running sets
     * AlertTemp; if notifications are enabled, it also starts the looping sound and, while the
     * main screen is stopped, posts a notification. Clearing an alert stops the sound only when no
     * slot is still in alert, so clearing one of two alerted tires keeps it playing.
     */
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
            case REQUEST_SELECT_DEVICE:
                //When the DeviceListActivity return, with the selected device address
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // A device chosen from the scan list becomes mDevice and lastAddress. The
                    // connecting dialog shows, mBLEinit is set and the start time is recorded
                    // before connecting.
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
                // The scanning background hides whatever the scan list returned.
                imBLEbg.setVisibility(View.INVISIBLE);
                break;
            // Direct-connect results: RESULT_STOP drops the link, RESULT_SCAN drops it and opens
            // the scan list, and RESULT_OK connects.
            case REQUEST_SCAN_DEVICE: // direct connect
                Log.i("TPMSMain", "REQUEST_SCAN_DEVICE "+resultCode);
                if(resultCode==DirectConnectActivity.RESULT_STOP){
                    Log.i("TPMSMain", "REQUEST_SCAN_DEVICE Stop Connection");
                        mService.disconnect();
                        mService.close();
                }
                else if(resultCode==DirectConnectActivity.RESULT_SCAN) {
                    Log.i("TPMSMain", "REQUEST_SCAN_DEVICE Start Scan new device");
                        mService.disconnect();
                        mService.close();						
                        handleScan();
                }
                else if(resultCode==Activity.RESULT_OK ) {
                // lastAddress wins when it is set; otherwise BDAddr is used and remembered in it.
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

            case REQUEST_ENABLE_BT:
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
            // The alert screen returning OK silences the alarm just as tapping a tire does.
            case REQUEST_ALERT: // stop alert sound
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

    /**
     * Opens the scan list, filtered to TPMSService.TPMS_SERVICE, and shows the scanning background
     * until onActivityResult hides it. reConnect is zeroed so a new connection again gets four
     * quick retries.
     */
    private void handleScan() {
        imBLEbg.setVisibility(View.VISIBLE);
        Intent BTDLIntentm = new Intent(currentActobj, DeviceListActivity.class);
        Bundle b = new Bundle();
        String[] TP = { TPMSService.TPMS_SERVICE.toString()};
        reConnect=0;
        b.putString("com.ble.spservice.DL_TITLE", getResources().getString(R.string.ScanningTitle));
        b.putStringArray("com.ble.spservice.SRV_UUID", TP);
        BTDLIntentm.putExtras(b);
        startActivityForResult(BTDLIntentm, REQUEST_SELECT_DEVICE); 
    }

    /**
     * Opens the direct-connect screen with the address and name to reach. The result comes back
     * under REQUEST_SCAN_DEVICE.
     */
    private void handleDirectConnect(Boolean DirectShow) {
        Intent BTDCIntent = new Intent(currentActobj, DirectConnectActivity.class);
        Bundle b = new Bundle();
        String[] TP = { TPMSService.TPMS_SERVICE.toString() };
        b.putStringArray("com.ble.spservice.SRV_UUID", TP);
        // An empty lastAddress or lastName is filled from BDAddr or BDName; otherwise the last
        // values win and overwrite the saved ones.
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
        startActivityForResult(BTDCIntent, REQUEST_SCAN_DEVICE);

    }

    /**
     * Frames the first six bytes of vTpmsPacket into TXTpmsPacket with the CMDSUM checksum, then
     * sends a copy on a worker thread.
     */
    public static void SendTpmsCMD(byte[] vTpmsPacket){
        Log.i("TPMSMain",String.format("TPMSService.TPMS_Send 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x",
                vTpmsPacket[0],vTpmsPacket[1],vTpmsPacket[2],vTpmsPacket[3],vTpmsPacket[4],vTpmsPacket[5]));
        System.arraycopy( vTpmsPacket, 0, TXTpmsPacket, 1, 6 );
        TXTpmsPacket[7]=CMDSUM(vTpmsPacket);
        Log.e("TPMSMain_fix",endCommand+","+ByteArray(TXTpmsPacket));
        // Nothing is sent unless mState has reached STATE_SYNC_Ini and the service is bound. Below
        // that state the command is dropped without a log; with no service the drop is logged.
        if (mState >= STATE_SYNC_Ini){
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
            final byte[] TXPacket = TXTpmsPacket.clone();
            // Clearing the received array and the tire count before sending keeps typeBool and
            // tireCountBool from counting replies to an earlier command.
            RxTpmsPacket = new byte[]{0,0,0,0,0,0,0,0,0}; tireCount.clear();
            Thread sThread = new Thread() {
                public void run() {
                    try{
                        byte TXBit1 = TXPacket[1],TXBit2 = TXPacket[2];
                        
                    // The worker waits 100 ms, writes the frame once, then polls every 1 ms.
                    Delay(100);
                    mService.writeRXCharacteristic(TXPacket);

                    SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
                    Date mDate = SDF.parse(SDF.format(new Date())); int reCommand =0;
                    Double tCommand;
                    while (true){
                        tCommand = getDatePoor(SDF.parse(SDF.format(new Date())),mDate);
                        // The loop ends once typeBool sees the reply, or once the link is gone:
                        // the state is disconnected, the connect call failed, the service's
                        // adapter or GATT is missing, or its findUUID flag is off.
                        if (typeBool() || mState == TPMS_PROFILE_DISCONNECTED || !connectState
                                || mService.mBtAdapter == null || mService.mTPMSBluetoothGatt == null
                                || mService.mTPMSBluetoothGatt.equals(false) || !mService.findUUID)
                            break;
                        // Timing uses whole seconds, so a normal command is rewritten after 4 s
                        // (more than 3). It is abandoned at the fourth timeout, about 16 s in,
                        // after four writes. A setType command waits 19 s per round and is
                        // abandoned at the third timeout, about 57 s in, after three writes.
                        if ((!setType && tCommand>3) ||
                            (setType && tCommand>18)){
                            mDate = SDF.parse(SDF.format(new Date())); reCommand ++;

                            // For normal commands this gives up when reCommand reaches 4; for
                            // setType commands, when it reaches 3.
                            if ((setType || reCommand >= 4) &&
                                (!setType || reCommand >= 3)){
                                Log.e("TPMSMain_fix","time:"+tCommand+",reCommand:"+reCommand+",error:Time_out,"+ByteArray(TXPacket));
                                // When a normal command is abandoned during the sync, a timed-out
                                // request for version page 2 on a device with the second prefix
                                // rearms the watchdog, marks page 2 empty and moves on with AB 01.
                                // Any other command drops the link.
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
                                // commad_TimeOut marks that this command ended without an answer.
                                commad_TimeOut = true;
                                return;
                            }
                            mService.writeRXCharacteristic(TXPacket);
                            Log.e("TPMSMain_fix",ByteArray(TXPacket));
                       }
                        Delay(1);
                       }
                    // After a loop that ended because the link was lost, the cause is logged; when
                    // a reply matched, the logged cause reads "null".
                    String getType = "null";
                    if (mService.mTPMSBluetoothGatt ==null) getType="mTPMSBluetoothGatt=null";
                    else if (mState == TPMS_PROFILE_DISCONNECTED) getType="TPMS_PROFILE_DISCONNECTED";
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

    /**
     * Closes the service's connection; mService must be bound.
     */
    public static void disConnect(){			mService.disconnect();
             mService.close();}

    /**
     * Uppercase hex with no separators, so {0x53, 0x0A} gives "530A".
     */
    static String ByteArray(byte[] b){
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            sb.append(String.format("%02X",b[i]));
        }
        return sb.toString();
    }

    // true when the received packet answers the last sent command
    static boolean typeBool(){

        // setType is recomputed for the opcode in the shared frame on every call, so the resend
        // loop's timeout follows the most recently sent command. A6 and D1 count as answered only
        // once their whole module has arrived. CFM_Data always counts, so acknowledgements are
        // never resent. An opcode with no case never matches.
        setType=false;
        boolean b = false;
        byte TXBit1 = TXTpmsPacket[1],TXBit2 = TXTpmsPacket[2];
        byte rxPacket1 = RxTpmsPacket[1];
        byte rxPacket2 = RxTpmsPacket[2];
        
        switch(TXBit1){  
            case (byte) 0xA6:
                if (rxPacket1 == RDTPMSTireData)
                    b = tireCountBool(rxPacket2, RDTPMSTireData);
                break;
            case (byte) 0xE0:
                if (rxPacket1 == TPMSDate) b = true;
                break;
            case (byte) 0xED:
                if (rxPacket1 == RDTPMSVersion && 
                    TXBit2 == rxPacket2)  b=true;
                break;
            case (byte) 0xD0:
                if (rxPacket1 == RDTPMSBody) b = true;
                break;
            case (byte) 0xD1:
                if (rxPacket1 == RDTPMSTireID)
                    b = tireCountBool(rxPacket2, RDTPMSTireID);
                break;
            case (byte) 0xA0:
                if (rxPacket1 == TPMSTireBodyID) b = true;
                break;
            case (byte) 0xA1:
                setType=true;
                if (rxPacket1 == TPMSTireLearn) b = true;
                break;
            case (byte) 0xA2:
                setType=true;
                if (rxPacket1 == TPMSTireID) b = true;
                break;
            case (byte) 0xA3:
                setType=true;
                if (rxPacket1 == TPMSTireChange) b = true;
                break;
            case (byte) 0xA8:
                setType=true;
                if (rxPacket1 == TPMSTireAlert) b = true;
                break;
            case (byte) 0xA9:
                if (rxPacket1 == RDTPMSTireAlert) b = true;
                break;
            case (byte) 0xAA:
                setType=true;
                if (rxPacket1 == TPMSTireDeploy) b = true;
                break;
            case (byte) 0xAB:
                if (rxPacket1 == RDTPMSTireDeploy) b = true;
                break;
            case CFM_Data: // the acknowledgement of a reply: nothing answers it
                b = true;
                break;
        }		
        return b;
    }

    /**
     * True only when the packet in TpmsPacket is the module's last tire (14 for module 1, 30 for
     * module 2) and tireCount holds 14 or 16 numbers. In addition, every slot in the module's
     * range must hold data (for RDTPMSTireData) or an ID (for RDTPMSTireID).
     */
    static boolean tireCountBool(int rxPacket3,int type){
        boolean b = false;
        if ((rxPacket3 == 1 && TpmsPacket[3] == 14 && tireCount.size() == 14)||
            (rxPacket3 == 2 && TpmsPacket[3] == 30 && tireCount.size() == 16)) {
            
            Log.e("tireCount"+rxPacket3,tireCount.size()+","+tireCount.toString());
            // The range starts at 14 when byte 3 of the received array is 30, otherwise at 0, and
            // runs up to that tire number, so module 2 checks slots 14–29.
            int SID = 14;
            if (RxTpmsPacket[3] != 30) SID = 0;
            for(int i=SID;i<RxTpmsPacket[3];i++){
                if (type == RDTPMSTireData){
                    if (TireDataList.get(i) ==null ||
                        TireDataList.get(i).toString().replace(" ", "").equals("")){
                        Log.e("TireDataList_Error_"+(i+1),"Error_"+TireDataList.get(i));
                    return false;
                    }
                }else if (type == RDTPMSTireID){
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

    /**
     * XOR of the frame start 'S' (0x53) with the six payload bytes, so the XOR of bytes 0–7 of a
     * sent frame is zero.
     */
    public static byte CMDSUM(byte[] vTpmsPacket){
        return (byte) (vTpmsPacket[0] ^ 'S' ^ vTpmsPacket[1] ^ vTpmsPacket[2] ^ vTpmsPacket[3] ^ vTpmsPacket[4] ^ vTpmsPacket[5]);
        
    }

    /**
     * Plays a one-shot preview of sound i, and nothing for 0. Each preview uses its own player,
     * released when playback completes, so the alarm player is untouched. Failures in
     * setDataSource or prepare are only logged.
     */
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
            mpt.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer m) {
                    m.release();
                }
            });
            mpt.start();
        }
    }

    /**
     * Starts a new looping player for the sound chosen by AlertSound. Setup errors are only
     * logged, and start is called anyway.
     */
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

    /**
     * Stops and releases the alarm player. Every exception is swallowed, so a second call on an
     * already released player ends quietly in the catch.
     */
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

    /**
     * Fallback for a stalled version exchange, ticking at about 1 s and then every 3 s. The first
     * tick only counts. Later ticks look at the last packet: version page 1 leads to a page 2
     * request if page 1 is still unset, and otherwise page 2 is marked empty and AB 01 is sent;
     * version page 2 likewise leads to AB 01 and stops the timer.
     */
    private void startCmdTimer() {
        
        if (mCmdTimer == null)
            mCmdTimer = new Timer();
        
          mCmdTimer.schedule(new TimerTask() {
              public void run() {
                
                currentActobj.runOnUiThread(new Runnable() {
                     public void run() {
                          Log.i("TPMSMain", "startCmdTimer " + mTimerIni + ","+ String.format(" %02x", TpmsPacket[1]));
                          // On the fourth tick, about 10 s in, the exchange is abandoned: a
                          // missing page 2 is marked empty, AB 01 is sent and the timer stops.
                          if(mTimerIni > 2){
                              if(swrev_str[2] == null)
                                  swrev_str[2] = "";
                                  SendTpmsCMDAB((byte)1);
                                  mTimerIni =0;
                                  stopCmdTimer();
                                  return;
                          }
                          
                          if(mTimerIni >= 1){
                                  mTimerIni++;
                                  if(TpmsPacket[1] == RDTPMSVersion){	//request fw rev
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
          }, CmdDelay, CmdPeriod);
          
    }

    /**
     * Cancels the shared timer and nulls it. A cancelled Timer cannot be scheduled again, so the
     * next startCmdTimer creates a new one.
     */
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

    /**
     * Sleeps the calling thread: the UI thread when called from handleTpmsPacket, the worker when
     * called from SendTpmsCMD.
     */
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

      /**
       * Shows the connecting dialog at most once. ConnectingMsgOn is set before the dialog is
       * posted, so a second call in between does nothing. STATE_READY or the watchdog clears it.
       */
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

      /**
       * Clears every slot's alert flag without touching the sound or AlertTemp, so the next
       * alerting packet counts as a new transition.
       */
      public static void ResetAlertFlag(){
          Arrays.fill(TireAlertCk, false);
      }

      /**
       * Posts the alert notification. The switch picks the context of the screen recorded in
       * ActivityIndex.
       */
      public static  void Back2Notification(int Idex1){
          Log.i("TPMSMain", "Back2Notification " + ActivityIndex + " " + NotifiFlag);
          Context curActobj =null;	  
          Intent  i = null;
          int Idex2 = 0;	//request code and notification id
          PowerManager.WakeLock wl;
          
            switch(ActivityIndex) {

            case ActTPMSMain:
                curActobj = TPMSMainActivity.currentActobj;
                i = new Intent(curActobj, TPMSMainActivity.class);
                break;

            case ActTireSetting:
                curActobj = TPMSTireSettingActivity.currentActobj;
                i = new Intent(curActobj, TPMSTireSettingActivity.class);
                break;

                
            case ActDeploy:
                curActobj = TPMSTireDeployActivity.currentActobj;
                i = new Intent(curActobj, TPMSTireDeployActivity.class);
                break;
                    
            case ActChange:	//Tire Change
                curActobj = TPMSTireChangeActivity.currentActobj;
                i = new Intent(curActobj, TPMSTireChangeActivity.class);
                break;
            case ActLearn:
                curActobj = TPMSTireLearnActivity.currentActobj;
                i = new Intent(curActobj, TPMSTireLearnActivity.class);
                break;
            case ActID:
                curActobj = TPMSTireIDActivity.currentActobj;
                i = new Intent(curActobj, TPMSTireIDActivity.class); 
                break;
            case ActTPMSSetting:
                curActobj = TPMSTPMSSettingActivity.currentActobj;
                i = new Intent(curActobj, TPMSTPMSSettingActivity.class); 
                break;
            case ActOtherSetting:
                curActobj = TPMSOtherSettingActivity.currentActobj;
                i = new Intent(curActobj, TPMSOtherSettingActivity.class); 
                break;
            case ActLanguage:
                curActobj = LanguageActivity.currentActobj;
                i = new Intent(curActobj, LanguageActivity.class); 
                break;
            case ActSound:
                curActobj = SoundActivity.currentActobj;
                i = new Intent(curActobj, SoundActivity.class); 
                break;	        		 
            default:;
            }
            
            
            
            // The intent built above is replaced by Notifi1Activity or Notifi2Activity according
            // to NotifiFlag, carrying the slot index as TireIdex.
            if(NotifiFlag == Notifi1){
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
               // Request code and notification id are both 0 and the intent uses
               // FLAG_UPDATE_CURRENT, so a newer alert replaces the earlier notification.
               gNotMgr.notify(Idex2,nb.build());
                              
               // The wake lock turns the screen on and holds it for 15 s.
               wl= ((PowerManager) TPMSMainActivity.currentActobj.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK |PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
               wl.acquire(15000);
               
          }

    /**
     * The remaining gesture callbacks consume nothing; only onFling changes pages.
     */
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

    /**
     * The menu and back keys are consumed, so back does not close this screen; leaving goes
     * through the exit button.
     */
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

     return super.onKeyDown(keyCode, event);
    }

      /**
       * Builds a loss packet with FE in bytes 4–7. The first argument goes to byte 2 and the
       * second to byte 3, so callers pass the module number from the received packet and the
       * 1-based slot, for example module 2 and 0x10 for slot index 15. SetTireInfo shows such a
       * packet as a blank tile.
       */
      byte[] resetTire(byte tireNumber, byte mode)
        {
          byte[] pkt = {0x53, TPMSTireLoss, 0, 0, (byte) 0xFE, (byte) 0xFE, (byte) 0xFE, (byte) 0xFE, 0x0A};
          
          pkt[2] = tireNumber;
          pkt[3] = mode;
          
          return pkt;
        }
}
