/*
 * Walks the tire settings menu. It checks the module IDs on the front and rear buttons, then opens
 * each of five screens for each side, checks that the title starts with the side, and goes back.
 * Finally it opens the other settings.
 */
package com.velvanor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TireSettingMenuTest extends AppTest {

    @Test
    public void theMenuShowsBothModuleIdsAndOpensEachScreenForTheFrontOrTheRear() {
        TPMSTireSettingActivity menu = settings();
        // F001 and R001 are the module IDs that the module holds for its front and rear parts.
        assertEquals("F001", text(menu, "btnFront"));
        assertEquals("R001", text(menu, "btnRear"));
        String[] buttons = {"Deploy", "Change", "Learn", "ID", "TPMS"};
        Class<?>[] screens = {TPMSTireDeployActivity.class, TPMSTireChangeActivity.class, TPMSTireLearnActivity.class,
                TPMSTireIDActivity.class, TPMSTPMSSettingActivity.class};
        // There are ten passes: even i is Front and odd i is Rear, and i / 2 picks the button and
        // screen. For example, i = 3 gives btnRChange and TPMSTireChangeActivity.
        for (int i = 0; i < buttons.length * 2; i++) {
            String side = i % 2 == 0 ? "Front" : "Rear";
            Activity screen = open(view(menu, "btn" + side.charAt(0) + buttons[i / 2]), screens[i / 2].asSubclass(Activity.class));
            host.waitUntil(side + " " + buttons[i / 2], 10000, () -> text(screen, "tvTitle").startsWith(side));
            // menu is reassigned to the screen that Back brings forward, so the next lookup uses
            // that instance.
            menu = open(view(screen, "btnBack"), TPMSTireSettingActivity.class);
        }
        open(view(menu, "btnOther"), TPMSOtherSettingActivity.class);
    }
}
