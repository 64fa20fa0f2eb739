/*
 * Wraps a scanned BluetoothDevice with its address and a display name; setName drops a leading
 * "SA_" or "SE_" and needs a non-null name, so a device reporting none makes the constructor
 * throw.
 */
package com.VALREVIO.ChengHao.BlueVersion.Data;

import android.bluetooth.BluetoothDevice;

import java.io.Serializable;

public class DeviceModel implements Serializable {

    public BluetoothDevice device;
    public String name;//设备名称
    public String address;//设备地址

    public DeviceModel(BluetoothDevice device){
        this.device = device;
        address = device.getAddress();
        setName(device.getName());
    }

    public void setName(String name){
        if (name.startsWith("SA_") || name.startsWith("SE_")){
            this.name = name.substring(3);
        }else this.name = name;
    }

    public void setAddress(String address){
        this.address = address;
    }

}
