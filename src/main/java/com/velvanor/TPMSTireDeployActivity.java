/*
 * Lets the user switch each of 30 tire slots on or off for either the front or the rear group,
 * then packs the shown group into a 5-byte message handed to MessageActivity. The starting states
 * are copied from TPMSMainActivity.TireSwitch into a local array, and taps edit only that local
 * copy; when onConfigurationChanged runs, the new layout is repainted from it. TireFR, read from
 * TPMSTireSettingActivity.FRIndex, picks both which group is visible and which slots are encoded.
 * onCreate must run TitleHandle and BodyHandle before iniInterface, since iniInterface paints the
 * buttons they look up. While MessageActivity is open, Home and Back stay disabled until
 * onActivityResult runs.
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

public class TPMSTireDeployActivity extends Activity {
    /**
     * Static handle to the most recently created instance; the touch handlers use it as the
     * Context for starting other activities, and each onCreate replaces it.
     */
    public static TPMSTireDeployActivity currentActobj;
    /**
     * Constant true, so every Log.d guarded by it is always emitted.
     */
    private static final boolean DEBUG = true;
    public static final String TAG = "TPMSTireDeploy";
    /**
     * Group selector: 0 shows and encodes front slots 0–13, and any other value shows and encodes
     * rear slots 14–29; it is also sent as TireFR + 1 in the first data byte.
     */
    int TireFR;

    private int Layout_Portrait = R.layout.activity_tpmstire_deploy;
    private int Layout_Landscape = R.layout.activity_tpmstire_deployl;

    /**
     * Index i holds the button tagged i + 1, and TireSwitch[i] is the on/off state painted on
     * btnTire[i]; both arrays must stay the same length.
     */
    Button btnTire[] = new Button[30];
    boolean TireSwitch[] = new boolean[30];
    Button btnHome, btnBack, btnOK;
    TextView tvTitle;
    LinearLayout FrontView, RearView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        currentActobj = this;
        // Runs before setContentView, so whatever it applies to these resources is in place when
        // the layout inflates.
        TPMSMainActivity.getLanguage(TPMSMainActivity.Language, currentActobj.getResources());


        // Both layouts must define every id looked up in TitleHandle and BodyHandle, or
        // findViewById returns null and a later call on that view fails.
        if (currentActobj.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            this.setContentView(Layout_Landscape);
        else
            this.setContentView(Layout_Portrait);
        if (DEBUG)
            Log.d(TAG, "onCreate()");
        // Zero turns off window animations for this activity.
        getWindow().setWindowAnimations(0);
        SysApplication.getInstance().addActivity(this);

        TitleHandle();
        BodyHandle();
        iniInterface();

    }

    @Override
    public void onStart() {
        if (DEBUG)
            Log.d(TAG, "onStart()");
        super.onStart();
        // Checked on every start, so a change to NeverSleep takes effect the next time this screen
        // starts.
        if (TPMSMainActivity.NeverSleep) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");

        // Records this screen in TPMSMainActivity's shared state when it leaves view; onResume
        // sets a separate field, ActIdx, to the same value.
        TPMSMainActivity.ActivityIndex = TPMSMainActivity.ActDeploy;
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        TPMSMainActivity.ActIdx = TPMSMainActivity.ActDeploy;
        TPMSMainActivity.mCheckNotification = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        TPMSMainActivity.getLanguage(TPMSMainActivity.Language, currentActobj.getResources());

        // setContentView replaces every view, so TitleHandle and BodyHandle must run again to look
        // up the new buttons and reattach their listeners.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.setContentView(Layout_Landscape);
        } else {
            this.setContentView(Layout_Portrait);
        }
        TitleHandle();
        BodyHandle();

        // Repaints from the local TireSwitch rather than calling iniInterface, which would reload
        // TPMSMainActivity.TireSwitch and drop taps not yet sent.
        for (int i = 0; i < TireSwitch.length; i++) {

            if (TireSwitch[i]) {
                btnTire[i].setText(R.string.TireDeployON);
                btnTire[i].setBackground(getResources().getDrawable(R.drawable.deploy_on));
            } else {
                btnTire[i].setText(R.string.TireDeployOFF);
                btnTire[i].setBackground(getResources().getDrawable(R.drawable.deploy_off));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.tpmstire_deploy, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        // The settings item is consumed with no action.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10 matches the request code the OK handler passes to startActivityForResult; only
        // RESULT_OK moves on, and CLEAR_TOP reuses a TPMSTireSettingActivity already in the task,
        // closing the activities above it.
        if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent();
                intent.setClass(currentActobj, TPMSTireSettingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                currentActobj.startActivity(intent);
            }
        }

        // Runs for every result, whatever the request or result code, undoing the disabling done
        // when OK was pressed.
        btnHome.setEnabled(true);
        btnBack.setEnabled(true);

    }

    private void TitleHandle() {
        if (DEBUG)
            Log.d(TAG, "TitleHandle");
        //按下Home鍵
        btnHome = (Button) this.findViewById(R.id.btnHome);
        // The field btnHome and this local btnSetting are the same view; the listener acts on
        // ACTION_DOWN, so navigation happens on the first touch rather than on release.
        final Button btnSetting = (Button) this.findViewById(R.id.btnHome);
        btnSetting.setOnTouchListener(new Button.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //return TRUE to indicate we handled it
                        if (DEBUG) Log.d(TAG, "btnSetting ACTION_DOWN");
                        Intent intent = new Intent();
                        intent.setClass(currentActobj, TPMSMainActivity.class);
                        // REORDER_TO_FRONT brings an existing TPMSMainActivity to the top of the
                        // task instead of creating another.
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        currentActobj.startActivity(intent);
                        return true;
                    case MotionEvent.ACTION_MOVE: // drag
                        break;
                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Returning true keeps the gesture consumed; ACTION_MOVE breaks out to
                        // return false.
                        return true;
                }
                return false;
            }
        });

        //按下Back鍵
        btnBack = (Button) this.findViewById(R.id.btnBack);
        // This local btnHome is the Back button; it shadows the field only inside this method.
        final Button btnHome = (Button) this.findViewById(R.id.btnBack);
        btnHome.setOnTouchListener(new Button.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //return TRUE to indicate we handled it
                        if (DEBUG) Log.d(TAG, "btnBack ACTION_DOWN");
                        Intent intent = new Intent();
                        intent.setClass(currentActobj, TPMSTireSettingActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        currentActobj.startActivity(intent);
                        return true;
                    case MotionEvent.ACTION_MOVE: // drag
                        break;
                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        return true;
                }
                return false;
            }
        });

    }

    private void BodyHandle() {
        if (DEBUG)
            Log.d(TAG, "BodyHandle");
        // Read on every call, so a rotation picks up the current TPMSTireSettingActivity.FRIndex.
        TireFR = TPMSTireSettingActivity.FRIndex;

        tvTitle = (TextView) this.findViewById(R.id.tvTitle);
        FrontView = (LinearLayout) this.findViewById(R.id.FrontView);
        RearView = (LinearLayout) this.findViewById(R.id.RearView);
        // INVISIBLE hides the other group but keeps its space in the layout.
        if (TireFR == 0x00) {
            tvTitle.setText(R.string.TireDeployFrontTitle);
            FrontView.setVisibility(View.VISIBLE);
            RearView.setVisibility(View.INVISIBLE);
        } else {
            tvTitle.setText(R.string.TireDeployRearTitle);
            FrontView.setVisibility(View.INVISIBLE);
            RearView.setVisibility(View.VISIBLE);
        }

        btnOK = (Button) this.findViewById(R.id.btnOK);
        // The local btnOK shadows the field; inside the listener, btnHome and btnBack are the
        // fields set by TitleHandle.
        final Button btnOK = (Button) this.findViewById(R.id.btnOK);
        btnOK.setOnTouchListener(new Button.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //return TRUE to indicate we handled it
                        if (DEBUG) Log.d(TAG, "btnOK ACTION_DOWN");

                        // iDeploy turns each switch into 0 or 1 so the states can be weighted and
                        // summed.
                        int iDeploy[] = new int[30];
                        byte[] tpmsData = new byte[5];
                        if (TireFR == 0x00) {
                            for (int i = 0; i < TireSwitch.length; i++) {
                                iDeploy[i] = TireSwitch[i] ? 1 : 0;
                            }
                            tpmsData[0] = (byte) (TireFR + 1);
                            // Byte 1 covers only slots 0 and 1: high nibble is slot 1 times 8 plus
                            // slot 0 times 1, low nibble the count on; both on gives ((8+1)<<4)+2
                            // = 0x92.
                            tpmsData[1] = (byte) (((iDeploy[1] * 8 + iDeploy[0] * 1) << 4) + (iDeploy[1] + iDeploy[0]));

                            int index = 2;
                            // Bytes 2, 3 and 4 cover slots 2–5, 6–9 and 10–13; slot index+k weighs
                            // 2^k in the high nibble and the low nibble counts those on. Slots 2–5
                            // = 1,0,1,1 give mask 1+4+8 = 13 and count 3, so (13<<4)+3 = 0xD3. All
                            // on gives 244, which the byte cast stores as a negative value with
                            // the same bits.
                            for (int i = 2; i < 5; i++) {
                                tpmsData[i] = (byte) ((((iDeploy[index + 3] * 8 + iDeploy[index + 2] * 4 + iDeploy[index + 1] * 2 + iDeploy[index + 0] * 1)) << 4) + (iDeploy[index + 3] + iDeploy[index + 2] + iDeploy[index + 1] + iDeploy[index + 0]));
                                index += 4;
                            }
                        } else {
                            for (int i = 0; i < TireSwitch.length; i++) {
                                iDeploy[i] = TireSwitch[i] ? 1 : 0;
                            }

                            // Byte 0 is TireFR + 1, e.g. 2 when TireFR is 1.
                            tpmsData[0] = (byte) (TireFR + 1);

                            // rear tires follow the 14 front tire slots
                            int index = 14;
                            // Starting at index 14, bytes 1 to 4 cover slots 14–17, 18–21, 22–25
                            // and 26–29 with the same nibble layout as the front loop, so every
                            // rear slot is sent.
                            for (int i = 1; i < 5; i++) {
                                tpmsData[i] = (byte) ((((iDeploy[index + 3] * 8 + iDeploy[index + 2] * 4 + iDeploy[index + 1] * 2 + iDeploy[index + 0] * 1)) << 4) + (iDeploy[index + 3] + iDeploy[index + 2] + iDeploy[index + 1] + iDeploy[index + 0]));
                                index += 4;
                            }
                        }
                        Intent intent = new Intent();
                        intent.setClass(currentActobj, MessageActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("TPMSMODLE", TPMSMainActivity.DeployView);
                        // The full 30-entry TireSwitch array goes along with the packed bytes,
                        // whichever group is shown.
                        bundle.putBooleanArray("TPMS_Deploy", TireSwitch);
                        bundle.putByteArray("TPMS_Data", tpmsData);
                        intent.putExtras(bundle);

                        // Home and Back are disabled here and re-enabled in onActivityResult.
                        startActivityForResult(intent, 10);
                        btnHome.setEnabled(false);
                        btnBack.setEnabled(false);

                        return true;
                    case MotionEvent.ACTION_MOVE: // drag
                        break;
                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        return true;
                }
                return false;
            }
        });

        // Each array index is one less than the id's number; myListener depends on each button's
        // tag holding that number.
        btnTire[0] = (Button) this.findViewById(R.id.btnTire1);
        btnTire[1] = (Button) this.findViewById(R.id.btnTire2);
        btnTire[2] = (Button) this.findViewById(R.id.btnTire3);
        btnTire[3] = (Button) this.findViewById(R.id.btnTire4);
        btnTire[4] = (Button) this.findViewById(R.id.btnTire5);
        btnTire[5] = (Button) this.findViewById(R.id.btnTire6);
        btnTire[6] = (Button) this.findViewById(R.id.btnTire7);
        btnTire[7] = (Button) this.findViewById(R.id.btnTire8);
        btnTire[8] = (Button) this.findViewById(R.id.btnTire9);
        btnTire[9] = (Button) this.findViewById(R.id.btnTire10);
        btnTire[10] = (Button) this.findViewById(R.id.btnTire11);
        btnTire[11] = (Button) this.findViewById(R.id.btnTire12);
        btnTire[12] = (Button) this.findViewById(R.id.btnTire13);
        btnTire[13] = (Button) this.findViewById(R.id.btnTire14);
        btnTire[14] = (Button) this.findViewById(R.id.btnTire15);
        btnTire[15] = (Button) this.findViewById(R.id.btnTire16);
        btnTire[16] = (Button) this.findViewById(R.id.btnTire17);
        btnTire[17] = (Button) this.findViewById(R.id.btnTire18);
        btnTire[18] = (Button) this.findViewById(R.id.btnTire19);
        btnTire[19] = (Button) this.findViewById(R.id.btnTire20);
        btnTire[20] = (Button) this.findViewById(R.id.btnTire21);
        btnTire[21] = (Button) this.findViewById(R.id.btnTire22);
        btnTire[22] = (Button) this.findViewById(R.id.btnTire23);
        btnTire[23] = (Button) this.findViewById(R.id.btnTire24);
        btnTire[24] = (Button) this.findViewById(R.id.btnTire25);
        btnTire[25] = (Button) this.findViewById(R.id.btnTire26);
        btnTire[26] = (Button) this.findViewById(R.id.btnTire27);
        btnTire[27] = (Button) this.findViewById(R.id.btnTire28);
        btnTire[28] = (Button) this.findViewById(R.id.btnTire29);
        btnTire[29] = (Button) this.findViewById(R.id.btnTire30);

        // All 30 buttons share one listener, which finds its slot from the tag of the touched
        // view.
        btnTire[0].setOnTouchListener(myListener);
        btnTire[1].setOnTouchListener(myListener);
        btnTire[2].setOnTouchListener(myListener);
        btnTire[3].setOnTouchListener(myListener);
        btnTire[4].setOnTouchListener(myListener);
        btnTire[5].setOnTouchListener(myListener);
        btnTire[6].setOnTouchListener(myListener);
        btnTire[7].setOnTouchListener(myListener);
        btnTire[8].setOnTouchListener(myListener);
        btnTire[9].setOnTouchListener(myListener);
        btnTire[10].setOnTouchListener(myListener);
        btnTire[11].setOnTouchListener(myListener);
        btnTire[12].setOnTouchListener(myListener);
        btnTire[13].setOnTouchListener(myListener);
        btnTire[14].setOnTouchListener(myListener);
        btnTire[15].setOnTouchListener(myListener);
        btnTire[16].setOnTouchListener(myListener);
        btnTire[17].setOnTouchListener(myListener);
        btnTire[18].setOnTouchListener(myListener);
        btnTire[19].setOnTouchListener(myListener);
        btnTire[20].setOnTouchListener(myListener);
        btnTire[21].setOnTouchListener(myListener);
        btnTire[22].setOnTouchListener(myListener);
        btnTire[23].setOnTouchListener(myListener);
        btnTire[24].setOnTouchListener(myListener);
        btnTire[25].setOnTouchListener(myListener);
        btnTire[26].setOnTouchListener(myListener);
        btnTire[27].setOnTouchListener(myListener);
        btnTire[28].setOnTouchListener(myListener);
        btnTire[29].setOnTouchListener(myListener);
    }

    private void iniInterface() {
        if (DEBUG) Log.d(TAG, "iniInterface");
        // Loops over btnTire.length (30) and reads TPMSMainActivity.TireSwitch at the same
        // indexes, so that array must hold at least 30 entries; copying leaves it untouched by
        // taps here.
        for (int i = 0; i < btnTire.length; i++) {
            TireSwitch[i] = TPMSMainActivity.TireSwitch[i];
            if (TPMSMainActivity.TireSwitch[i]) {
                btnTire[i].setText(R.string.TireDeployON);
                btnTire[i].setBackground(getResources().getDrawable(R.drawable.deploy_on));
            } else {
                btnTire[i].setText(R.string.TireDeployOFF);
                btnTire[i].setBackground(getResources().getDrawable(R.drawable.deploy_off));
            }
        }
    }

    private View.OnTouchListener myListener = new Button.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The tag must be the decimal slot number 1 to 30: no tag throws NullPointerException,
            // non-numeric text throws NumberFormatException, and a number outside 1..30 overruns
            // the arrays below.
            int num = Integer.parseInt(v.getTag().toString());
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    //return TRUE to indicate we handled it
                    if (DEBUG) Log.d(TAG, "btnTire" + v.getTag() + " ACTION_DOWN " + num);
                    // The toggle happens on press, with alpha 0.8 dimming the button until
                    // ACTION_UP restores 1.0; e.g. tag 5 flips TireSwitch[4] and repaints
                    // btnTire[4].
                    btnTire[num - 1].setAlpha((float) 0.8);
                    if (TireSwitch[num - 1]) {
                        TireSwitch[num - 1] = false;
                        btnTire[num - 1].setText(R.string.TireDeployOFF);
                        v.setBackground(getResources().getDrawable(R.drawable.deploy_off));
                    } else {
                        TireSwitch[num - 1] = true;
                        btnTire[num - 1].setText(R.string.TireDeployON);
                        v.setBackground(getResources().getDrawable(R.drawable.deploy_on));
                    }
                    return true;
                case MotionEvent.ACTION_MOVE: // drag
                    break;
                case MotionEvent.ACTION_UP:
                    btnTire[num - 1].setAlpha((float) 1.0);


                    return true;
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_CANCEL:
                    return true;
            }
            return false;
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes every key press, so hardware keys such as Back do nothing here
        // and navigation relies on the on-screen buttons.
        return true;
    }
}
