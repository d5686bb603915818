/*
 * Learns a sensor that is in learn mode onto tyre 3. It checks that the A1 command names tyre 3
 * and that the new ID shows on the button and in mTireID.
 */
package com.velvanor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LearnTest extends AppTest {

    @Test
    public void theLearntSensorIdGoesToTheChosenTyre() {
        module.sensorInLearnMode(0xABCDEF);
        TPMSTireLearnActivity learn = open(view(settings(), "btnFLearn"), TPMSTireLearnActivity.class);
        // Each ID shows as two lines of three characters.
        host.waitUntil("the tyre IDs", 10000, () -> text(learn, "btnTire3").equals("102\n003"));
        touch(shown(view(learn, "btnTire3")));
        touch(view(open(view(learn, "btnOK"), MessageActivity.class), "btnYes"));
        host.waitUntil("the learnt ID", 10000, () -> host.top() == learn && text(learn, "btnTire3").equals("ABC\nDEF"));
        assertEquals(3, module.lastReceived(0xA1)[3]);
        // The app stores the learnt ID in lower case.
        assertEquals("abcdef", TPMSMainActivity.mTireID[2]);
    }
}
