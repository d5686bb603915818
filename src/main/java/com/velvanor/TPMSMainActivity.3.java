package com.velvanor;

import android.app.Activity;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.LocaleList;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GestureDetectorCompat;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class TPMSMainActivity extends Activity implements GestureDetector.OnGestureListener {
    private GestureDetectorCompat mDetector;
    // Layout View
    private int Layout_Portrait = R.layout.activity_tpmsmain;
    private int Layout_Landscape = R.layout.activity_tpmsmainl;
    private TextView[] tvPresU;
    private TextView[] tvTempU;
    private LinearLayout[] TireDV;
    private ImageView[] imSignal;
    private ImageView[] imTire;

    // Page buttons and views
    private Button btnFront;
    private Button btnRear;
    private Button btnRowData;
    private FrameLayout FrontView;
    private FrameLayout RearView;
    private FrameLayout FrontDebug;
    private static TextView bgdebug;
    private static FrameLayout[] TireV = new FrameLayout[30];
    public static TPMSMainActivity currentActobj;
    private static ArrayList TireDataList = new ArrayList<>();

    // Connection state and BLE service
    public static int mState = 20;
    public static TPMSService mService = null;
    private static BluetoothDevice mDevice = null;

    // Global variable /////////////////////////////////////////////
    public static int[] HPres = new int[2];
    public static int[] LPres = new int[2];
    public static int[] Temp = new int[2];
    public static String[] TireFRID = new String[2];
    public static Boolean[] TireSwitch = new Boolean[30];
    public static Boolean AlertTemp = false;
    public static int Engineer = 0;

    public static boolean NeverSleep = true;
    public static int AlertSound = 0;
    public static boolean AlertNotification = true;

    public static String PresUnit;
    public static String TempUnit;
    public static String Language;
    public static String BDName;
    public static String BDAddr;
    public static NotificationManager gNotMgr = null;

    // Used to check if notification should be created.
    public static boolean mCheckNotification = false;
    public static int ActIdx = 1;
    public static int ActivityIndex = 0;
    public static int NotiTireIdx = -1;

    //tire page mode
    int ifIndex;

    // Set while the UI is rebuilt in onConfigurationChanged()
    boolean MainChange;

    // for reconnect TPMS device
    String lastAddress;
    String lastName;
    //add for bluetooth
    private BluetoothAdapter mBtAdapter;

    private BroadcastReceiver deviceStateListener;

    // Drawable
    Drawable Drawable_n;
    Drawable Drawable_h;
    Drawable Drawable_Front;
    Drawable Drawable_Rear;
    Drawable Drawable_imAlert;
    Drawable Drawable_imAlert_over;
    Drawable Drawable_imBat;
    Drawable Drawable_imTemp;
    Drawable Drawable_imTemp_over;

    private void ini() {
        BDAddr = Database.BDAddr;
        if (BDAddr.isEmpty())
            BDAddr = null;
        BDName = Database.BDName;

        // if paired device existed
        if (!lastAddress.equals("")) {
            BDAddr = lastAddress;
            BDName = lastName;
        }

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
        if (!NeverSleep)
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Get the remote device of the paired address
        if (BDAddr != null) {
            Log.i("TPMSMain", "getCarOwnerInf paired device " + BDAddr);
            mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BDAddr);
            lastAddress = BDAddr;
        }
    }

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
        if (res.getConfiguration().fontScale != 1) {//非默认值
            res.getConfiguration().fontScale = 1;
        }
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
        if (!NeverSleep)
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Database.Engineer == 1)
            btnRowData.setVisibility(View.VISIBLE);
        else {
            if(TPMSMainActivity.mState == 50
                    && ifIndex == 2) {
                btnRowData.setVisibility(View.GONE);
                setTireView(0);
                ifIndex = 0;
            }
        }

        if (TPMSMainActivity.mState == 50
                && mCheckNotification) {
            LoadUIInterface();
        }
        if (NotiTireIdx != -1) {
            if (NotiTireIdx < 15) {
                setTireView(0);
            } else {
                setTireView(1);
            }
            NotiTireIdx = -1;
        }
        ActIdx = 1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("TPMSMain", "onDestroy()");
        gNotMgr.cancelAll();
        // Unregister broadcast listeners
        try {
            LocalBroadcastManager.getInstance(currentActobj).unregisterReceiver(deviceStateListener);
        } catch (Exception e) {
            Log.e("TPMSMain", e.toString());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("TPMSMain","onStop");
        if (ActIdx == 1){
            mCheckNotification = true;
        }
        ActivityIndex = 1;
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
        mCheckNotification = false;
        if (!mBtAdapter.isEnabled()) {
            Log.i("TPMSMain", "onResume - BT not enabled yet");
            mBtAdapter.enable();
        }
        if (NotiTireIdx != -1) {
            if (NotiTireIdx < 15) {
                setTireView(0);
            } else {
                setTireView(1);
            }
            NotiTireIdx = -1;
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i("TPMSMain", "onConfigurationChanged " + ifIndex + " " + mState);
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
            if(TPMSMainActivity.mState == 50
                    && ifIndex == 2) {
                btnRowData.setVisibility(View.GONE);
                setTireView(0);
                ifIndex = 0;
            }
        }

        //For the last record
        if (BDAddr != null){
            LoadUIInterface();
        }

        if (mState == 22) {
            btnFront.setVisibility(View.GONE);
            btnRear.setVisibility(View.GONE);
            FrontView.setVisibility(View.INVISIBLE);
            RearView.setVisibility(View.INVISIBLE);
        } else {
            setTireView(ifIndex);
        }

        // Reload bgdebug text
        String tmpstr_array[] = bgdebug.getText().toString().split("\n");
        for (int i=0; i< tmpstr_array.length; i++) {
            TextView tv;
            ScrollView sv;
            tv = (TextView) findViewById(R.id.tvFrontDebug);
            sv = (ScrollView) findViewById(R.id.scrollF);
            sv.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);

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

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2,
                           float velocityX, float velocityY) {
        Log.i("TPMSMain", "AlertTemp " + AlertTemp);
        if (mState == 50) {
            if ((event1.getX() - event2.getX()) < 20) {
                if (ifIndex != 0) setTireView(ifIndex - 1);
            } else if ((event2.getX() - event1.getX()) < 20) {
                if (ifIndex != 1 && TireFRID[1] != null) {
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
        int i;
        Log.i("TPMSMain","LoadUIInterface " + ifIndex);
        // UNIT
        for (i=0; i< tvPresU.length; i++)
            tvPresU[i].setText(PresUnit);
        for (i=0; i< tvTempU.length; i++)
            tvTempU[i].setText(TempUnit);
        // Tire Switches
        for (i=0; i< TireSwitch.length; i++) {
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
        if (TireFRID[0] != null) btnFront.setVisibility(View.VISIBLE);
        if (TireFRID[1] != null) btnRear.setVisibility(View.VISIBLE);

        switch (ifIndex) {
            case 2:
                buttons[0].setBackgroundColor(Color.parseColor("#00000000"));
                buttons[1].setBackgroundColor(Color.parseColor("#00000000"));
                buttons[2].setBackground(drawableb);
                FrontView.setVisibility(View.INVISIBLE);
                RearView.setVisibility(View.INVISIBLE);
                FrontDebug.setVisibility(View.VISIBLE);
                break;
            case 1:
                buttons[0].setBackgroundColor(Color.parseColor("#00000000"));
                buttons[1].setBackground(drawableb);
                buttons[2].setBackgroundColor(Color.parseColor("#00000000"));
                FrontView.setVisibility(View.INVISIBLE);
                RearView.setVisibility(View.VISIBLE);
                FrontDebug.setVisibility(View.INVISIBLE);
                break;
            case 0:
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
                    byte[] DAlertdata = {0x53, (byte) 0xB7, 0x00, (byte) i, (byte) 0xFE, (byte) 0xFE,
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
        ifIndex = TireIndex;
        switch (TireIndex) {
            case 2:
                buttons[0].setBackgroundColor(Color.parseColor("#00000000"));
                buttons[1].setBackgroundColor(Color.parseColor("#00000000"));
                buttons[2].setBackground(drawableb);
                FrontView.setVisibility(View.INVISIBLE);
                RearView.setVisibility(View.INVISIBLE);
                FrontDebug.setVisibility(View.VISIBLE);
                break;
            case 1:
                buttons[0].setBackgroundColor(Color.parseColor("#00000000"));
                buttons[1].setBackground(drawableb);
                buttons[2].setBackgroundColor(Color.parseColor("#00000000"));
                FrontView.setVisibility(View.INVISIBLE);
                RearView.setVisibility(View.VISIBLE);
                FrontDebug.setVisibility(View.INVISIBLE);
                break;
            case 0:
                buttons[0].setBackground(drawableb);
                buttons[1].setBackgroundColor(Color.parseColor("#00000000"));
                buttons[2].setBackgroundColor(Color.parseColor("#00000000"));
                FrontView.setVisibility(View.VISIBLE);
                RearView.setVisibility(View.INVISIBLE);
                FrontDebug.setVisibility(View.INVISIBLE);
                break;
        }
    }
}
