/*
 * Lists DeviceModel entries in a RecyclerView. Each row gets a label and picture chosen from the
 * device name's prefix, plus a location text looked up in MMKV under the device address. Clicks go
 * to an optional Callback with the row's current position.
 */
package com.VALREVIO.ChengHao.BlueVersion.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.VALREVIO.ChengHao.BlueVersion.Data.DeviceModel;
import com.VALREVIO.ChengHao.R;
import com.tencent.mmkv.MMKV;

import java.util.List;

public class DeviceAdapter2 extends RecyclerView.Adapter<DeviceAdapter2.DeviceViewHolder> {
	
	private final Context mContext;
	/**
	 * Kept by reference, so changes to the caller's list show once the caller notifies this
	 * adapter.
	 */
	private final List<DeviceModel> list;
	private Callback callback;
	
	public DeviceAdapter2(Context context, List<DeviceModel> list) {
		this.mContext = context;
		this.list = list;
	}
	
	@NonNull
	@Override
	public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new DeviceViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_device2, parent, false));
	}
	
	@Override
	public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
		// The name must be non-null. Branches are tested in order and the first matching prefix
		// wins. The second branch must stay above the third, because one of its prefixes also
		// starts with the third branch's prefix and would otherwise get that label and picture. An
		// unmatched name is shown as is with the generic icon.
		String type = list.get(position).name;
		if (type.startsWith("A1") || type.startsWith("AT-600") || type.startsWith("AT600") || type.startsWith("SB-600 BT")) {
			holder.tvStyle.setText("AT600");
			holder.ivDevice.setImageResource(R.drawable.at600);
		} else if (type.startsWith("SE8150B") || type.startsWith("SE8150D") || type.startsWith("AroMini BT") || type.startsWith("8150D")) {
			holder.tvStyle.setText("AroMini BT");
			holder.ivDevice.setImageResource(R.drawable.ic_device);
		} else if (type.startsWith("AroMini")) {
			holder.tvStyle.setText("AroMini");
			holder.ivDevice.setImageResource(R.drawable.aromini);
		} else if (type.startsWith("SB-1500") || type.startsWith("SE005")) {
			holder.tvStyle.setText("SB-1500");
			holder.ivDevice.setImageResource(R.drawable.sb_1500);
		} else if (type.startsWith("SB-400 BT") || type.startsWith("AE103")) {
			holder.tvStyle.setText("SB-400 BT");
			holder.ivDevice.setImageResource(R.drawable.sb_400);
		} else if (type.startsWith("Air Stream")) {
			holder.tvStyle.setText("Air Stream");
			holder.ivDevice.setImageResource(R.drawable.air_stream);
		} else if (type.startsWith("AromaPro")) {
			holder.tvStyle.setText("AromaPro");
			holder.ivDevice.setImageResource(R.drawable.aroma_pro);
		} else if (type.startsWith("A313")) {
			holder.tvStyle.setText("A313");
			holder.ivDevice.setImageResource(R.drawable.ic_device);
		} else {
			holder.tvStyle.setText(type);
			holder.ivDevice.setImageResource(R.drawable.ic_device);
		}
		
		// Location is stored per address in the default MMKV instance. An address with no entry
		// yields "" and a blank location line.
		String address = MMKV.defaultMMKV().decodeString(list.get(position).address, "");
		
		if (TextUtils.isEmpty(address)) {
			holder.tvLocation.setText("");
		} else {
			holder.tvLocation.setText(address);
		}
		
		// The listener is set again on each bind and reads getLayoutPosition at click time, so a
		// row that moved since binding reports its new index. With no callback set, clicks do
		// nothing.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.itemClick(holder.getLayoutPosition());
				}
			}
		});
		
	}
	
	@Override
	public int getItemCount() {
		return list.size();
	}
	
	public void setCallback(Callback callback) {
		this.callback = callback;
	}
	
	public interface Callback {
		void itemClick(int position);
	}
	
	static class DeviceViewHolder extends RecyclerView.ViewHolder {
		
		TextView tvStyle, tvLocation;
		ImageView ivDevice;
		
		public DeviceViewHolder(View itemView) {
			super(itemView);
			tvLocation = itemView.findViewById(R.id.text_device_location);
			tvStyle = itemView.findViewById(R.id.text_device_style);
			ivDevice = itemView.findViewById(R.id.iv_device);
		}
	}
}
