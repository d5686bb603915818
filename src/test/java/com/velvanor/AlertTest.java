/*
 * Drives one alert from start to end. A tyre 1 reading past its limit, arriving while the tyre
 * settings screen is on top, must turn the pressure red, loop the tpms02 sound and post a
 * notification that opens Notifi1Activity. Going home and tapping tyre 1 must then send an E1
 * command, clear AlertTemp and end the player.
 */
package com.velvanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AlertTest extends AppTest {

    @Test
    public void aReadingPastTheLimitTurnsRedLoopsTheSoundAndNotifiesUntilATyreIsTapped() {
        Database settings = new Database(host.app);
        // Alert 2 is the setting under which the tpms02 sound is expected below, and notification
        // 1 switches notifications on.
        settings.setAlert(2);
        settings.setNotification(1);
        TPMSMainActivity main = connect();
        // Moves off the main screen before the reading arrives.
        touch(view(main, "btnSetting"));
        host.waitUntil("the tyre settings", 10000, () -> host.top() instanceof TPMSTireSettingActivity);

        module.reading(1, 25, 180, 0, 0xA);
        host.waitUntil("the alert", 10000, () -> TPMSMainActivity.AlertTemp);
        assertEquals(Color.RED, ((TextView) view(main, "tvPres1")).getCurrentTextColor());
        ShadowMediaPlayer sound = shadowOf(TPMSMainActivity.mp);
        assertEquals(ShadowMediaPlayer.State.STARTED, sound.getState());
        assertTrue(TPMSMainActivity.mp.isLooping());
        assertEquals(DataSource.toDataSource(main, Uri.parse("android.resource://com.velvanor/raw/tpms02")), sound.getDataSource());
        Notification notification = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals(Notifi1Activity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        touch(view(host.top(), "btnHome"));
        host.waitUntil("the main screen", 10000, () -> host.top() == main);
        // Tapping the alerting tyre acknowledges it; the E1 packet is the sign that the tap was
        // handled.
        touch(view(main, "imTire1"));
        host.waitUntil("E1 sent", 10000, () -> module.lastReceived(0xE1) != null);
        assertFalse(TPMSMainActivity.AlertTemp);
        assertEquals(ShadowMediaPlayer.State.END, sound.getState());
    }
}
