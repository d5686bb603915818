/*
 * Chooses tyres 6 and 7 on the deploy screen and confirms. It then checks the AA command bytes and
 * the main screen's new layout. It also checks that the screen may sleep while never-sleep is off.
 */
package com.velvanor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.WindowManager;

import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeployTest extends AppTest {

    @Test
    public void theChosenTyresGoOutAsAAAndTheModulesDeployShowsOnTheMainScreen() {
        TPMSTireSettingActivity menu = settings();
        TPMSMainActivity main = TPMSMainActivity.currentActobj;
        TPMSTireDeployActivity deploy = open(view(menu, "btnFDeploy"), TPMSTireDeployActivity.class);
        assertEquals("never-sleep is off: the screen may sleep", 0, deploy.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // shown scrolls each button into the window and fails if the button can't fit there, so
        // the grid must be reachable as far as tyre 14.
        shown(view(deploy, "btnTire14"));
        touch(shown(view(deploy, "btnTire6")));
        touch(shown(view(deploy, "btnTire7")));
        touch(view(open(view(deploy, "btnOK"), MessageActivity.class), "btnYes"));
        // Afterwards Data7 shows and Data6 is hidden.
        host.waitUntil("the new deploy on the main screen", 10000, () -> visible(main, "Data7") && !visible(main, "Data6"));
        // Bytes 2 to 6 of the last AA packet.
        assertArrayEquals(new byte[] {1, (byte) 0x92, 0x73, 0x11, 0}, Arrays.copyOfRange(module.lastReceived(0xAA), 2, 7));
        host.waitUntil("the menu", 10000, () -> host.top() instanceof TPMSTireSettingActivity);
    }
}
