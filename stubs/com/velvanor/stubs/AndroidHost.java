package com.velvanor.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import com.velvanor.R;
import com.velvanor.TPMSService;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The part of Android's work that Robolectric leaves to its caller: a phone with the BLE feature
 * and its adapter on, TPMSService to bind, the app's raw sounds to play, and a back stack that
 * starts each activity the app starts and hands its result back to the one that asked, and a
 * turn of the phone handed to the screen in front.
 */
public class AndroidHost {
    public final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<Activity, Request> requests = new HashMap<>(); // activity -> who asked for its result

    private record Request(Activity requester, int code) {}

    public AndroidHost() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        TPMSService service = Robolectric.setupService(TPMSService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TPMSService.class), service.onBind(null));
        for (Field sound : R.raw.class.getFields()) {
            Uri uri = Uri.parse("android.resource://" + app.getPackageName() + "/raw/" + sound.getName());
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    /** Starts the app from its launcher icon. */
    public Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1);
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    public <T extends Activity> T top(Class<T> type) {
        return type.cast(top());
    }

    /** Runs what is due on the main thread, closes finished screens and opens started ones. */
    public void step() {
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult next;
        while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
            start(next.intent, next.requestCode);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
            if (controller.get().isFinishing()) close(controller);
        }
    }

    /** Lets the app run, its clock with the real one, until the condition holds. */
    public void waitUntil(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            step();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public void waitFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitUntil("time", millis + 1000, () -> System.currentTimeMillis() >= end);
    }

    /** Turns the phone to landscape: the screen in front gets the new configuration as Android hands it over. */
    public void rotate() {
        Configuration turned = new Configuration(top().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        stack.get(stack.size() - 1).configurationChange(turned);
    }

    /** Ends every screen, as when the app's process ends. */
    public void end() {
        // Android ends a process without calling these lifecycle methods; here the front screen is
        // paused and stopped and every screen is destroyed.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (i == stack.size() - 1) stack.get(i).pause().stop();
            stack.get(i).destroy();
        }
        stack.clear();
    }

    private void start(Intent intent, int requestCode) {
        ActivityController<? extends Activity> previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        ActivityController<? extends Activity> existing = null;
        for (ActivityController<? extends Activity> controller : stack) {
            if (controller.get().getClass().getName().equals(intent.getComponent().getClassName()) && !controller.get().isFinishing()) existing = controller;
        }
        // Android ignores REORDER_TO_FRONT when CLEAR_TOP is also set; here it wins. Other launch
        // flags, such as SINGLE_TOP, have no effect here.
        if (existing != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
            if (existing == previous) return;
            previous.pause();
            stack.remove(existing);
            stack.add(existing);
            existing.restart().resume();
            previous.stop();
            return;
        }
        List<ActivityController<? extends Activity>> cleared = new ArrayList<>();
        if (existing != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            // standard launch mode: the activities above it and the activity itself are finished
            cleared.addAll(stack.subList(stack.indexOf(existing), stack.size()));
            stack.removeAll(cleared);
        }
        if (previous != null) previous.pause();
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        stack.add(controller);
        if (requestCode >= 0 && previous != null) requests.put(controller.get(), new Request(previous.get(), requestCode));
        controller.setup();
        if (previous != null) previous.stop();
        for (ActivityController<? extends Activity> gone : cleared) {
            gone.get().finish();
            gone.destroy();
        }
    }

    private void close(ActivityController<? extends Activity> controller) {
        boolean wasTop = controller == stack.get(stack.size() - 1);
        stack.remove(controller);
        if (wasTop) controller.pause();
        Request request = requests.remove(controller.get());
        if (request != null) {
            shadowOf(request.requester()).callOnActivityResult(request.code(),
                    shadowOf(controller.get()).getResultCode(), shadowOf(controller.get()).getResultIntent());
        }
        if (wasTop && !stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
        if (wasTop) controller.stop();
        controller.destroy();
    }
}
