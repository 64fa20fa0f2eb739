package com.VALREVIO.ChengHao.Base;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.BlueVersion.Data.DeviceInfoModel;

/**
 * Base page that hands its subclasses the host context and the shared Bluetooth and device models,
 * as BaseActivity does for screens.
 */
public class BaseFragment extends Fragment {

    protected Context context;

    protected BluetoothManager bluetoothManager;

    protected DeviceInfoModel infoModel;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        bluetoothManager = BluetoothManager.getInstance();
        infoModel = DeviceInfoModel.getInstance();
    }
}
