package com.velvanor.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import com.velvanor.TPMSService;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

/**
 * Stand-in for the TPMS module, a Bluetooth LE device, under Robolectric's Bluetooth shadows.
 * It advertises the TPMS service, accepts the GATT connection and answers the app's packets
 * from its own state: the tyres in use, module IDs, tyre sensor IDs, limits and readings. A
 * front part serves tyres 1-14; a rear part, where fitted, tyres 15-30. Told a tyre's new
 * reading it sends B5; told a tyre is lost, B7. Like a real module's Bluetooth chip it also
 * offers the Device Information service. Its radio runs on a thread of its own.
 */
public class TpmsModule {
    public final String address;
    public final String name;
    public final boolean rearFitted;
    /** Every packet the app wrote, in order. */
    public final List<byte[]> received = new ArrayList<>();

    private final byte[][] deploy = new byte[2][];          // as AA/BB carry them: b3..b6
    private final byte[][] moduleId = new byte[2][];        // four ASCII characters, or none
    private final byte[][] sensorId = new byte[30][];       // three bytes a tyre
    private final byte[][] reading = new byte[30][];        // temperature + 50, pressure / 6 kPa, status|battery
    private final int[][] limits = {{90, 174, 101}, {90, 174, 101}}; // temperature, high, low
    private final Map<Integer, String> information = new LinkedHashMap<>(); // Device Information: characteristic, value
    private byte[] sensorInLearnMode;

    private final ExecutorService radio = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    private BluetoothDevice device;
    private volatile BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;
    private boolean powered;

    public TpmsModule(String address, String name, boolean rearFitted) {
        this.address = address;
        this.name = name;
        this.rearFitted = rearFitted;
        deploy[0] = new byte[] {(byte) 0x92, (byte) 0xF4, 0x00, 0x00}; // tyres 1, 2 and 3-6
        deploy[1] = new byte[] {(byte) 0xF4, 0x00, 0x00, 0x00};        // tyres 15-18
        moduleId[0] = "F001".getBytes();
        moduleId[1] = "R001".getBytes();
        information.put(0x2A29, "TPMS");                                // manufacturer name
        information.put(0x2A24, name);                                  // model number
        information.put(0x2A25, address.replace(":", "").substring(6)); // serial number
        information.put(0x2A27, "HW 2.0");                              // hardware revision
        information.put(0x2A26, "FW 1.3.5");                            // firmware revision
        for (int tyre = 1; tyre <= 30; tyre++) {
            sensorId[tyre - 1] = new byte[] {0x10, 0x20, (byte) tyre};
            reading[tyre - 1] = new byte[] {75, (byte) 140, 0x0A}; // 25 °C, 840 kPa, 3.2 V
        }
    }

    /** Switches the module on: it can be found and starts advertising. */
    public void powerOn() {
        powered = true;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        main.post(this::advertise);
    }

    /** Switches the module off, dropping the connection. */
    public void powerOff() {
        powered = false;
        radio.execute(() -> {
            BluetoothGatt connected = gatt;
            if (connected != null) shadowOf(connected).notifyDisconnection(address);
        });
    }

    public boolean isConnected() {
        return gatt != null;
    }

    /** A sensor transmitting nearby in learn mode; the next A1 learns it. */
    public void sensorInLearnMode(int id) {
        sensorInLearnMode = new byte[] {(byte) (id >> 16), (byte) (id >> 8), (byte) id};
    }

    /** A tyre's new reading: temperature in °C, pressure in steps of 6 kPa, status and battery nibbles. */
    public void reading(int tyre, int celsius, int pressure, int status, int battery) {
        reading[tyre - 1] = new byte[] {(byte) (celsius + 50), (byte) pressure, (byte) (status << 4 | battery)};
        send(0xB5, moduleOf(tyre), tyre, reading[tyre - 1]);
    }

    /** A tyre whose sensor is no longer heard. */
    public void lost(int tyre) {
        reading[tyre - 1] = new byte[] {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
        send(0xB7, moduleOf(tyre), tyre, reading[tyre - 1]);
    }

    public synchronized byte[] lastReceived(int code) {
        for (int i = received.size() - 1; i >= 0; i--) {
            if ((received.get(i)[1] & 0xFF) == code) return received.get(i);
        }
        return null;
    }

    public int[] limits(int module) {
        return limits[module - 1].clone();
    }

    /** A Device Information value: 0x2A29 manufacturer, 0x2A24 model, 0x2A25 serial, 0x2A27 hardware, 0x2A26 firmware. */
    public String information(int characteristic) {
        return information.get(characteristic);
    }

    public String sensorId(int tyre) {
        return String.format("%02x%02x%02x", sensorId[tyre - 1][0], sensorId[tyre - 1][1], sensorId[tyre - 1][2]);
    }

    // ---- the radio: advertising and the GATT server ----

    private void advertise() {
        if (!powered) return;
        if (gatt == null) {
            ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
            // Signal strength is fixed at -60 dBm, unlike a real scan, which reports the measured
            // value.
            ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -60, SystemClock.elapsedRealtimeNanos());
            for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(scanner.getActiveScans())) {
                ScanCallback callback = scan.scanCallback();
                // Every active scan gets onScanResult with CALLBACK_TYPE_ALL_MATCHES, whatever its
                // scan settings asked; Android honours them, for example batching results when a
                // report delay is set.
                if (callback != null && (scan.scanFilters().isEmpty() || scan.scanFilters().stream().anyMatch(f -> f.matches(result)))) {
                    callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }
        }
        main.postDelayed(this::advertise, 100);
    }

    private byte[] advertisement() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(0x01); // flags
        out.write(0x06);
        UUID uuid = TPMSService.TPMS_SERVICE;
        out.write(17);
        out.write(0x07); // complete list of 128-bit service UUIDs, least significant byte first
        byte[] bytes = ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).array();
        for (int i = 15; i >= 0; i--) out.write(bytes[i]);
        // Legacy BLE advertising data holds at most 31 bytes, and this is not checked here: flags
        // take 3, the UUID 18 and the name its length + 2, so "TPMS-A1" gives 30, and a name over
        // 8 characters would not fit on a real radio.
        out.write(name.length() + 1);
        out.write(0x09); // complete local name
        out.write(name.getBytes(), 0, name.length());
        return out.toByteArray();
    }

    private void accept(BluetoothGatt connection) {
        if (!powered) return;
        ShadowBluetoothGatt shadow = shadowOf(connection);
        app = shadow.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(TPMSService.TPMS_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(TPMSService.TPMS_WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        notify = new BluetoothGattCharacteristic(TPMSService.TPMS_NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(TPMSService.CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        BluetoothGattService deviceInformation = new BluetoothGattService(TPMSService.DEVICE_INFORMATION, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        information.forEach((uuid, value) -> {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(TPMSService.uuid16(uuid),
                    BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
            characteristic.setValue(value);
            deviceInformation.addCharacteristic(characteristic);
        });
        shadow.addDiscoverableService(deviceInformation);
        shadow.allowCharacteristicNotification(notify);
        shadow.setGattCallback(new Link());
        radio.execute(() -> {
            gatt = connection;
            shadow.notifyConnection(address);
        });
    }

    /** Sits between the GATT shadow and the app's callback: the writes reach the module. */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) gatt = null;
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicRead(g, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] packet = characteristic.getValue().clone();
            radio.execute(() -> answer(packet));
            app.onCharacteristicWrite(g, characteristic, status);
        }
    }

    private void send(int code, int module, int b3, byte... rest) {
        byte[] packet = {0x53, (byte) code, (byte) module, (byte) b3, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0, 0x0A};
        System.arraycopy(rest, 0, packet, 4, Math.min(rest.length, 3));
        notifyApp(packet);
    }

    private void notifyApp(byte[] packet) {
        for (int i = 0; i < 7; i++) packet[7] ^= packet[i];
        notification(packet);
    }

    /** One notification with this value as it stands: a whole packet, or one the radio cut short. */
    public void notification(byte... packet) {
        radio.execute(() -> {
            BluetoothGatt connected = gatt;
            if (connected == null) return;
            notify.setValue(packet);
            app.onCharacteristicChanged(connected, notify, packet);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
    }

    private void echo(int code, byte[] packet) {
        byte[] answer = packet.clone();
        answer[1] = (byte) code;
        answer[7] = 0;
        notifyApp(answer);
    }

    private static int moduleOf(int tyre) {
        return tyre <= 14 ? 1 : 2;
    }

    // the tyres in use, as BB carries them: the high nibble of b3..b6
    private boolean inUse(int tyre) {
        int nibble, bit;
        if (tyre <= 2) {
            nibble = deploy[0][0] >> 4;
            bit = tyre == 1 ? 0 : 3;
        } else if (tyre <= 14) {
            nibble = deploy[0][(tyre - 3) / 4 + 1] >> 4;
            bit = (tyre - 3) % 4;
        } else {
            nibble = deploy[1][(tyre - 15) / 4] >> 4;
            bit = (tyre - 15) % 4;
        }
        return (nibble >> bit & 1) != 0;
    }

    private synchronized void answer(byte[] packet) {
        received.add(packet);
        byte sum = 0;
        for (int i = 0; i < 7; i++) sum ^= packet[i];
        if (packet.length != 9 || packet[0] != 0x53 || packet[8] != 0x0A || sum != packet[7]) return;
        int code = packet[1] & 0xFF;
        int module = packet[2];
        if (code == 0xE0) {
            echo(0xF0, packet);
            return;
        }
        if (module != 1 && !(module == 2 && rearFitted)) return; // no such part: no answer
        int first = module == 1 ? 1 : 15, last = module == 1 ? 14 : 30;
        int[] limit = limits[module - 1];
        switch (code) {
            case 0xED: // versions: 2024-05-17 v1.3 front, v1.2 rear
                send(0xFD, module, 0x24, (byte) 0x05, (byte) 0x17, (byte) (module == 1 ? 0x13 : 0x12));
                break;
            case 0xAB:
                send(0xBB, module, deploy[module - 1][0], deploy[module - 1][1], deploy[module - 1][2], deploy[module - 1][3]);
                break;
            case 0xD0:
                byte[] id = moduleId[module - 1];
                if (id == null) send(0xD0, module, 0xFF);
                else send(0xD0, module, id[0], id[1], id[2], id[3]);
                break;
            case 0xD1:
                for (int tyre = first; tyre <= last; tyre++) send(0xD1, module, tyre, sensorId[tyre - 1]);
                break;
            case 0xA9:
                send(0xB9, module, limit[0] + 50, (byte) limit[1], (byte) limit[2]);
                break;
            case 0xA6:
                for (int tyre = first; tyre <= last; tyre++) {
                    send(0xB6, module, tyre, inUse(tyre) ? reading[tyre - 1] : new byte[] {(byte) 0xFE, (byte) 0xFE, (byte) 0xFE});
                }
                break;
            case 0xAA:
                deploy[module - 1] = new byte[] {packet[3], packet[4], packet[5], packet[6]};
                echo(0xBA, packet);
                break;
            case 0xA1:
                if (sensorInLearnMode == null) break; // waits for a sensor
                sensorId[packet[3] - 1] = sensorInLearnMode;
                sensorInLearnMode = null;
                send(0xB1, module, packet[3], sensorId[packet[3] - 1]);
                break;
            case 0xA2:
                sensorId[packet[3] - 1] = new byte[] {packet[4], packet[5], packet[6]};
                echo(0xB2, packet);
                break;
            case 0xA3:
                int from = packet[3] - 1, to = packet[4] - 1;
                byte[] swap = sensorId[from];
                sensorId[from] = sensorId[to];
                sensorId[to] = swap;
                swap = reading[from];
                reading[from] = reading[to];
                reading[to] = swap;
                echo(0xB3, packet);
                break;
            case 0xA8:
                limit[0] = (packet[3] & 0xFF) - 50;
                limit[1] = packet[4] & 0xFF;
                limit[2] = packet[5] & 0xFF;
                echo(0xB8, packet);
                break;
            case 0xA0:
                moduleId[module - 1] = new byte[] {packet[3], packet[4], packet[5], packet[6]};
                echo(0xB0, packet);
                break;
            default: // E1 (alarm off), C1 (the app's acknowledgement): nothing to answer
                break;
        }
    }
}
