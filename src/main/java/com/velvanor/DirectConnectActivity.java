/*
 * Scans over BLE for one saved module and reports by result code whether it was seen. onCreate
 * reads the module's address and name from the intent, shows them, and starts a low-latency scan
 * filtered on a service UUID. Each scan result goes to mLeScanCallback, which ends the screen with
 * RESULT_OK when the address matches. The Stop and Scan buttons and the back key end it with
 * RESULT_STOP or RESULT_SCAN instead. Each of these exits goes through finishWith, which stops the
 * scan before it sets the result.
 */
package com.velvanor;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

// Looks for the saved module again: RESULT_OK when it is seen, 0 to stop, 1 to scan for a new one.
public class DirectConnectActivity extends Activity {
	public static final String TAG = "DirectConnect";
	public static final String SRV_UUID = "com.ble.spservice.SRV_UUID";
	public static final String BDADDR = "com.ble.directconnect.BDADDR";
	public static final String BDNAME = "com.ble.directconnect.BDNAME";
	public static final int RESULT_STOP = 0;
	public static final int RESULT_SCAN = 1;
	/**
	 * Set to the newest instance in onCreate and not cleared in this class.
	 */
	public static DirectConnectActivity currentActobj;

	private BluetoothAdapter mBtAdapter;
	private String mAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentActobj = this;
		TPMSMainActivity.getLanguage(TPMSMainActivity.Language, currentActobj.getResources());
		setContentView(R.layout.activity_direct_connect);
		// Touches outside the window can't close it, so an outside tap can't end the screen
		// without a result code.
		setFinishOnTouchOutside(false);

		Bundle extras = getIntent().getExtras();
		// Compared with String.equals against each result's address, so its case and format must
		// match what the scanner reports.
		mAddress = extras.getString(BDADDR);
		((TextView) findViewById(R.id.tvName)).setText(extras.getString(BDNAME) + "\n" + mAddress);
		Log.i(TAG, "onCreate() " + mAddress);

		findViewById(R.id.btnStop).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finishWith(RESULT_STOP);
			}
		});
		findViewById(R.id.btnScan).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finishWith(RESULT_SCAN);
			}
		});

		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		List<ScanFilter> filters = new ArrayList<ScanFilter>();
		// Only the first entry of the SRV_UUID array becomes the filter; an empty array throws
		// here.
		filters.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(extras.getStringArray(SRV_UUID)[0])).build());
		ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
		mBtAdapter.getBluetoothLeScanner().startScan(filters, settings, mLeScanCallback);
	}

	/**
	 * Stops the scan first, so no later result can call finishWith again after finish.
	 */
	private void finishWith(int result) {
		mBtAdapter.getBluetoothLeScanner().stopScan(mLeScanCallback);
		setResult(result);
		finish();
	}

	private ScanCallback mLeScanCallback = new ScanCallback() {
		public void onScanResult(int callbackType, ScanResult result) {
			Log.i(TAG, "onScanResult " + result.getDevice().getAddress());
			if (result.getDevice().getAddress().equals(mAddress)) {
				finishWith(RESULT_OK);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also stops the scan when the screen is destroyed some other way; on the finishWith path
		// the scan is stopped twice.
		mBtAdapter.getBluetoothLeScanner().stopScan(mLeScanCallback);
	}

	@Override
	public void onBackPressed() {
		// RESULT_STOP is 0, the same value as Activity.RESULT_CANCELED, so the caller gets the
		// same code from Stop, from back and from a plain cancel.
		finishWith(RESULT_STOP);
	}
}
