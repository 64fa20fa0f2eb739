/*
 * Parses version replies by their first byte and drives a request chain. A 0x86 reply stores the
 * PCB version and asks for 0x88; a 0x88 reply stores the equipment version and sends 0x84; a 0x44
 * reply carries both at once. Each reply sets only the fields it carries, and the others stay
 * null. getAppVersion reads the installed app's versionName.
 */
package com.VALREVIO.ChengHao.BlueVersion.Data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class VersionModel {

    public String PCBVersion;
    public String equipmentVersion;

    public VersionModel(byte[] data) {

        // A reply with any other first byte sets neither field.
        switch (data[0]) {
            case (byte) 0x86:
                PCBVersion = new String(Arrays.copyOfRange(data, 1, data.length), StandardCharsets.UTF_8);

                BluetoothManager.getInstance().writeData(new byte[]{(byte) 0x88});
                break;
            case (byte) 0x88:
                // Clears the first byte in the caller's array; the copy below starts at index 1,
                // so the parsed text is not affected.
                data[0] = 0x00;
                equipmentVersion = new String(Arrays.copyOfRange(data, 1, data.length), StandardCharsets.UTF_8);

                BluetoothManager.getInstance().writeData(new byte[]{(byte) 0x84});
                break;
            case (byte) 0x44:
                // Bytes 1 to 16 hold the PCB version and the rest hold the equipment version; a
                // reply shorter than 17 bytes makes the second copy throw.
                PCBVersion = new String(Arrays.copyOfRange(data, 1, 17), StandardCharsets.UTF_8);
                equipmentVersion = new String(Arrays.copyOfRange(data, 17, data.length), StandardCharsets.UTF_8);
                break;
            default:
                break;
        }
    }

    public static String getAppVersion(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returns an empty string when the package lookup fails.
        return packageInfo != null ? packageInfo.versionName : "";
    }
}
