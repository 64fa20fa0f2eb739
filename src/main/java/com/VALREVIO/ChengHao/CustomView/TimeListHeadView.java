/*
 * Shows a connected device's name and label and lets the user edit the label, saving it in MMKV
 * under the device address and sending it to the device. The constructor inflates the layout,
 * binds and styles the views, then registers a BluetoothManager callback before calling
 * getBufferData. Name and label data arrive through that callback and are applied via post on the
 * views, which runs them on the UI thread. The save button toggles between showing and hiding the
 * edit box, and saving hands the encoded label packets to a background thread that writes them one
 * by one. labelModel is shared between the label callback and saveHeadViewData.
 */
package com.VALREVIO.ChengHao.CustomView;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothInterface;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.BlueVersion.Data.DeviceNameModel;
import com.VALREVIO.ChengHao.DeviceNameEvent;
import com.VALREVIO.ChengHao.R;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TimeListHeadView extends LinearLayout {

    //标签model
    private DeviceNameModel labelModel;
    //标签名的View
    private EditText labelEdit;
    //扩香器名字
    private TextView nameText;
    //标签
    private TextView labelText;
    //保存按钮
    private TextView saveLabelButton;
    //上下文
    private final Context context;

    public TimeListHeadView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.time_list_header,this);

        initializeAppearance();

        initializeDataSource();

        // Runs after initializeDataSource, so the name and label callback is already registered
        // when this call is made.
        BluetoothManager.getInstance().getBufferData();
    }

    //初始化样式
    private void initializeAppearance() {
        nameText = findViewById(R.id.name_text);
        labelText = findViewById(R.id.label_text);
        labelEdit = findViewById(R.id.label_edit);
        saveLabelButton = findViewById(R.id.save_label);

        TextView diffuserLabelText = findViewById(R.id.tv_diffuser_label);
        TextView diffuserNameText = findViewById(R.id.tv_diffuser_name);
        TextView fragranceText = findViewById(R.id.tv_fragrance);

        // The typeface is loaded from the bundled asset each time a header is built.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "text_bold.ttf");

        fragranceText.setTypeface(typeface);
        diffuserNameText.setTypeface(typeface);
        diffuserLabelText.setTypeface(typeface);
        saveLabelButton.setTypeface(typeface);

        // setFlags replaces all paint flags with the underline flag rather than adding it.
        saveLabelButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线

        saveLabelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle example: with text "Save", the label is saved and the button shows "Edit"
                // if the stored label is non-empty, otherwise "Set Location", and the edit box is
                // hidden. With any other text it switches to "Save" and shows the edit box.
                if (saveLabelButton.getText().equals("Save")){
                    saveHeadViewData();
                    saveLabelButton.setText(labelModel.label.length() > 0 ? "Edit" : "Set Location");
                    labelEdit.setVisibility(GONE);

                }
                else {
                    saveLabelButton.setText("Save");
                    labelEdit.setVisibility(VISIBLE);
                }
            }
        });
    }

    //初始化数据源
    private void initializeDataSource() {
        // The callback may fire off the UI thread, so each update is posted to a view before it
        // touches widgets.
        BluetoothManager.getInstance().setDeviceNameData(new BluetoothInterface.DeviceNameData() {
            @Override
            public void deviceNameData(DeviceNameModel model) {
                //设备名
                nameText.post(new Runnable() {
                    @Override
                    public void run() {
                        nameText.setText(model.name);
                    }
                });
            }

            @Override
            public void deviceLabelData(byte[] labelData) {
                //设备标签
                labelText.post(new Runnable() {
                    @Override
                    public void run() {
                        // The first label chunk creates the model and later chunks are appended to
                        // it, so a label can be assembled from several deliveries.
                        if (labelModel == null){
                            labelModel = new DeviceNameModel(labelData);
                        }else {
                            labelModel.addLabelData(labelData);
                        }

                        // The label is shown, cached and marked editable only once it is
                        // non-empty. An empty label leaves the current button text unchanged.
                        if (!TextUtils.isEmpty(labelModel.label)){
                            labelText.setText(labelModel.label);
                            // Same key as the save path, so a label received from the device
                            // replaces any locally saved one.
                            MMKV.defaultMMKV().encode(BluetoothManager.getInstance().getDeviceAddress(), labelModel.label);
                            saveLabelButton.setText("Edit");
                        }
                    }
                });
            }
        });
    }

    //保存标签
    public void saveHeadViewData(){
        if (labelModel == null){
            // No label has been received yet, so a model is built from a one-byte array only so
            // that getWriteLabelData can be called.
            labelModel = new DeviceNameModel(new byte[]{0x01});
        }

        // The edit text is read here and on the next line before it is cleared below. Clearing it
        // first would save and send an empty label.
        labelText.setText(labelEdit.getText().toString());
        // The packets are copied into a new list that only the writer thread iterates.
        final List<byte[]> bytesList = new ArrayList<>(labelModel.getWriteLabelData(labelEdit.getText().toString(),context));

        labelEdit.setText("");

        //保存标签
        MMKV.defaultMMKV().encode(BluetoothManager.getInstance().getDeviceAddress(), labelText.getText().toString());
        // Posting the device address lets other subscribers refresh whatever they show for this
        // device.
        EventBus.getDefault().post(new DeviceNameEvent(BluetoothManager.getInstance().getDeviceAddress()));

        // Writes run off the UI thread with a 200 ms pause after every packet. For example, three
        // packets take at least 600 ms.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An interrupt ends the loop, so any remaining packets are not sent.
                try {
                    for (byte[] datas:bytesList){
                        //发送信息
                        BluetoothManager.getInstance().writeData(datas);
                        Thread.sleep(200);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
