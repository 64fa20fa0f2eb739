/*
 * Backs a list of version rows. In HID mode there is a single app-version row. Otherwise there are
 * three rows: the first two are filled when the Bluetooth manager reports a VersionModel, and the
 * third holds the app version. titleId and version are parallel arrays indexed by row position,
 * and the callback writes into version and then redraws the list.
 */
package com.VALREVIO.ChengHao.BlueVersion.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothInterface;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.BlueVersion.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.BlueVersion.Data.VersionModel;
import com.VALREVIO.ChengHao.R;

public class AboutAdapter extends BaseAdapter {
	private int titleId[];
	private String version[];
	private final Context context;
	
	public AboutAdapter(Context context) {
		this.context = context;
		initializeDataSource();
	}
	
	
	/**
	 * Runs from the constructor, so context is already set. Context must be an Activity, because
	 * the callback casts it to post work to the UI thread.
	 */
	private void initializeDataSource() {
		if (DeviceInfoModel.getInstance().hidVersion) {
			titleId = new int[]{R.string.version3};
			version = new String[]{VersionModel.getAppVersion(context)};
		} else {
			titleId = new int[]{R.string.version1, R.string.version2, R.string.version3};
			// Rows 0 and 1 stay null until version data arrives.
			version = new String[3];
			version[2] = VersionModel.getAppVersion(context);
		}
		BluetoothManager.getInstance().setVersionCodeData(new BluetoothInterface.VersionCodeData() {
			@Override
			public void versionData(VersionModel model) {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A null field keeps the value already shown. The HID list has no device
						// version rows, so it keeps only the app version.
						if (version.length == 1) return;
						if (model.PCBVersion != null) {
							version[0] = model.PCBVersion;
						}
						if (model.equipmentVersion != null) {
							version[1] = model.equipmentVersion;
						}
						AboutAdapter.this.notifyDataSetChanged();
					}
				});
				
			}
			
		});
		// Replays what came before the control screen's listeners were set; the settings page is
		// made before this one, so its listeners are set by now
		BluetoothManager.getInstance().getBufferData();
	}
	
	@Override
	public int getCount() {
		// Row count follows titleId, which always has the same length as version.
		return titleId.length;
	}
	
	@Override
	public Object getItem(int position) {
		// Rows are drawn from the arrays directly, so no item object is returned.
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the holder stored in the view's tag when a recycled view is passed. The bold
		// typeface is loaded from assets on every bind.
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_about, parent, false);
			holder = new ViewHolder();
			holder.titleText = convertView.findViewById(R.id.about_item_title);
			holder.versionText = convertView.findViewById(R.id.about_item_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Typeface typeface = Typeface.createFromAsset(context.getAssets(), "text_bold.ttf");
		holder.titleText.setTypeface(typeface);
		holder.titleText.setText(titleId[position]);
		holder.versionText.setText(version[position]);
		return convertView;
	}
	
	static class ViewHolder {
		public TextView titleText;
		public TextView versionText;
	}
}
