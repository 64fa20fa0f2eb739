/*
 * Base screen for the Bluetooth screens. On creation it takes the shared BluetoothManager and
 * DeviceInfoModel singletons and registers a connection-state callback that routes to the
 * overridable hooks bluetoothConnectSuccess and bluetoothConnectDisconnect. The callback is
 * registered again in onRestart so that it routes to this activity when it returns to the
 * foreground. setContentView puts every subclass layout under a TitleBarView, whose buttons
 * forward to leftButtonClick and rightButtonClick.
 */
package com.VALREVIO.ChengHao.Base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.VALREVIO.ChengHao.BlueVersion.Activity.MainActivity;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothInterface;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.BlueVersion.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.CustomView.TitleBarView;

public class BaseActivity extends AppCompatActivity {

    protected BluetoothManager bluetoothManager;

    public TitleBarView titleView;

    protected DeviceInfoModel deviceInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is set, so subclasses must call
        // setContentView only after super.onCreate.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        bluetoothManager = BluetoothManager.getInstance();
        deviceInfo = DeviceInfoModel.getInstance();

        bluetoothManager.setBluetoothConnect(new BluetoothInterface.BluetoothConnect() {
            @Override
            public void connectionState(boolean isConnect) {
                if (isConnect) {
                    bluetoothConnectSuccess();
                } else {
                    bluetoothConnectDisconnect();
                }
            }
        });
    }

    /**
     * Does nothing by default; subclasses override it to react when the link comes up.
     */
    public void bluetoothConnectSuccess() {

    }

    /**
     * By default a lost connection opens MainActivity on top of this screen; this activity is not
     * finished here.
     */
    public void bluetoothConnectDisconnect() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Installs the same routing as onCreate, so the device's connection events reach this
        // activity again after it comes back from another screen.
        bluetoothManager.setBluetoothConnect(new BluetoothInterface.BluetoothConnect() {
            @Override
            public void connectionState(boolean isConnect) {
                if (isConnect) {
                    bluetoothConnectSuccess();
                } else {
                    bluetoothConnectDisconnect();
                }
            }
        });
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Wrap the inflated layout below a title bar
        LinearLayout allView = new LinearLayout(this);
        allView.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The title bar spans the full width and is only as tall as its content.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);


        titleView = new TitleBarView(this);
        titleView.setClickListener(new TitleBarView.TitleBarButtonClickListener() {
            @Override
            public void leftButtonClick() {
                BaseActivity.this.leftButtonClick();
            }

            @Override
            public void rightButtonClick() {
                BaseActivity.this.rightButtonClick();
            }
        });
        allView.addView(titleView, params);
        // The layout is inflated without a parent and gets explicit MATCH_PARENT params, so it
        // fills the space below the title bar.
        allView.addView(inflater.inflate(layoutResID, null),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // The wrapper replaces the content set above, so findViewById afterwards finds the views
        // inside the wrapper.
        super.setContentView(allView);
    }

    /**
     * The left title button finishes the screen by default; subclasses can override it.
     */
    public void leftButtonClick() {
        finish();
    }

    public void rightButtonClick() {

    }

}
