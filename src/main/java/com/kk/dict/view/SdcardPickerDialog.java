/*
 * Lists storage volumes in a title-less dialog so the user can choose where data is kept. Each row
 * shows an internal or external label, the free space at the volume's path, and a check on the
 * volume whose path equals the stored sdcard path. Tapping a row dismisses the dialog and reports
 * the old and new paths to the PathSelectCallback only when they differ. The stored path is read
 * once in the constructor, so the checks and the comparison both use the value from that moment.
 */
package com.kk.dict.view;

import android.app.Dialog;
import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.dict.R;
import com.kk.dict.provider.SettingsStore;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.StorageUtils;
import com.kk.dict.utils.TypefaceUtils;

import java.util.List;

public class SdcardPickerDialog implements AdapterView.OnItemClickListener {
	private Dialog dialog;
	private Context context;
	private List<StorageUtils.StorageVolume> volumes;
	private String currentPath;
	private PathSelector.PathSelectCallback listener;

	public SdcardPickerDialog(Context context, List<StorageUtils.StorageVolume> volumes) {
		this.context = context;
		// The adapter and the click handler both index this same list, so a row's position always
		// names the same volume.
		this.volumes = volumes;
		this.currentPath = SettingsStore.getSdcardPath(context);
		this.dialog = new Dialog(context, R.style.dialog);
		this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.dialog.setContentView(R.layout.sdcard_picker_dialog);
		TypefaceUtils.applyBoldTypeface(context, (TextView) this.dialog.findViewById(R.id.sdcard_picker_title));
		ListView listView = (ListView) this.dialog.findViewById(R.id.sdcard_picker_list);
		listView.setAdapter(new VolumeAdapter());
		listView.setOnItemClickListener(this);
	}

	public void setOnPickListener(PathSelector.PathSelectCallback l) {
		this.listener = l;
	}

	public void show() {
		this.dialog.show();
	}

	public void dismiss() {
		this.dialog.dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = this.volumes.get(position).path;
		this.dialog.dismiss();
		// Choosing the volume already in use just closes the dialog. A volume path must not be
		// null, because equals is called on it.
		if (this.listener != null && !path.equals(this.currentPath)) {
			this.listener.onPathChanged(this.currentPath, path);
		}
	}

	private class VolumeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return volumes.size();
		}

		@Override
		public Object getItem(int position) {
			return volumes.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = convertView;
			// A recycled row is reused, and every view in it is set again below, so no contents
			// from an earlier volume remain.
			if (itemView == null) {
				itemView = LayoutInflater.from(context).inflate(R.layout.sdcard_picker_item, parent, false);
			}
			StorageUtils.StorageVolume volume = volumes.get(position);
			TextView nameText = (TextView) itemView.findViewById(R.id.sdcard_picker_item_name);
			TextView spaceText = (TextView) itemView.findViewById(R.id.sdcard_picker_item_space);
			ImageView checkImage = (ImageView) itemView.findViewById(R.id.sdcard_picker_item_check);
			nameText.setText(volume.removable ? R.string.sdcard_picker_external : R.string.sdcard_picker_internal);
			spaceText.setText(String.format(context.getString(R.string.sdcard_picker_free),
					Formatter.formatFileSize(context, GlobalUtils.getAvailableSpace(volume.path))));
			// A null stored path matches no volume, so no row shows the check.
			checkImage.setVisibility(volume.path.equals(currentPath) ? View.VISIBLE : View.INVISIBLE);
			TypefaceUtils.applyTypeface(context, nameText, spaceText);
			return itemView;
		}
	}
}
