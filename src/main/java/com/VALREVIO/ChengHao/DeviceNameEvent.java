/*
 * Carries one BLE address string, set in the constructor and read through its getter.
 */
package com.VALREVIO.ChengHao;

public class DeviceNameEvent {

    private  String bleAddress;

    public DeviceNameEvent(String bleAddress) {

        this.bleAddress = bleAddress;
    }

    public String getBleAddress() {
        return bleAddress;
    }
}
