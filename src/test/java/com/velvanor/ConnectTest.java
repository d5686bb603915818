/*
 * Covers start-up from scan to ready. It checks the tyres shown and the module saved after a
 * normal connect, and a module without a rear part. It also checks a reading that arrives
 * mid-exchange, leaving the scan list with back, and a module the app refuses.
 */
package com.velvanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.velvanor.stubs.Start;
import com.velvanor.stubs.TpmsModule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest extends AppTest {

    @Test
    public void scanAndConnectShowsTheTyresInUseAndSavesTheModule() {
        TPMSMainActivity main = connect();
        // Tyre 1 shows the values the stub module reports at connect.
        assertEquals("8.4", text(main, "tvPres1"));
        assertEquals("25", text(main, "tvTemp1"));
        // Data16 shows and Data7 doesn't, following the module's tyres in use.
        assertTrue(visible(main, "Data16"));
        assertFalse(visible(main, "Data7"));
        assertEquals("F001", TPMSMainActivity.TireFRID[0]);
        // getInfo loads the saved settings into Database's static fields, which are read just
        // below.
        new Database(main).getInfo();
        assertEquals(module.address, Database.BDAddr);
    }

    @Test
    public void aModuleWithNoRearPartEndsWithTheFrontTyresOnly() {
        // false builds a module without the rear part, so only front tyres end up shown and the
        // second FR ID stays null.
        module = new TpmsModule("00:C0:BF:65:43:21", "TPMS-F", false);
        TPMSMainActivity main = connect();
        assertTrue(visible(main, "Data1"));
        assertFalse(visible(main, "Data15"));
        assertNull(TPMSMainActivity.TireFRID[1]);
    }

    @Test
    public void aReadingDuringTheVersionExchangeOfAModuleWithNoRearPartStillEndsTheStartUp() {
        module = new TpmsModule("00:1C:97:65:43:21", "TPMS-N2", false);
        Start.pick(host, module);
        // Waits until ED 2 has been sent and left unanswered; the pause after it gives the app
        // time to wait on the answer.
        host.waitUntil("ED 2 unanswered", 10000, () -> module.lastReceived(0xED) != null && module.lastReceived(0xED)[2] == 2);
        host.waitFor(300);
        // A reading arriving now must not stop the start-up from reaching STATE_READY.
        module.reading(1, 25, 140, 0, 0xA);
        host.waitUntil("the start-up exchange", 30000, () -> TPMSMainActivity.mState == TPMSMainActivity.STATE_READY);
        assertFalse(visible(TPMSMainActivity.currentActobj, "Data15"));
    }

    @Test
    public void backOnTheScanListStopsItsScan() {
        // Powers the module on, then agrees on the first screen, which leads to the scan list.
        module.powerOn();
        ((TPMSAgreeActivity) host.launch()).findViewById(R.id.btnAgree).performClick();
        host.waitUntil("the scan list", 10000, () -> host.top() instanceof DeviceListActivity);
        DeviceListActivity list = (DeviceListActivity) host.top();
        list.onBackPressed();
        host.waitUntil("the scan list closed", 10000, () -> list.isDestroyed());
        // After back and destroy, the list's callback must no longer be registered with the LE
        // scanner.
        assertFalse(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().contains(list.mLeScanCallback));
    }

    @Test
    public void aModuleOfAnotherMakerIsRefusedAndDropped() {
        module = new TpmsModule("00:11:22:33:44:55", "TPMS-X", true);
        Start.pick(host, module);
        host.waitUntil("the BLE Mode Error dialog", 10000, () -> dialog("BLE Mode Error") != null);
        host.waitUntil("the module dropped", 10000, () -> !module.isConnected());
        // The app must send nothing to a refused module before dropping it.
        assertTrue(module.received.isEmpty());
    }
}
