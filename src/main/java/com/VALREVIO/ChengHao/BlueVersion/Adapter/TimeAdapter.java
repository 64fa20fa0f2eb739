/*
 * Keeps every timer entry received for a device and shows only those whose show flag is set,
 * rebuilding that filtered list each time notifyDataSetChanged runs. getView binds each shown
 * entry to a recycled row. The row's toggle and delete button write straight back to the entry and
 * then notify the owner through TimeAdapterInterface. getHidTime hands out a hidden entry to be
 * filled in as a new timer, but only while fewer than five entries are shown. An optional
 * layoutView is hidden once more than four are shown.
 */
package com.VALREVIO.ChengHao.BlueVersion.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.BlueVersion.Data.DeviceTimeModel;
import com.VALREVIO.ChengHao.R;

import java.util.ArrayList;
import java.util.List;

public class TimeAdapter extends BaseAdapter {

    private final Context context;
    private TimeAdapterInterface adapterInterface;
    /**
     * Every entry, hidden or shown; updateTime replaces by aroma and index, and getTimeList hands
     * out this same list.
     */
    private final ArrayList<DeviceTimeModel> timeList;
    /**
     * Derived only inside notifyDataSetChanged; list positions in getView and selectTime index
     * into this list, not timeList.
     */
    private final List<DeviceTimeModel> showTimeList;
    /**
     * True only while getView fills a row. setChecked on a recycled row fires the listener left
     * from its previous entry, and this flag stops that listener writing to the old entry.
     */
    private boolean bind;
    private final View layoutView;
    /**
     * Public, so setting it directly skips the refresh that setEditor performs.
     */
    public boolean editor;

    public TimeAdapter(Context context,View layoutView,TimeAdapterInterface adapterInterface) {
        this.context = context;
        this.layoutView = layoutView;
        this.adapterInterface = adapterInterface;
        this.timeList = new ArrayList<>();
        this.showTimeList = new ArrayList<>();
    }

    @Override
    public void notifyDataSetChanged() {
        showTimeList.clear();
        for (DeviceTimeModel timeModel:timeList) {
            if (timeModel.show) showTimeList.add(timeModel);
        }
        // With nothing shown, edit mode is switched off so delete buttons start hidden when
        // entries return.
        if (showTimeList.size() == 0) editor = false;
        // The view is hidden at five or more shown entries: 4 gives VISIBLE, 5 gives GONE.
        if (layoutView != null)
            layoutView.setVisibility(showTimeList.size() > 4?View.GONE:View.VISIBLE);
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return showTimeList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        bind = true;
        ViewHolder holder;
        // A new row is inflated only when the list view has none to recycle; otherwise the cached
        // holder is reused.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_time,parent,false);
            holder = new ViewHolder();
            holder.timeText = view.findViewById(R.id.time_text);
            holder.gradeText = view.findViewById(R.id.grade_text);
            holder.repeatText = view.findViewById(R.id.repeat_text);
            holder.onOffButton = view.findViewById(R.id.time_on_off);
            holder.deleteButton = view.findViewById(R.id.delete_button);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Captured for the listeners below, which are replaced on every bind so a recycled row
        // acts on its current entry.
        final DeviceTimeModel model = showTimeList.get(position);
        holder.timeText.setText(model.getTimeString());
        holder.onOffButton.setChecked(model.timeOnOff);
        holder.deleteButton.setVisibility(this.editor ?View.VISIBLE : View.GONE);
        holder.gradeText.setText("Intensity: " + model.grade);

        // The all-ones repeat string uses the every-day label; any other string is formatted by
        // the model.
        if (model.repeat.equals("1111111")) holder.repeatText.setText(R.string.every_day);
        else holder.repeatText.setText(model.getRepeatString(context));

        holder.onOffButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               // Only a user tap reaches here with bind false; the flag is reset at the end of
               // getView.
               if (!bind) {
                   model.timeOnOff = isChecked;
                   model.writeData();
                   if (adapterInterface != null) adapterInterface.timeAdapterOnOffClick();
               }
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                model.deleteTime();
                // Refilters after deleteTime, so the shown list follows any change it makes to the
                // entry's show flag.
                TimeAdapter.this.notifyDataSetChanged();
                if (adapterInterface != null) adapterInterface.timeAdapterOnOffClick();
            }
        });

        bind = false;
        return view;
    }

    /**
     * No duplicate check; the entry is visible only if its show flag is set.
     */
    public void addTime(DeviceTimeModel model) {
        timeList.add(model);
        notifyDataSetChanged();
    }

    /**
     * Position from the shown list; an index past its size throws IndexOutOfBoundsException.
     */
    public DeviceTimeModel selectTime(int i) {
        return showTimeList.get(i);
    }

    /**
     * Only the first entry matching both aroma and index is replaced; with no match nothing is
     * added, but the list is still refreshed.
     */
    public void updateTime(DeviceTimeModel model) {
        for (int i = 0; i < timeList.size(); i++) {
            if (timeList.get(i).aroma == model.aroma && timeList.get(i).index == model.index) {
                timeList.set(i,model);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the first hidden entry while fewer than five are shown: 4 shown gives a slot, 5
     * gives null and a toast. No timer data received at all is an error and disconnects
     */
    public DeviceTimeModel getHidTime() {
        if (timeList.size() == 0) {
            Toast.makeText(context, R.string.error, Toast.LENGTH_LONG).show();
            BluetoothManager.getInstance().disconnect();
            return null;
        }
        DeviceTimeModel model = null;
        if (showTimeList.size()<5) {
            for (DeviceTimeModel timeModel:timeList) {
                if (!timeModel.show) {
                    model = timeModel;
                    break;
                }
            }
        }
        if (model == null) {
            Toast.makeText(context, R.string.moreWorking, Toast.LENGTH_LONG).show();
        }
        return model;
    }

    /**
     * Refreshing makes every row rebind and show or hide its delete button.
     */
    public void setEditor(boolean editor) {
        this.editor = editor;
        notifyDataSetChanged();
    }

    public int getShowTimeListSize() {
        return showTimeList.size();
    }

    static class ViewHolder {
        public TextView timeText;
        public TextView gradeText;
        public TextView repeatText;
        public ToggleButton onOffButton;
        public Button deleteButton;
    }

    /**
     * Called after a toggle or a delete has been written to the entry.
     */
    public interface TimeAdapterInterface {
        void timeAdapterOnOffClick();
    }

    public ArrayList<DeviceTimeModel> getTimeList() {
        return timeList;
    }
}
