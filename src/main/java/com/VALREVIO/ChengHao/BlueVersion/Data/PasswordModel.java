/*
 * Parses a device's reply to the pairing-code check. It first clears the feature flags on the
 * shared DeviceInfoModel singleton, then takes the protocol version from the reply's length or
 * from its characters 4 to 6, and for version 3.0 reads the feature bits. It then compares a
 * two-character code with the first two characters of DeviceInfoModel.pairCode to set loginState.
 */
package com.VALREVIO.ChengHao.BlueVersion.Data;

import com.VALREVIO.ChengHao.Other.HexConver;

import java.nio.charset.StandardCharsets;

public class PasswordModel {

    /**
     * Set to 0 when the codes match, 1 when they differ, and 2 when the reply is the text ERROR.
     */
    public int loginState;

    public PasswordModel(byte[] data) {
        String str = new String(data, StandardCharsets.UTF_8);

        // The flags are cleared first, so a reply that sets none of them keeps no values from an
        // earlier parse.
        DeviceInfoModel deviceInfoModel = DeviceInfoModel.getInstance();
        deviceInfoModel.hidVersion = false;
        deviceInfoModel.manyAroma = false;
        deviceInfoModel.oil = false;
        deviceInfoModel.battery = false;
        deviceInfoModel.custom = false;
        deviceInfoModel.fan = false;

        if (!str.equals("ERROR")) {
            // A reply of at most two characters is taken as a bare code from a version 2.0 device;
            // a longer one carries its version at index 4 to 6, e.g. "3.0".
            if (str.length() > 2) {
                deviceInfoModel.blueVersion = Double.parseDouble(str.substring(4, 7));
            } else {
                deviceInfoModel.hidVersion = true;
                deviceInfoModel.blueVersion = 2.0;
            }
            String verifyCode = "";
            // A version other than 2.0 or 3.0 leaves verifyCode empty, so it never equals the
            // two-character prefix and loginState becomes 1.
            if (deviceInfoModel.blueVersion == 2.0) {
                verifyCode = str.substring(0, 2);
                deviceInfoModel.manyAroma = false;
            } else if (deviceInfoModel.blueVersion == 3.0) {
                verifyCode = str.substring(7, 9);

                // Feature flags are encoded as bits of the 13th byte
                String state = HexConver.hexadecimalToBinary(HexConver.bytesToString(data).substring(24, 26), 8);

                // The flags read the last five digits of the 8-digit binary string, from index 7
                // down to index 3.
                deviceInfoModel.oil = state.charAt(7) == '1';
                deviceInfoModel.battery = state.charAt(6) == '1';
                deviceInfoModel.custom = state.charAt(5) == '1';
                deviceInfoModel.manyAroma = state.charAt(4) == '1';
                deviceInfoModel.fan = state.charAt(3) == '1';

            }

            if (!verifyCode.equals(DeviceInfoModel.pairCode.substring(0, 2))) {
                loginState = 1;
            } else {
                loginState = 0;
            }
        } else {
            loginState = 2;
        }
    }
}
