/*
 * Checks module ID entry on the keypad. Four typed characters go out as an A0 command, and the
 * menu then shows the module's answer as the new ID. Pressing OK with nothing typed cancels and
 * sends nothing.
 */
package com.velvanor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModuleIdTest extends AppTest {

    @Test
    public void fourHexDigitsGoOutAsA0AndTheModulesAnswerIsTheNewId() {
        SensorNumberActivity keys = open(view(settings(), "btnFront"), SensorNumberActivity.class);
        for (String key : new String[] {"NumA", "Num1", "NumB", "Num2"}) touch(view(keys, key));
        touch(view(keys, "KeyOK"));
        host.waitUntil("the new module ID", 10000, () -> host.top() instanceof TPMSTireSettingActivity && text(host.top(), "btnFront").equals("A1B2"));
        // Bytes 2 to 6 of the A0 packet: a 1, followed by the four characters as ASCII.
        assertArrayEquals(new byte[] {1, 'A', '1', 'B', '2'}, Arrays.copyOfRange(module.lastReceived(0xA0), 2, 7));
    }

    @Test
    public void nothingTypedReturnsCancelledAndSendsNothing() {
        TPMSTireSettingActivity menu = settings();
        SensorNumberActivity keys = open(view(menu, "btnFront"), SensorNumberActivity.class);
        touch(view(keys, "KeyOK"));
        host.waitUntil("the menu", 10000, () -> host.top() == menu);
        // With nothing typed, the keypad ends with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(keys).getResultCode());
        // Gives any late screen or packet time to appear before checking that none did.
        host.waitFor(500);
        assertEquals(menu, host.top());
        assertNull(module.lastReceived(0xA0));
    }
}
