/*
 * Keeps one GATT connection to a TPMS module and turns each Bluetooth callback into a local
 * broadcast for in-process listeners. A bound client calls initialize to get the adapter, then
 * TPMSconnect; once connected, service discovery runs, sets findUUID and broadcasts either
 * services discovered or not supported. After that, enableSPSNotification subscribes to the notify
 * characteristic and yields SRV_RDY, notifications arrive as TPMS_AVA with raw bytes, writes go
 * through writeRXCharacteristic, and Device Information reads come back as GET_ broadcasts. Every
 * helper works on the shared mTPMSBluetoothGatt field, which close clears.
 */
package com.velvanor;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.UUID;

// Bound service that holds the GATT connection to the TPMS module and hands its events
// to the main screen through LocalBroadcastManager.
public class TPMSService extends Service {
	public static final String TAG = "TPMSService";

	/**
	 * Service, write and notify characteristics of the module; getCharacteristic looks the last
	 * two up under TPMS_SERVICE.
	 */
	public static final UUID TPMS_SERVICE = UUID.fromString("7e5a0001-3c1d-4b8e-9f62-0d1c7a5b9e40");
	public static final UUID TPMS_WRITE = UUID.fromString("7e5a0002-3c1d-4b8e-9f62-0d1c7a5b9e40");
	public static final UUID TPMS_NOTIFY = UUID.fromString("7e5a0003-3c1d-4b8e-9f62-0d1c7a5b9e40");
	/**
	 * Both are 16-bit values expanded into the Bluetooth base UUID: 0x2902 is the Client
	 * Characteristic Configuration descriptor, 0x180A the Device Information service.
	 */
	public static final UUID CLIENT_CONFIG = uuid16(0x2902);
	public static final UUID DEVICE_INFORMATION = uuid16(0x180A);

	/**
	 * Extra key under which onCharacteristicChanged stores the notified byte array.
	 */
	public static final String EX_TPMS = "com.enzy.TPMSService.EX_TPMS";

	public BluetoothAdapter mBtAdapter;
	public BluetoothGatt mTPMSBluetoothGatt;
	/**
	 * True only after discovery succeeded and found TPMS_SERVICE; cleared on each new connect and
	 * on disconnect.
	 */
	public boolean findUUID = false;

	private final IBinder mBinder = new LocalBinder();

	/**
	 * Usable only by clients in the same process, since getService hands back the service object
	 * itself.
	 */
	public class LocalBinder extends Binder {
		TPMSService getService() {
			return TPMSService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Example: uuid16(0x2A29) formats %08x as 00002a29, giving
	 * 00002a29-0000-1000-8000-00805f9b34fb.
	 */
	public static UUID uuid16(int uuid) {
		return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", uuid));
	}

	/**
	 * Looks the adapter up once and keeps it; returns false when there is no Bluetooth manager or
	 * adapter, and TPMSconnect then always returns false.
	 */
	public boolean initialize() {
		if (mBtAdapter == null) {
			BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (manager != null) mBtAdapter = manager.getAdapter();
		}
		Log.i(TAG, "initialize " + mBtAdapter);
		return mBtAdapter != null;
	}

	/**
	 * With autoConnect false the system tries a direct connection; the outcome arrives later in
	 * onConnectionStateChange, and the return value only tells whether a GATT handle was created.
	 */
	public boolean TPMSconnect(String address) {
		Log.i(TAG, "TPMSconnect " + address);
		if (mBtAdapter == null || address == null) return false;
		findUUID = false;
		mTPMSBluetoothGatt = mBtAdapter.getRemoteDevice(address).connectGatt(this, false, mTPMSGattCallback);
		return mTPMSBluetoothGatt != null;
	}

	/**
	 * Keeps the handle, so the disconnect callback still runs and GATT_DISCONNECTED is broadcast.
	 */
	public void disconnect() {
		if (mTPMSBluetoothGatt != null) mTPMSBluetoothGatt.disconnect();
	}

	/**
	 * After this, getCharacteristic yields null, so reads and writes return false and disconnect
	 * does nothing until the next TPMSconnect.
	 */
	public void close() {
		if (mTPMSBluetoothGatt == null) return;
		mTPMSBluetoothGatt.close();
		mTPMSBluetoothGatt = null;
	}

	public void broadcastUpdate(String action) {
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
	}

	/**
	 * Returns null when not connected, when the service was not discovered, or when the
	 * characteristic is missing; callers turn null into a no-op or false.
	 */
	private BluetoothGattCharacteristic getCharacteristic(UUID service, UUID characteristic) {
		BluetoothGatt gatt = mTPMSBluetoothGatt;
		BluetoothGattService gattService = gatt == null ? null : gatt.getService(service);
		return gattService == null ? null : gattService.getCharacteristic(characteristic);
	}

	// Turns on the module's notifications; SRV_RDY follows once the descriptor is written.
	public void enableSPSNotification() {
		BluetoothGattCharacteristic characteristic = getCharacteristic(TPMS_SERVICE, TPMS_NOTIFY);
		if (characteristic == null) return;
		// This only enables delivery on the phone side; writing ENABLE_NOTIFICATION_VALUE to the
		// configuration descriptor is what makes the module send values to
		// onCharacteristicChanged.
		mTPMSBluetoothGatt.setCharacteristicNotification(characteristic, true);
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		mTPMSBluetoothGatt.writeDescriptor(descriptor);
	}

	/**
	 * Uses the same write characteristic and drops the result; completion shows up as
	 * ACTION_SPS_WR.
	 */
	public void enableSPSOTAMode(byte[] value) {
		writeRXCharacteristic(value);
	}

	/**
	 * True only means the write was queued; completion is reported by onCharacteristicWrite.
	 */
	public boolean writeRXCharacteristic(byte[] value) {
		BluetoothGattCharacteristic characteristic = getCharacteristic(TPMS_SERVICE, TPMS_WRITE);
		if (characteristic == null) return false;
		characteristic.setValue(value);
		return mTPMSBluetoothGatt.writeCharacteristic(characteristic);
	}

	// Device Information reads: false where the module has no such characteristic.
	private boolean readInformation(int uuid) {
		BluetoothGattCharacteristic characteristic = getCharacteristic(DEVICE_INFORMATION, uuid16(uuid));
		// The && keeps readCharacteristic from running when lookup failed; the value arrives in
		// onCharacteristicRead.
		return characteristic != null && mTPMSBluetoothGatt.readCharacteristic(characteristic);
	}

	/**
	 * The device argument is not used; each read targets the current connection, and 0x2A50 has no
	 * case of its own, so it is broadcast as GET_pnpid.
	 */
	public boolean read_uuid_read_23(BluetoothDevice device) { return readInformation(0x2A23); }
	public boolean read_uuid_read_24(BluetoothDevice device) { return readInformation(0x2A24); }
	public boolean read_uuid_read_25(BluetoothDevice device) { return readInformation(0x2A25); }
	public boolean read_uuid_read_26(BluetoothDevice device) { return readInformation(0x2A26); }
	public boolean read_uuid_read_27(BluetoothDevice device) { return readInformation(0x2A27); }
	public boolean read_uuid_read_28(BluetoothDevice device) { return readInformation(0x2A28); }
	public boolean read_uuid_read_29(BluetoothDevice device) { return readInformation(0x2A29); }
	public boolean read_uuid_read_2A(BluetoothDevice device) { return readInformation(0x2A2A); }
	public boolean read_uuid_read_50(BluetoothDevice device) { return readInformation(0x2A50); }

	public final BluetoothGattCallback mTPMSGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			Log.i(TAG, "onConnectionStateChange " + status + " " + newState);
			// Connection is announced before discovery starts, so listeners get GATT_CONNECTED
			// first and a discovery action afterwards; other states are only logged.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				broadcastUpdate("com.enzy.TPMSService.GATT_CONNECTED");
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				findUUID = false;
				broadcastUpdate("com.enzy.TPMSService.GATT_DISCONNECTED");
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// A successful discovery on a device without TPMS_SERVICE is reported as not
			// supported.
			findUUID = status == BluetoothGatt.GATT_SUCCESS && gatt.getService(TPMS_SERVICE) != null;
			Log.i(TAG, "onServicesDiscovered " + findUUID);
			broadcastUpdate(findUUID ? "com.enzy.TPMSService.GATT_SERVICES_DISCOVERED"
					: "com.enzy.TPMSService.DEVICE_DOES_NOT_SUPPORTED");
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			// Sent for any descriptor and whatever status, since enableSPSNotification is the only
			// descriptor write issued here.
			broadcastUpdate("com.enzy.TPMSService.SRV_RDY");
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// Fires for each completed write, whatever the status, with no extras.
			broadcastUpdate("com.enzy.TPMSService.ACTION_SPS_WR");
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Each notification becomes one TPMS_AVA broadcast carrying the raw bytes under
			// EX_TPMS; no parsing happens here.
			Intent intent = new Intent("com.enzy.TPMSService.TPMS_AVA");
			intent.putExtra(EX_TPMS, characteristic.getValue());
			LocalBroadcastManager.getInstance(TPMSService.this).sendBroadcast(intent);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// Failed reads produce no broadcast at all.
			if (status != BluetoothGatt.GATT_SUCCESS) return;
			Intent intent;
			// Shifting the high 64 bits right by 32 leaves the first UUID group, so
			// 00002a24-0000-1000-8000-00805f9b34fb gives 0x2A24, matching the uuid16 values read
			// above.
			switch ((int) (characteristic.getUuid().getMostSignificantBits() >>> 32)) {
				// The manufacturer name goes out as raw bytes, while model, serial, hardware and
				// firmware revisions are decoded as strings from offset 0.
				case 0x2A29: intent = new Intent("com.enzy.TPMSService.GET_manfname").putExtra("com.enzy.ble.manfname", characteristic.getValue()); break;
				case 0x2A24: intent = new Intent("com.enzy.TPMSService.GET_modelno").putExtra("com.enzy.ble.modelstring", characteristic.getStringValue(0)); break;
				case 0x2A25: intent = new Intent("com.enzy.TPMSService.GET_serialno").putExtra("com.enzy.ble.serialstring", characteristic.getStringValue(0)); break;
				case 0x2A27: intent = new Intent("com.enzy.TPMSService.GET_hwrev").putExtra("com.enzy.ble.hwrevstring", characteristic.getStringValue(0)); break;
				// Firmware revision uses a different action prefix, so receivers must listen for
				// this exact string.
				case 0x2A26: intent = new Intent("com.enzy.spservice.GET_fwrev").putExtra("com.enzy.ble.fwrevstring", characteristic.getStringValue(0)); break;
				// These three actions carry only the event, no value.
				case 0x2A28: intent = new Intent("com.enzy.TPMSService.GET_swrev"); break;
				case 0x2A23: intent = new Intent("com.enzy.TPMSService.GET_systemid"); break;
				case 0x2A2A: intent = new Intent("com.enzy.TPMSService.GET_icdl"); break;
				// Any other UUID, including 0x2A50, lands here.
				default: intent = new Intent("com.enzy.TPMSService.GET_pnpid"); break;
			}
			LocalBroadcastManager.getInstance(TPMSService.this).sendBroadcast(intent);
		}
	};
}
