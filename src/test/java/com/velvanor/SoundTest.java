/*
 * Chooses the fourth alert sound from the limits screen. It checks that the choice is saved,
 * previewed through a MediaPlayer, and then used by the alarm that a high reading raises. A create
 * listener on Robolectric's MediaPlayer shadow records every player, so the newest one can be
 * inspected.
 */
package com.velvanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.WindowManager;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SoundTest extends AppTest {

    @Test
    public void theChosenSoundIsSavedPlayedAndUsedByTheAlarm() {
        new Database(host.app).setNotification(1);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The listener is set before the sound screen opens, so the preview player is captured in
        // the list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        TPMSTPMSSettingActivity limits = open(view(settings(), "btnFTPMS"), TPMSTPMSSettingActivity.class);
        SoundActivity sounds = open(view(limits, "btnAlert"), SoundActivity.class);
        assertEquals("never-sleep is off: the screen may sleep", 0, sounds.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        touch(view(sounds, "btnSound4"));
        assertTrue(visible(sounds, "imageCheck4"));
        // A fresh Database's getInfo loads the stored settings, so the check reads what was saved,
        // not what the screen holds.
        new Database(sounds).getInfo();
        // Button 4 is stored as 3, and it plays raw/tpms03.
        assertEquals(3, Database.Alert);
        DataSource tpms03 = DataSource.toDataSource(sounds, Uri.parse("android.resource://com.velvanor/raw/tpms03"));
        // The most recently created player is the preview started by the touch.
        ShadowMediaPlayer preview = players.get(players.size() - 1);
        assertEquals(tpms03, preview.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, preview.getState());

        // 180 steps is above the high limit of 174 that the module reports, so the main screen
        // raises its alarm and plays the chosen sound.
        module.reading(1, 25, 180, 0, 0xA);
        host.waitUntil("the alarm", 10000, () -> TPMSMainActivity.AlertTemp);
        assertEquals(tpms03, shadowOf(TPMSMainActivity.mp).getDataSource());
    }
}
