/*
 * Shows the lessons of one study topic and lets the user add them to or remove them from a study
 * plan. onCreate checks the topic passed in the intent and builds a coloured header. Every
 * onResume requests the topic's lessons (12006), and onResult passes them to
 * AsyncDictDatabase.buildThemeItems. Rows are ThemeListItem objects drawn by ThemeListAdapter,
 * whose buttons start plan writes through AsyncDictDatabase; the busy flag, set before each write,
 * blocks further writes and leaving the screen. Progress updates are posted to a Handler as
 * messages carrying a ThemeListItem and are applied only to rows currently on screen, through
 * updateItemProgress.
 */
package com.kk.dict.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kk.dict.R;
import com.kk.dict.provider.AsyncDictDatabase;
import com.kk.dict.provider.StudyPlanTable;
import com.kk.dict.request.DataManager;
import com.kk.dict.request.TaskExecutor;
import com.kk.dict.request.catalog.bean.CatalogInfo;
import com.kk.dict.request.material.entry.EntryItem;
import com.kk.dict.request.material.lesson.ThemeLesson;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.TypefaceUtils;
import com.kk.dict.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class StudyThemeListActivity extends BaseActivity implements View.OnClickListener , View.OnTouchListener , TaskExecutor.ResultCallback { 

	
	private Button backButton;
	private TextView titleText;
	private TextView addAllButton;
	View addAllLine;
	ThemeListAdapter adapter;
	ListView catalogList;
	/**
	 * Rows backing ThemeListAdapter; each entry keeps the position it was last bound at, so
	 * updateItemProgress can find its view.
	 */
	List<ThemeListItem> items;
	LinearLayout headerView;
	private TextView headerName;
	private TextView headerContent;
	LinearLayout loadingLine;
	private int topicId;
	/**
	 * True while a plan write is under way. It is set in addAllItems, deleteItem and
	 * CollectClickListener, and checked by the back button, onBackPressed and both row buttons.
	 */
	boolean busy;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getIntExtra returns the default 0 when the extra is absent or was stored as another
		// type. A string id therefore falls through to the fallback below, which parses it with
		// Integer.valueOf, so it must be decimal digits, e.g. "12" becomes 12.
		topicId = getIntent().getIntExtra(EXTRA_TOPIC_ID, 0);
		String topicName = getIntent().getStringExtra(EXTRA_TOPIC_NAME);
		String topicContent = getIntent().getStringExtra(EXTRA_TOPIC_CONTENT);
		
		if(topicId == 0){
			String key = getIntent().getStringExtra(EXTRA_TOPIC_ID);
			if(!TextUtils.isEmpty(key)){
				topicId = Integer.valueOf(key);
			}
		}
		
		// Without a positive id and a non-empty name and content there is nothing to show, so the
		// activity closes before any layout is set.
		if(topicId <= 0 || TextUtils.isEmpty(topicContent) || TextUtils.isEmpty(topicName)){
			finish();
			return;
		}

		setContentView(R.layout.activity_study_theme_list);
		
		backButton = (Button) findViewById(R.id.meterial_button_title);
		titleText = (TextView) findViewById(R.id.meterial_title_text_id);
		addAllButton = (TextView) findViewById(R.id.add_all_button_id);
		addAllLine = findViewById(R.id.add_all_button_line);
		catalogList = (ListView) findViewById(R.id.meterial_catalog_list_container);
		loadingLine = (LinearLayout) findViewById(R.id.study_theme_list_loading_line);
		loadingLine.setVisibility(View.VISIBLE);
		
		headerView = (LinearLayout) ((LayoutInflater) getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.study_theme_list_header_view, null);
		headerName = (TextView) headerView.findViewById(R.id.study_theme_list_header_name);
		headerContent = (TextView) headerView.findViewById(R.id.study_theme_list_header_content);
		// topicId is positive here, so the colour index is always 0 to 2; for example, topic 7
		// gives 7 % 3 = 1, which is green.
		headerView.setBackgroundResource(getHeaderBackground(topicId));
		headerContent.setText(topicContent);
		headerName.setText(topicName);
		TypefaceUtils.applyBoldTypeface(this, titleText, headerName, headerContent, addAllButton);

		backButton.setOnClickListener(this);
		addAllButton.setOnClickListener(this);
		addAllLine.setOnClickListener(this);
		// addAllLine's real handling is in onTouch; its clicks reach onClick but match neither
		// branch there.
		addAllLine.setOnTouchListener(this);
		items = new ArrayList<ThemeListItem>();
		adapter = new ThemeListAdapter();

		buildTopicKey(topicId);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Analytics.onEvent(this, "study_theme_list_resume");
		
		// Lessons are requested again on every resume, not only at creation, and the loading line
		// is made visible for each request.
		DataManager.getInstance().loadThemeLessons(12006, topicId, this);
		loadingLine.setVisibility(View.VISIBLE);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		if(v.equals(backButton)){
			if(!busy){
				finish();
			}
		}else if(v.equals(addAllButton) || v.equals(addAllButton)){
			addAllItems();
		}
	}

	/**
	 * Guarded by busy so that repeated taps start only one write; the whole items list goes in a
	 * single call under request id 61, the same id CollectClickListener uses.
	 */
	private void addAllItems() {
		if(!busy){
			busy = true;
			
			AsyncDictDatabase.getInstance(this).planThemeItems(61, this, items, new StudyThemeListDataCallback(this));
		}
	}
	

	@Override
	public void onBackPressed() {
		if(!busy){
			super.onBackPressed();
		}
	}

	@Override
	public void onResult(int requestId, Object result) {
		
		switch(requestId){
		case 12006:
			List<ThemeLesson> list = (List<ThemeLesson>) result;
			// A missing or empty lesson list closes the screen; saveItems is still called but
			// returns at once on that input.
			if(list == null || list.size() == 0){
				LogUtils.logEmpty();
				finish();
			}
			
			saveItems(list);
			break;
		default:
			LogUtils.logUnhandled(requestId);
		}
	}


	/**
	 * Maps the topic id to one of three header colours by id % 3.
	 */
	private int getHeaderBackground(int type){
		
		int id = 0;
		switch(type % 3){
		case 0:
			id = R.drawable.study_theme_list_header_view_blue;
			break;
		case 1:
			id = R.drawable.study_theme_list_header_view_green;
			break;
		case 2:
			id = R.drawable.study_theme_list_header_view_yellow;
			break;
		default:
			LogUtils.logUnhandled(type);
		}
		return id;
	}
	
	/**
	 * Lessons are handed on under request id 63 together with a load callback bound to this
	 * activity.
	 */
	private void saveItems(List<ThemeLesson> list) {
		if(list == null || list.size() == 0){
			return;
		}
		
		AsyncDictDatabase.getInstance(this).buildThemeItems(63, this, list, new StudyThemeListLoadCallback(this));
	}
	
	public class ThemeListAdapter extends BaseAdapter{
		final StudyThemeListActivity activity = StudyThemeListActivity.this;
		

		LayoutInflater inflater;
		
		public ThemeListAdapter() {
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

		/**
		 * Uses a ViewHolder kept in the row's tag so that recycled rows skip the lookups. Both
		 * buttons are tagged with the current item, so one listener class can serve every row by
		 * reading v.getTag().
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ThemeListItem item =  items.get(position);
			// Recorded on every bind so that updateItemProgress can map the item back to its
			// on-screen row.
			item.position = position;
			ViewHolder holder = null;
			if(convertView == null){
				LinearLayout itemView = (LinearLayout) inflater.inflate(R.layout.study_theme_list_item_view, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) itemView.findViewById(R.id.study_theme_list_item_image);
				holder.nameText = (TextView) itemView.findViewById(R.id.study_theme_list_item_name_text_id);
				holder.numberText = (TextView) itemView.findViewById(R.id.study_theme_list_item_number_text_id);
				holder.collectButton = (Button) itemView.findViewById(R.id.study_theme_list_item_collection_button_id);
				holder.cancelButton = (Button) itemView.findViewById(R.id.study_theme_list_item_cancel_collection_button_id);
				holder.progressBar = (ProgressBar) itemView.findViewById(R.id.study_theme_list_item_step_progressbar_id);
				itemView.setTag(holder);
				convertView = itemView;
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.nameText.setText(item.lesson.name);
			TypefaceUtils.applyTypeface(StudyThemeListActivity.this, holder.numberText, holder.nameText, holder.collectButton, holder.cancelButton);
			
			bindItemState(item, holder);
			holder.collectButton.setTag(item);
			holder.cancelButton.setTag(item);
			holder.collectButton.setOnClickListener(new CollectClickListener());
			holder.cancelButton.setOnClickListener(new DeleteClickListener());
			holder.icon.setBackgroundResource(getItemBackground(item.lesson.type));
			convertView.setOnClickListener(new ItemClickListener(item));
			convertView.setClickable(true);
			
			return convertView;
		}
		private class ItemClickListener implements View.OnClickListener{
			
			private ThemeListItem item;
			
			public ItemClickListener(ThemeListItem itemInfo){
				item = itemInfo;
			}

			/**
			 * Reads item.progress and item.detail, so both must be filled in before the row is
			 * tapped.
			 */
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StudyThemeListActivity.this, WordListActivity.class);
				intent.putExtra("_id", item.progress.id);
				intent.putExtra("name", item.progress.name);
				intent.putExtra("table", item.detail.tableName);
				intent.putExtra("data", item.detail.data);
				intent.putExtra("type", item.progress.type);
				intent.putExtra("ty", item.detail.type);
				intent.putExtra("desc", item.progress.desc);
				intent.putExtra("detaildb", item.detail.detailDb);
				intent.putExtra("navbar_name", item.detail.name);
				startActivity(intent);
			}
		}
		
		/**
		 * Picks one of three icon backgrounds by lesson type % 3; a negative type falls to the
		 * default branch, which logs it and returns 0.
		 */
		private int getItemBackground(int type){
			int id = 0;
			switch(type % 3){
			case 0:
				id = R.drawable.study_theme_list_item_bule;
				break;
			case 1:
				id = R.drawable.study_theme_list_item_green;
				break;
			case 2:
				id = R.drawable.study_theme_list_item_yellow;
				break;
			default:
				LogUtils.logUnhandled(type);
			}
			
			return id;
		}
		
		class DeleteClickListener implements View.OnClickListener{
			final ThemeListAdapter adapter = ThemeListAdapter.this;

			/**
			 * Ignored while busy or when the row has no plan to delete; otherwise the removal
			 * waits for the user to confirm in a dialog.
			 */
			@Override
			public void onClick(View v) {
				ThemeListItem item = (ThemeListItem) v.getTag();
				if(busy){
					return;
				}

				if(item.planInfo == null){
					LogUtils.logEmpty();
					return;
				}
				
				final ConfirmDialog dialog = new ConfirmDialog(StudyThemeListActivity.this);
				dialog.setMessage(R.string.delete_study_plan_dialog_text);
				dialog.setNegativeText(R.string.no);
				dialog.setPositiveText(R.string.yes);
				dialog.setNegativeListener(new StudyThemeListCancelClickListener(this, dialog));
				dialog.setPositiveListener(new StudyThemeListItemClickListener(this, item, dialog));
				dialog.show();
			}
			
			/**
			 * Sets busy before removing the plan by planInfo.id under request id 62; the callback
			 * gets this listener and the item.
			 */
			final void deleteItem(ThemeListItem item){
				busy = true;
				AsyncDictDatabase.getInstance(StudyThemeListActivity.this).removeStudyPlan(62, StudyThemeListActivity.this, item.planInfo.id, new StudyThemeListSetCallback(this, item));
			}
		}

		class CollectClickListener implements View.OnClickListener {
			final ThemeListAdapter adapter = ThemeListAdapter.this;
			@Override
			public void onClick(View v) {
				ThemeListItem item = (ThemeListItem) v.getTag();
				
				if(!busy){
					busy = true;
					StudyPlanTable.StudyPlanInfo info = new StudyPlanTable.StudyPlanInfo(item.detail, item.progress);
					AsyncDictDatabase.getInstance(StudyThemeListActivity.this).resetStudyPlan(61, StudyThemeListActivity.this, info, new StudyThemePlanCallback(this, item, info));
				}
			}
		}
		
	}
	
	
	/**
	 * Progress 100 shows only the cancel button, 1 to 99 shows only the progress bar, and anything
	 * else shows only the collect button.
	 */
	private void bindItemState(ThemeListItem item, ViewHolder holder){
		
		if(item.progressPercent == 100){
			holder.collectButton.setVisibility(View.GONE);
			holder.cancelButton.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.GONE);
		}else if(item.progressPercent > 0 ){
			holder.collectButton.setVisibility(View.GONE);
			holder.cancelButton.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressBar.setProgress(item.progressPercent);
		}else{
			holder.collectButton.setVisibility(View.VISIBLE);
			holder.cancelButton.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.GONE);
		}
		
		
		// A negative progress with an existing plan overrides the above: the initial -1 with
		// planInfo set shows cancel, while -1 without a plan keeps collect.
		if(item.progressPercent < 0 && item.planInfo != null){
			holder.collectButton.setVisibility(View.GONE);
			holder.cancelButton.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The update goes through the handler, which was created during field initialisation, so
	 * binding runs on that thread's looper rather than on the caller's thread.
	 */
	void sendProgressMessage(ThemeListItem item){
		Message msg = handler.obtainMessage();
		msg.obj = item;
		msg.sendToTarget();
	}
	
	/**
	 * Only visible rows are rebound; rows off screen get their state the next time getView binds
	 * them. Example: first 3, last 8, item.position 5 gives viewPosition 2, i.e. child index
	 * headerCount + 2.
	 */
	void updateItemProgress(ThemeListItem item){
		int first = catalogList.getFirstVisiblePosition();
		int last = catalogList.getLastVisiblePosition();
		int viewPosition = item.position - first;
		if(item.position < first || item.position > last){
			return;
		}
		View itemView = catalogList.getChildAt(catalogList.getHeaderViewsCount() + viewPosition);
		
		if(itemView != null){
			ViewHolder holder = (ViewHolder) itemView.getTag();
			if(holder != null){
				bindItemState(item, holder);
			}
		}
		
	}
	
	private Handler handler = new StudyThemeListHandler(this);
	
	private class ViewHolder{
		ImageView icon;
		TextView nameText;
		TextView numberText;
		Button collectButton;
		Button cancelButton;
		
		ProgressBar progressBar;
	}
	
	/**
	 * One lesson row together with its plan state; progress and detail are read when the row is
	 * tapped and when it is collected.
	 */
	public static class ThemeListItem {
		public ThemeLesson lesson;
		public int progressPercent;
		public StudyPlanTable.StudyPlanInfo planInfo;
		public int position;
		public CatalogInfo progress;
		public EntryItem detail;
		public ThemeListItem(ThemeLesson ThemeLesson) {
			this.lesson = ThemeLesson;
			// -1 marks progress that has not been set; bindItemState treats it as no progress.
			this.progressPercent = -1;
		}
	}
	
	
	public static final String EXTRA_TOPIC_ID ="topic_id";
	public static final String EXTRA_TOPIC_NAME = "topic_name";
	public static final String EXTRA_TOPIC_CONTENT = "topic_content";
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(v.equals(addAllLine)){
			switch(event.getAction()&MotionEvent.ACTION_MASK){
			case MotionEvent.ACTION_DOWN:
				addAllButton.setPressed(true);
				break;
			case MotionEvent.ACTION_UP:
				addAllButton.setPressed(false);
				addAllItems();
				break;
			default:
				break;
			}
		}
		return false;
	}
	
	/**
	 * Builds a key of the form id plus "_": topic 1 gives "1_exam", and any other topic, such as
	 * 7, gives just "7_".
	 */
	private void buildTopicKey(int topicId){
		String key = topicId + "_";
		
		switch(topicId){
		case 1:
			key += "exam";
			break;
		default:
		}
		
	}
}
