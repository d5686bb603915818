package com.velvanor;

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
        dialog(main.getString(R.string.MainReBLEBody)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.waitUntil("the scan list without the module", 10000, () -> host.top() instanceof DeviceListActivity && !module.isConnected());
    }

    @Test
    public void exitClosesEveryScreen() {
        TPMSMainActivity main = connect();
        touch(view(main, "btnSetting"));
        host.waitUntil("the tyre settings", 10000, () -> host.top() instanceof TPMSTireSettingActivity);
        touch(view(host.top(), "btnHome"));
        host.waitUntil("the main screen", 10000, () -> host.top() == main);
        touch(view(main, "btnExit"));
        host.waitUntil("every screen closed", 10000, () -> host.top() == null);
    }
}
