/*
 * Callback interfaces through which BluetoothManager passes device replies to screens, either
 * parsed into a model or as the raw reply bytes, plus service binding, connection state and
 * password change events.
 */
package com.VALREVIO.ChengHao.BlueVersion.Bluetooth;

import com.VALREVIO.ChengHao.BlueVersion.Data.DeviceNameModel;
import com.VALREVIO.ChengHao.BlueVersion.Data.DeviceTimeModel;
import com.VALREVIO.ChengHao.BlueVersion.Data.PasswordModel;
import com.VALREVIO.ChengHao.BlueVersion.Data.VersionModel;

public class BluetoothInterface {

    public interface LoginData {
        void loginData(PasswordModel model);
    }

    public interface DeviceNameData {
        void deviceNameData(DeviceNameModel model);
        /**
         * Receives the raw reply, unlike deviceNameData which gets a parsed model.
         */
        void deviceLabelData(byte[] data);
    }

    public interface DeviceControl {
        void deviceControl(DeviceTimeModel model);
        /**
         * Raw reply bytes, handed over without parsing.
         */
        void essentialOilAmount(byte[] data);
    }

    public interface BindService {
        void bindService(boolean bind);
    }

    public interface BluetoothConnect {
        void connectionState(boolean state);
    }

    public interface VersionCodeData {
        void versionData(VersionModel model);
    }

    public interface ChangePassword {
        void changePassword(byte[] data);
    }
}
