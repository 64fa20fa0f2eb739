/*
 * Singleton that sits between screens and the MyService binder. Outgoing commands go through
 * writeData to the binder. Replies come back through deviceBackData, which picks a handler by the
 * reply's first byte and calls the matching listener. When that listener is unset, the reply is
 * kept in bytebuffer until getBufferData replays it. Every call that needs the binder does nothing
 * until the service has connected.
 */
package com.VALREVIO.ChengHao.BlueVersion.Bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.VALREVIO.ChengHao.BlueVersion.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.BlueVersion.Data.DeviceNameModel;
import com.VALREVIO.ChengHao.BlueVersion.Data.DeviceTimeModel;
import com.VALREVIO.ChengHao.BlueVersion.Data.PasswordModel;
import com.VALREVIO.ChengHao.BlueVersion.Data.VersionModel;
import com.VALREVIO.ChengHao.Other.HexConver;
import com.VALREVIO.ChengHao.Service.MyService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BluetoothManager {
    private static final String TAG = "Scent";
    /**
     * Null until onServiceConnected and again after onServiceDisconnected.
     */
    private MyService.BluetoothBinder bluetoothBinder;
    private static BluetoothManager instance;
    private BluetoothInterface.LoginData loginData;
    private BluetoothInterface.DeviceNameData deviceNameData;
    private BluetoothInterface.DeviceControl deviceControl;
    private BluetoothInterface.BluetoothConnect bluetoothConnect;
    private BluetoothInterface.VersionCodeData versionCodeData;
    private BluetoothInterface.BindService bindService;
    private BluetoothInterface.ChangePassword changePassword;
    /**
     * Set by connectDevice only when the binder exists, or directly through setDeviceAddress.
     */
    private String deviceAddress;
    /**
     * Set true by every reply and cleared only by a failed login, so the one-second timer
     * disconnects only when nothing follows that failure.
     */
    private boolean backData;

    /**
     * Raw replies that arrived while their listener was null, kept in arrival order.
     */
    private List<byte[]> bytebuffer = new ArrayList<>();

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "绑定服务");
            bluetoothBinder = (MyService.BluetoothBinder) service;
            if (bindService != null) bindService.bindService(true);
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "解绑服务");
            bluetoothBinder = null;
            if (bindService != null) bindService.bindService(false);
        }
    };

    /**
     * Creates the manager on the first call and returns the stored one afterwards.
     */
    public static BluetoothManager getInstance() {
        if (instance == null) {
            synchronized (BluetoothManager.class) {
                instance = new BluetoothManager();
            }
        }
        return instance;
    }


    /**
     * Starting the service before binding keeps it running beyond the binding. The bind reuses
     * whatever bindService listener is already stored, which may be null.
     */
    public void initBluetoothService(Context context) {
        Intent startIntent = new Intent(context, MyService.class);
        context.startService(startIntent);
        bindBluetoothService(context,bindService);
    }

    /**
     * The listener is stored before binding so onServiceConnected can report to it.
     */
    public void bindBluetoothService(Context context,BluetoothInterface.BindService service) {
        this.bindService = service;
        Intent bindIntent = new Intent(context, MyService.class);
        context.bindService(bindIntent, connection, Context.BIND_AUTO_CREATE);
    }

    public void searchDevice(ScanCallback scanCallback) {
        if (bluetoothBinder != null) bluetoothBinder.searchDevice(scanCallback);
    }

    public void stopSearch(ScanCallback scanCallback) {
        if (bluetoothBinder != null) bluetoothBinder.stopSearch(scanCallback);
    }

    /**
     * Without a bound service the device is neither connected nor its address recorded.
     */
    public void connectDevice(BluetoothDevice device) {
        if (bluetoothBinder != null) {
            bluetoothBinder.connectDevice(device);
            deviceAddress = device.getAddress();
        }
    }

    public void disconnect() {
        if (bluetoothBinder != null) bluetoothBinder.disconnect();
    }

    /**
     * Forwards to the connection listener, if any; nothing is queued when it is unset.
     */
    public void connectionState(boolean state) {
        if (bluetoothConnect != null) bluetoothConnect.connectionState(state);
    }

    /**
     * Logging happens before the binder check, so a command is logged even when it is not sent.
     * Reading data[0] means an empty array throws.
     */
    public void writeData(byte[] data) {
        Log.d(TAG, "发送：" + HexConver.bytesToString(data));
        if (bluetoothBinder != null) {
            // A login command drops the listeners of the previous session
            if (data[0] == (byte) 0x8F) {
                deviceNameData = null;
                deviceControl = null;
                versionCodeData = null;
            }
            bluetoothBinder.writeData(data);
        }
    }

    /**
     * Only the first byte is examined here. Unlisted values are ignored, and an empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    public void deviceBackData(final byte[] data) {
        backData = true;
        Log.d(TAG, "返回：" + HexConver.bytesToString(data));
        switch (data[0]) {
            case (byte) 0x40:
                // This reply discards all queued replies without delivering them.
                bytebuffer.clear();
                break;
            case (byte) 0x81:
            case (byte) 0x42:
                // Parsed only when a listener is present; otherwise the raw bytes are queued for
                // getBufferData.
                if (deviceNameData != null) deviceNameData.deviceNameData(new DeviceNameModel(data));
                else bytebuffer.add(data);
                break;
            case (byte) 0x83:
            case (byte) 0x4A:
                if (deviceControl != null) deviceControl.deviceControl(new DeviceTimeModel(data));
                else bytebuffer.add(data);
                break;
            case (byte) 0x84:
            case (byte) 0x46:
                // Goes to the DeviceInfoModel singleton, so it needs no listener and is never
                // queued.
                DeviceInfoModel.getInstance().limitData(data);
                break;
            case (byte) 0x86:
            case (byte) 0x88:
            case (byte) 0x44:
                if (versionCodeData != null) versionCodeData.versionData(new VersionModel(data));
                else bytebuffer.add(data);
                break;
            case (byte) 0x0F:
                // Dropped when no listener is set; this reply is not queued.
                if (changePassword != null) changePassword.changePassword(data);
                break;
            case (byte) 0x8F:
                // The model is built from the bytes after the first byte.
                PasswordModel passwordModel = new PasswordModel(Arrays.copyOfRange(data, 1, data.length));
                // Only a failed login arms the disconnect; loginState 0 leaves backData true so the
                // timer does nothing. Any reply within 1000 ms sets it again
                if (passwordModel.loginState != 0) backData = false;
                // Disconnect when nothing else arrives within a second after a failed login
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer thread, not the main thread, which ends after this run
                        if (!backData) BluetoothManager.this.disconnect();
                        timer.cancel();
                    }
                },1000);
                // The login listener is called after the timer is armed; with no listener the
                // reply is not queued.
                if (loginData != null) loginData.loginData(passwordModel);
                break;
            case (byte) 0x8D:
            case (byte) 0x4B:
            case (byte) 0x48:
                // These three replies share the essential-oil callback and go to the queue when
                // deviceControl is unset.
                if (deviceControl != null) deviceControl.essentialOilAmount(data);
                else bytebuffer.add(data);
                break;
            case (byte) 0x85:
            case (byte) 0x43:
                // Label replies are passed through raw and go to the queue when deviceNameData is
                // unset.
                if (deviceNameData != null) deviceNameData.deviceLabelData(data);
                else bytebuffer.add(data);
                break;
        }
    }

    public void setBluetoothConnect(BluetoothInterface.BluetoothConnect bluetoothConnect) {
        this.bluetoothConnect = bluetoothConnect;
    }

    public void setLoginData(BluetoothInterface.LoginData loginData) {
        this.loginData = loginData;
    }

    public void setDeviceNameData(BluetoothInterface.DeviceNameData deviceNameData) {
        this.deviceNameData = deviceNameData;
    }

    /**
     * Setting a listener does not replay queued replies; getBufferData does.
     */
    public void setDeviceControl(BluetoothInterface.DeviceControl deviceControl) {
        this.deviceControl = deviceControl;
    }

    public void setVersionCodeData(BluetoothInterface.VersionCodeData versionCodeData) {
        this.versionCodeData = versionCodeData;
    }

    public void setChangePassword(BluetoothInterface.ChangePassword changePassword) {
        this.changePassword = changePassword;
    }

    public void getBufferData() {
        // Only the replies queued now are replayed: one whose listener is still unset is queued
        // again, at the end, for a later call
        for (int i = bytebuffer.size(); i > 0 && bytebuffer.size() > 0; i--) {
            // Example: with three queued and only the second's listener unset, i=3 delivers the
            // first, i=2 requeues the second at the end, i=1 delivers the third, and the loop
            // stops with just the second left.
            deviceBackData(bytebuffer.remove(0));
        }
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    /**
     * Lets a caller set the address without connecting through connectDevice.
     */
    public void setDeviceAddress(String address) {
        this.deviceAddress = address;
    }
}
