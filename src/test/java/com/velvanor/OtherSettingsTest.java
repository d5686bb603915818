/*
 * Checks the other-settings screen. The software and firmware versions must show, and the sleep
 * switch must be saved. Holding the debug button must turn on engineer mode, which the main screen
 * shows with its raw-data button.
 */
package com.velvanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import com.velvanor.stubs.TpmsModule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OtherSettingsTest extends AppTest {

    @Test
    public void theSleepSwitchIsSavedVersionsShowAndHoldingDebugTurnsOnEngineerMode() {
        module = new TpmsModule("00:1C:97:12:34:56", "TPMS-N1", true); // reads its Device Information at start-up
        TPMSTireSettingActivity menu = settings();
        TPMSMainActivity main = TPMSMainActivity.currentActobj;
        TPMSOtherSettingActivity other = open(view(menu, "btnOther"), TPMSOtherSettingActivity.class);
        assertEquals("v1.14", text(other, "tvSW"));
        // The firmware version is whatever the module returns for 0x2A26.
        assertEquals(module.information(0x2A26), text(other, "tvFW"));
        touch(view(other, "btnSleep"));
        new Database(other).getInfo();
        assertEquals(1, Database.SleepMode);

        View debug = view(other, "btnDebug");
        // The finger goes down, the test waits while it is still held until btnEngineer appears,
        // and only then lifts it, so the mode comes from a hold rather than a tap.
        press(debug, MotionEvent.ACTION_DOWN, 10);
        host.waitUntil("engineer mode", 10000, () -> visible(other, "btnEngineer"));
        press(debug, MotionEvent.ACTION_UP, 10);
        new Database(other).getInfo();
        assertEquals(1, Database.Engineer);
        open(view(other, "btnHome"), TPMSMainActivity.class);
        assertTrue(visible(main, "btnRowData"));
    }
}
