/*
 * Swaps the sensors of tyres 1 and 2 on the change screen. It checks that the swap survives a
 * rotation and goes out once as an A3 command. It also checks that the two IDs end up exchanged in
 * the app and on the module, and that both tyres' DV views are hidden.
 */
package com.velvanor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChangeTest extends AppTest {

    @Test
    public void twoSwappedTyresGoOutAsA3AndTheirIdsChangePlaces() {
        TPMSTireSettingActivity menu = settings();
        TPMSMainActivity main = TPMSMainActivity.currentActobj;
        TPMSTireChangeActivity change = open(view(menu, "btnFChange"), TPMSTireChangeActivity.class);
        touch(view(change, "btnTire1"));
        // Touching tyre 1 and then tyre 2 swaps their labels, so button 1 then reads 2.
        touch(view(change, "btnTire2"));
        assertEquals("2", text(change, "btnTire1"));
        host.rotate();
        assertEquals("the swap outlives the turn", "2", text(change, "btnTire1"));
        touch(view(open(view(change, "btnOK"), MessageActivity.class), "btnYes"));
        host.waitUntil("the swap done", 10000, () -> host.top() instanceof TPMSTireSettingActivity);
        // Bytes 2 to 4 of the last A3 packet.
        assertArrayEquals(new byte[] {1, 1, 2}, Arrays.copyOfRange(module.lastReceived(0xA3), 2, 5));
        // A3 and C1 packets are counted together under the module's lock: two means one swap and
        // one acknowledgement, with no resend.
        synchronized (module) {
            assertEquals("answered and acknowledged, the swap is not sent again", 2,
                    module.received.stream().filter(p -> p[1] == (byte) 0xA3 || p[1] == (byte) 0xC1).count());
        }
        assertEquals("102002", TPMSMainActivity.mTireID[0]);
        assertEquals("102001", TPMSMainActivity.mTireID[1]);
        assertEquals("102002", module.sensorId(1));
        assertFalse(visible(main, "DV1"));
        assertFalse(visible(main, "DV2"));
    }
}
