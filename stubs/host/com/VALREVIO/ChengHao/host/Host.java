package com.VALREVIO.ChengHao.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.VALREVIO.ChengHao.Service.MyService;

import java.time.Duration;

import org.robolectric.Robolectric;

/**
 * The part of Android that Robolectric leaves to its user: Bluetooth switched on, MyService's
 * binder handed to the app's bindService, activities that the app starts brought up, and time
 * passing for the app's threads and the main looper together.
 */
public class Host {

    public static void install(Application app) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Intent intent = new Intent(app, MyService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyService.class),
                Robolectric.buildService(MyService.class, intent).create().get().onBind(intent));
    }

    /** Lets millis pass in real time for the app's threads and on the main looper's clock */
    public static void run(long millis) {
        for (long left = millis; left > 0; left -= 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(20, left)));
            try {
                Thread.sleep(Math.min(20, left));
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Brings up the activity that from asked for last, as Android's activity manager does */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hands the result that finished set back to caller, as Android does when finished closes */
    public static void giveBack(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
