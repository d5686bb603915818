/*
 * Checks what a tap on an alert notification does. With the app running, it brings the main screen
 * forward on the page of the alerting tyre. With no main screen, it restarts through the agreement
 * and passes the tyre on.
 */
package com.velvanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationTapTest extends AppTest {

    @Test
    public void theNotificationBringsTheMainScreenToTheAlertingTyresPage() throws Exception {
        Database settings = new Database(host.app);
        settings.setAlert(1);
        settings.setNotification(1);
        TPMSMainActivity main = connect();
        touch(view(main, "btnSetting"));
        host.waitUntil("the tyre settings", 10000, () -> host.top() instanceof TPMSTireSettingActivity);
        // A reading on tyre 16, which sits on the rear page, raised while the settings screen is
        // on top.
        module.reading(16, 25, 60, 0, 0xA);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        host.waitUntil("the notification", 10000, () -> shadowOf(notifications).size() > 0);

        // Sending the content intent stands for the user's tap.
        shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
        host.waitUntil("the main screen", 10000, () -> host.top() == main);
        assertTrue(visible(main, "RearView"));
        assertFalse(visible(main, "FrontView"));
    }

    @Test
    public void whenTheAppIsNotRunningTheTapRestartsItThroughTheAgreement() {
        TPMSMainActivity.currentActobj = null; // the app's process has ended
        // TireIdex 3 is the extra the tap carries; after the restart, NotifiFlag must be 2.
        host.app.startActivity(new Intent(host.app, Notifi1Activity.class).putExtra("TireIdex", 3).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.waitUntil("the agreement", 10000, () -> host.top() instanceof TPMSAgreeActivity);
        host.top().findViewById(R.id.btnAgree).performClick();
        host.waitUntil("the main screen", 10000, () -> TPMSMainActivity.currentActobj != null);
        assertEquals(2, TPMSMainActivity.NotifiFlag);
    }
}
