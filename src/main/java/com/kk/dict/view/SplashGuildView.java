/*
 * Implements a launch screen view with four display states: a short delay screen, a three-page
 * swipe guide, an updating panel and an update-failed panel. Every state change goes through a
 * Handler, which switches the visibility of the inflated containers and records the state. The
 * delay message schedules the guide after 1800 ms. The host activity reports progress through
 * setUpdateComplete, startUpdate and the failure text setters. Those flags decide whether leaving
 * the guide goes home, routes a distributed key to search, character detail or a phrase lookup, or
 * shows one of the update panels.
 */
package com.kk.dict.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kk.dict.R;
import com.kk.dict.request.SenseLookup;
import com.kk.dict.data.ciku.CikuPackageState;
import com.kk.dict.request.ciku.CizuData.CizuInfo;
import com.kk.dict.request.cizu.CizuLocalManager;
import com.kk.dict.activity.CizuDetailActivity;
import com.kk.dict.activity.CizuOnlineDetailActivity;
import com.kk.dict.activity.CizuResultActivity;
import com.kk.dict.activity.DetailActivity;
import com.kk.dict.activity.HomeActivity;
import com.kk.dict.activity.SearchActivity;
import com.kk.dict.provider.SettingsStore;
import com.kk.dict.utils.CjkCharacters;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.OnlineSearcher;
import com.kk.dict.utils.OnlineSearcher.SearchDetailResult;
import com.kk.dict.utils.TypefaceUtils;

import java.util.ArrayList;
import java.util.List;

public class SplashGuildView extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener{

	/**
	 * State codes and message codes share the values 1 to 4 but have different roles: messages ask
	 * StateHandler to switch panels, and states record which panel the handler last showed.
	 */
	private static final int STATE_DELAY = 1;
	private static final int MSG_SHOW_DELAY = 1;
	private static final int DELAY_MILLIS = 1800;
	private static final int STATE_NAVIGATION = 2;
	private static final int MSG_SHOW_NAVIGATION = 2;
	private static final int STATE_UPDATING = 3;
	private static final int MSG_SHOW_UPDATING = 3;
	private static final int STATE_UPDATE_FAILED = 4;
	private static final int MSG_SHOW_UPDATE_FAILED = 4;
	/**
	 * Multiplied by the screen density in initViews to give the swipe threshold in pixels; for
	 * example, a density of 2.0 gives 12 px.
	 */
	private static final int SWIPE_DP_FACTOR = 6;
	
	private LinearLayout delayContainer;
	private RelativeLayout navigationLayout;
    private ViewPager viewPager;
    private List<View> pageViews;
    private SplashPagerAdapter pagerAdapter;
    private ImageView dot1, dot2, dot3;
    private LinearLayout updateContainer;
    private LinearLayout updatingLayout;
    private TextView updateFailedPrompt;
    private TextView updateFailedReason;
    private StateHandler stateHandler;
    /**
     * Written only by StateHandler, and read by setUpdateComplete and startUpdate to decide
     * whether the panel must change immediately.
     */
    private int state;
    private boolean updateComplete;
    /**
     * Set when the host reports a failed update and cleared by startUpdate; while it is true,
     * leaving the guide shows the failure panel instead of the updating panel.
     */
    private boolean updateReady;
    /**
     * String resource ids for the failure panel; a value of 0 leaves the layout's own text in
     * place.
     */
    private int failedPrompt;
    private int failedReason;
	private ImageView delayBottomSpec;
	private ImageView updateBottomSpec;
	/**
	 * A null or empty key means leaving the splash goes to the home screen; otherwise
	 * openKeyTarget routes the key and the splash activity finishes.
	 */
	String keyFromDistribute;
	private Button startButton;
	/**
	 * Horizontal distance in pixels that separates a tap from a swipe in PagerTouchListener.
	 */
	private float swipeThreshold;
	Context context;
    
	public SplashGuildView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}
	
	public SplashGuildView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}
	
	@Override
	public void onClick(View v) {
		// Leaves the splash only once the update has completed; otherwise it shows the failed or
		// updating panel, so the user cannot skip an update that is still running.
		if(v.equals(startButton)) {
			if(updateComplete) {
				if(keyFromDistribute == null || keyFromDistribute.isEmpty()) {
					gotoHome();
				} else {
					openKeyTarget();
					((Activity)context).finish();
				}
			} else if(updateReady) {
				stateHandler.sendEmptyMessage(MSG_SHOW_UPDATE_FAILED);
			} else {
				stateHandler.sendEmptyMessage(MSG_SHOW_UPDATING);
			}
		}
	}

	/**
	 * Advances pages 0 to 1 to 2 and, on the third page, applies the same completion checks as the
	 * start button but always goes home, without consulting the distributed key.
	 */
	public class NextClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			if(viewPager.getCurrentItem()<2)
				viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
			else  if(updateComplete)
				gotoHome();
			else if(updateReady) {
				stateHandler.sendEmptyMessage(MSG_SHOW_UPDATE_FAILED);
			} else {
				stateHandler.sendEmptyMessage(MSG_SHOW_UPDATING);
			}
		}
	}
	
	/**
	 * Classifies each gesture by the horizontal distance between the down and up events; a tap
	 * advances a page, and on the last page a leftward swipe or tap leaves the guide.
	 */
	public class PagerTouchListener implements View.OnTouchListener
	{
		private float downX = 0, upX = 0;
		/**
		 * Set during a rightward drag on the last page so that the matching up event does not
		 * leave the guide, even if the finger comes back before lifting.
		 */
		private boolean swipePending;
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			boolean flag = false;
			ViewPager vp = (ViewPager)v;
			switch(event.getAction())
			{
				case  MotionEvent.ACTION_DOWN:
				{
					downX = event.getX();
					break;
				}
				//抬起手时判断是否翻页
				case MotionEvent.ACTION_UP:
				{
					upX = event.getX();                    
	                float delta = downX - upX; 
	                //是最后一页时
	                if(vp.getCurrentItem()==pagerAdapter.getCount()-1)
	                {
	                	// Consumes the pending flag, so exactly one up event is ignored per
	                	// rightward drag.
	                	if(swipePending) swipePending = false;
	                	else  {
	                		// A positive delta means the finger moved left. With threshold 12,
	                		// down at 300 and up at 250 give delta 50, so the guide proceeds; down
	                		// at 250 and up at 300 give -50, so the view stays on the page.
	                		if(delta > -swipeThreshold)
		                	{ 
		                		flag = true;
		                		proceed();
		                	}
	                		else
	                		{
	                			//向右滑动时，重新设置当前页
	                			vp.setCurrentItem(vp.getCurrentItem());
	                		}
	                	}
	                }
	                else
	                {
	                	//点击
	                	if(!(Math.abs(delta)>swipeThreshold))
	                	{
	                		// Holds the current page index, which is then incremented to move
	                		// forward.
	                		int nextPage = viewPager.getCurrentItem();
	                		if(nextPage < pagerAdapter.getCount()-1)
	                		{
	                			viewPager.setCurrentItem(nextPage+1);
	                			
	                		}
	                		else  {
	                  		  if(updateComplete) {
	        	              	  if(keyFromDistribute == null || keyFromDistribute.isEmpty()) {
	        	              		  gotoHome();
	        	              	  } else {
	        	              		  openKeyTarget();
	        	      				((Activity)context).finish();
	        	              	  }
	                  		  } else if(updateReady) {
        	              		stateHandler.sendEmptyMessage(MSG_SHOW_UPDATE_FAILED);
        	              	} else {
        	              		stateHandler.sendEmptyMessage(MSG_SHOW_UPDATING);
        	              	}
	                		}
	                		// Returning true consumes the tap so ViewPager does not also react to
	                		// it.
	                		flag = true;
                			
	                	}
	                 
	                }
	                break;
	            }
				case MotionEvent.ACTION_MOVE:
				{
					if(vp.getCurrentItem()==pagerAdapter.getCount()-1)
	                {
	                	float currentX = (float)event.getX(); 
	                	float delta = downX - currentX ;
	                	if(delta<-swipeThreshold) {
                		swipePending = true;
	                	}
	                }
				}
			}
			// False lets ViewPager keep handling down and move events and its own swipes.
			return flag;
		}
	}
	
	private void initViews()
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaches the layout directly to this LinearLayout, so every findViewById below searches
		// the inflated tree.
		inflater.inflate(R.layout.splash_first, this, true);
		delayContainer = (LinearLayout)findViewById(R.id.linear_delay_container);
		delayBottomSpec = (ImageView)findViewById(R.id.image_delay_bottom_spec);
		navigationLayout = (RelativeLayout)findViewById(R.id.relative_navigation);
		viewPager = (ViewPager)findViewById(R.id.splash_viewpager_id);
		dot1 = (ImageView)findViewById(R.id.image_dot1);
		dot2 = (ImageView)findViewById(R.id.image_dot2);
		dot3 = (ImageView)findViewById(R.id.image_dot3);
		updateContainer = (LinearLayout)findViewById(R.id.linear_update_container);
		updatingLayout = (LinearLayout)findViewById(R.id.linear_updating);
		updateFailedPrompt = (TextView)findViewById(R.id.text_update_failed_prompt);
		updateFailedReason = (TextView)findViewById(R.id.text_update_failed_reason);
		updateBottomSpec = (ImageView)findViewById(R.id.image_update_bottom_spec);
		TextView updateDataView = (TextView)findViewById(R.id.splash_update_data_id);
		TypefaceUtils.applyBoldTypeface(context, updateDataView);
		applyBottomSpecImage();
		viewPager.setOnPageChangeListener(this);
		stateHandler = new StateHandler();
		// Starts the state machine; the handler then schedules the guide itself.
		stateHandler.sendEmptyMessage(MSG_SHOW_DELAY);
		
		// Casting to Activity requires the view to be created with an Activity context, which
		// finish() and overridePendingTransition elsewhere also rely on.
		swipeThreshold = (float) (GlobalUtils.getDensity((Activity)context) * SWIPE_DP_FACTOR);
	}

	/**
	 * Picks a channel-specific image for both bottom image views; a channel that matches no branch
	 * keeps the layout's default image.
	 */
	private void applyBottomSpecImage() {
		String channel = GlobalUtils.getChannel(context);
		if(channel.equals("360SF")) {
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_360_sf);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_360_sf);
		} else if (channel.equals("360HD")) {
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_360_hd);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_360_hd);
		} else if (channel.equals("qqSF")) {
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_qq_sf);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_qq_sf);
		} else if (channel.equals("wandoujiaHD")) {
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_wandoujia_hd);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_wandoujia_hd);
		} else if (channel.equals("91SF") || channel.equals("hiapkSF")) {
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_91_hiapk_sf);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_91_hiapk_sf);
		} else if (channel.equals("baiduSF")) {
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_baidu_sf);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_baidu_sf);
		} else if (channel.equals("lenovoSF")) {
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_lenovo_sf);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_lenovo_sf);
		} else if (channel.equals("lenovoHD")) {
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_lenovo_hd);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_lenovo_hd);
		} else if (channel.equals("nearmeHD")) {
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_nearme_hd);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_nearme_hd);
		} else if (channel.equals("meizuSF")) {
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_meizu_sf);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_meizu_sf);
		} else if (channel.equals("taobaoSF")) {
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_taobao_sf);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_taobao_sf);
		} else if (channel.equals("taobaoHD")) {
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_taobao_hd);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_taobao_hd);
		} else if (channel.equals("huaweiSF")) {
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_huawei_sf);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_huawei_sf);
		} else if (channel.equals("Hzhi")) {
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_hzhi);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_hzhi);
		} else if (channel.equals("sougouSF")) {
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_sougou_sf);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_sougou_sf);
		} else if (channel.equals("xiaomiSF")) {
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_xiaomi_sf);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_xiaomi_sf);
		} else if (channel.equals("anzhiSF")) {
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_anzhi_sf);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_anzhi_sf);
		} else if (channel.equals("samsungSF")) {
			delayBottomSpec.setImageResource(R.drawable.splash_bottom_spec_samsung_sf);
			updateBottomSpec.setImageResource(R.drawable.splash_bottom_spec_samsung_sf);
		}
		
	}
	
	/**
	 * Runs each time the navigation message is handled, and builds a new adapter over three
	 * background-only pages.
	 */
	private void initPages()
	{
		int[] resId = { R.drawable.navigation_1, R.drawable.navigation_2, R.drawable.navigation_3};
        pageViews = new ArrayList<View>(resId.length);
		
        for (int i = 0; i < resId.length; i++) {
        		RelativeLayout pageView = new RelativeLayout(context);
        		pageView.setBackgroundResource(resId[i]);
        		pageViews.add(pageView);
        	}
        pagerAdapter = new SplashPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // The touch listener is attached only once pages exist, because it reads
        // pagerAdapter.getCount().
        viewPager.setOnTouchListener(new PagerTouchListener());
	}
	
	/**
	 * Reuses the pre-built page views; instantiateItem returns the view itself, so
	 * isViewFromObject can compare by identity.
	 */
	private class SplashPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pageViews.get(position));
			return pageViews.get(position);
		}
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		return;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		return;
	}

	/**
	 * Highlights the dot for pages 0 and 1 and hides all three dots on the last page.
	 */
	@Override
	public void onPageSelected(int position) {
		switch(position) {
		case 0:
			dot1.setImageResource(R.drawable.navigation_dot_selected);
			dot2.setImageResource(R.drawable.navigation_dot);
			dot3.setImageResource(R.drawable.navigation_dot);
			dot1.setVisibility(View.VISIBLE);
			dot2.setVisibility(View.VISIBLE);
			dot3.setVisibility(View.VISIBLE);
			break;
		case 1:
			dot1.setImageResource(R.drawable.navigation_dot);
			dot2.setImageResource(R.drawable.navigation_dot_selected);
			dot3.setImageResource(R.drawable.navigation_dot);
			dot1.setVisibility(View.VISIBLE);
			dot2.setVisibility(View.VISIBLE);
			dot3.setVisibility(View.VISIBLE);
			break;
		case 2:
			dot1.setVisibility(View.INVISIBLE);
			dot2.setVisibility(View.INVISIBLE);
			dot3.setVisibility(View.INVISIBLE);
			break;
		default:
			LogUtils.logUnexpected(position);
		}
	}
	
	/**
	 * CLEAR_TOP reuses an existing HomeActivity in the task, and the splash activity is finished
	 * so Back does not return to it.
	 */
	private void gotoHome() {
		Intent it = new Intent(context, HomeActivity.class);
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(it);
		((Activity)context).finish();
	}
	
	/**
	 * Same decision as the start button, but with a slide transition after going home; it is used
	 * for the last-page swipe.
	 */
	private void proceed() {
		if(updateComplete) {
			if(keyFromDistribute == null || keyFromDistribute.isEmpty()) {
				gotoHome();
				((Activity)context).overridePendingTransition(R.anim.push_left_in_first, R.anim.push_left_out_first);;				
			} else {
				openKeyTarget();
				((Activity)context).finish();
			}
		} else if(updateReady) {
			stateHandler.sendEmptyMessage(MSG_SHOW_UPDATE_FAILED);
		} else {
			stateHandler.sendEmptyMessage(MSG_SHOW_UPDATING);
		}
	}
	
	public String getKeyFromDistribute() {
		return keyFromDistribute;
	}

	public void setKeyFromDistribute(String keyFromDistribute) {
		this.keyFromDistribute = keyFromDistribute;
	}
	
	/**
	 * 此方法在启动时接受分发的搜索词调用
	 */
	private void openKeyTarget() {
		// Routing order matters: any non-CJK content goes to search, a single code point opens
		// character detail, and only multi-character CJK text tries the phrase lookup.
		if(CjkCharacters.containsNonCjk(keyFromDistribute)) {
			// 非汉字，直接打开搜索
			openSearch(keyFromDistribute);
		} else if(GlobalUtils.getCodePointCount(keyFromDistribute) == 1) {
			// 单字，直接打开字详情
			openDetail(keyFromDistribute);
		} else {
			// 多个汉字，词组数据可用时查询
			if(isOnlineCizuReady()) {
				// The lookup runs asynchronously, with a listener that holds this view for the
				// result.
				SenseLookup.getInstance().lookupSenseByText(3011, keyFromDistribute,
						486L, new SplashGuildDataListener(this));
			} else {
				// Without an installed, idle phrase package, multi-character text falls back to
				// plain search.
				openSearch(keyFromDistribute);
			}
		}
	}
	
	/**
	 * Ready means the package is installed and not in the middle of an update.
	 */
	private boolean isOnlineCizuReady() {
		return CikuPackageState.getInstance().isInstalled() && !CikuPackageState.getInstance().isUpdating();
	}
	final boolean isLegacyOnlineReady() {
		return CizuLocalManager.getInstance().isInstalled() && !CizuLocalManager.getInstance().isUpdating();
	}
	private void openSearch(String key) {
		Intent intent = new Intent(context, SearchActivity.class);
		intent.putExtra("default_input",key);		
		context.startActivity(intent);
	}
	private void openDetail(String key) {
		Intent intent = new Intent(context, DetailActivity.class);
		
		// The detail screen receives the first code point as its id; for example, a one-character
		// key gives that character's code point.
		int codePoint = GlobalUtils.getFirstCodePoint(key);
		intent.putExtra("id", codePoint);
		intent.putExtra("isadd_history", true);
		context.startActivity(intent);
	}
	
	final void requestCizu(String key) {
		// Passes the user's text size setting so the online result can be rendered at that size.
		int textSize = SettingsStore.getTextSize(context);
		OnlineSearcher onlineOnlineSearcher = new OnlineSearcher();
		onlineOnlineSearcher.search(context, key, textSize, new SplashGuildResultListener(this));
	}
	/*
	 * 直接打开对应的词组详情界面
	 * @param info 查询得到的词组内容
	 */
	void openCizuDetail(CizuInfo info) {
		// Carries every field of the phrase entry as extras, so the detail screen needs no further
		// lookup.
		Intent intent = new Intent(context, CizuDetailActivity.class);
		intent.putExtra("text", info.text);
		intent.putExtra("tongyici", info.tongyici);
		intent.putExtra("fanyici", info.fanyici);
		intent.putExtra("pinyin", info.pinyin);
		intent.putExtra("zhujie", info.zhujie);
		intent.putExtra("cizu_type", info.cizuType);
		intent.putExtra("is_add_newword", true);
		context.startActivity(intent);
	}
	
	/*
	 * 直接打开对应的在线词组详情界面
	 * @param info 查询得到的词组内容
	 */
	void openCizuOnlineDetail(CizuInfo info) {
		// Passes only text and type; the online detail screen receives no definition fields from
		// this path.
		Intent intent = new Intent(context, CizuOnlineDetailActivity.class);
		intent.putExtra("text", info.text);
		intent.putExtra("cizu_type", info.cizuType);
		intent.putExtra("is_add_newword", true);
		context.startActivity(intent);
	}
	/*
	 * 打开词组列表页面
	 * @param key 查询的词
	 */
	final void openCizuResult(String key) {
		Intent intent = new Intent(context, CizuResultActivity.class);
		intent.putExtra("input", key);
		intent.putExtra("type", 3);
		context.startActivity(intent);
	}
	
	/**
	 * Opens the online detail screen with the fields and CSS returned by the search, and a fixed
	 * type of 1.
	 */
	void openSearchDetailResult(SearchDetailResult result) {
		
		Intent intent = new Intent(context, CizuOnlineDetailActivity.class);
		intent.putExtra("text", result.text);
		intent.putExtra("cizu_type", 1);
		intent.putExtra("is_add_newword", true);
		intent.putExtra("tongyici", result.tongyici);
		intent.putExtra("fanyici", result.fanyici);
		intent.putExtra("pinyin", result.pinyin);
		intent.putExtra("zhujie", result.zhujie);
		intent.putExtra("css", result.css);
		context.startActivity(intent);
	}
	
	/**
	 * Created in initViews with the default constructor, so it posts to the looper of the thread
	 * that built the view; every visibility change therefore runs on that thread's queue.
	 */
	private class StateHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch(msg.what) {
			case MSG_SHOW_DELAY:
				// Queues the switch to the guide before showing the delay screen; the delay screen
				// stays visible for DELAY_MILLIS.
				stateHandler.sendEmptyMessageDelayed(MSG_SHOW_NAVIGATION, DELAY_MILLIS);
				delayContainer.setVisibility(View.VISIBLE);
				navigationLayout.setVisibility(View.GONE);
				updateContainer.setVisibility(View.GONE);
				// INVISIBLE rather than GONE keeps the updating row's space in the update
				// container, so the failure text does not shift.
				updatingLayout.setVisibility(View.INVISIBLE);
				SplashGuildView.this.state = STATE_DELAY;
				break;
			case MSG_SHOW_NAVIGATION:
				initPages();
				delayContainer.setVisibility(View.GONE);
				navigationLayout.setVisibility(View.VISIBLE);
				updateContainer.setVisibility(View.GONE);
				updatingLayout.setVisibility(View.INVISIBLE);
				SplashGuildView.this.state = STATE_NAVIGATION;
				break;
			case MSG_SHOW_UPDATING:
				delayContainer.setVisibility(View.GONE);
				navigationLayout.setVisibility(View.GONE);
				updateContainer.setVisibility(View.VISIBLE);
				updatingLayout.setVisibility(View.VISIBLE);
				SplashGuildView.this.state = STATE_UPDATING;
				break;
			case MSG_SHOW_UPDATE_FAILED:
				delayContainer.setVisibility(View.GONE);
				navigationLayout.setVisibility(View.GONE);
				updateContainer.setVisibility(View.VISIBLE);
				updatingLayout.setVisibility(View.INVISIBLE);
				// Only positive ids are applied, so unset values keep the previous text.
				if(failedPrompt>0) {
					updateFailedPrompt.setText(failedPrompt);
				}
				if(failedReason>0) {
					updateFailedReason.setText(failedReason);
				}
				TypefaceUtils.applyBoldTypeface(context, updateFailedReason, updateFailedPrompt);
				SplashGuildView.this.state = STATE_UPDATE_FAILED;
				break;
			default:
				LogUtils.logUnexpected(msg.what);
			}
		}
	}

	public void setFailedPrompt(int failedPrompt) {
		this.failedPrompt = failedPrompt;
	}

	public void setFailedReason(int failedReason) {
		this.failedReason = failedReason;
	}

	/**
	 * A true argument reports failure. Success while the updating panel is not shown only records
	 * the flag for a later exit. Success while that panel is shown leaves the splash immediately,
	 * because the user is already waiting.
	 */
	public void setUpdateComplete(boolean updateFailed) {
		if(updateFailed) { 
			this.updateReady = true;
		} else if(state != STATE_UPDATING) {
			this.updateComplete = true;
		} else {
			if(keyFromDistribute == null || keyFromDistribute.isEmpty()) {
				gotoHome();
			} else {
				openKeyTarget();
				((Activity)context).finish();
			}
		}
	}
	
	/**
	 * Clears the failure flag and returns to the updating panel only if the failure panel is
	 * currently shown.
	 */
	public void startUpdate() {
		this.updateReady = false;
		if(state == STATE_UPDATE_FAILED) {
			System.out.println("=startUpdate====");
			stateHandler.sendEmptyMessage(MSG_SHOW_UPDATING);
		}
	}

	@Override
	public void setFitsSystemWindows(boolean fitsSystemWindows) {
		findViewById(R.id.splash_first_line).setFitsSystemWindows(fitsSystemWindows);
	}
}
