package com.velvanor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.velvanor.stubs.AndroidHost;
import com.velvanor.stubs.Start;
import com.velvanor.stubs.TpmsModule;
import org.junit.After;
import org.robolectric.shadows.ShadowDialog;

/** The app on the host with a module beside it, driven as the user drives it. */
public abstract class AppTest {
    protected final AndroidHost host = new AndroidHost();
    /**
     * The last argument says the module has a rear part; ConnectTest passes false for one without.
     */
    protected TpmsModule module = new TpmsModule("00:C0:BF:12:34:56", "TPMS-A1", true);

    /** Picks the module and waits for the start-up exchange to end. */
    protected TPMSMainActivity connect() {
        Start.pick(host, module);
        // Up to 60 s, since the start-up exchange runs several commands in turn.
        host.waitUntil("the start-up exchange", 60000, () -> TPMSMainActivity.mState == TPMSMainActivity.STATE_READY);
        return TPMSMainActivity.currentActobj;
    }

    /** Touches the button and waits for the screen it opens. */
    protected <T extends Activity> T open(View button, Class<T> screen) {
        touch(button);
        // A screen that is finishing may still be on top, so it does not count as opened.
        host.waitUntil(screen.getSimpleName(), 10000, () -> screen.isInstance(host.top()) && !host.top().isFinishing());
        return screen.cast(host.top());
    }

    /** Connects, then opens the tyre settings menu from the main screen. */
    protected TPMSTireSettingActivity settings() {
        return open(view(connect(), "btnSetting"), TPMSTireSettingActivity.class);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T view(Activity activity, String id) {
        // Ids are looked up by name, so a wrong name yields null rather than a compile error.
        return (T) activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    protected static String text(Activity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    protected static boolean visible(Activity activity, String id) {
        return view(activity, id).getVisibility() == View.VISIBLE;
    }

    /** Scrolls the view into the window, as a finger would, and fails if it can't be laid out inside it. */
    protected static <T extends View> T shown(T view) {
        // The true flag scrolls at once, so the position read next is final.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Fails if the view is hidden, has no height, or reaches above the top or below the bottom
        // of the root view.
        assertTrue(view + " lies outside the window", view.isShown() && view.getHeight() > 0 && at[1] >= 0 && at[1] + view.getHeight() <= view.getRootView().getHeight());
        return view;
    }

    protected static void press(View view, int action, float x) {
        // Event time 0 and y = 10 for every press.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
    }

    /** A finger down at x and up at toX. */
    protected static void swipe(View view, float x, float toX) {
        press(view, MotionEvent.ACTION_DOWN, x);
        press(view, MotionEvent.ACTION_UP, toX);
    }

    protected static void touch(View view) {
        // Down and up at one spot, so listeners acting on either action fire.
        swipe(view, 10, 10);
    }

    /** The shown dialog whose message is this one, or null. */
    protected static AlertDialog dialog(CharSequence message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a null message into "null", which no caller asks for.
            if (dialog instanceof AlertDialog && message.toString().equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @After
    public void switchOff() {
        // Screens end first, then the module powers off; 300 ms lets the last callbacks run before
        // the next test.
        host.end();
        module.powerOff();
        host.waitFor(300);
    }
}
