package com.velvanor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import java.util.Arrays;

/*
 * Title-bar setup: attaches touch listeners to the exit, BLE, front, rear,
 * raw-data and settings buttons and wires up the BLE reconnect dialog.
 */
public class TPMSMainActivity extends Activity implements
		GestureDetector.OnGestureListener {
	public static TPMSService mService = null;

	String lastAddress;

	public static String BDAddr; // 取得BD位址
	public static int mState = 20;// 蓝牙状态变量

	AlertDialog BLEStatusDlgOK;

	private Boolean ImgSwitch[];

	private Button btnExit, btnBLE, btnFront, btnRear, btnSetting, btnRowData;
	private FrameLayout FrontView, RearView, BodyView;

	public static String[] TireFRID = new String[2];

	public static Boolean AlertTemp = false;

	public static NotificationManager gNotMgr = null;
	private static TextView bgdebug;
	public static TPMSMainActivity currentActobj = null;

	private void TitleHandle() {
		Log.i("TPMSMain", "TitleHandle");

		btnExit = (Button) findViewById(R.id.btnExit);
		btnExit.setOnTouchListener(new View.OnTouchListener() { // 触摸事件
					public boolean onTouch(View ciew, MotionEvent event) {
						switch (event.getAction()) {// 得到事件的类型
						case MotionEvent.ACTION_DOWN:// 触屏
							Log.i("TPMSMain", "btnExit ACTION_DOWN");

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
					public boolean onTouch(View ciew, MotionEvent event) {
						switch (event.getAction()) {// 得到事件的类型
						case MotionEvent.ACTION_DOWN:// 触屏
							Log.i("TPMSMain", "btnBLE ACTION_DOWN");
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

														mState = 22;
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
					public boolean onTouch(View ciew, MotionEvent event) {
						switch (event.getAction()) {// 得到事件的类型
						case MotionEvent.ACTION_DOWN:// 触屏
							Log.i("TPMSMain", "btnFront ACTION_DOWN");
							setTireView(0);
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
					public boolean onTouch(View ciew, MotionEvent event) {
						switch (event.getAction()) {// 得到事件的类型
						case MotionEvent.ACTION_DOWN:// 触屏
							Log.i("TPMSMain", "btnRear ACTION_DOWN");
							setTireView(1);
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
					public boolean onTouch(View ciew, MotionEvent event) {
						switch (event.getAction()) {// 得到事件的类型
						case MotionEvent.ACTION_DOWN:// 触屏
							Log.i("TPMSMain", "btnRowData ACTION_DOWN");
							setTireView(2);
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
					public boolean onTouch(View ciew, MotionEvent event) {
						switch (event.getAction()) {// 得到事件的类型
						case MotionEvent.ACTION_DOWN:// 触屏
							Log.i("TPMSMain", "btnSetting ACTION_DOWN");
							Intent serverIntent = null;
							serverIntent = new Intent(currentActobj,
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

		bgdebug = new TextView(this);
	}

}
