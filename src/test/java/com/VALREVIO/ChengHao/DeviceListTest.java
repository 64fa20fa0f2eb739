/*
 * Robolectric tests of the device list and of login. They cover which scanned diffusers are listed
 * and how, the location-then-Bluetooth permission requests, and the empty state with pull to
 * refresh. They also cover the v2 and v3 login exchanges, a failed login, and PasswordModel's
 * reading of login replies. Frames the app sends are read back from each Diffuser's written list
 * after Host.run advances time.
 */
package com.VALREVIO.ChengHao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.VALREVIO.ChengHao.BlueVersion.Activity.ControlActivity;
import com.VALREVIO.ChengHao.BlueVersion.Activity.MainActivity;
import com.VALREVIO.ChengHao.BlueVersion.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.BlueVersion.Data.PasswordModel;
import com.VALREVIO.ChengHao.CustomView.ConnectDialog;
import com.VALREVIO.ChengHao.host.Diffuser;
import com.VALREVIO.ChengHao.host.Host;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.mmkv.MMKV;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 2 and 3: scan and list, connect and log in */
public class DeviceListTest extends AppTestBase {

    @Test
    public void listsDevicesThatPassTheFiltersOncePerName() {
        grantAll();
        // Label "Hall" is stored ahead of time in MMKV under the second diffuser's address, so its
        // row must show it.
        MMKV.defaultMMKV().encode("00:00:00:00:00:02", "Hall");
        // Of six advertisers, three rows are expected. A second SA_AroMini BT at another address
        // adds no row, and Headphones is dropped. Of the two without manufacturer data, SE_SB-1500
        // stays while AT600 is dropped.
        new Diffuser("SA_AroMini BT", "00:00:00:00:00:01", 2).inRange();
        new Diffuser("A313 Lobby", "00:00:00:00:00:02", 3).inRange();
        Diffuser noData = new Diffuser("SE_SB-1500", "00:00:00:00:00:03", 2);
        noData.manufacturerData = false;
        noData.inRange();
        new Diffuser("SA_AroMini BT", "00:00:00:00:00:04", 2).inRange();
        new Diffuser("Headphones", "00:00:00:00:00:05", 2).inRange();
        Diffuser unmarked = new Diffuser("AT600", "00:00:00:00:00:06", 2);
        unmarked.manufacturerData = false;
        unmarked.inRange();

        MainActivity main = startMain();

        List<String> rows = rows(main);
        // Rows are sorted because scan order is not fixed. The expected names drop the SA_ prefix,
        // and A313 Lobby shows only as A313.
        rows.sort(null);
        assertEquals(Arrays.asList("A313|Hall", "AroMini BT|", "SB-1500|"), rows);
        RecyclerView list = main.findViewById(R.id.list_device);
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        // The index comes from a fresh, unsorted rows call, so it matches the list's child order;
        // that row must show the sb_1500 picture.
        View row = list.getChildAt(rows(main).indexOf("SB-1500|"));
        ImageView picture = row.findViewById(R.id.iv_device);
        assertEquals(R.drawable.sb_1500, shadowOf(picture.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, main.findViewById(R.id.search_load).getVisibility());
    }

    @Test
    public void asksLocationThenBluetoothPermissionsBeforeScanning() {
        new Diffuser("SA_AroMini", "00:00:00:00:00:01", 2).inRange();
        MainActivity main = startMain();
        // With nothing granted, the first request uses code 200 and nothing is listed yet.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(200, request.requestCode);
        assertTrue(rows(main).isEmpty());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The result marks the first permission denied and the second granted, with fine location
        // granted on the app. This must lead to a second request, code 201, for BLUETOOTH_CONNECT
        // then BLUETOOTH_SCAN.
        main.onRequestPermissionsResult(200, request.requestedPermissions, new int[]{-1, 0});
        request = shadowOf(main).getLastRequestedPermission();
        assertEquals(201, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN},
                request.requestedPermissions);

        shadowOf(app).grantPermissions(request.requestedPermissions);
        // Only once both Bluetooth permissions are granted does the scan list the diffuser.
        main.onRequestPermissionsResult(201, request.requestedPermissions, new int[]{0, 0});
        assertEquals(Arrays.asList("AroMini|"), rows(main));
    }

    @Test
    public void emptyTextAfterSixSecondsThenPullToRefreshScansAgain() {
        grantAll();
        MainActivity main = startMain();
        // After 6.1 s with nothing in range, the spinner is gone and the empty text shows.
        Host.run(6100);
        assertEquals(View.GONE, main.findViewById(R.id.search_load).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.device_empty_text).getVisibility());

        new Diffuser("SA_Air Stream", "00:00:00:00:00:01", 3).inRange();
        ((SmartRefreshLayout) main.findViewById(R.id.smart_refresh)).autoRefresh();
        Host.run(3500);
        assertEquals(Arrays.asList("Air Stream|"), rows(main));
        assertEquals(View.GONE, main.findViewById(R.id.device_empty_text).getVisibility());
    }

    @Test
    public void v2LoginWritesTimeAndOpensControlScreen() {
        Diffuser diffuser = new Diffuser("SA_AroMini BT", "00:00:00:00:00:01", 2);
        // For v2 one login with 8888 is expected, the second frame must start with byte 2, and the
        // model must read version 2.0.
        assertLogsIn(diffuser, "8888");
        assertEquals(2, diffuser.written.get(1)[0]);
        assertEquals(2.0, DeviceInfoModel.getInstance().blueVersion, 0);
    }

    @Test
    public void v3LoginRetriesWithPairCode() {
        Diffuser diffuser = new Diffuser("SA_A313", "00:00:00:00:00:01", 3);
        // For v3 the login is sent twice, with the retry carrying 8888OK01, and the third frame
        // must start with 0x21.
        assertLogsIn(diffuser, "8888", "8888OK01");
        assertEquals(0x21, diffuser.written.get(2)[0]);
        assertEquals(3.0, DeviceInfoModel.getInstance().blueVersion, 0);
    }

    private void assertLogsIn(Diffuser diffuser, String... logins) {
        grantAll();
        diffuser.inRange();
        MainActivity main = startMain();
        RecyclerView list = main.findViewById(R.id.list_device);
        // Tapping the first row must show a ConnectDialog at once, before any time passes.
        list.getChildAt(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConnectDialog && dialog.isShowing());

        Host.run(2500);
        // Each login frame must start with byte 0x8F and carry the expected text as UTF-8 from
        // byte 1 on.
        for (int i = 0; i < logins.length; i++) {
            assertEquals(0x8F, diffuser.written.get(i)[0] & 0xFF);
            assertEquals(logins[i], new String(diffuser.written.get(i), 1, logins[i].length(), StandardCharsets.UTF_8));
        }
        assertEquals(ControlActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(dialog.isShowing());
        // One more second after ControlActivity starts and the dialog closes, the link must still
        // be up.
        Host.run(1000);
        assertTrue(diffuser.connected());
    }

    @Test
    public void failedLoginOpensNothingAndDropsTheLinkAfterOneSecond() {
        Diffuser diffuser = new Diffuser("SA_AroMini BT", "00:00:00:00:00:01", 2);
        // A password other than the 8888 the app sends makes the login fail.
        diffuser.password = "1234";
        grantAll();
        diffuser.inRange();
        MainActivity main = startMain();
        ((RecyclerView) main.findViewById(R.id.list_device)).getChildAt(0).performClick();
        while (diffuser.written.isEmpty()) Host.run(20);
        Host.run(200);
        assertTrue(diffuser.connected());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // 1.2 s later the link must be dropped, the dialog closed and no screen started.
        Host.run(1200);
        assertFalse(diffuser.connected());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void passwordModelReadsVersionFlagsAndPairCode() {
        // info is fetched once before parsing, so these assertions rely on each PasswordModel
        // updating this same singleton, including clearing hidVersion again for the v3 reply.
        DeviceInfoModel info = DeviceInfoModel.getInstance();
        assertEquals(0, new PasswordModel(utf8("OK012.0")).loginState);
        assertFalse(info.hidVersion);
        assertEquals(0, new PasswordModel(utf8("OK")).loginState);
        assertTrue(info.hidVersion);
        assertEquals(2.0, info.blueVersion, 0);

        byte[] v3 = Arrays.copyOf(utf8("88883.0OK01"), 13);
        // Byte 12 of the 13-byte v3 reply is a flags byte; 0b01101 must set oil, custom and
        // manyAroma and leave battery and fan off.
        v3[12] = 0b01101;
        assertEquals(0, new PasswordModel(v3).loginState);
        assertEquals(3.0, info.blueVersion, 0);
        assertTrue(info.oil && info.custom && info.manyAroma);
        assertFalse(info.battery || info.fan || info.hidVersion);

        // loginState must be 1 for a reply shaped like the accepted ones but without OK, and 2 for
        // ERROR.
        assertEquals(1, new PasswordModel(utf8("AB012.0")).loginState);
        assertEquals(1, new PasswordModel(utf8("88883.0AB01\0\0")).loginState);
        assertEquals(2, new PasswordModel(utf8("ERROR")).loginState);
    }

    private static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
