/*
 * Sets a new password on the connected device. The confirm button checks that the entry has 4
 * characters and matches the confirmation field, then writes a command frame holding the password.
 * When the device answers with the same password, the connection is closed. The password field
 * links the frame that was sent to the check on the reply, so the reply handler depends on a prior
 * button press.
 */
package com.VALREVIO.ChengHao.BlueVersion.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothInterface;
import com.VALREVIO.ChengHao.BlueVersion.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.R;

import java.nio.charset.StandardCharsets;

public class ChangePasswordActivity extends BaseActivity {

    private EditText passwordText;
    private EditText confirmPasswordText;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        initializeAppearance();
        initializeDataSource();
    }

    private void initializeAppearance() {
        // Reuses the login layout, so the remember toggle is hidden here.
        findViewById(R.id.remember_button).setVisibility(View.GONE);
        passwordText = findViewById(R.id.password_text);
        confirmPasswordText = findViewById(R.id.confirm_password);
        Button confirmButton = findViewById(R.id.confirm_button);

        confirmButton.setText(R.string.confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The length counts String characters, not bytes, so a 4-character entry can
                // encode to more than 4 UTF-8 bytes.
                if (passwordText.getText().toString().length() == 4) {
                    if (passwordText.getText().toString().equals(confirmPasswordText.getText().toString())) {
                        password = passwordText.getText().toString();
                        // Devices of version 3.0 expect the pair code after the password; the
                        // stored value includes it, so the reply at 189 must echo it too.
                        if (deviceInfo.blueVersion == 3.0) {
                            password = password + DeviceInfoModel.pairCode;
                        }

                        byte[] passwordBytes = password.getBytes(StandardCharsets.UTF_8);
                        // The frame is the command byte followed by the password bytes; for
                        // example, "1234" gives 5 bytes: 15, '1', '2', '3', '4'.
                        byte[] data = new byte[passwordBytes.length + 1];
                        // Change-password command byte
                        data[0] = 15;

                        for (int i = 0; i < passwordBytes.length; i++) {
                            data[i + 1] = passwordBytes[i];
                        }
                        bluetoothManager.writeData(data);

                    } else {
                        Toast.makeText(ChangePasswordActivity.this, R.string.notSame, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(ChangePasswordActivity.this, R.string.new_password, Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    private void initializeDataSource() {
        passwordText.setHint(R.string.new_password);
        bluetoothManager.setChangePassword(new BluetoothInterface.ChangePassword() {
            @Override
            public void changePassword(byte[] bytes) {
                // The reply may arrive off the main thread, so it is handled on the UI thread
                // through the view.
                passwordText.post(new Runnable() {
                    @Override
                    public void run() {
                        // Drops the first byte of the reply and decodes the remaining bytes as the
                        // echoed password.
                        byte[] data = new byte[bytes.length - 1];
                        for (int i = 1; i < bytes.length; i++) {
                            data[i - 1] = bytes[i];
                        }
                        String backData = new String(data, StandardCharsets.UTF_8);
                        // Before any frame is sent, password is null and equals returns false, so
                        // a stray reply never disconnects.
                        if (backData.equals(password)) {
                            bluetoothManager.disconnect();
                        }
                    }
                });
            }
        });
    }
}
