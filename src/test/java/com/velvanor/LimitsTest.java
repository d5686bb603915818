/*
 * Covers the limits screen. The pressure unit is saved, and changed high and low limits are
 * confirmed, sent as A8 and saved each in its own database column, then applied to new readings.
 * It also covers sending from home, the reset to defaults and the notification switch. Answering
 * No must send and save nothing.
 */
package com.velvanor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.graphics.Color;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LimitsTest extends AppTest {

    /**
     * Connects and opens the limits screen from the tyre settings menu.
     */
    private TPMSTPMSSettingActivity limits() {
        return open(view(settings(), "btnFTPMS"), TPMSTPMSSettingActivity.class);
    }

    @Test
    public void unitsAreSavedAndChangedLimitsGoOutAsA8AndAreSavedEachInItsOwnColumn() {
        TPMSTPMSSettingActivity screen = limits();
        touch(view(screen, "btnKpa"));
        assertEquals("1044 Kpa", text(screen, "tvHPresV"));
        new Database(screen).getInfo();
        assertEquals("Kpa", Database.PresU);

        touch(view(screen, "btnHPAdd"));
        // Each limit moves one step: high from 174 to 175 and low from 101 to 100, the values
        // saved and sent below.
        touch(view(screen, "btnLPLess"));
        touch(view(open(view(screen, "btnBack"), MessageActivity.class), "btnYes"));
        // Waits for the confirmation screen to reach its Finish state before reading the database.
        host.waitUntil("the limits taken", 10000, () -> MessageActivity.mState == MessageActivity.Finish);
        new Database(screen).getInfo();
        assertEquals(175, Database.FHPres);
        assertEquals(100, Database.FLPres);
        // module.limits(1) becomes {90, 175, 100}, so the first value is left as it was.
        assertArrayEquals(new int[] {90, 175, 100}, module.limits(1));

        host.waitUntil("the menu", 10000, () -> host.top() instanceof TPMSTireSettingActivity);
        // 176 is one above the new high limit of 175, so tyre 1 must turn red.
        module.reading(1, 25, 176, 0, 0xA);
        host.waitUntil("tyre 1 past the new limit", 5000,
                () -> ((TextView) view(TPMSMainActivity.currentActobj, "tvPres1")).getCurrentTextColor() == Color.RED);
    }

    @Test
    public void homeWithAChangedLimitSendsItThenReturnsToTheMainScreen() {
        TPMSTPMSSettingActivity screen = limits();
        touch(view(screen, "btnHPAdd"));
        touch(view(open(view(screen, "btnHome"), MessageActivity.class), "btnYes"));
        host.waitUntil("the main screen", 10000, () -> host.top() instanceof TPMSMainActivity);
        // Home sends too; only the high limit moved, so low stays at 101.
        assertArrayEquals(new int[] {90, 175, 101}, module.limits(1));
    }

    @Test
    public void resetRestoresTheDefaultsAndNotificationIsSwitchedOnAndOff() {
        TPMSTPMSSettingActivity screen = limits();
        touch(view(screen, "btnReset"));
        // Reset asks first; the positive button restores high 200 and low 116 and sets Alert to 1.
        dialog(screen.getString(R.string.TPMSSettingResetBody)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.waitUntil("the default limits saved", 10000, () -> {
            new Database(screen).getInfo();
            return Database.FHPres == 200 && Database.FLPres == 116;
        });
        assertArrayEquals(new int[] {90, 200, 116}, module.limits(1));
        assertEquals(1, Database.Alert);

        // Each touch flips the switch, first to 1 and then back to 0.
        touch(view(screen, "btnNotification"));
        new Database(screen).getInfo();
        assertEquals(1, Database.Notification);
        touch(view(screen, "btnNotification"));
        new Database(screen).getInfo();
        assertEquals(0, Database.Notification);
    }

    @Test
    public void answeringNoSendsNothing() {
        TPMSTPMSSettingActivity screen = limits();
        touch(view(screen, "btnHPAdd"));
        touch(view(open(view(screen, "btnBack"), MessageActivity.class), "btnNo"));
        host.waitUntil("the menu", 10000, () -> host.top() instanceof TPMSTireSettingActivity);
        assertNull(module.lastReceived(0xA8));
        new Database(screen).getInfo();
        // No leaves the saved high limit at 174.
        assertEquals(174, Database.FHPres);
    }
}
