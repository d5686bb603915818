/*
 * Launches the app with a module address already saved, so agreeing leads to the direct connect
 * screen and not the scan list. The tests then check the screen's three exits: the module powering
 * on and connecting, Stop, and Scan.
 */
package com.velvanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReconnectTest extends AppTest {

    /** A saved module: the main screen looks for it again. */
    private DirectConnectActivity start() {
        // Saved before launch, so the app looks for this address instead of opening the scan list.
        new Database(host.app).setBDAddr(module.address, module.name);
        ((TPMSAgreeActivity) host.launch()).findViewById(R.id.btnAgree).performClick();
        host.waitUntil("the direct connect screen", 10000, () -> host.top() instanceof DirectConnectActivity);
        return (DirectConnectActivity) host.top();
    }

    @Test
    public void theSavedModuleIsFoundAgainAndConnected() {
        start();
        // Powered only after the screen is up, so the connection comes from the screen's renewed
        // search.
        module.powerOn();
        host.waitUntil("the start-up exchange", 60000, () -> TPMSMainActivity.mState == TPMSMainActivity.STATE_READY);
        // The module's default tyre 1 pressure is 140 steps of 6 kPa, or 840 kPa, and it appears
        // as 8.4.
        assertEquals("8.4", text(TPMSMainActivity.currentActobj, "tvPres1"));
    }

    @Test
    public void stopReturnsToTheMainScreenWithoutAModule() {
        start().findViewById(R.id.btnStop).performClick();
        // There is no state to poll after Stop, so the host simply runs for half a second before
        // the checks.
        host.waitFor(500);
        assertSame(TPMSMainActivity.currentActobj, host.top());
        // The module was never powered, so no GATT connection exists.
        assertFalse(module.isConnected());
    }

    @Test
    public void scanForANewModuleOpensTheScanList() {
        start().findViewById(R.id.btnScan).performClick();
        host.waitUntil("the scan list", 10000, () -> host.top() instanceof DeviceListActivity);
    }
}
