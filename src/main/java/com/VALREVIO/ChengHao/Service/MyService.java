/*
 * A bound service that owns the Bluetooth LE link: scanning, connecting, writing, and reporting
 * state and incoming data to the BluetoothManager singleton. A connection proceeds in order:
 * connectDevice, then a connected state, then an MTU request of 128, then service discovery.
 * Discovery finds the notify characteristic, enables its notifications and reports connected after
 * 500 ms. bluetoothGatt and gattCharacteristic are shared by the GATT callback and the binder
 * methods. Writes do nothing until the characteristic has been found, and a disconnect clears both
 * fields.
 */
package com.VALREVIO.ChengHao.Service;

import android.Manifest;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;

import java.util.List;
import java.util.UUID;

public class MyService extends Service {

    private static final String TAG = "Scent";

    //通知的uuid
    private static final String serviceUUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    private static final String characteristicUUID = "0000fff6-0000-1000-8000-00805f9b34fb";
    private static final String descriptorUUID = "00002902-0000-1000-8000-00805f9b34fb";

    //蓝牙适配器
    private BluetoothAdapter bluetoothAdapter;

    //蓝牙Gatt
    private BluetoothGatt bluetoothGatt;

    //特征
    private BluetoothGattCharacteristic gattCharacteristic;

    //binder
    private final BluetoothBinder bluetoothBinder = new BluetoothBinder();

    //蓝牙管理者
    private BluetoothManager bluetoothManager;

    //gatt连接回调
    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);

            // This uses the bluetoothGatt field set by connectDevice, not the gatt parameter.
            if (newState == BluetoothGatt.STATE_CONNECTED) {
                Log.d(TAG, "连接成功");
                //同步MTU
                bluetoothGatt.requestMtu(128);
            }
            else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                Log.d(TAG, "断开连接");
                //断开连接后必须调用此方法
                bluetoothGatt.close();
                bluetoothGatt = null;
                gattCharacteristic = null;
                bluetoothManager.connectionState(false);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            // Discovery starts whatever the MTU status is.
            super.onMtuChanged(gatt, mtu, status);
            //开始扫描服务
            gatt.discoverServices();
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);

            // If discovery fails, nothing is reported and the link stays up without a
            // characteristic.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                //在这里可以获取到指定服务的专属特征
                for (BluetoothGattService service : gatt.getServices()) {
                    // UUID.toString yields lowercase text, which matches the lowercase constants.
                    if (service.getUuid().toString().equals(serviceUUID)) {
                        //如果服务是通知服务，就去找特征,找到特征后，开启该通知的监听
                        List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                        for (BluetoothGattCharacteristic characteristic : characteristics) {
                            if (characteristic.getUuid().toString().equals(characteristicUUID)) {
                                //特征
                                gattCharacteristic = characteristic;
                                //开启特征监听
                                bluetoothGatt.setCharacteristicNotification(characteristic, true);
                                //向描述器写通知信息
                                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(descriptorUUID));
                                // Writing the descriptor turns notifications on at the device.
                                // setCharacteristicNotification only routes them locally.
                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                bluetoothGatt.writeDescriptor(descriptor);

                                Log.d(TAG, "注册监听");

                                // The connected state is reported 500 ms after the descriptor
                                // write is issued. The sleep runs on a separate thread, so the
                                // GATT callback thread is not blocked.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(500);
                                            bluetoothManager.connectionState(true);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                                break;
                            }
                        }
                        // Only the first matching service is searched.
                        break;
                    }
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // The raw bytes of each notification are forwarded unchanged.
            bluetoothManager.deviceBackData(characteristic.getValue());
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same binder, which gives it access to the service's scanning,
        // connection and write methods.
        return bluetoothBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "创建服务");

        bluetoothManager = BluetoothManager.getInstance();
        //获取蓝牙适配器
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "服务启动");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "服务销毁");
        // Closes any remaining connection when the service is torn down.
        if (bluetoothGatt != null) bluetoothGatt.close();
    }

    public class BluetoothBinder extends Binder {

        /**
         * 搜索设备
         * @param scanCallback 设置回调
         */
        public void searchDevice(ScanCallback scanCallback){
            if (bluetoothAdapter != null){
                if (bluetoothAdapter.isEnabled()){
                    // On Android 12 and later, scanning needs the BLUETOOTH_SCAN permission.
                    // Without it, no scan starts and nothing is reported.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                        if (checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED){
                            bluetoothAdapter.getBluetoothLeScanner().startScan(scanCallback);
                        }
                    }else {
                        bluetoothAdapter.getBluetoothLeScanner().startScan(scanCallback);
                    }

                }else {
                    // When the adapter is off, this only asks to enable it and does not scan. The
                    // caller has to search again afterwards.
                    bluetoothAdapter.enable();
                }
            }
        }

        /**
         * 停止搜索
         * @param scanCallback 设置回调
         */
        public void stopSearch(ScanCallback scanCallback){
            // With Bluetooth off there is no scanner and no scan to stop.
            if (bluetoothAdapter.isEnabled()) bluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
        }

        /**
         * 连接蓝牙
         * @param device 需要连接的蓝牙设备
         */
        public void connectDevice(BluetoothDevice device){
            // autoConnect is false, so this makes a direct connection attempt. The result arrives
            // in onConnectionStateChange.
            bluetoothGatt = device.connectGatt(MyService.this, false, callback);
        }

        /**
         * 断开
         * */
        public void disconnect(){
            if (bluetoothGatt != null){
                // The STATE_DISCONNECTED callback that follows closes and clears the GATT.
                bluetoothGatt.disconnect();
            }
        }

        /**
         * 写入数据
         * @param bytes 需要发送的数据
         */
        public void writeData(byte[] bytes){
            // Writes made before discovery or with an empty array are dropped without notice.
            if (gattCharacteristic != null && bluetoothGatt != null && bytes.length > 0){
                gattCharacteristic.setValue(bytes);
                bluetoothGatt.writeCharacteristic(gattCharacteristic);
            }
        }
    }
}
