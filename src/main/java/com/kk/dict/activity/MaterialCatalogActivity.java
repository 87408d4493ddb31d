/*
 * Shows one study material's header (cover, range, data package, description) above a list of its
 * catalog entries, taking the material id from the launching intent as either an int or a numeric
 * string. onCreate requests the material under request id 12000; onResult then calls
 * updateDownloadState, which either requests the catalog entries (13000) when the datum package is
 * present and current, or shows a download or update action in the header. A local broadcast
 * receiver mirrors datum download progress in the header. The shared `operating` flag blocks back
 * navigation and study-plan add or delete while it is set, and `items` is the list the adapter
 * renders.
 */
package com.kk.dict.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.dict.R;
import com.kk.dict.request.CatalogLookup;
import com.kk.dict.request.DataManager;
import com.kk.dict.request.TaskExecutor.ResultCallback;
import com.kk.dict.request.material.entry.EntryItem;
import com.kk.dict.request.catalog.AccountManager2;
import com.kk.dict.request.catalog.bean.CatalogInfo;
import com.kk.dict.provider.AsyncDictDatabase;
import com.kk.dict.provider.StudyPlanTable.StudyPlanInfo;
import com.kk.dict.view.ConfirmDialog;
import com.kk.dict.view.MaterialCoverView;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.utils.TypefaceUtils;
import com.kk.dict.download.DictResourceHelper;
import com.kk.dict.stats.Analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ResultCallback so that both async requests made here (ids 12000 and 13000) come back
 * through onResult.
 */
public class MaterialCatalogActivity extends BaseActivity implements View.OnClickListener,
		ResultCallback {
	
	/**
	 * Intent key read first as an int extra and then as a string extra; any resolved id of zero or
	 * below closes the screen.
	 */
	public static final String EXTRA_MATERIAL_ID = "material_id";
	private Button backButton;
	private ListView catalogList;
	private TextView titleText;
	
	private LinearLayout headerView;
	private TextView nameText;
	private TextView rangeText;
	private TextView packageText;
	private TextView detailText;
	TextView catalogText;
	
	TextView actionText;
	TextView stepText;
	ProgressBar progressBar;
	
	private MaterialCoverView coverView;
	
	MaterialListAdapter adapter;
	
	/**
	 * Null until the 12000 result arrives; updateDownloadState returns at once while it is null.
	 */
	EntryItem material;
	List<CatalogItem> items;
	/**
	 * While true, the back button, the system back key and both plan buttons do nothing.
	 */
	boolean operating;
	/**
	 * Holds one of the STATE_* constants below. It starts at 0, which matches none of them, so a
	 * click on the action text before a state is set reaches the reportError branch.
	 */
	int downloadState;
	
	private DownloadStateReceiver receiver;
	
	public static final int STATE_DOWNLOAD = 0x01;
	public static final int STATE_DOWNLOADING = 0x02;
	public static final int STATE_UPDATE = 0x03;
	
	public static class CatalogItem {
		public EntryItem material;
		public CatalogInfo catalog;
		public StudyPlanInfo studyPlan;
		/**
		 * Rewritten by getView on every bind; refreshVisibleItem uses it to find the row on
		 * screen.
		 */
		public int position;
		
		// from 0 to 100; -1 by default
		public int progress;
		
		/**
		 * Progress starts at -1, which updateItemButtons treats as not started, and studyPlan
		 * starts null.
		 */
		public CatalogItem(EntryItem material, CatalogInfo catalog) {
			this.material = material;
			this.catalog = catalog;
			this.progress = -1;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The int extra wins when non-zero; otherwise a string such as "7" is parsed to 7.
		// Integer.valueOf throws NumberFormatException on a non-numeric string.
		int materialId = getIntent().getIntExtra(EXTRA_MATERIAL_ID, 0);
		if (materialId == 0) {
			String materialIdAsString = getIntent().getStringExtra(EXTRA_MATERIAL_ID);
			if (!TextUtils.isEmpty(materialIdAsString)) {
				materialId = Integer.valueOf(materialIdAsString);
			}
		}
		
		// Returns before setContentView and receiver registration, so no views exist and receiver
		// stays null for onDestroy.
		if (materialId <= 0) {
			finish();
			return;
		}
		
		setContentView(R.layout.activity_catalog_material);
		
		backButton = (Button) findViewById(R.id.meterial_button_title);
		titleText = (TextView) findViewById(R.id.meterial_title_text_id);
		catalogList = (ListView) findViewById(R.id.meterial_catalog_list_container);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent because the ListView owns it as a header view.
		headerView = (LinearLayout) inflater.inflate(R.layout.material_catalog_header_view, null);
        coverView = (MaterialCoverView) headerView.findViewById(R.id.material_cover_line);
        nameText = (TextView) headerView.findViewById(R.id.meterial_name_title_id);
        rangeText = (TextView) headerView.findViewById(R.id.meterial_fanwei);
        packageText = (TextView) headerView.findViewById(R.id.meterial_data_package);
        actionText = (TextView) headerView.findViewById(R.id.meterial_data_package_option);
        detailText = (TextView) headerView.findViewById(R.id.material_detail_content_text);
        catalogText = (TextView) headerView.findViewById(R.id.material_catalog_text);
        stepText = (TextView) headerView.findViewById(R.id.meterial_data_package_download_step_id);
        progressBar = (ProgressBar) headerView.findViewById(R.id.meterial_data_package_step_progressbar_id);
        
        TextView tv = (TextView) headerView.findViewById(R.id.meterial_range_text);
        TextView packageTitleText = (TextView) headerView.findViewById(R.id.meterial_data_package_text);
        TypefaceUtils.applyBoldTypeface(this, titleText, actionText, detailText, catalogText, tv, packageTitleText);
        
        TextView detailTitleText = (TextView) headerView.findViewById(R.id.material_detail_text);
        TypefaceUtils.applyTypeface(this, detailText, catalogText, detailTitleText);

		backButton.setOnClickListener(this);
		actionText.setOnClickListener(this);
		
		items = new ArrayList<CatalogItem>();
		adapter = new MaterialListAdapter();
		
		// Adds the header only once, before setAdapter.
		if (catalogList.getHeaderViewsCount() == 0) {
			catalogList.addHeaderView(headerView);
		}
		catalogList.setAdapter(adapter);
		
        // The id 12000 is matched in onResult to tell this result apart from the catalog request.
        DataManager.getInstance().loadEntry(12000, materialId, -1L, this);
		registerDownloadReceiver();
		
		reportMaterialCount(materialId);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onEvent(this, "material_resume");
		// Re-evaluates the download state each time the screen returns, for example after a
		// download finished elsewhere; before the material has loaded this does nothing.
		updateDownloadState(material);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterDownloadReceiver();
	}
	
	/**
	 * Works from this.material for its checks and the UI, but passes the parameter to
	 * loadCatalogEntries; every shown caller passes the field itself. With the datum package
	 * present and no update pending, it requests the catalog and marks DOWNLOADING. With an update
	 * pending it shows the update action, and with no package it shows the download action.
	 */
	private void updateDownloadState(EntryItem material) {
		if (this.material == null 
				|| TextUtils.isEmpty(this.material.data)
				|| TextUtils.isEmpty(this.material.tableName)) {
			return;
		}
		
        // Only the "datum" data type is handled here; any other value is reported and leaves the
        // header unchanged.
        if (this.material.data.equals("datum")) {
        	if (AccountManager2.getInstance().hasDatum()) {
                if (!AccountManager2.getInstance().hasUpdate()) {
                	// The catalog result arrives as 13000. DOWNLOADING makes action clicks a no-op
                	// until it does.
                	CatalogLookup.getInstance().loadCatalogEntries(13000, material, 15L, this);
        	        downloadState = STATE_DOWNLOADING;
                } else {
                	// An update is pending, so the old catalog is not loaded; the header shows the
                	// update action and hides progress and the catalog caption.
                	adapter.notifyDataSetChanged();
                	bindMaterial(this.material);
        	        actionText.setText(R.string.footer_button_update_text);
        	        TypefaceUtils.applyBoldTypeface(this, actionText);
        	        actionText.setVisibility(View.VISIBLE);
        	        progressBar.setVisibility(View.GONE);
        	        stepText.setVisibility(View.GONE);
        	        catalogText.setVisibility(View.GONE);
        	        downloadState = STATE_UPDATE;
                }
        		
        	} else {
	        	// No datum package yet, so the header shows the download action and hides progress
	        	// and the catalog caption.
	        	adapter.notifyDataSetChanged();
	        	downloadState = STATE_DOWNLOAD;
	        	bindMaterial(this.material);
	            actionText.setText(R.string.footer_button_download_text);
	            TypefaceUtils.applyBoldTypeface(this, actionText);
	            actionText.setVisibility(View.VISIBLE);
	            progressBar.setVisibility(View.GONE);
	            stepText.setVisibility(View.GONE);
		        catalogText.setVisibility(View.GONE);
        	}
        } else {
        	LogUtils.reportValue(this.material.data);
        }
	}
	
	/**
	 * A null or empty list is skipped, so no database request is made for it.
	 */
	private void saveCatalogItems(List<CatalogItem> items) {
		if (items == null || items.size() == 0) {
			return;
		}
		AsyncDictDatabase db = AsyncDictDatabase.getInstance(this);
		// Request code 40; MaterialCatalogDataCallback receives the result with a reference to
		// this activity.
		db.fillMaterialCatalog(40, this, items, new MaterialCatalogDataCallback(this));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onClick(View v) {
		// Back is swallowed while a plan operation is running, the same as in onBackPressed.
		if (v.equals(backButton)) {
			if (!operating) {
				finish();
			}
			
		} else if (v.equals(actionText)) {
			
			// The state picks the confirmation message: UPDATE uses the upgrade text and DOWNLOAD
			// the download text.
			if (downloadState == STATE_UPDATE) {
				startDownload(R.string.mobiledata_upgrade_datum_package);
				Analytics.onEvent(this, "material_download_click");
				
			} else if (downloadState == STATE_DOWNLOAD) {
				startDownload(R.string.mobiledata_download_datum_package);
				Analytics.onEvent(this, "material_download_click");
				
			} else if (downloadState == STATE_DOWNLOADING) {
				// nothing to do while the catalog is loading
			} else {
				LogUtils.reportError();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		if (!operating) {
			super.onBackPressed();
		}
	}
	
	/**
	 * Dispatches on the request id passed when the request was made.
	 */
	@SuppressWarnings("unchecked")
    @Override
	public void onResult(int id, Object result) {
		switch (id) {
		case 12000:
			material = (EntryItem) result;
			// A loaded material with id 0 is treated as unsupported: a toast is shown and the
			// screen closes.
			if (material.id == 0) {
				Toast.makeText(this, R.string.tuisong_not_supported, Toast.LENGTH_SHORT).show();
				finish();
				
			} else {
				updateDownloadState(material);
			}
			break;
			
        case 13000:
			// A non-empty list goes to the database, an empty list falls back to the download UI,
			// and null is only reported.
			List<CatalogItem> items = (List<CatalogItem>) result;
			if (items != null) {
				if (items.size() > 0) {
					saveCatalogItems(items);
					
				} else {
					adapter.notifyDataSetChanged();
		        	downloadState = STATE_DOWNLOAD;
		        	bindMaterial(this.material);
		            actionText.setVisibility(View.VISIBLE);
		            actionText.setText(R.string.footer_button_download_text);
		            TypefaceUtils.applyBoldTypeface(this, actionText);
		            catalogText.setVisibility(View.GONE);
			        progressBar.setVisibility(View.GONE);
			        stepText.setVisibility(View.GONE);
				}
				
			} else {
				LogUtils.reportError();
			}
			break;
			
		default:
			LogUtils.reportCode(id);
			break;
		}
	}
	
	/**
	 * Fills the cover and header text from the material. The title drops newlines (for example
	 * "A\nB" becomes "AB"), while the cover receives the raw name.
	 */
	void bindMaterial(EntryItem material) {
		coverView.setBackground(material.type);
		coverView.setTextName(material.name);
		coverView.setTextPinyin(material.pinyin);
		coverView.setTextDetail(material.coverText);
		
		String titleString = material.name.replaceAll("\n", "");
		nameText.setText(titleString);
		rangeText.setText(material.range);
		packageText.setText(material.dataPackage);
		detailText.setText(material.description);
		
		TypefaceUtils.applyBoldTypeface(this, nameText, rangeText, packageText, detailText);
	}
	
	/**
	 * Branches on connection type. On mobile data it asks for confirmation first, and on other
	 * connections it starts the download directly when GlobalUtils.canDownload allows it. In both
	 * cases, if "datum" is already downloading it only clears auto-download and shows a toast;
	 * with no connection it shows a toast.
	 */
	private void startDownload(int stringRes) {
		if (NetworkUtils.isMobileConnected(this)) {
			if (DictResourceHelper.isDownloading("datum")) {
				DictResourceHelper.clearAutoDownload("datum");
				
				Toast.makeText(this,
						R.string.package_downloading,
						Toast.LENGTH_SHORT).show();
				
			} else {
				ConfirmDialog dialog = new ConfirmDialog(this);
				dialog.setMessage(stringRes);
				dialog.setNoText(R.string.no);
				dialog.setYesText(R.string.yes);
				dialog.setNoListener(new MaterialCatalogDismissListener(this, dialog));
				// The yes listener receives this activity and the dialog, so whatever follows a
				// confirmed download runs there.
				dialog.setYesListener(new MaterialCatalogDatumDownloadListener(this, dialog));
				dialog.show();
				
			}
		} else if (NetworkUtils.isConnected(this)) {
			
			if (DictResourceHelper.isDownloading("datum")) {
				DictResourceHelper.clearAutoDownload("datum");
				
				Toast.makeText(this,
						R.string.package_downloading,
						Toast.LENGTH_SHORT).show();
				
			} else if (GlobalUtils.canDownload(this, "datum")) {
				// Started with false as the third argument, while the receiver below only tracks
				// broadcasts whose background flag is false.
				DictResourceHelper.download(this, "datum", false);
				
				Toast.makeText(this,
						R.string.package_download_start,
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, 
					R.string.without_network_to_download,
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Renders `items` one row per catalog entry and switches each row between add, progress and
	 * remove according to the item's progress and study plan.
	 */
	public class MaterialListAdapter extends BaseAdapter {
		final MaterialCatalogActivity activity = MaterialCatalogActivity.this;
		LayoutInflater inflater;
		
		/**
		 * Messages sent by sendUpdateMessage go to this handler, which is built with a reference
		 * to the adapter.
		 */
		private Handler handler = new MaterialCatalogHandler(this);
		
		public MaterialListAdapter() {
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;
			// Recording the position here lets refreshVisibleItem locate this item's row later.
			final CatalogItem item = items.get(position);
			item.position = position;
			
			// New rows get a ViewHolder stored as their tag; recycled rows reuse it instead of
			// looking the views up again.
			if (convertView == null) {
				view = (LinearLayout) inflater.inflate(R.layout.material_catalog_list_item_view, null);
				holder = new ViewHolder();
				holder.nameText = (TextView) view.findViewById(R.id.material_catalog_list_item_name_text_id);
				holder.numberText = (TextView) view.findViewById(R.id.material_catalog_list_item_number_text_id);
				holder.collectButton = (Button) view.findViewById(R.id.material_catalog_list_item_collection_button_id);
				holder.cancelButton = (Button) view.findViewById(R.id.material_catalog_list_item_cancel_collection_button_id);
				holder.progressBar = (ProgressBar) view.findViewById(R.id.material_catalog_list_item_step_progressbar_id);
				view.setTag(holder);
				
			} else {
				view = convertView;
		        holder = (ViewHolder) view.getTag();
			}
			
			holder.nameText.setText(item.catalog.name);
			holder.numberText.setText(item.catalog.desc);
			TypefaceUtils.applyTypeface(MaterialCatalogActivity.this, holder.numberText, holder.nameText);
			
			updateItemButtons(item, holder);
			
			// The tags carry the item to the shared click listener classes. Listeners are
			// recreated on each bind, so a recycled row never acts on its previous item.
			holder.collectButton.setTag(item);
			holder.cancelButton.setTag(item);
			holder.collectButton.setOnClickListener(new AddPlanClickListener());
			holder.cancelButton.setOnClickListener(new DeletePlanClickListener());
			
			view.setOnClickListener(new WordListClickListener(item));
			
			view.setClickable(true);
			
			return view;
		}
		
		/**
		 * Progress 100 shows remove, 1 to 99 shows the bar, and 0 or -1 shows add. A later step
		 * turns -1 with a study plan into remove, so progress -1 with a plan shows remove, while
		 * progress 0 with a plan still shows add.
		 */
		private void updateItemButtons(CatalogItem item, ViewHolder holder) {
			if (item.progress == 100) {
				// completed
				holder.collectButton.setVisibility(View.GONE);
				holder.cancelButton.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.GONE);
				
			} else if (item.progress > 0) {
				// in progress
				holder.collectButton.setVisibility(View.GONE);
				holder.cancelButton.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressBar.setProgress(item.progress);
				
			} else {
				// add
				holder.collectButton.setVisibility(View.VISIBLE);
				holder.cancelButton.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.GONE);
			}
			
			if (item.progress < 0 && item.studyPlan != null) {
				holder.collectButton.setVisibility(View.GONE);
				holder.cancelButton.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.GONE);
			}
		}
		
		/**
		 * Wraps the item in a message for the adapter's handler, which receives it on that
		 * handler's thread.
		 */
		final void sendUpdateMessage(CatalogItem item) {
			Message message = handler.obtainMessage();
			message.obj = item;
			message.sendToTarget();
		}
		
		/**
		 * Child index is the item position minus the first visible list position plus the header
		 * count. Example: first visible 5 (header scrolled off), item 5 gives child 5 - 5 + 1 = 1.
		 * With the header on screen (first visible 0), item 2 gives child 3, after the header and
		 * items 0 and 1.
		 */
		final void refreshVisibleItem(CatalogItem item) {
			int visibleHeaderCnt = catalogList.getFirstVisiblePosition();
			int visibleFooterCnt = catalogList.getLastVisiblePosition();
			int visibleItemIndex = item.position - visibleHeaderCnt;
			
			if (item.position < visibleHeaderCnt
					|| item.position > visibleFooterCnt) {
				// item is not visible, no need to process
				return;
			}
			
			View convertView = null;
			// getChildAt returns null for an index past the last child, so such a row is skipped.
			if ((convertView = catalogList.
					getChildAt(visibleItemIndex + catalogList.getHeaderViewsCount())) != null) {
				
				// Only rows made by getView carry a ViewHolder tag; a child without one is left
				// alone.
				ViewHolder holder = (ViewHolder) convertView.getTag();
				if (holder != null) {
					updateItemButtons(item, holder);
				}
			}
		}

		private class ViewHolder {
			
			TextView nameText, numberText;
			Button collectButton, cancelButton;
			ProgressBar progressBar;
		}
		
		/**
		 * When idle, sets operating and builds a new study plan from the item's material and
		 * catalog. It then calls resetStudyPlan with request 61, and the callback gets this
		 * listener, the item and the plan.
		 */
		class AddPlanClickListener implements View.OnClickListener {
			final MaterialListAdapter adapter = MaterialListAdapter.this;
			
			private AddPlanClickListener() {}
			
			@Override
			public void onClick(View view) {
				CatalogItem item = (CatalogItem) view.getTag();
				if (!operating) {
					operating = true;
					StudyPlanInfo plan = new StudyPlanInfo(item.material, item.catalog);
					AsyncDictDatabase db = AsyncDictDatabase.getInstance(MaterialCatalogActivity.this);
					db.resetStudyPlan(61, MaterialCatalogActivity.this, plan, new StudyPlanProgressCallback(this, item, plan));
				}
			}
		}
		
		/**
		 * Asks for confirmation before removing a plan. An item without a study plan is only
		 * reported, and nothing happens while an operation is running.
		 */
		class DeletePlanClickListener implements View.OnClickListener {
			final MaterialListAdapter adapter = MaterialListAdapter.this;
			
			private DeletePlanClickListener() {}
			
			@Override
			public void onClick(View view) {
				CatalogItem item = (CatalogItem) view.getTag();
				if (!operating) {
					if (item.studyPlan == null) {
						LogUtils.reportError();
						
					} else {
						ConfirmDialog dialog = new ConfirmDialog(MaterialCatalogActivity.this);
						dialog.setMessage(R.string.delete_study_plan_dialog_text);
						dialog.setNoText(R.string.no);
						dialog.setYesText(R.string.yes);
						dialog.setNoListener(new MaterialCatalogDismissListener2(this, dialog));
						// The yes listener receives this listener and the item, and
						// deleteStudyPlan below is the removal step on this class.
						dialog.setYesListener(new ShareDialogClickListener(this, item, dialog));
						dialog.show();
					}
				}
			}
			
			/**
			 * Sets operating and removes the plan by its id with request 62. A null item or
			 * missing plan leaves the flag untouched.
			 */
			final void deleteStudyPlan(final CatalogItem item) {
				if (item != null && item.studyPlan != null) {
					operating = true;
					AsyncDictDatabase db = AsyncDictDatabase.getInstance(MaterialCatalogActivity.this);
					db.removeStudyPlan(62, MaterialCatalogActivity.this, item.studyPlan.id, new MaterialCatalogProgressCallback(this, item));
				}
			}
		}
	}
	
	/**
	 * Opens the word list for one catalog entry, passing the catalog's id, name, type and desc
	 * along with the material's table, data, type, detail database and name.
	 */
	private class WordListClickListener implements View.OnClickListener {
		CatalogItem item;
		public WordListClickListener(CatalogItem item) {
			this.item = item;
		}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MaterialCatalogActivity.this, WordListActivity.class);
			intent.putExtra("_id", item.catalog.id);
			intent.putExtra("name", item.catalog.name);
			intent.putExtra("table", item.material.tableName);
			intent.putExtra("data", item.material.data);
			intent.putExtra("type", item.catalog.type);
			intent.putExtra("ty", item.material.type);
			intent.putExtra("desc", item.catalog.desc);
			intent.putExtra("detaildb", item.material.detailDb);
			intent.putExtra("navbar_name", item.material.name);
			startActivity(intent);
		}
	}
	
	/**
	 * Listens for the four download actions through LocalBroadcastManager, so only broadcasts sent
	 * inside this app process arrive.
	 */
	public void registerDownloadReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.kk.dict.action.broadcast_download_start");
		intentFilter.addAction("com.kk.dict.action.broadcast_download_step");
		intentFilter.addAction("com.kk.dict.action.broadcast_download_paused");
		intentFilter.addAction("com.kk.dict.action.broadcast_download_finished");
		
		receiver = new DownloadStateReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
	}
	
	public void unregisterDownloadReceiver() {
		// The receiver is null when onCreate finished early, and onDestroy still runs in that
		// case.
		if (receiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		}
	}
	
	/**
	 * Start, step and pause only act on "datum" broadcasts marked foreground; a missing background
	 * extra counts as background. The finish action ignores the background flag. Success there
	 * sets 100% and re-evaluates the download state, and failure resets to 0%.
	 */
	private class DownloadStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        	String action = intent.getAction();
        	
        	if (action.equals("com.kk.dict.action.broadcast_download_start")) {
        		boolean background = intent.getBooleanExtra("param_download_background", true);
        		if (!background && intent.getStringExtra("param_download_resname").equals("datum")) {
		        	updateProgress(0);
        		}
        		
        	} else if (action.equals("com.kk.dict.action.broadcast_download_step")) {
        		boolean background = intent.getBooleanExtra("param_download_background", true);
        		if (!background && intent.getStringExtra("param_download_resname").equals("datum")) {
		        	int step = intent.getIntExtra("param_download_step", 0);
		        	updateProgress(step);
        		}
        		
        	} else if (action.equals("com.kk.dict.action.broadcast_download_paused")) {
        		boolean background = intent.getBooleanExtra("param_download_background", true);
        		if (!background && intent.getStringExtra("param_download_resname").equals("datum")) {
        			updateProgress(0);
        		}
        		
        	} else if (action.equals("com.kk.dict.action.broadcast_download_finished")) {
        		if (intent.getStringExtra("param_download_resname").equals("datum")) {
        			boolean result = intent.getBooleanExtra("param_download_result", false);
        			if (result) {
        				updateProgress(100);
        				updateDownloadState(material);
        				
        			} else {
        				updateProgress(0);
        			}
        		}
        	}
        }
	}
	
	/**
	 * Shows the step as a percentage (42 becomes "42%") in place of the action text; a negative
	 * step leaves the text empty. Pause and failure call this with 0, so the bar stays visible at
	 * "0%".
	 */
	private void updateProgress(int step) {
		String stepString = "";
		if (step >= 0) {
			stepString = step + "%";
		}
		stepText.setText(stepString);
		progressBar.setProgress(step);
		
		stepText.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		actionText.setVisibility(View.GONE);
	}
	
    /**
     * Builds the analytics key as the id, an underscore and a suffix; for example 5 gives
     * "5_tingxie". Ids outside 1 to 16 are reported, and the key stays as, for example, "17_".
     */
    private void reportMaterialCount(int materialId) {
    	String materialKey = materialId + "_";
		switch (materialId) {
		case 1:
			materialKey = materialKey + "exam";
			break;
		case 2:
			materialKey = materialKey + "guifan";
			break;
		case 3:
			materialKey = materialKey + "wenyanwen";
			break;
		case 4:
			materialKey = materialKey + "zuowen";
			break;
		case 5:
			materialKey = materialKey + "tingxie";
			break;
		case 6:
			materialKey = materialKey + "chengyu_bianxi";
			break;
		case 7:
			materialKey = materialKey + "ziyin_zhongkao";
			break;
		case 8:
			materialKey = materialKey + "ziyin_gaokao";
			break;
		case 9:
			materialKey = materialKey + "ciyu_bianxi";
			break;
		case 10:
			materialKey = materialKey + "baijiaxing";
			break;
		case 11:
			materialKey = materialKey + "xiaoxuecyjl";
			break;
		case 12:
			materialKey = materialKey + "xiaoshengdyzjl";
			break;
		case 13:
			materialKey = materialKey + "chuzhong_shengzici";
			break;
		case 14:
			materialKey = materialKey + "chengyu_renwu";
			break;
		case 15:
			materialKey = materialKey + "chengyu_dahui";
			break;
		case 16:
			materialKey = materialKey + "zuhechengyu";
			break;
		default:
			LogUtils.reportCode(materialId);
			break;
		}
		Analytics.onEventValue(this, 
				"material_in_count", 
				"material_in_count_type", 
				materialKey);
    }

}
