package com.velvanor.stubs;

import com.velvanor.DeviceListActivity;
import com.velvanor.R;
import com.velvanor.TPMSAgreeActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric the way Android does, from its launcher:
 * mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() {
        AndroidHost host = new AndroidHost();
        TPMSAgreeActivity agree = (TPMSAgreeActivity) host.launch();
        System.out.println("launcher opened " + agree.getClass().getSimpleName() + ": " + agree.getString(R.string.agreement));
        agree.findViewById(R.id.btnAgree).performClick();
        System.out.println("agreed");
        host.waitUntil("the scan list", 5000, () -> host.top() instanceof DeviceListActivity);
        System.out.println("the main screen opened the scan list: " + host.top().getTitle());
    }
}
