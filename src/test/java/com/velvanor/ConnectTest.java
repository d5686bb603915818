package com.velvanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
        assertEquals("8.4", text(main, "tvPres1"));
        assertEquals("25", text(main, "tvTemp1"));
        assertTrue(visible(main, "Data16"));
        assertFalse(visible(main, "Data7"));
        assertEquals("F001", TPMSMainActivity.TireFRID[0]);
        new Database(main).getInfo();
        assertEquals(module.address, Database.BDAddr);
    }

    @Test
    public void aModuleWithNoRearPartEndsWithTheFrontTyresOnly() {
        module = new TpmsModule("00:C0:BF:65:43:21", "TPMS-F", false);
        TPMSMainActivity main = connect();
        assertTrue(visible(main, "Data1"));
        assertFalse(visible(main, "Data15"));
        assertNull(TPMSMainActivity.TireFRID[1]);
    }

    @Test
    public void aModuleOfAnotherMakerIsRefusedAndDropped() {
        module = new TpmsModule("00:11:22:33:44:55", "TPMS-X", true);
        Start.pick(host, module);
        host.waitUntil("the BLE Mode Error dialog", 10000, () -> dialog("BLE Mode Error") != null);
        host.waitUntil("the module dropped", 10000, () -> !module.isConnected());
        assertTrue(module.received.isEmpty());
    }
}
