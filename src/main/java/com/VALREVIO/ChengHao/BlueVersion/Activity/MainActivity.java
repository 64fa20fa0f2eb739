/*
 * Lists nearby Bluetooth LE devices whose names contain one of a fixed set of model strings in a
 * two-column grid, and opens ControlActivity after a successful login on the device the user taps.
 * Scanning starts once the Bluetooth service binds and location permission is held. The scan
 * callback filters each result, skips names already listed and refreshes the adapter. Tapping a
 * row shows a connect dialog and connects a second later. On connect, one frame is written at once
 * and, if no login reply arrives within half a second, a second frame follows. Pull-to-refresh is
 * enabled six seconds after creation and clears the list before rescanning.
 */
package com.VALREVIO.ChengHao.BlueVersion.Activity;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.BlueVersion.Adapter.DeviceAdapter2;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothInterface;
import com.VALREVIO.ChengHao.BlueVersion.Data.DeviceModel;
import com.VALREVIO.ChengHao.BlueVersion.Data.PasswordModel;
import com.VALREVIO.ChengHao.CustomView.ConnectDialog;
import com.VALREVIO.ChengHao.CustomView.GridItemDecoration;
import com.VALREVIO.ChengHao.CustomView.LoadingView;
import com.VALREVIO.ChengHao.DeviceNameEvent;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.ScreenUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements OnRefreshListener {
    /**
     * Backing list shared with the adapter; rows are only appended by the scan callback and
     * cleared by onRefresh, and they are deduplicated by name, so two devices with the same name
     * show as one row.
     */
    private List<DeviceModel> devices;
    private DeviceAdapter2 deviceAdapter;
    private SmartRefreshLayout refreshLayout;
    private ConnectDialog connectDialog;
    private List<String> filterList;
    private TextView emptyText;
    private LoadingView loadingBar;
    /**
     * Set true when a login reply arrives or when the delayed second frame is sent; reset to false
     * on each connection so that frame goes out at most once per connect.
     */
    private boolean hasLogin;

    private final ScanCallback callback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice device = result.getDevice();
            // A result is dropped when its name, address or scan record is missing. It is also
            // dropped when it has no manufacturer data under id 0x5943 and its name starts with
            // neither "SA_" nor "SE_"; either of those two conditions alone lets it through.
            if (device.getName() == null || device.getAddress() == null || result.getScanRecord() == null
                    || (result.getScanRecord().getManufacturerSpecificData(0x5943) == null &&
                    !device.getName().startsWith("SA_") && !device.getName().startsWith("SE_"))) {
                return;
            }

            // Any result that passes the check above hides the spinner and the empty text, even if
            // the name filter below then rejects it.
            loadingBar.dismiss();
            emptyText.setVisibility(View.GONE);

            DeviceModel model = new DeviceModel(device);
            // Only the first matching filter entry counts, and the loop breaks after it. For
            // example, "AroMini BT" matches "AroMini" first, and a name that contains no entry is
            // never added.
            for (String s : filterList) {
                if (model.name.contains(s)) {
                    boolean repeat = false;
                    for (DeviceModel deviceModel : devices) {
                        if (deviceModel.name.equals(model.name)) {
                            repeat = true;
                            break;
                        }
                    }
                    if (!repeat) {
                        devices.add(model);
                        deviceAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Views and the device list are created before initializeDataSource binds the service,
        // because the bind callback uses loadingBar and starts a scan that writes into devices.
        initializeAppearance();
        initializeDataSource();
        // Starts the six-second timer that enables pull-to-refresh and shows the empty text if
        // nothing was found.
        emptyList();
        titleView.dismissBack();

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Redraws the rows, drops any existing connection and resumes the scan that onStop halted,
        // using the same callback object.
        deviceAdapter.notifyDataSetChanged();

        bluetoothManager.disconnect();
        bluetoothManager.searchDevice(callback);
    }

    @Override
    protected void onStop() {
        super.onStop();

        bluetoothManager.stopSearch(callback);
    }

    private void initializeAppearance() {
        connectDialog = new ConnectDialog(this);
        loadingBar = findViewById(R.id.search_load);
        emptyText = findViewById(R.id.device_empty_text);
        refreshLayout = findViewById(R.id.smart_refresh);
        refreshLayout.setEnableLoadMore(false);
        // Refresh stays disabled until the emptyList timer enables it.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnRefreshListener(this);

        RecyclerView listDevice = findViewById(R.id.list_device);
        devices = new ArrayList<>();
        deviceAdapter = new DeviceAdapter2(this, devices);
        listDevice.setLayoutManager(new GridLayoutManager(this, 2));
        listDevice.addItemDecoration(new GridItemDecoration(ScreenUtil.dp2px(this, 10.f),
                ScreenUtil.dp2px(this, 3.f), Color.WHITE, false));
        listDevice.setAdapter(deviceAdapter);
        deviceAdapter.setCallback(new DeviceAdapter2.Callback() {
            @Override
            public void itemClick(final int pos) {
                connectDialog.show();
                // The connect call runs 1000 ms after the dialog is shown, reading
                // devices.get(pos) at that moment.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bluetoothManager.connectDevice(devices.get(pos).device);
                    }
                }, 1000);
            }
        });
    }

    private void initializeDataSource() {
        // These are substrings, not exact names: a scanned name qualifies if it contains any
        // entry.
        filterList = Arrays.asList("A313", "Air Stream", "AromaPro", "A1", "AT-600",
                "AT600", "AroMini", "SE8150D", "SE8150B", "8150D", "SB-600 BT", "SB-1500", "SE005",
                "SB-400 BT", "AE103", "AroMini BT");
        // The service is initialised before binding; scanning waits for the bind callback to
        // report success.
        bluetoothManager.initBluetoothService(this);
        bluetoothManager.bindBluetoothService(this, new BluetoothInterface.BindService() {
            @Override
            public void bindService(boolean isBind) {
                if (isBind) {
                    // Both location permissions must already be granted to scan straight away.
                    // Otherwise request code 200 is used, and onRequestPermissionsResult picks it
                    // up.
                    if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                            checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        loadingBar.show();
                        bluetoothManager.searchDevice(callback);
                    } else {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION}, 200);
                    }
                }
            }
        });
        bluetoothManager.setLoginData(new BluetoothInterface.LoginData() {
            @Override
            public void loginData(PasswordModel model) {
                // Only loginState 0 proceeds; any other value does nothing here.
                if (model.loginState == 0) {
                    // Writes the time from deviceInfo, then posts to the UI thread to set the
                    // flag, close the dialog and open the control screen.
                    bluetoothManager.writeData(deviceInfo.getTime());
                    emptyText.post(new Runnable() {
                        @Override
                        public void run() {
                            hasLogin = true;

                            connectDialog.dismiss();
                            Intent intent = new Intent(MainActivity.this, ControlActivity.class);
                            startActivity(intent);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request 200 chains to request 201 on Android 12 and later, asking for the Bluetooth
        // connect and scan permissions before scanning. Older versions scan once either location
        // permission is granted. Request 201 scans whatever the result.
        if (requestCode == 200) {
            //定位是否允许
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    requestPermissions(new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}, 201);
                } else {
                    bluetoothManager.searchDevice(callback);
                }
            }
        } else if (requestCode == 201) {
            bluetoothManager.searchDevice(callback);
        }
    }

    private void emptyList() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // The background thread waits six seconds and then posts to the UI thread; an
                    // interruption is only logged and the post still happens.
                    Thread.sleep(6000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                emptyText.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setEnableRefresh(true);
                        // Acts only while the spinner still shows; the empty text appears only if
                        // no device was listed.
                        if (loadingBar.getVisibility() == View.VISIBLE) {
                            loadingBar.dismiss();
                            if (devices.isEmpty()) {
                                emptyText.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    public void bluetoothConnectSuccess() {
        // Cleared on each connection so the delayed frame below is sent unless a login reply sets
        // the flag first.
        hasLogin = false;
        emptyText.post(new Runnable() {
            @Override
            public void run() {
                loadingBar.dismiss();
            }
        });

        // The frame is the prefix byte -113 (0x8F) followed by the UTF-8 bytes of "8888", five
        // bytes in total.
        byte[] data = "8888".getBytes(StandardCharsets.UTF_8);
        byte[] send = new byte[data.length + 1];
        send[0] = -113;
        System.arraycopy(data, 0, send, 1, data.length);
        bluetoothManager.writeData(send);

        emptyText.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 500 ms, if no login reply has set hasLogin, a nine-byte frame is sent: the
                // same prefix followed by "8888OK01".
                if (!hasLogin) {
                    hasLogin = true;

                    byte[] data = "8888OK01".getBytes(StandardCharsets.UTF_8);
                    byte[] send = new byte[data.length + 1];
                    send[0] = -113;
                    System.arraycopy(data, 0, send, 1, data.length);
                    bluetoothManager.writeData(send);
                }
            }
        }, 500);
    }

    @Override
    public void bluetoothConnectDisconnect() {
        // Closes the connect dialog only; the list and the scan are left as they are.
        connectDialog.dismiss();
    }

    @Override
    public void onRefresh(final RefreshLayout refreshLayout) {
        // Disconnects and empties the list before rescanning, so every row comes from the new
        // scan. The refresh indicator stops after a fixed 3000 ms whatever the scan finds.
        bluetoothManager.disconnect();
        devices.clear();
        deviceAdapter.notifyDataSetChanged();

        bluetoothManager.searchDevice(callback);
        emptyText.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.finishRefresh(true);
            }
        }, 3000);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNameChange(DeviceNameEvent event) {
        // Matches by address and redraws the first matching row; events for devices not in the
        // list are ignored.
        for (int i = 0; i < devices.size(); i++) {
            if (event.getBleAddress().equals(devices.get(i).address)) {
                deviceAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters the subscriber registered in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
