/*
 * Runs a Bluetooth LE scan, lists the devices it finds, and returns the address of the device the
 * user taps to the calling activity. onCreate reads a title and an array of service UUID strings
 * from the intent extras. populateList then connects the adapter and starts the scan. Each scan
 * result passes through addDevice, which records the latest RSSI for that address and appends
 * devices not yet listed. The adapter renders rows from the shared deviceList and devRssiValues. A
 * row tap or the cancel button stops the scan and finishes the activity, and onDestroy stops the
 * scan again and detaches view backgrounds.
 */
package com.velvanor;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DeviceListActivity extends Activity {
    // Debugging
    public static final String TAG = "DeviceListActivity";
    /**
     * Intent extra keys the caller must supply: a title string and a String array of service
     * UUIDs.
     */
    public static final String DL_TITLE = "com.ble.spservice.DL_TITLE";
    public static final String SRV_UUID = "com.ble.spservice.SRV_UUID";
    /**
     * Set to the newest instance in onCreate and never cleared here.
     */
    public static DeviceListActivity currentActobj;
    
    private String dl_title;
    private String[] UUIDStr;
    private int SRVsize = 0;
    private int mOTAUUID = 0;
    /**
     * Holds a single entry; onCreate fills it from UUIDStr by index.
     */
    private UUID[] SCANUUID = new UUID[1];
    
    private TextView mEmptyList;
    private BluetoothAdapter mBtAdapter;
    private DeviceListDeviceAdapter deviceAdapter;
    private List<BluetoothDevice> deviceList;
    /**
     * Keyed by device address. It is updated on every scan result, including devices already
     * listed, so a redraw shows the latest reading.
     */
    private Map<String, Integer> devRssiValues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(DeviceListActivity.TAG, "onCreate");
        
        currentActobj = this;
        TPMSMainActivity.getLanguage(TPMSMainActivity.Language,
        		currentActobj.getResources());
        
        // Get the local Bluetooth adapter
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();

        // Setup the window
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
        setContentView(R.layout.device_list);

        // Touches outside the window do not close it; only the cancel button or a selection does.
        setFinishOnTouchOutside(false);

        // Get the title from main activity
        Bundle extras = getIntent().getExtras();
        dl_title = extras.getString(DL_TITLE);
        Log.d(DeviceListActivity.TAG, "onCreate dl_title " + dl_title);
        setTitle(dl_title);

        // When this is 1, addDevice stops the scan as soon as the first new device appears.
        mOTAUUID = 0;
        UUIDStr = extras.getStringArray(SRV_UUID);
        if (UUIDStr != null)
        {
            SRVsize = UUIDStr.length;
            Log.d(DeviceListActivity.TAG, "onCreate SRVsize " + SRVsize);

            for (int i = 0; i < SRVsize; i++)
            {
                SCANUUID[i] = UUID.fromString(UUIDStr[i]);

                if (SCANUUID[i].equals("123"))
                    mOTAUUID = 1;
                Log.d(DeviceListActivity.TAG, "onCreate UUIDStr " + UUIDStr[i]);
                Log.d(DeviceListActivity.TAG, "onCreate UUIDStr " + UUID.fromString(UUIDStr[i]));
            }
        }
        
        populateList();

        // Empty ListView objects
        mEmptyList = (TextView) findViewById(R.id.empty);

        // Cancel button
        Button cancelBtn = (Button) findViewById(R.id.btn_cancel);
        // finish() without setResult leaves the result as RESULT_CANCELED, which tells the caller
        // nothing was chosen.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mBtAdapter.getBluetoothLeScanner().stopScan(mLeScanCallback);
                finish();
            }
        });
        // Mirrors the main activity's keep-awake setting by adding or clearing the screen-on flag.
        if (TPMSMainActivity.NeverSleep) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /* populate the list of paired and available devices */
    private void populateList() {
        Log.d(DeviceListActivity.TAG, "populateList");

        // The adapter wraps this same list object, so later adds in addDevice appear once
        // notifyDataSetChanged runs.
        deviceList                    = new ArrayList<BluetoothDevice>();
        deviceAdapter                 = new DeviceListDeviceAdapter(this, deviceList);
        devRssiValues                 = new HashMap<String, Integer>();
        ListView newDevicesListView   = (ListView) findViewById(R.id.new_devices);
        newDevicesListView.setAdapter(deviceAdapter);
        newDevicesListView.setOnItemClickListener(mDeviceClickListener);

        // Scanning starts here, right after the adapter and click listener are attached.
        scanLeDevice(true);
    }

    /**
     * Add coming device to ListView object.
     * 
     * @param device
     * @param rssi
     */
    private void addDevice(BluetoothDevice device, int rssi) {
        boolean deviceFound = false;

        // Linear search by address; a repeat result for a known device only refreshes its RSSI.
        for (BluetoothDevice listDev : deviceList) {
            if (listDev.getAddress().equals(device.getAddress())) {
                deviceFound = true;
                break;
            }
        }

        // put device and rssi value into map
        devRssiValues.put(device.getAddress(), rssi);

        // The RSSI was stored before the device joins deviceList, so getView's lookup by address
        // finds a value for every listed row.
        if (!deviceFound) {
            Log.d(DeviceListActivity.TAG, "addDevice add new device " + device.getAddress());
            if (mOTAUUID == 1)
                scanLeDevice(false);
            mEmptyList.setVisibility(View.GONE);
        deviceList.add(device);
        // The redraw is posted to the main looper 100 ms later; several results arriving in that
        // window are all shown by whichever refresh runs after them.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                deviceAdapter.notifyDataSetChanged();
                }
        }, 100);
    }
    }

    @Override
    public void onStart() {
        Log.d(DeviceListActivity.TAG, "onStart");
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        super.onStart();
    }

    @Override
    public void onStop() {
        Log.d(DeviceListActivity.TAG, "onStop()");
        super.onStop();
    }

	@Override
	protected void onDestroy() {
              Log.d(DeviceListActivity.TAG, "onDestroy()");
              // getBluetoothLeScanner can return null while Bluetooth is off, hence the check
              // before stopping.
              BluetoothLeScanner scanner = mBtAdapter.getBluetoothLeScanner();
              if (scanner != null) scanner.stopScan(mLeScanCallback);
              // Walks the layout from its root to detach drawable callbacks and remove child views
              // before the activity goes away.
              unbindDrawables(findViewById(R.id.device_list));
              System.gc();
		super.onDestroy();
	}

	/**
	 * Clears each background's callback, then recurses into child views and removes them.
	 * AdapterView is excluded because its removeAllViews throws UnsupportedOperationException.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
    }

	/**
	 * arg2 is the tapped row's position, which indexes deviceList directly because the adapter
	 * renders that list in order. The address goes back under BluetoothDevice.EXTRA_DEVICE with
	 * RESULT_OK.
	 */
	private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {
            // Stop scanning because we're about to connect
            mBtAdapter.getBluetoothLeScanner().stopScan(
					mLeScanCallback);
            // Create the result Intent and include the MAC address
            Bundle extras = new Bundle();
            extras.putString(BluetoothDevice.EXTRA_DEVICE,
                    deviceList.get(arg2).getAddress());
            Intent intent = new Intent();
            intent.putExtras(extras);
            // Set result and finish this Activity
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };

    /**
     * With enable true, the Samsung S3 path starts an unfiltered scan with default settings.
     * Otherwise the scan uses low-latency mode and filters on the first service UUID only. The
     * cancel button's label switches to cancel while scanning and to scan after a stop, although
     * its click handler always finishes the activity.
     */
    private void scanLeDevice(boolean enable) {
		BluetoothLeScanner scanner;
        Button cancelBtn = (Button) findViewById(R.id.btn_cancel);
        Log.d(DeviceListActivity.TAG, "scan LeDevice " + SCANUUID[0] + "," + UUIDStr[0]);
        scanner = mBtAdapter.getBluetoothLeScanner();
        if (enable) {
			if (TPMSMainActivity.misSamsungS3) {
				scanner.startScan(mLeScanCallback);
			} else {
				ScanSettings.Builder settingsBuilder = new ScanSettings.Builder();
				settingsBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
				ScanSettings settings = settingsBuilder.build();
				List<ScanFilter> filters = new ArrayList<ScanFilter>();
				ScanFilter.Builder filterBuilder = new ScanFilter.Builder();
				filterBuilder.setServiceUuid(ParcelUuid.fromString(UUIDStr[0]));
				filters.add(filterBuilder.build());
				Log.e(DeviceListActivity.TAG, "scan LeDevice:ture");
				scanner.startScan(filters, settings, mLeScanCallback);
			}
            cancelBtn.setText(R.string.cancel);
         } else {
			scanner.stopScan(mLeScanCallback);
            cancelBtn.setText(R.string.scan);
        }
        }

    /**
     * Only onScanResult adds devices. The batch and failure callbacks just call super, so batched
     * results and scan errors change nothing in the list.
     */
    public ScanCallback mLeScanCallback = new ScanCallback() {
		public void onScanResult(int callbackType, ScanResult result) {
			super.onScanResult(callbackType, result);
			Log.e("ScanCallback_Device", result.getDevice().toString());
			addDevice(result.getDevice(), result.getRssi());
		}

		public void onBatchScanResults(List<ScanResult> results) {
			super.onBatchScanResults(results);
		}

		public void onScanFailed(int errorCode) {
			super.onScanFailed(errorCode);
        }
    };

    /**
     * Posts addDevice to the UI thread, so the list and view updates run there whatever thread
     * calls this.
     */
    private void addScannedDevice(final BluetoothDevice device, final int rssi) {
        runOnUiThread(new Runnable() {
            public void run() {
                addDevice(device, rssi);
            }
        });
    }

    /**
     * Reads the same list object as deviceList, and reads RSSI from the outer activity's map.
     */
    class DeviceListDeviceAdapter extends BaseAdapter {
        Context context;
        List<BluetoothDevice> devices;
        LayoutInflater inflater;

        public DeviceListDeviceAdapter(Context context,
                                       List<BluetoothDevice> devices) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.devices = devices;
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, matching the index used in the click listener.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewGroup vg;

            // Recycled rows keep the text and visibility left by their last device; the branches
            // below reset what differs.
            if (convertView != null) {
                vg = (ViewGroup) convertView;
            } else {
                vg = (ViewGroup) inflater.inflate(
                         R.layout.device_element, null);
            }

            BluetoothDevice device = devices.get(position);
            final TextView tvadd = ((TextView) vg.findViewById(R.id.address));
            final TextView tvname = ((TextView) vg.findViewById(R.id.name));
            final TextView tvpaired = (TextView) vg.findViewById(R.id.paired);
            final TextView tvrssi = (TextView) vg.findViewById(R.id.rssi);

            tvrssi.setVisibility(View.VISIBLE);
            // The RSSI is narrowed to a byte for display; a reading of -67 prints "Rssi = -67". A
            // zero reading skips setText, so the row keeps whatever text it already had.
            byte rssival = (byte) devRssiValues.get(device.getAddress()).intValue();
            if (rssival != 0) {
                tvrssi.setText("Rssi = " + String.valueOf(rssival));
            }

            tvname.setText(device.getName());
            tvadd.setText(device.getAddress());
            // Bonded devices are grayed, labelled as paired, and have their RSSI hidden. All
            // others are shown in white with the RSSI visible.
            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                tvname.setTextColor(Color.GRAY);
                tvadd.setTextColor(Color.GRAY);
                tvpaired.setTextColor(Color.GRAY);
                tvpaired.setVisibility(View.VISIBLE);
                tvpaired.setText(R.string.paired);
                tvrssi.setVisibility(View.GONE);
            } else {
                tvname.setTextColor(Color.WHITE);
                tvadd.setTextColor(Color.WHITE);
                tvpaired.setVisibility(View.GONE);
                tvrssi.setVisibility(View.VISIBLE);
                tvrssi.setTextColor(Color.WHITE);
            }
            return vg;
        }
    }
}
