/*
 * Shows the device's timing entries in a list topped by a TimeListHeadView, and opens
 * SetWorkActivity2 with request code 1 to edit one of them. Entries arrive through the
 * DeviceControl callback registered on the inherited bluetoothManager, and each callback posts its
 * work through a view. For version 2.0 devices it keeps the oil model of the entry with index 1
 * and updates that model's remainder from the oil-amount bytes; for version 3.0 it passes the
 * bytes and oilModelList to OilModel.initOilAmount. Results from the editor update the matching
 * entry in TimeAdapter.
 */
package com.VALREVIO.ChengHao.BlueVersion.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.VALREVIO.ChengHao.Base.BaseFragment;
import com.VALREVIO.ChengHao.BlueVersion.Activity.SetWorkActivity2;
import com.VALREVIO.ChengHao.BlueVersion.Adapter.TimeAdapter;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothInterface;
import com.VALREVIO.ChengHao.BlueVersion.Data.DeviceTimeModel;
import com.VALREVIO.ChengHao.BlueVersion.Data.OilModel;
import com.VALREVIO.ChengHao.CustomView.TimeListHeadView;
import com.VALREVIO.ChengHao.R;

import java.util.ArrayList;
import java.util.List;

public class SetFragment extends BaseFragment implements View.OnClickListener {
    public TimeListHeadView headerView;
    public TimeAdapter timeAdapter;
    private ListView listView;
    /**
     * For version 2.0 it holds at most one item, the oil of the index-1 entry; for version 3.0 it
     * is passed to OilModel.initOilAmount.
     */
    private final List<OilModel> oilModelList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set, null);
        // Created before initializeAppearance, because addHeaderView there needs it.
        headerView = new TimeListHeadView(context);

        initializeAppearance(view);
        // Runs after initializeAppearance, since its callbacks post to listView and headerView and
        // use timeAdapter.
        initializeDataSource();

        return view;
    }

    private void initializeAppearance(View view) {
        listView = view.findViewById(R.id.time_list);
        listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        // Adding the header shifts every item position up by one, which the click handler
        // subtracts again.
        listView.addHeaderView(headerView);

        view.findViewById(R.id.add_button).setOnClickListener(this);
        view.findViewById(R.id.tv_save).setOnClickListener(this);

        timeAdapter = new TimeAdapter(context, view.findViewById(R.id.add_button), null);
        listView.setAdapter(timeAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While the adapter is in editor mode, a tap only leaves that mode and does not
                // open the editor.
                if (!timeAdapter.editor) {
                    // Position 0 is the header view
                    if (position > 0) {
                        Intent intent = new Intent(context, SetWorkActivity2.class);
                        intent.putExtra("time", timeAdapter.selectTime(position - 1));
                        // The edited entry comes back in onActivityResult under the same request
                        // code 1.
                        startActivityForResult(intent, 1);
                    }
                } else {
                    timeAdapter.setEditor(false);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so no click is delivered after it.
                timeAdapter.setEditor(true);
                return true;
            }
        });
    }

    private void initializeDataSource() {
        bluetoothManager.setDeviceControl(new BluetoothInterface.DeviceControl() {
            @Override
            public void deviceControl(final DeviceTimeModel model) {
                // Adapter changes are posted to listView's queue, so they run on the UI thread.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        timeAdapter.addTime(model);
                        if (model.index == 1 && infoModel.blueVersion == 2.0) {
                            // Only the first index-1 entry's oil is kept, so a repeated index-1
                            // entry adds no duplicate.
                            if (oilModelList.size() == 0) {
                                oilModelList.add(model.oilModel);
                            }
                        }
                    }
                });
            }

            @Override
            public void essentialOilAmount(final byte[] bytes) {
                headerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // On version 3.0 the list is filled from the bytes; on version 2.0 only
                        // the stored oil is updated, and nothing happens until deviceControl has
                        // stored it.
                        if (infoModel.blueVersion == 3.0) {
                            OilModel.initOilAmount(bytes, oilModelList);
                        }
                        if (oilModelList.size() > 0) {
                            OilModel oilModel = oilModelList.get(0);
                            if (infoModel.blueVersion == 2.0) {
                                oilModel.updateOilRemainder(bytes);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The list and the add button both use code 1; a canceled editor or missing data leaves
        // the list unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 1 && data != null) {
            DeviceTimeModel model = (DeviceTimeModel) data.getSerializableExtra("backTime");
            timeAdapter.updateTime(model);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_button) {
            // When getHidTime returns null, the add button does nothing.
            DeviceTimeModel timeModel = timeAdapter.getHidTime();
            if (timeModel != null) {
                Intent intent = new Intent(context, SetWorkActivity2.class);
                intent.putExtra("time", timeModel);
                startActivityForResult(intent, 1);
            }
        } else if (v.getId() == R.id.tv_save) {
            // This branch only shows a toast and sends nothing to the device.
            Toast.makeText(getContext(), R.string.save_success, Toast.LENGTH_SHORT).show();
        }
    }
}
