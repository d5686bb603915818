/*
 * Runs the whole app once from its launcher with a powered module and prints what the screens
 * show: the agreement, the pick from the scan list, each visible tyre's reading, and tyre 1 after
 * a reading past its high limit. Its only checks are the waits, which fail on timeout.
 */
package com.velvanor.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.velvanor.DeviceListActivity;
import com.velvanor.R;
import com.velvanor.TPMSAgreeActivity;
import com.velvanor.TPMSMainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric the way Android does, from its launcher, with the module
 * stand-in beside it: mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** From the launcher: agree, then pick the module from the scan list. */
    public static void pick(AndroidHost host, TpmsModule module) {
        module.powerOn();
        TPMSAgreeActivity agree = (TPMSAgreeActivity) host.launch();
        System.out.println("launcher opened " + agree.getClass().getSimpleName() + ": " + agree.getString(R.string.agreement));
        agree.findViewById(R.id.btnAgree).performClick();
        host.waitUntil("the module in the scan list", 10000, () -> host.top() instanceof DeviceListActivity
                && ((ListView) host.top().findViewById(R.id.new_devices)).getCount() > 0);
        System.out.println("agreed; the main screen opened the scan list: " + host.top().getTitle());
        shadowOf((ListView) host.top().findViewById(R.id.new_devices)).performItemClick(0);
        System.out.println("picked " + module.name + " " + module.address);
    }

    private static TextView text(Activity activity, String name, int tyre) {
        return activity.findViewById(activity.getResources().getIdentifier(name + tyre, "id", activity.getPackageName()));
    }

    @Test
    public void run() {
        AndroidHost host = new AndroidHost();
        TpmsModule module = new TpmsModule("00:C0:BF:12:34:56", "TPMS-A1", true);
        pick(host, module);
        host.waitUntil("the start-up exchange", 60000, () -> TPMSMainActivity.mState == TPMSMainActivity.STATE_READY);
        TPMSMainActivity main = TPMSMainActivity.currentActobj;
        for (int tyre = 1; tyre <= 30; tyre++) {
            if (main.findViewById(main.getResources().getIdentifier("Data" + tyre, "id", main.getPackageName())).getVisibility() == View.VISIBLE) {
                System.out.println("tyre " + tyre + ": " + text(main, "tvPres", tyre).getText() + " " + text(main, "tvPresU", tyre).getText()
                        + ", " + text(main, "tvTemp", tyre).getText() + " " + text(main, "tvTempU", tyre).getText());
            }
        }
        module.reading(1, 25, 180, 0, 0xA);
        host.waitUntil("the alert", 10000, () -> TPMSMainActivity.AlertTemp);
        System.out.println("the module sent tyre 1 at " + text(main, "tvPres", 1).getText() + " " + text(main, "tvPresU", 1).getText()
                + ", past the high limit: shown " + (text(main, "tvPres", 1).getCurrentTextColor() == Color.RED ? "red" : "not red")
                + ", alert " + (TPMSMainActivity.AlertTemp ? "on" : "off"));
        host.end();
        module.powerOff();
    }
}
