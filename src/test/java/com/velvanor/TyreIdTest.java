/*
 * Replaces tyre 4's sensor ID by typing six digits on the number screen. It checks the new ID on
 * the button, in the module, and in the main screen's table.
 */
package com.velvanor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TyreIdTest extends AppTest {

    @Test
    public void sixHexDigitsGoOutAsA2AndTheIdIsTaken() {
        TPMSTireIDActivity ids = open(view(settings(), "btnFID"), TPMSTireIDActivity.class);
        // The module's default ID for tyre 4 is the bytes 10 20 04, shown as two lines of three
        // hex digits.
        host.waitUntil("the tyre IDs", 10000, () -> text(ids, "btnTire4").equals("102\n004"));
        touch(shown(view(ids, "btnTire4")));
        SensorNumberActivity keys = open(view(ids, "btnOK"), SensorNumberActivity.class);
        for (String key : new String[] {"Num1", "Num2", "Num3", "Num4", "Num5", "Num6"}) touch(view(keys, key));
        touch(view(keys, "KeyOK"));
        // Waits for both the return to the ID screen and the refreshed button, since the module's
        // answer arrives asynchronously.
        host.waitUntil("the new ID", 10000, () -> host.top() == ids && text(ids, "btnTire4").equals("123\n456"));
        assertEquals("123456", module.sensorId(4));
        // mTireID is zero-based, so index 3 is tyre 4.
        assertEquals("123456", TPMSMainActivity.mTireID[3]);
    }
}
