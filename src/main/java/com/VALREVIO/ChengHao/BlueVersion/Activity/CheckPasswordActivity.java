/*
 * Login screen for a device. It pre-fills a remembered password, and on confirm it either connects
 * to the device passed in the launching Intent or, if already connected, sends a check-password
 * frame. Once connected, bluetoothConnectSuccess sends the frame automatically. A background
 * thread resends the frame once with a suffix if no reply arrives in time. A reply with loginState
 * 0 sends the device time, saves or clears the remembered password, and opens ControlActivity. The
 * fields backData, loginState and isConnect carry state between the click, the connection hook,
 * the reply callback and the timer thread.
 */
package com.VALREVIO.ChengHao.BlueVersion.Activity;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothInterface;
import com.VALREVIO.ChengHao.BlueVersion.Data.PasswordModel;
import com.VALREVIO.ChengHao.R;

import java.nio.charset.StandardCharsets;

public class CheckPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText passwordText;
    private Button loginButton;
    private ImageView rememberImageView;
    /**
     * Written on the UI thread when a reply arrives and read by the timer thread, so it is
     * volatile; true cancels the pending retry.
     */
    private volatile boolean backData;
    private ProgressBar checkBar;
    /**
     * Last login state the device reported; while it is 1, the confirm button refuses further
     * attempts.
     */
    private int loginState;
    /**
     * Set once the connection hook fires; it decides whether a click connects first or sends the
     * frame directly.
     */
    private boolean isConnect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        initializeAppearance();
        initializeDataSource();
    }

    private void initializeAppearance() {
        // Login needs only one field, so the confirmation field is hidden.
        findViewById(R.id.confirm_password).setVisibility(View.GONE);
        passwordText = findViewById(R.id.password_text);
        loginButton = findViewById(R.id.confirm_button);
        rememberImageView = findViewById(R.id.remember_image_view);
        checkBar = findViewById(R.id.check_load);
        loginButton.setOnClickListener(this);
        findViewById(R.id.remember_button).setOnClickListener(this);
    }

    private void initializeDataSource() {
        // An empty string is returned when nothing was saved, which leaves the field blank and the
        // remember toggle unselected.
        SharedPreferences storage = getSharedPreferences("passwordData", Context.MODE_PRIVATE);
        passwordText.setText(storage.getString("password", ""));
        rememberImageView.setSelected(passwordText.getText().toString().length() > 0);
        bluetoothManager.setLoginData(new BluetoothInterface.LoginData() {
            @Override
            public void loginData(PasswordModel model) {
                loginButton.post(new Runnable() {
                    @Override
                    public void run() {
                        checkBar.setVisibility(View.GONE);
                        loginButton.setEnabled(true);
                        // Setting the flag before handling the state ensures a pending timer sees
                        // that a reply arrived and sends no retry.
                        backData = true;
                        loginState = model.loginState;

                        if (loginState == 0) {
                            // The device receives the current time from DeviceInfoModel before the
                            // control screen opens.
                            bluetoothManager.writeData(deviceInfo.getTime());
                            SharedPreferences.Editor storage = getSharedPreferences("passwordData", Context.MODE_PRIVATE).edit();
                            // The typed password is kept only while the remember toggle is
                            // selected; otherwise the saved value is overwritten with "".
                            storage.putString("password", rememberImageView.isSelected() ? passwordText.getText().toString() : "");
                            storage.apply();

                            Intent intent = new Intent(CheckPasswordActivity.this, ControlActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            // The button and progress bar were already restored above, so the user
                            // can retry after the error.
                            Toast.makeText(CheckPasswordActivity.this, R.string.password_error, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void bluetoothConnectSuccess() {
        // A connection started from the confirm button finishes here, and the login frame is sent
        // without another click.
        isConnect = true;
        sendLoginData("");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm_button) {
            // Needs exactly 4 characters and a device state other than 1; otherwise only the error
            // toast appears.
            if (passwordText.getText().toString().length() == 4 && loginState != 1) {
                loginButton.setEnabled(false);
                backData = false;
                checkBar.setVisibility(View.VISIBLE);
                if (!isConnect) {
                    // The device to connect to comes from the "device" extra of the Intent that
                    // started this screen.
                    BluetoothDevice device = getIntent().getParcelableExtra("device");
                    bluetoothManager.connectDevice(device);
                } else {
                    sendLoginData("");
                }
            } else {
                Toast.makeText(this, R.string.password_error, Toast.LENGTH_LONG).show();
            }

        } else if (v.getId() == R.id.remember_button) {
            rememberImageView.setSelected(!rememberImageView.isSelected());
        }
    }

    private void sendLoginData(String suffix) {
        // The frame is the command byte followed by the UTF-8 password plus suffix; for example,
        // "1234" gives 5 bytes, and the retry "1234OK01" gives 9.
        byte[] passwordData = (passwordText.getText().toString() + suffix).getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[passwordData.length + 1];
        // Check-password command byte
        data[0] = -113;
        System.arraycopy(passwordData, 0, data, 1, passwordData.length);
        bluetoothManager.writeData(data);

        // Retry once with the "OK01" suffix if no reply arrives within 500 ms. With no reply to
        // the retry either, the button comes back so the user can try again.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    if (!backData) {
                        // Only the first frame of an attempt is retried.
                        if (suffix.isEmpty()) {
                            // The retry carries a non-empty suffix, so it recurses at most once
                            // per attempt.
                            sendLoginData("OK01");
                        } else {
                            loginButton.post(new Runnable() {
                                @Override
                                public void run() {
                                    checkBar.setVisibility(View.GONE);
                                    loginButton.setEnabled(true);
                                }
                            });
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
