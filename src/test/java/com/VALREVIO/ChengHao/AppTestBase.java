package com.VALREVIO.ChengHao;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.VALREVIO.ChengHao.BlueVersion.Activity.ControlActivity;
import com.VALREVIO.ChengHao.BlueVersion.Activity.MainActivity;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.BlueVersion.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.host.Diffuser;
import com.VALREVIO.ChengHao.host.Host;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts each test on a fresh host: the app's shared singletons cleared (Robolectric keeps static
 * state between tests), Bluetooth on and MyService's binder registered.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    protected MainActivity main;

    @Before
    public void freshHost() throws Exception {
        for (Class<?> type : new Class<?>[]{BluetoothManager.class, DeviceInfoModel.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        Host.install(app);
    }

    protected void grantAll() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
    }

    protected MainActivity startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.run(50);
        return main;
    }

    /** Each row of list from first on, as the texts of its views ids joined by "|" */
    protected static List<String> rowTexts(ViewGroup list, int first, int... ids) {
        Host.run(50);
        List<String> rows = new ArrayList<>();
        for (int i = first; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            for (int id : ids) texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
            rows.add(String.join("|", texts));
        }
        return rows;
    }

    /** Each row of the device list as "model word|location label" */
    protected static List<String> rows(MainActivity main) {
        return rowTexts(main.findViewById(R.id.list_device), 0, R.id.text_device_style, R.id.text_device_location);
    }

    /** Taps row pos and lets the connect, the login and its reply happen */
    protected static void tapRow(MainActivity main, int pos) {
        RecyclerView list = main.findViewById(R.id.list_device);
        list.findViewHolderForAdapterPosition(pos).itemView.performClick();
        Host.run(2500);
    }

    /** Logs in to the one device in range and brings up the control screen the app asks for */
    protected ControlActivity login(Diffuser diffuser) {
        grantAll();
        diffuser.inRange();
        tapRow(startMain(), 0);
        ControlActivity control = Host.open(main);
        Host.run(1500);
        return control;
    }
}
