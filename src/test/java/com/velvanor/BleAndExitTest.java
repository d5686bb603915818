/*
 * Checks two main-screen buttons. BLE, after a confirmation dialog, disconnects the module and
 * returns to the scan list. Exit must close every screen, including screens reached through
 * several menus.
 */
package com.velvanor;

import static org.junit.Assert.assertSame;

import android.app.AlertDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BleAndExitTest extends AppTest {

    @Test
    public void theBleButtonAsksThenDropsTheModuleAndScansAgain() {
        TPMSMainActivity main = connect();
        touch(view(main, "btnBLE"));
        // The dialog is found by its message text and confirmed with its positive button.
        dialog(main.getString(R.string.MainReBLEBody)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.waitUntil("the scan list without the module", 10000, () -> host.top() instanceof DeviceListActivity && !module.isConnected());
    }

    @Test
    public void exitClosesEveryScreen() {
        TPMSOtherSettingActivity other = open(view(settings(), "btnOther"), TPMSOtherSettingActivity.class);
        TPMSMainActivity main = TPMSMainActivity.currentActobj;
        LanguageActivity language = open(view(other, "btnLanguage"), LanguageActivity.class);
        // Back must return the same other-settings instance, brought forward rather than
        // recreated.
        assertSame(other, open(view(language, "btnBack"), TPMSOtherSettingActivity.class));
        touch(view(other, "btnHome"));
        host.waitUntil("the main screen", 10000, () -> host.top() == main);
        touch(view(main, "btnExit"));
        host.waitUntil("every screen closed", 10000, () -> host.top() == null);
    }
}
