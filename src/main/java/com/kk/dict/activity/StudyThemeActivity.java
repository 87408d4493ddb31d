/*
 * Shows a list of study themes under a header row of material covers, both filled by asynchronous
 * DataManager requests whose results come back through onResult, keyed by request id: 12004 for
 * the covers and 12005 for the themes. The covers are built once into headerLine. The theme rows
 * are drawn by ThemeAdapter from the themes field, which each 12005 result replaces before the
 * adapter is notified. Tapping a theme first checks that the datum package is installed and
 * current, and offers a download or upgrade dialog when it is not. Otherwise it opens
 * StudyThemeListActivity with the theme's id, name and content.
 */
package com.kk.dict.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.dict.R;
import com.kk.dict.download.DictResourceHelper;
import com.kk.dict.request.DataManager;
import com.kk.dict.request.TaskExecutor;
import com.kk.dict.request.catalog.AccountManager2;
import com.kk.dict.request.material.cover.MaterialCategory;
import com.kk.dict.request.bean.category.CategoryItem;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.utils.TypefaceUtils;
import com.kk.dict.view.ConfirmDialog;
import com.kk.dict.view.MaterialCoverView;

import java.util.ArrayList;
import java.util.List;

public class StudyThemeActivity extends BaseActivity implements View.OnClickListener , TaskExecutor.ResultCallback{
	
	private Button titleButton;
	private TextView titleText;
	private ListView themeList;
	private ThemeAdapter adapter;
	/**
	 * Replaced, not appended to, by each 12005 result; ThemeAdapter reads this list on every call,
	 * so it must not be null while the adapter is attached.
	 */
	private List<CategoryItem> themes;
	private LinearLayout headerView;
	private LinearLayout headerLine;
	private boolean loading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme_study);
		
		titleButton = (Button) findViewById(R.id.study_theme_button_title);
		titleText = (TextView) findViewById(R.id.study_theme_title_text_id);
		themeList = (ListView)findViewById(R.id.study_theme_container);
		// The header is inflated without a parent and then added as a ListView header, so it
		// scrolls together with the theme rows instead of staying fixed.
		headerView = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.study_theme_header, null);
		headerLine = (LinearLayout) headerView.findViewById(R.id.activity_theme_study_header_line);
		themeList.addHeaderView(headerView);
		TypefaceUtils.applyTypeface(this, titleText, (TextView)headerView.findViewById(R.id.activity_theme_prompt_text));
		
		// Both requests go out here; their results reach onResult, where 12004 builds the header
		// covers and 12005 swaps in the theme list.
		loadHeaderCovers();
		loadThemes();
		titleButton.setOnClickListener(this);
		
		themes = new ArrayList<CategoryItem>();
		adapter = new ThemeAdapter();
		themeList.setAdapter(adapter);
	}
	

	@Override
	protected void onResume() {
		Analytics.onEvent(this, "study_theme_resume");
		loading = false;
		super.onResume();
	}


	@Override
	public void onClick(View v) {
		if(v.equals(titleButton)){
			finish();
		}
	}
	
	
	private void loadHeaderCovers(){
		DataManager.getInstance().loadCategories(12004, -1L, this);
	}
	
	private void loadThemes(){
		DataManager.getInstance().loadCategoryItems(12005, this);
	}

	@Override
	public void onResult(int requestId, Object result) {
		
		// The casts rely on DataManager delivering a MaterialCategory list for 12004 and a
		// CategoryItem list for 12005; any other id is only logged.
		switch(requestId){
		case 12004:
			addHeaderCovers((List<MaterialCategory>)result);
			break;
		case 12005:
			themes = (List<CategoryItem>) result;
			adapter.notifyDataSetChanged();
			break;
		default:
			LogUtils.logUnhandled(requestId);
		}
	}
	
	public static final String EXTRA_MATERIAL_ID = "material_id";

	/**
	 * One shared LayoutParams gives every cover the same left and right margin: screen width,
	 * minus 6dp of line padding on each side and a fixed 285dp, divided by six. Example: a 1080px
	 * screen at density 3 gives padding 18, cover width 855 and margin (1080 - 36 - 855) / 6 =
	 * 31.5, truncated to 31px.
	 */
	private void addHeaderCovers(List<MaterialCategory> results) {
		LinearLayout.LayoutParams coverParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		int screenWidth = GlobalUtils.getScreenWidth(this);
		float density = GlobalUtils.getDensity(this);

		// Spread the covers evenly over the width left beside the line padding
		int linePadding = (int) (6.0f * density);
		float coverWidth = 285.0f * density;
		int horizontalGallery = (int) ((screenWidth - linePadding*2 - coverWidth)/6.0f);

		// The extra padding is added to whatever padding the layout already sets, so each call
		// widens it again rather than resetting it.
		headerLine.setPadding(headerLine.getPaddingLeft() + linePadding, 0, headerLine.getPaddingRight() + linePadding, 0);
		coverParams.setMargins(horizontalGallery, 0, horizontalGallery, 0);
		MaterialCoverView coverView;
		for(MaterialCategory info : results){
			coverView = new MaterialCoverView(this);
			coverView.setLayoutParams(coverParams);
			coverView.setBackgroundSelector(info.backgroundType);
			coverView.setTextName(info.name);
			coverView.setTextPinyin(info.pinyin);
			coverView.setTextDetail(info.detail);
			// Each cover gets its own listener holding the activity and the category it was built
			// from.
			coverView.setOnClickListener(new StudyThemeMaterialClickListener(this, info));
			headerLine.addView(coverView);
		}
	}
	
	
	/**
	 * Draws one row per entry in themes; getItemId is just the position, so ids are not stable
	 * across reloads.
	 */
	public class ThemeAdapter extends BaseAdapter{
		final StudyThemeActivity activity = StudyThemeActivity.this;
		
		LayoutInflater inflater;
		
		ThemeAdapter(){
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return themes.size();
		}

		@Override
		public Object getItem(int position) {
			return themes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CategoryItem item = themes.get(position);
			
			// A row is inflated only when no recycled view is offered; either way every text and
			// the click listener are rebound below, so a reused row never keeps the previous
			// theme's data.
			if(convertView == null){
				RelativeLayout itemView = (RelativeLayout) inflater.inflate(R.layout.study_theme_item_view, null);
				
				convertView = itemView;
			}
			
			TextView imageText = (TextView) convertView.findViewById(R.id.study_theme_item_image_id);
			TextView titleText = (TextView) convertView.findViewById(R.id.study_theme_item_title_id);
			TextView detail = (TextView)convertView.findViewById(R.id.study_theme_item_detail);
			
			imageText.setBackgroundResource(getItemIcon(item.id));
			// The badge shows the first character of the name, so item.name must contain at least
			// one character.
			imageText.setText(item.name.subSequence(0, 1));
			titleText.setText(item.name);
			detail.setText(item.description);
			// A new listener is created on each bind so that a recycled row opens the theme it
			// currently shows.
			convertView.setOnClickListener(new ThemeClickListener(item));
			TypefaceUtils.applyBoldTypeface(StudyThemeActivity.this, imageText, titleText, detail);
			return convertView;
		}
		
		
		/**
		 * Cycles three icons by id: ids 0, 3, 6 get icon 1, and 1, 4, 7 get icon 2. Because Java's
		 * % keeps the sign, a negative id such as -4 gives -1, which is logged, and 0 is returned.
		 */
		private int getItemIcon(int index){
			int result = 0;
			
			switch(index %3){
			case 0:
				result = R.drawable.study_item_icon_1;
				break;
			case 1:
				result = R.drawable.study_item_icon_2;
				break;
			case 2:
				result = R.drawable.study_item_icon_3;
				break;
			default:
				LogUtils.logUnhandled(index);
			}
			return result;
		}
		
		private class ThemeClickListener implements View.OnClickListener {
			private CategoryItem theme;
			
			public ThemeClickListener(CategoryItem item){
				theme = item;
			}

			@Override
			public void onClick(View v) {
				// The install check runs before the upgrade check; either prompt returns without
				// opening the theme.
				if(!AccountManager2.getInstance().isDatumInstalled()){
					promptDatumDownload();
					return;
				}
				
				if(AccountManager2.getInstance().needsDatumUpgrade()){
					promptDatumUpgrade();
					return;
				}
				
				// StudyThemeListActivity closes at once unless the id is positive and the name and
				// content are non-empty.
				Intent intent = new Intent(StudyThemeActivity.this, StudyThemeListActivity.class);
				intent.putExtra(StudyThemeListActivity.EXTRA_TOPIC_ID, theme.id);
				intent.putExtra(StudyThemeListActivity.EXTRA_TOPIC_NAME, theme.name);
				intent.putExtra(StudyThemeListActivity.EXTRA_TOPIC_CONTENT, theme.content);
				startActivity(intent);
			}

		}
		
		/**
		 * If a "datum" download is already running, only a toast is shown. The mobile-network test
		 * comes first, so a mobile connection gets the mobile-data warning even though it also
		 * counts as available. With no network the user gets a toast and no dialog. The dialog
		 * listeners receive this adapter and the dialog.
		 */
		private void promptDatumDownload(){
			if(DictResourceHelper.isDownloading("datum")){
				Toast.makeText(StudyThemeActivity.this, R.string.package_downloading_before_dialog, Toast.LENGTH_SHORT).show();
				return;
			}

			int messageId = 0;
			if(NetworkUtils.isMobileNetwork(StudyThemeActivity.this)){
				messageId = R.string.mobiledata_download_datum_package_continue;
			}else if(NetworkUtils.isNetworkAvailable(StudyThemeActivity.this)){
				messageId = R.string.wifi_download_datum;
			}else{
				Toast.makeText(StudyThemeActivity.this, R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
				return;
			}
			
			final ConfirmDialog dialog = new ConfirmDialog(StudyThemeActivity.this);
			dialog.setMessage(messageId);
			dialog.setNegativeText(R.string.no);
			dialog.setPositiveText(R.string.yes);
			dialog.setNegativeListener(new StudyThemeCancelClickListener(this, dialog));
			dialog.setPositiveListener(new StudyThemeDownloadClickListener(this, dialog));
			dialog.show();
		}

		
		/**
		 * Follows the same network checks as promptDatumDownload but uses upgrade messages and its
		 * own pair of dialog listeners.
		 */
		private void promptDatumUpgrade(){
			if(DictResourceHelper.isDownloading("datum")){
				Toast.makeText(StudyThemeActivity.this, R.string.package_downloading_before_dialog, Toast.LENGTH_SHORT).show();
				return;
			}

			int messageId = 0;
			if(NetworkUtils.isMobileNetwork(StudyThemeActivity.this)){
				messageId = R.string.mobiledata_upgrade_datum_package;
			}else if(NetworkUtils.isNetworkAvailable(StudyThemeActivity.this)){
				messageId = R.string.wifi_upgrade_datum;
			}else{
				Toast.makeText(StudyThemeActivity.this, R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
				return;
			}
			
			final ConfirmDialog dialog = new ConfirmDialog(StudyThemeActivity.this);
			dialog.setMessage(messageId);
			dialog.setNegativeText(R.string.no);
			dialog.setPositiveText(R.string.yes);
			dialog.setNegativeListener(new StudyThemeDismissClickListener(this, dialog));
			dialog.setPositiveListener(new StudyThemeDownloadClickListener2(this, dialog));
			dialog.show();
		}
		
	}
}
