/*
 * Runs a screen where the user picks one of thirty tire slots for a front or rear learn step. On
 * creation it sends command 0x01 (front) or 0x02 (rear) through TPMSMainActivity.SendTpmsCMDD1 and
 * starts a 500 ms poll of the static TPMSMainActivity flags. When checkID turns true the poll
 * builds the UI; when commad_TimeOut turns true it shows an error and finishes. Tapping a tire
 * keeps a single selection in btnList, OK passes that selection to MessageActivity for a result,
 * and on return the screen clears the selection, resends the command and polls again.
 */
package com.velvanor;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TPMSTireLearnActivity extends Activity {
    public static final String TAG = "TPMSTireLearn";
    private static final boolean DEBUG = false;
    private int Layout_Portrait
            = R.layout.activity_tpmstire_learn;
    private int Layout_Landscape
            = R.layout.activity_tpmstire_learnl;
    /**
     * Static handle to the most recently created instance, set in onCreate; the touch listeners
     * use it as the Context for their intents.
     */
    public static TPMSTireLearnActivity currentActobj = null;
    /**
     * Static, so every instance shares it; startCmdTimer reuses it while non-null and stopCmdTimer
     * cancels it and sets it to null.
     */
    private static Timer mTimer;
    private static TimerTask mTimerTask;
    Button btnHome, btnBack, btnOK;
    TextView tvTitle;
    LinearLayout FrontView, RearView;
    /**
     * Both hold TPMSTireSettingActivity.FRIndex, where 0 means front and anything else means rear:
     * mTireFR is read once in onCreate for resending the command, and TireFR is reread on each UI
     * build.
     */
    int TireFR, mTireFR;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.currentActobj = this;
        // Applies the app's selected language to this activity's resources before the layout is
        // inflated.
        TPMSMainActivity.getLanguage(TPMSMainActivity.Language, currentActobj.getResources());
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(Layout_Landscape);
        } else
            setContentView(Layout_Portrait);
        // Zero turns off the window's transition animations.
        getWindow().setWindowAnimations(0);
        SysApplication.getInstance().addActivity(this);
        // Both flags are cleared before the command goes out, so the poll waits for a fresh reply
        // and does not act on a stale result from an earlier request.
        TPMSMainActivity.checkID = false;
        TPMSMainActivity.commad_TimeOut = false;
        mTireFR = TPMSTireSettingActivity.FRIndex;
        if (mTireFR == 0) TPMSMainActivity.SendTpmsCMDD1((byte) 0x01);
        else
            TPMSMainActivity.SendTpmsCMDD1((byte) 0x02);
        // The header and body views are bound only after the poll sees checkID, so btnHome,
        // btnBack, btnOK and TireIndx are not set until then.
        startCmdTimer();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Reapplied on every start so that a change to NeverSleep made on another screen takes
        // effect here.
        if (TPMSMainActivity.NeverSleep)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Marks this screen as the last activity in TPMSMainActivity's shared index when it leaves
        // the foreground; onResume sets ActIdx the same way.
        TPMSMainActivity.ActivityIndex = TPMSMainActivity.ActLearn;
    }

    @Override
    public void onResume() {
        super.onResume();
        TPMSMainActivity.ActIdx = TPMSMainActivity.ActLearn;
        TPMSMainActivity.mCheckNotification = true;
    }

    @Override
    public void onDestroy() {
        // The poll is stopped before the activity is torn down, so no queued tick runs against a
        // destroyed activity.
        stopCmdTimer();
        super.onDestroy();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The new layout brings new views, so the language, the handlers, the labels and the
        // disabled states must all be set again.
        TPMSMainActivity.getLanguage(TPMSMainActivity.Language, currentActobj.getResources());
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            setContentView(Layout_Landscape);
        else
            setContentView(Layout_Portrait);
        TitleHandle();
        BodyHandle();
        iniInterface();
        // Restore the highlighted tire after the layout was rebuilt
        if (btnList.size()>0){
            // btnList still holds the button from the old layout, but its tag gives the 1-based
            // tire number. For example, tag "7" moves the highlight and the selection to
            // TireIndx[6] in the new layout.
            int select = Integer.parseInt(btnList.get(0).getTag().toString());
            TireIndx[select -1].setBackground(getResources().getDrawable(R.drawable.tirechange_over));
            btnList.clear();
            btnList.add(TireIndx[select -1]);
        }
    }

    /**
     * Indexed from 0 for btnTire1 to btnTire30; each button's tag holds its 1-based tire number,
     * and the code subtracts 1 to index this array.
     */
    private Button[] TireIndx = new Button[30];


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes every hardware key, Back included, so the user can leave this
        // screen only through btnHome and btnBack.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.tpmstire_learn, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is marked handled without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 10 is the MessageActivity launch from btnOK. The code handles it for any
        // resultCode: it clears every highlight and the selection, resends the learn command and
        // restarts polling.
        if (requestCode == 10) {
            for (int idx = 0; idx < TireIndx.length; idx++)
                TireIndx[idx].setBackground(getResources().getDrawable(R.drawable.tirechange));
            btnList.clear();
            if (mTireFR == 0) TPMSMainActivity.SendTpmsCMDD1((byte) 0x01);
            else TPMSMainActivity.SendTpmsCMDD1((byte) 0x02);
            startCmdTimer();
        }
        // The navigation buttons are enabled again for every request code, which undoes the
        // disable done when OK was pressed.
        btnHome.setEnabled(true);
        btnBack.setEnabled(true);
    }


    private void TitleHandle() {
        btnHome = (Button) findViewById(R.id.btnHome);
        // The buttons act on ACTION_DOWN instead of a click; up, cancel and outside are consumed
        // without action, and any other action returns false so it is not handled here.
        btnHome.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        break;
                    case MotionEvent.ACTION_DOWN:
                        Intent intent = new Intent();
                        intent.setClass(currentActobj, TPMSMainActivity.class);
                        // REORDER_TO_FRONT brings an existing main activity forward instead of
                        // creating a second one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        currentActobj.startActivity(intent);
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        break;
                    case MotionEvent.ACTION_DOWN:
                        Intent intent = new Intent();
                        intent.setClass(currentActobj, TPMSTireSettingActivity.class);
                        // CLEAR_TOP returns to the existing settings activity in the task and
                        // finishes the activities above it, this one included.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        currentActobj.startActivity(intent);
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });

    }

    private void BodyHandle() {
        TireFR = TPMSTireSettingActivity.FRIndex;
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        FrontView = (LinearLayout) findViewById(R.id.FrontView);
        RearView = (LinearLayout) findViewById(R.id.RearView);
        // The loading view is hidden because this runs only once the tire IDs have arrived.
        findViewById(R.id.LoadingView).setVisibility(View.INVISIBLE);
        // FRIndex 0 shows the front group and title; any other value shows the rear group.
        if (TireFR == 0x00) {
            tvTitle.setText(R.string.TireLearnFrontTitle);
            FrontView.setVisibility(View.VISIBLE);
            RearView.setVisibility(View.INVISIBLE);
        } else {
            tvTitle.setText(R.string.TireLearnRearTitle);
            FrontView.setVisibility(View.INVISIBLE);
            RearView.setVisibility(View.VISIBLE);
        }
        TireIndx[0] = (Button) findViewById(R.id.btnTire1);
        TireIndx[1] = (Button) findViewById(R.id.btnTire2);
        TireIndx[2] = (Button) findViewById(R.id.btnTire3);
        TireIndx[3] = (Button) findViewById(R.id.btnTire4);
        TireIndx[4] = (Button) findViewById(R.id.btnTire5);
        TireIndx[5] = (Button) findViewById(R.id.btnTire6);
        TireIndx[6] = (Button) findViewById(R.id.btnTire7);
        TireIndx[7] = (Button) findViewById(R.id.btnTire8);
        TireIndx[8] = (Button) findViewById(R.id.btnTire9);
        TireIndx[9] = (Button) findViewById(R.id.btnTire10);
        TireIndx[10] = (Button) findViewById(R.id.btnTire11);
        TireIndx[11] = (Button) findViewById(R.id.btnTire12);
        TireIndx[12] = (Button) findViewById(R.id.btnTire13);
        TireIndx[13] = (Button) findViewById(R.id.btnTire14);
        TireIndx[14] = (Button) findViewById(R.id.btnTire15);
        TireIndx[15] = (Button) findViewById(R.id.btnTire16);
        TireIndx[16] = (Button) findViewById(R.id.btnTire17);
        TireIndx[17] = (Button) findViewById(R.id.btnTire18);
        TireIndx[18] = (Button) findViewById(R.id.btnTire19);
        TireIndx[19] = (Button) findViewById(R.id.btnTire20);
        TireIndx[20] = (Button) findViewById(R.id.btnTire21);
        TireIndx[21] = (Button) findViewById(R.id.btnTire22);
        TireIndx[22] = (Button) findViewById(R.id.btnTire23);
        TireIndx[23] = (Button) findViewById(R.id.btnTire24);
        TireIndx[24] = (Button) findViewById(R.id.btnTire25);
        TireIndx[25] = (Button) findViewById(R.id.btnTire26);
        TireIndx[26] = (Button) findViewById(R.id.btnTire27);
        TireIndx[27] = (Button) findViewById(R.id.btnTire28);
        TireIndx[28] = (Button) findViewById(R.id.btnTire29);
        TireIndx[29] = (Button) findViewById(R.id.btnTire30);
        // All thirty buttons share one listener, which tells them apart only by their tags.
        TireIndx[0].setOnTouchListener(myListener);
        TireIndx[1].setOnTouchListener(myListener);
        TireIndx[2].setOnTouchListener(myListener);
        TireIndx[3].setOnTouchListener(myListener);
        TireIndx[4].setOnTouchListener(myListener);
        TireIndx[5].setOnTouchListener(myListener);
        TireIndx[6].setOnTouchListener(myListener);
        TireIndx[7].setOnTouchListener(myListener);
        TireIndx[8].setOnTouchListener(myListener);
        TireIndx[9].setOnTouchListener(myListener);
        TireIndx[10].setOnTouchListener(myListener);
        TireIndx[11].setOnTouchListener(myListener);
        TireIndx[12].setOnTouchListener(myListener);
        TireIndx[13].setOnTouchListener(myListener);
        TireIndx[14].setOnTouchListener(myListener);
        TireIndx[15].setOnTouchListener(myListener);
        TireIndx[16].setOnTouchListener(myListener);
        TireIndx[17].setOnTouchListener(myListener);
        TireIndx[18].setOnTouchListener(myListener);
        TireIndx[19].setOnTouchListener(myListener);
        TireIndx[20].setOnTouchListener(myListener);
        TireIndx[21].setOnTouchListener(myListener);
        TireIndx[22].setOnTouchListener(myListener);
        TireIndx[23].setOnTouchListener(myListener);
        TireIndx[24].setOnTouchListener(myListener);
        TireIndx[25].setOnTouchListener(myListener);
        TireIndx[26].setOnTouchListener(myListener);
        TireIndx[27].setOnTouchListener(myListener);
        TireIndx[28].setOnTouchListener(myListener);
        TireIndx[29].setOnTouchListener(myListener);

        btnOK = (Button) findViewById(R.id.btnOK);
        btnOK.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        break;
                    case MotionEvent.ACTION_DOWN:
                        // Without a selection, OK does nothing but consume the touch.
                        if (btnList.size() > 0) {
                            // Payload: front/rear selector (1 or 2) and the selected tire number
                            byte[] TireID = new byte[2];
                            // The selector byte is TireFR + 1, so front sends 1 and rear sends 2
                            // when FRIndex is 1. For example, rear with tire 12 selected gives the
                            // payload {2, 12}.
                            TireID[0] = (byte) (TireFR + 1);
                            int idx = Integer.parseInt(btnList.get(0).getTag().toString());
                            TireID[1] = (byte) (idx);
                            Intent intent = new Intent();
                            intent.setClass(currentActobj, MessageActivity.class);
                            Bundle bd = new Bundle();
                            bd.putInt("TPMSMODLE", TPMSMainActivity.LearnView);
                            bd.putByteArray("TPMS_Data", TireID);
                            intent.putExtras(bd);
                            // The request code 10 must match the check in onActivityResult, which
                            // resets this screen when the message activity returns.
                            startActivityForResult(intent, 10);
                            // Home and Back stay disabled while the message activity is open and
                            // are enabled again in onActivityResult.
                            btnHome.setEnabled(false);
                            btnBack.setEnabled(false);
                        }
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });
    }

    private void iniInterface() {
        for (int idx = 0; idx < TireIndx.length; idx++) {
            // TireID and TireSwitch must each have at least thirty entries. A null ID leaves the
            // label the layout gave the button.
            if (TPMSMainActivity.TireID[idx] != null)
                TireIndx[idx].setText(TPMSMainActivity.TireID[idx].toUpperCase());
        }
        for (int idx = 0; idx < TireIndx.length; idx++)
            if (!TPMSMainActivity.TireSwitch[idx]) {
                TireIndx[idx].setEnabled(false);
                TireIndx[idx].setAlpha(0.5f);
            }
    }

    /**
     * Holds at most one button, the tire that is currently highlighted.
     */
    private ArrayList<Button> btnList = new ArrayList<>();
    private View.OnTouchListener myListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The tag is parsed on every touch event, so each tire button's tag must be a number
            // from 1 to 30.
            int idx = Integer.parseInt(v.getTag().toString());
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    break;
                case MotionEvent.ACTION_DOWN:
                    // Toggle selection: only one tire can be highlighted at a time
                    if (btnList.size() == 0) {
                        TireIndx[idx - 1].setBackground(getResources().getDrawable(R.drawable.tirechange_over));
                        btnList.add(TireIndx[idx - 1]);
                    } else if (idx == Integer.parseInt(btnList.get(0).getTag().toString())) {
                        btnList.get(0).setBackground(getResources().getDrawable(R.drawable.tirechange));
                        btnList.clear();
                    } else {
                        btnList.get(0).setBackground(getResources().getDrawable(R.drawable.tirechange));
                        btnList.clear();
                        TireIndx[idx - 1].setBackground(getResources().getDrawable(R.drawable.tirechange_over));
                        btnList.add(TireIndx[idx - 1]);
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }
    };

    // Polls every 500 ms until the tire IDs have arrived or the command timed out
    private void startCmdTimer() {
        // A new Timer is created only when none exists, because stopCmdTimer nulls a cancelled one
        // and a cancelled Timer cannot accept new tasks.
        if (mTimer == null) {
            mTimer = new Timer();
        }
        // The first check runs after 10 ms, then every 500 ms until stopped.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on a background thread, so the flag checks and all view work are
                // moved onto the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (TPMSMainActivity.checkID) {
                            // The poll stops before the build, so the views are bound and the
                            // labels applied only once per reply.
                            stopCmdTimer();
                            TitleHandle();
                            BodyHandle();
                            iniInterface();
                        } else if (TPMSMainActivity.commad_TimeOut) {
                            // Timeout shows the ID error and closes the screen, so the user
                            // returns to the previous activity.
                            Toast.makeText(getApplicationContext(), getString(R.string.ErrorID), Toast.LENGTH_SHORT).show();
                            finish();
                            stopCmdTimer();
                        }
                    }
                });
            }
        }, 10, 500);
    }

    private void stopCmdTimer() {
        // Cancelling and nulling the shared timer lets the next startCmdTimer create a new one;
        // calling this twice does nothing the second time.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }
}
