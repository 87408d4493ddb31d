/*
 * Shows the outcome of a study session. The launching intent supplies the ids of the plans
 * studied, a study count and a jizhu count. onCreate fills the header from the two counts, then
 * asks AsyncDictDatabase for the plan records by id. onResult with type 60 stores them and
 * refreshes ResultAdapter, or closes the screen if none came back. The share button builds a URL
 * that carries both counts and up to three plans and offers it through ShareNewsDialog, where
 * ShareHelper turns the chosen channel into an Intent. onActivityResult passes results on to that
 * same helper.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.dict.R;
import com.kk.dict.provider.AsyncDictBase;
import com.kk.dict.provider.AsyncDictDatabase;
import com.kk.dict.provider.StudyPlanTable.StudyPlanInfo;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.utils.ShareHelper;
import com.kk.dict.utils.TypefaceUtils;
import com.kk.dict.utils.UrlStringUtils;
import com.kk.dict.view.ShareNewsDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudyResultActivity extends BaseActivity implements View.OnClickListener,
		AsyncDictBase.DataCallback {
	
	/**
	 * Intent extra keys the caller fills. plan_id holds an Integer ArrayList, and the other keys
	 * hold ints.
	 */
	public static final String KEY_PLAN_ID="plan_id";
	public static final String KEY_STUDY_COUNT="study_count";
	public static final String KEY_NOT_JIZHU_COUNT="not_jizhu_count";
	public static final String KEY_JIZHU_COUNT="jizhu_count";
	
	
	
	private Button backButton;
	private TextView shareButton;
	private ListView listView;
	private View headerView;
	private TextView reviewCountView;
	private TextView completedCountView;
	

	private ResultAdapter resultAdapter;
	private List<StudyPlanInfo> results;
	
	private ArrayList<Integer> planIds;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		planIds=getIntent().getIntegerArrayListExtra(KEY_PLAN_ID);
		// A missing or empty id list, or a study count of 0, ends the activity before
		// setContentView. The zero check also keeps the later percent sums from dividing by zero.
		if(planIds==null||planIds.size()==0){
			finish();
			return;
		}
		studyCount=getIntent().getIntExtra(KEY_STUDY_COUNT, 0);
		if(studyCount==0){
			finish();
			return;
		}
		getIntent().getIntExtra(KEY_NOT_JIZHU_COUNT, 0);
		jizhuCount=getIntent().getIntExtra(KEY_JIZHU_COUNT, 0);
		
		setContentView(R.layout.activity_staudy_result);

		// Starts empty so the adapter reports zero rows until the 60 result replaces the list.
		results = new ArrayList<StudyPlanInfo>();
		backButton = (Button) findViewById(R.id.study_result_button_back);
		listView = (ListView) findViewById(R.id.study_result_listview_id);
		TextView topTitle = (TextView) findViewById(R.id.study_result_title);
		TypefaceUtils.applyBoldTypeface(this, topTitle);

		headerView = LinearLayout.inflate(this,
				R.layout.study_result_header_count, null);
		reviewCountView = (TextView) headerView
				.findViewById(R.id.study_result_header_count_review_id);
		
		completedCountView = (TextView) headerView
				.findViewById(R.id.study_result_header_count_completed_id);
		shareButton = (TextView) headerView
				.findViewById(R.id.study_result_share_button_id);
		// Both header strings come from format resources. The score is a whole-number percent: a
		// jizhu count of 15 with a study count of 20 gives 1500/20 = 75.
		String pros=String.format(getResources().getString(R.string.study_result_prompt_text),studyCount,jizhuCount);
		completedCountView
		.setText(pros);
		String fenshu=String.format(getResources().getString(R.string.study_result_fenshu_text),100*jizhuCount/studyCount);
		reviewCountView
		.setText(fenshu);

		TypefaceUtils.applyBoldTypeface(this, reviewCountView,completedCountView,topTitle);
		listView.addHeaderView(headerView);
		View footerView = getLayoutInflater().inflate(R.layout.watermark, null);
		listView.addFooterView(footerView);
		resultAdapter = new ResultAdapter();
		listView.setAdapter(resultAdapter);

		backButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		shareHelper = new ShareHelper(this);
		// The 60 sent here comes back as the type in onResult and selects the branch that stores
		// the records.
		AsyncDictDatabase.getInstance(this).getPlanInfosByIds(60, this, planIds, this);
		
	}

	@Override
	protected void onResume() {
		super.setDarkStatusBar(false);
		super.onResume();
		Analytics.onEvent(this, "study_result_resume");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Icon numbers 0 to 3 pick one of four drawables. Any other number is logged and gives 0,
	 * which means no background.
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
		} else if (v.equals(shareButton)) {
			shareResult(results);
			Analytics.onEvent(this, "study_result_share");
		}
	}

	private void shareResult(List<StudyPlanInfo> plans) {
		// Without a network connection it shows a toast and stops before building anything.
		if(!NetworkUtils.isNetworkAvailable(this)){
			Toast.makeText(this, R.string.network_disabled, Toast.LENGTH_SHORT).show();
			return;
		}
		String url = "http://share.example/s/share2/index.html";
		// Builds the share URL by adding the total and jizhu parameters to a fixed page address.
		url = UrlStringUtils.setUrlParam(url, "total", studyCount + "");
		url = UrlStringUtils.setUrlParam(url, "jizhu", jizhuCount + "");
		// Encodes at most the first three plans as icon|wordCount|name|count|detail, with newlines
		// removed from the detail, joined by commas. For example, two plans give
		// "0|5|A|20|x,1|3|B|10|y" once the trailing comma is cut off. With no plans, content stays
		// empty and the method returns without a dialog.
		String content="";
		int size=plans.size();
		if(size>3)size=3;
		StudyPlanInfo plan;
		for(int i=0;i<size;i++){
			plan=plans.get(i);
			content+=(plan.iconNo+"|"+plan.wordCount+"|"+plan.name+"|"+plan.count+"|"+plan.navbar.replace("\n", ""))+",";
		}
		if(content.length()>1){
		content=content.substring(0, content.length()-1);
		} else{
			return;
		}
		final String shareUrl = UrlStringUtils.setUrlParam(url, "content", content);
		// The share text reuses the study count and the same whole-number score shown in the
		// header.
		final String shareContent = String.format(getResources().getString(R.string.study_result_share_content),this.studyCount,100*jizhuCount/studyCount) ;
		final String title = getString(R.string.study_result_share_title);
		final ShareNewsDialog dialog = new ShareNewsDialog(this);
		dialog.setListener(new ShareNewsDialog.OnShareNewsListener() {

			@Override
			public void onShare(int shareId) {
				Intent intent = null;
				switch (shareId) {
				case ShareNewsDialog.SINA:
					intent = shareHelper.share(ShareHelper.TYPE_WEIBO,
							shareContent + shareUrl);
					startActivity(intent);
					break;

				case ShareNewsDialog.WX:
					intent = shareHelper.share(ShareHelper.TYPE_WECHAT, title,
							shareContent, null, shareUrl);
					startActivity(intent);
					break;
				case ShareNewsDialog.WXP:
					intent = shareHelper.share(ShareHelper.TYPE_WEIXIN_PYQ,
							title, shareContent, null, shareUrl);
					startActivity(intent);
					break;
				case ShareNewsDialog.TENCENT:
					intent = shareHelper.share(ShareHelper.TYPE_TENCNET,
							shareContent + shareUrl);
					startActivity(intent);
					break;
				case ShareNewsDialog.QZONE:
					intent = shareHelper.share(ShareHelper.TYPE_QZONE, title,
							shareContent, null, shareUrl);
					startActivity(intent);
					break;
				case ShareNewsDialog.SMS:
					intent = shareHelper.share(ShareHelper.TYPE_SMS, title
							+ shareContent + shareUrl);
					startActivity(intent);
					break;
				case ShareNewsDialog.MORE:
					intent = shareHelper.share(ShareHelper.TYPE_DEFAULT, title
							+ shareContent + shareUrl);
					startActivity(intent);
					break;
				default:
					return;
				}
			}
		});
		dialog.show();

	}

	private String buildShareJson(List<StudyPlanInfo> plans) {
		JSONObject out = new JSONObject();
		try {
			out.put("total", studyCount + "");
			out.put("jizhu", jizhuCount + "");
			JSONArray content = new JSONArray();
			for (StudyPlanInfo plan : plans) {
				JSONObject plan_json = new JSONObject();
				plan_json.put("icon", plan.iconNo + "");
				plan_json.put("name", plan.name);
				plan_json.put("detail", plan.navbar.replace("\n", ""));
				plan_json.put("study", plan.wordCount + "");
				plan_json.put("count", plan.count + "");
				content.put(plan_json);
			}
			out.put("content", content);

		} catch (Exception e) {
			StackTraceElement element = new Throwable().getStackTrace()[0];
			Analytics.reportError(element.getFileName() + ":"
					+ element.getLineNumber(), e.toString(),
					"error_report_activity",
					"error_report_activity_key");
		}
		String backString = out.toString();
		return backString;
	}

	@Override
	public void onResult(int type, Object data) {
		switch (type) {
		case 60:
			results=(List<StudyPlanInfo>) data;
			if(results==null||results.size()==0){
				finish();
				return;
			}
			resultAdapter.notifyDataSetChanged();
			break;
		default:
			LogUtils.unexpectedValue(type);
			break;
		}
	}
	/**
	 * Read from the launching intent in onCreate. They feed the header score, the share text and
	 * the share URL, and studyCount is never 0 once onCreate gets past its checks.
	 */
	private int jizhuCount;
	private int studyCount;

	/**
	 * Created in onCreate and used both by the share dialog and by onActivityResult.
	 */
	ShareHelper shareHelper;

	/**
	 * Shows each returned plan with the same row layout as the plan list, but on a list-item
	 * background and with the result prompt made visible.
	 */
	private class ResultAdapter extends BaseAdapter {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		@Override
		public int getCount() {
			return results.size();
		}

		public StudyPlanInfo getResult(int i) {
			return results.get(i);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return getResult(position);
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

			StudyPlanInfo plan = (StudyPlanInfo) getResult(position);
			RelativeLayout listLayout = (RelativeLayout) view
					.findViewById(R.id.study_plan_item_content);
			listLayout
					.setBackgroundResource(R.drawable.study_list_item_bg);
			TextView imageText = (TextView) view
					.findViewById(R.id.study_plan_item_image_id);
			TextView textName = (TextView) view
					.findViewById(R.id.study_plan_item_title_id);
			TextView textDetail = (TextView) view
					.findViewById(R.id.study_plan_item_detail);
			ProgressBar progressBar = (ProgressBar) view
					.findViewById(R.id.study_item_progressbar_id);
			TextView textViewPrompt1 = (TextView) view
					.findViewById(R.id.study_plan_item_prompt_step);
			TextView textViewPrompt2 = (TextView) view
					.findViewById(R.id.study_plan_item_prompt_total);
			TextView textViewPromptResult=(TextView) view
			.findViewById(R.id.study_plan_item_result_prompt);

			imageText.setBackgroundResource(getIconRes(plan.iconNo));
			if (TextUtils.isEmpty(plan.name))
				LogUtils.assertFailed();
			if (TextUtils.isEmpty(plan.navbar))
				LogUtils.assertFailed();
			if (plan.count == 0)
				LogUtils.assertFailed();
			imageText.setText(plan.name.substring(0, 1));
			textName.setText(plan.name);
			textDetail.setText(plan.navbar.replace("\n", ""));
			// Uses the same whole-number percent as the plan list: 5 of 20 gives 25.
			int percent = plan.wordCount * 100 / plan.count;
			progressBar.setProgress(percent);
			textViewPrompt1.setText(percent+"%");
			textViewPrompt2.setText(String.format(getResources().getString(R.string.study_item_prompt_text3),
					plan.count));
			textViewPromptResult.setVisibility(View.VISIBLE);
			// When a plan's wordCount equals its count, for example 20 of 20, the result prompt
			// gets the good background.
			if(plan.wordCount==plan.count){
				textViewPromptResult.setBackgroundResource(R.drawable.study_plan_item_result_prompt_good);
			}

			TypefaceUtils.applyBoldTypeface(StudyResultActivity.this, imageText,textName,textDetail,textViewPrompt1,textViewPrompt2);
			return view;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is handed to shareHelper, so results of share Intents started from
		// this screen reach the helper.
		shareHelper.handleActivityResult(requestCode, resultCode, data);
	}

}
