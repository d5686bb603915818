/*
 * Launches the app with no module powered and checks that agreeing opens the main screen, which
 * then asks for the scan list under the scanning title.
 */
package com.velvanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvanor.stubs.AndroidHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void agreeingOpensTheMainScreenWhichAsksForTheScanList() {
        AndroidHost host = new AndroidHost();
        TPMSAgreeActivity agree = (TPMSAgreeActivity) host.launch();
        agree.findViewById(R.id.btnAgree).performClick();
        host.waitUntil("the scan list", 10000, () -> host.top() instanceof DeviceListActivity);
        // The main screen was created even though the scan list now covers it.
        assertTrue(TPMSMainActivity.currentActobj != null);
        assertEquals(agree.getString(R.string.ScanningTitle), host.top().getIntent().getStringExtra(DeviceListActivity.DL_TITLE));
    }
}
