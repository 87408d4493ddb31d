/*
 * Lists the user's study plans under a header of study, review and completed counts. Each onResume
 * asks AsyncDictDatabase for the sorted plan list and for the counts, with this activity as the
 * callback. Both answers come back through onResult, keyed by the type number given in the
 * request: 55 for the list and 57 for the counts. The list answer replaces the plans field that
 * PlanAdapter reads, and refreshView then updates the adapter and switches the header prompts.
 * Tapping a row opens that plan's word list, and a row's close button removes the plan and asks
 * for the list again.
 */
package com.kk.dict.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.kk.dict.provider.AsyncDictBase;
import com.kk.dict.provider.AsyncDictDatabase;
import com.kk.dict.provider.StudyPlanTable.StudyPlanInfo;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.TypefaceUtils;

import java.util.ArrayList;
import java.util.List;

public class StudyPlanActivity extends BaseActivity implements View.OnClickListener, AsyncDictBase.DataCallback {
	private Button backButton;
	private ImageView moreButton;
	private ListView listView;
	private View headerView;
	private TextView reviewCountView;
	private TextView studyCountView;
	private TextView completedCountView;
	private TextView promptButton;
	private TextView promptButtonStudy;
	private TextView promptText;
	private TextView promptOption;

	private PlanAdapter planAdapter;
	/**
	 * Shared with PlanAdapter, which reads it by index. onCreate sets it to an empty list so
	 * getCount works before the first result arrives, and onResult replaces the whole reference.
	 */
	List<StudyPlanInfo> plans;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_staudy_plan);

		plans = new ArrayList<StudyPlanInfo>();
		backButton = (Button) findViewById(R.id.study_plan_button_back);
		moreButton = (ImageView) findViewById(R.id.study_plan_more);
		listView = (ListView) findViewById(R.id.study_plan_listview_id);
		TextView topTitle = (TextView) findViewById(R.id.study_plan_title);
		TypefaceUtils.applyBoldTypeface(this, topTitle);
		backButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);

		headerView = LinearLayout.inflate(this, R.layout.study_header_count,
				null);
		reviewCountView = (TextView) headerView
				.findViewById(R.id.study_header_count_review_id);
		studyCountView = (TextView) headerView
				.findViewById(R.id.study_header_count_study_id);
		completedCountView = (TextView) headerView
				.findViewById(R.id.study_header_count_completed_id);
		promptText = (TextView) headerView
				.findViewById(R.id.study_prompt_text);
		promptOption = (TextView) headerView
				.findViewById(R.id.study_prompt_option);
		promptButton = (TextView) headerView
				.findViewById(R.id.study_prompt_button);
		promptButtonStudy = (TextView) headerView
				.findViewById(R.id.study_prompt_button_study);

		TypefaceUtils.applyTypeface(this, promptButton, promptButtonStudy,
				promptText, promptOption,
				(TextView) headerView
						.findViewById(R.id.study_header_count_study_text_id),
				(TextView) headerView
						.findViewById(R.id.study_header_count_review_text_id),
				(TextView) headerView
						.findViewById(R.id.study_header_count_completed_text_id),
				topTitle);
		// The header and the watermark footer are added before setAdapter. ListView positions
		// count the header, but the positions PlanAdapter receives index plans directly.
		listView.addHeaderView(headerView);
		View footerView = getLayoutInflater().inflate(R.layout.watermark, null);
		listView.addFooterView(footerView);
		planAdapter = new PlanAdapter();
		listView.setAdapter(planAdapter);

		promptButton.setOnClickListener(this);
		promptButtonStudy.setOnClickListener(this);
		moreButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.setDarkStatusBar(false);
		super.onResume();
		// The 55 sent here comes back as the type in onResult and selects the branch that stores
		// the list. loadStudyCount sends 57 for the header counts.
		AsyncDictDatabase.getInstance(this).getSortedPlanList(55, this, this);
		loadStudyCount();
		Analytics.onEvent(this, "study_plan_resume");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Maps a plan's icon number 0 to 3 onto one of four drawables. Any other number is logged and
	 * gives 0, which setBackgroundResource treats as no background.
	 */
	private int getIconRes(int no) {
		int res = 0;
		switch (no) {
		case 0:
			res = R.drawable.study_item_icon_4;
			break;
		case 1:
			res = R.drawable.study_item_icon_5;
			break;
		case 2:
			res = R.drawable.study_item_icon_6;
			break;
		case 3:
			res = R.drawable.study_item_icon_7;
			break;

		default:
			LogUtils.unexpectedValue(no);
			break;
		}
		return res;
	}

	@Override
	public void onClick(View v) {
		if (v.equals(backButton)) {
			finish();
		} else if (v.equals(moreButton)) {
			startActivity(new Intent(this, StudySettingActivity.class));
		} else if (v.equals(promptButton)) {
			startActivity(new Intent(this, StudyThemeActivity.class));
		} else if (v.equals(promptButtonStudy)) {
			startActivity(new Intent(this, StudyActivity.class));
		}
	}

	@Override
	public void onResult(int type, Object data) {
		switch (type) {
		case 55:
			plans = (List<StudyPlanInfo>) data;
			refreshView();
			break;
		case 57:
			StudyCounts counts = (StudyCounts) data;
			studyCountView.setText("" + counts.studyCount);
			reviewCountView.setText("" + counts.reviewCount);
			completedCountView.setText("" + counts.completedCount);
			TypefaceUtils.applyBoldTypeface(this, studyCountView,
					reviewCountView, completedCountView);
			break;
		default:
			LogUtils.unexpectedValue(type);
			break;
		}
	}

	/**
	 * A null or empty list shows the theme prompt and text and hides the study button and option.
	 * A non-empty list does the reverse. Counts are requested again on every refresh so the header
	 * follows the list.
	 */
	final void refreshView() {
		planAdapter.notifyDataSetChanged();
		if (plans == null || plans.size() == 0) {
			promptButtonStudy.setVisibility(View.GONE);
			promptOption.setVisibility(View.GONE);
			promptButton.setVisibility(View.VISIBLE);
			promptText.setVisibility(View.VISIBLE);
		} else {
			promptButtonStudy.setVisibility(View.VISIBLE);
			promptButton.setVisibility(View.GONE);
			promptText.setVisibility(View.GONE);
			promptOption.setVisibility(View.VISIBLE);
		}
		loadStudyCount();
	}

	/**
	 * Set while a removal is running so a second close tap does nothing until the remove callback
	 * clears it.
	 */
	boolean clickBusy;

	/**
	 * Feeds the ListView from plans. It also listens on each row's close button and uses the
	 * position stored in that button's tag to find the plan to remove.
	 */
	class PlanAdapter extends BaseAdapter implements View.OnClickListener {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		@Override
		public int getCount() {
			return plans.size();
		}

		public StudyPlanInfo getPlan(int i) {
			return plans.get(i);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return getPlan(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView == null) {
				view = (LinearLayout) inflater.inflate(
						R.layout.study_plan_list_item_content_view, null);
			} else {
				view = convertView;
			}

			StudyPlanInfo plan = (StudyPlanInfo) getPlan(position);
			TextView imageText = (TextView) view
					.findViewById(R.id.study_plan_item_image_id);
			TextView textName = (TextView) view
					.findViewById(R.id.study_plan_item_title_id);
			TextView textDetail = (TextView) view
					.findViewById(R.id.study_plan_item_detail);
			Button closeButton = (Button) view
					.findViewById(R.id.study_plan_item_close);
			ProgressBar progressBar = (ProgressBar) view
					.findViewById(R.id.study_item_progressbar_id);
			TextView textViewPrompt1 = (TextView) view
					.findViewById(R.id.study_plan_item_prompt_step);
			TextView textViewPrompt2 = (TextView) view
					.findViewById(R.id.study_plan_item_prompt_total);

			imageText.setBackgroundResource(getIconRes(plan.iconNo));
			if (TextUtils.isEmpty(plan.name))
				LogUtils.assertFailed();
			if (TextUtils.isEmpty(plan.navbar))
				LogUtils.assertFailed();
			if (plan.count == 0)
				LogUtils.assertFailed();
			// The badge shows the first character of the name, which needs a non-empty name.
			imageText.setText(plan.name.substring(0, 1));
			textName.setText(plan.name);
			textDetail.setText(plan.navbar.replace("\n", ""));
			// Gives a whole-number percent of words done, with the fraction dropped: wordCount 7
			// of count 30 gives 700/30 = 23, shown as "23%".
			int percent = plan.wordCount * 100 / plan.count;
			progressBar.setProgress(percent);
			textViewPrompt1.setText(percent+"%");
			textViewPrompt2.setText(String.format(getResources().getString(R.string.study_item_prompt_text3),
					plan.count));
			view.setTag(position);
			closeButton.setVisibility(View.VISIBLE);
			closeButton.setOnClickListener(this);
			// The tag holds the adapter position as an Integer, and onClick reads it back to look
			// up the plan.
			closeButton.setTag(position);
			// A new listener captures this row's plan, so a reused view opens the plan it shows
			// now.
			view.setOnClickListener(new PlanClickListener(plan));

			TypefaceUtils.applyBoldTypeface(StudyPlanActivity.this, imageText,textName,textDetail,textViewPrompt1,textViewPrompt2);
			return view;
		}

		@Override
		public void onClick(View v) {
			if (!clickBusy) {
				int position = (Integer) v.getTag();
				final StudyPlanInfo plan = (StudyPlanInfo) getPlan(position);
				clickBusy = true;
				AsyncDictDatabase
						.getInstance(StudyPlanActivity.this)
						.removeStudyPlan(62, StudyPlanActivity.this, plan.id,
								new AsyncDictBase.DataCallback() {

									@Override
									public void onResult(int type, Object data) {
										// Clears the busy flag, then asks for the list again.
										// refreshView runs once now on the current list and again
										// when the 55 result arrives.
										clickBusy = false;
										AsyncDictDatabase
												.getInstance(
														StudyPlanActivity.this)
												.getSortedPlanList(55,
														StudyPlanActivity.this,
														StudyPlanActivity.this);
										loadStudyCount();
										refreshView();
									}

								});
			}
		}
	}

	/**
	 * Opens StudyWordListActivity for one plan, passing its id, name and display value as the
	 * extras "_id", "name" and "type".
	 */
	private class PlanClickListener implements View.OnClickListener {

		StudyPlanInfo info;

		public PlanClickListener(StudyPlanInfo plan) {
			this.info = plan;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(StudyPlanActivity.this,
					StudyWordListActivity.class);
			intent.putExtra("_id", info.id);
			intent.putExtra("name", info.name);
			intent.putExtra("type", info.display);
			startActivity(intent);
		}

	}

	private void loadStudyCount() {
		AsyncDictDatabase.getInstance(this).getPlanConfig(57, this, this);
	}

	/**
	 * Value object delivered with type 57. onResult reads only studyCount, reviewCount and
	 * completedCount from it.
	 */
	public static class StudyCounts {
		public int totalCount;
		public int pendingCount;
		public int completedCount;
		public int studyCount;
		public int reviewCount;
	}
}
