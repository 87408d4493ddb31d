/*
 * Builds a home-screen view with two cards. One is a moment card showing the newest moment,
 * fetched from the server when the user is online and logged in or else from the local dictionary
 * database. The other is an info card listing a few home-feed items loaded by a background task.
 * LoadNewsTask reports its progress as messages to UiHandler, which switches the loading and
 * no-network texts and installs NewsAdapter once the feed arrives. If there is no network at
 * startup, a connectivity receiver retries the feed load once a connection appears. Each card's
 * menu opens ConfigurePopup, whose remove action hides the card, tells the OnCardChangeListener,
 * and shows an undo bar at the bottom of the screen.
 */
package com.kk.dict.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.kk.dict.R;
import com.kk.dict.activity.InfoTabActivity;
import com.kk.dict.activity.MomentSplashActivity;
import com.kk.dict.activity.NewsDetailActivity;
import com.kk.dict.activity.SettingActivity;
import com.kk.dict.activity.SubjectActivity;
import com.kk.dict.image.ImageLoader;
import com.kk.dict.provider.AsyncDictBase;
import com.kk.dict.provider.AsyncDictDatabase;
import com.kk.dict.provider.SettingsStore;
import com.kk.dict.provider.MomentDao.Moment;
import com.kk.dict.stats.Analytics;
import com.kk.dict.user.account.UserManager;
import com.kk.dict.user.model.HomeFeed;
import com.kk.dict.user.model.HomeFeed.HomeFeedItem;
import com.kk.dict.user.model.NewsApi;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.LogUtils;
import com.kk.dict.utils.MomentHttpAsyncHelper;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.utils.TypefaceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, list-item, database and HTTP callback, so every result is routed back
 * into the same view that started the request.
 */
public class HomeCardListView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener,
										AsyncDictBase.DataCallback,MomentHttpAsyncHelper.OnHttpRequestListener{
	private final static String LOG_TAG = "HomeCardList" ;

    private static final String FONT_PATH = "font/font_ruikt.ttf";
	/**
	 * Kept as passed in and reused for services, activities and broadcasts; initViews casts it to
	 * Activity, so it must be an Activity.
	 */
	Context			     context ;
	private LayoutInflater       inflater ;
	/**
	 * Built on the constructing thread's looper, so messages sent from the background task are
	 * handled on that thread.
	 */
	private UiHandler            handler ;
	/**
	 * Stays null until the first time there is no network at startup; unregisterNetworkReceiver
	 * checks for that null.
	 */
	private ConnectivityReceiver receiver = null ;
	/**
	 * Sampled once in initViews; the connectivity receiver does not update it.
	 */
	private boolean              hasNetwork ;
	/**
	 * Read by NewsAdapter.getCount to decide whether one or two feed rows fit.
	 */
	private float screenDensity;
	
	private RelativeLayout momentContainer;
	private RelativeLayout infoContainer ;
	private RelativeLayout infoMoreContainer ;
	
	private RelativeLayout momentMenuContainer;
	private RelativeLayout infoMenuContainer;
	
	private TextView  noNetworkText ;
	private TextView  loadingText ;
	private TextView  momentWordText;
	private TextView  momentPrimaryText;
	private TextView  momentSecondaryText;
	private ImageView  momentMenuButton;
	private ImageView  infoMenuButton;
	
    private PullRefreshListViewNews newsList ;
    /**
     * Replaced as a whole on each successful feed load; null until then, which makes the adapter
     * report zero rows.
     */
    private List<HomeFeedItem>      newsItems ;
    /**
     * Set only from the local database result; the server path binds its first item directly and
     * leaves this field untouched.
     */
    private ArrayList<Moment>			momentItems;
    
    /**
     * Called after a card is removed from its popup; nothing in this class checks it for null, so
     * it must be set before a removal.
     */
    OnCardChangeListener listener;
    public void setListener(OnCardChangeListener listener) {
        this.listener = listener;
    }
    public static interface OnCardChangeListener {
        public void onCardRemoved();
    }
    /**
     * Both constructors keep the context and then build the whole view tree and start loading at
     * once.
     */
    public HomeCardListView(Context context) {
		super(context) ;
		this.context = context;
		initViews() ;
	}

    public HomeCardListView(Context context, AttributeSet attrs) {
		super(context, attrs) ;
		this.context = context;
		initViews() ;
	}
	
	/**
	 * The handler is fetched first because updateNetworkState may start LoadNewsTask, whose
	 * onPreExecute sends through it straight away.
	 */
	private void initViews() {
		handler       = getHandler() ;
        inflater      = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) ;
        inflater.inflate(R.layout.home_card_container, this) ;
        
        momentContainer = (RelativeLayout) findViewById(R.id.home_card_moment_container);
        
        momentMenuButton = (ImageView) findViewById(R.id.home_card_moment_menu);
        
        infoContainer   = (RelativeLayout) findViewById(R.id.home_card_info_container);
        infoMoreContainer = (RelativeLayout) findViewById(R.id.home_card_info_more);
        
        infoMenuButton = (ImageView) findViewById(R.id.home_card_info_menu);
        
        newsList        = (PullRefreshListViewNews) findViewById(R.id.home_news_list) ;
        noNetworkText   = (TextView)findViewById(R.id.home_new_no_network) ;
        loadingText     = (TextView)findViewById(R.id.home_new_loading) ;
        
        momentWordText  = (TextView) findViewById(R.id.home_card_moment_word);
        momentPrimaryText = (TextView) findViewById(R.id.home_card_moment_primary_text);
        momentSecondaryText = (TextView) findViewById(R.id.home_card_moment_secondary_text);
        
        momentMenuContainer = (RelativeLayout) findViewById(R.id.home_card_moment_menu_container);
        infoMenuContainer = (RelativeLayout) findViewById(R.id.home_card_info_menu_container);

        newsList.setOnItemClickListener(this);
        momentContainer.setOnClickListener(this);
        momentMenuButton.setOnClickListener(this);
        infoMenuButton.setOnClickListener(this);
        infoMoreContainer.setOnClickListener(this);
        
        momentMenuContainer.setOnClickListener(this);
        infoMenuContainer.setOnClickListener(this);
        
        // Either check passing counts as online; the value decides whether the feed loads now or
        // waits for the receiver.
        hasNetwork = NetworkUtils.isWifiConnected(context)
        			|| NetworkUtils.isNetworkAvailable(context);
        	       
        momentWordText.setTypeface(getTypeFace());

        updateNetworkState() ;
        loadMomentCard();
        applyTypefaces();
        // Set after the feed task starts, but the adapter only reads it once the success message
        // has been handled.
        screenDensity = GlobalUtils.getDensity((Activity) context);
	}
	
	private void applyTypefaces() {
        TypefaceUtils.applyTypeface(context, noNetworkText, loadingText,
                momentPrimaryText, momentSecondaryText);
	}
	
	/**
	 * Offline means the info card is hidden and the receiver is registered; online means the feed
	 * is requested and the no-network text is hidden.
	 */
	private void updateNetworkState() {
        if (hasNetwork) {
            loadNewsList() ;
        } else {
            infoContainer.setVisibility(View.GONE);
        }
        
        if (!hasNetwork) {
            noNetworkText.setVisibility(View.VISIBLE);
        	
            // The receiver comes from getReceiver, so repeated offline starts reuse one instance,
            // which unregisterNetworkReceiver later removes.
            context.registerReceiver(getReceiver(),
                                     new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)) ;
        } else {
            noNetworkText.setVisibility(View.GONE);
        }
	}
	
	/**
	 * The owner must call this before the view goes away; it does nothing if the view was online
	 * at startup.
	 */
	public void unregisterNetworkReceiver() {
		if (receiver != null) {
			context.unregisterReceiver(receiver) ;
		}
	}
	
	/**
	 * Online and logged in asks the server for page 1 of the user's moments, with the answer
	 * arriving in onHttpRequestResult; otherwise the database is queried with cookie 65, which
	 * onResult matches.
	 */
	public void loadMomentCard() {
		if(NetworkUtils.isNetworkAvailable(context)&&isLoggedIn(context)){
			MomentHttpAsyncHelper.getInstance(context).requestMineMoments(1,this);
		}
		else{
			AsyncDictDatabase.getInstance(context).listItems(65, context, true, this);
		}
	}
	private void showLoading() {
	    loadingText.setVisibility(View.VISIBLE);
	    noNetworkText.setVisibility(View.GONE);
	}

    /**
     * Only toggles visibility here; the stored setting is changed separately by ConfigurePopup.
     */
    public void setMomentDisplay(boolean isShow){
        if(isShow){
            momentContainer.setVisibility(VISIBLE);
        }else{
            momentContainer.setVisibility(GONE);
        }
    }
    public void setInfoDisplay(boolean isShow){        
        if(isShow){
            infoContainer.setVisibility(VISIBLE);
        }else{
            infoContainer.setVisibility(GONE);
        }    	
    }
	/**
	 * A null item shows the placeholder word and text with the current time. Otherwise the comment
	 * is cut to at most 10 characters or at its first line break. For example, "hello\nworld and
	 * more" gives p=5, length=10, end=5, so it shows "hello...". "abcdefghijkl" gives end=10 and
	 * shows "abcdefghij...". "short" has length 5, not above 9, so it shows unchanged.
	 */
	private void bindMomentCard(Moment item) {
		if(item == null) {
			momentWordText.setText(R.string.home_card_moment_word);
			momentPrimaryText.setText(R.string.home_card_moment_empty);
			momentSecondaryText.setText(GlobalUtils.formatChatTime(System.currentTimeMillis(), context));
		} else {
		    // Rewrites the item's own comment, so the replaced text stays on the Moment object
		    // after this call.
		    item.comment = item.comment.replace("#&#&", "----");
			momentWordText.setText(item.word);
			int p = item.comment.indexOf("\n");            
            int length = Math.min(10,item.comment.length());
            // Cut at the first line break, but only add "..." for long comments.
            int end = length;
            // A break at index 0 is ignored (p>0), so a comment starting with a line break is
            // measured by length alone.
            if(p>0){
                end = Math.min(p, length);
            }
            // An empty comment gives end 0 and falls to the else branch, which shows the empty
            // text as is.
            if(end>0){
                // Any comment of 10 or more characters gets "..." added, even when nothing was cut
                // from it.
                if(length>9){
                    String s = item.comment.substring(0, end)+"...";
                    momentPrimaryText.setText(s);
                }else{
                    momentPrimaryText.setText(item.comment);
                }
                
            }else{
                momentPrimaryText.setText(item.comment);
            }
			momentSecondaryText.setText(GlobalUtils.formatChatTime(item.timeCreate, context));
		}
	}
	
	/**
	 * A fresh adapter is set on every successful load, so the rows always reflect the latest
	 * newsItems.
	 */
	private void showNewsList() {
	    // Keep the list from taking focus.
	    newsList.clearFocus();
	    newsList.setFocusable(false);
	    newsList.setFocusableInTouchMode(false);
	    newsList.setAdapter(new NewsAdapter());
	    noNetworkText.setVisibility(View.GONE);
	    loadingText.setVisibility(View.GONE);
	}
	
	@Override
	public void onResult(int cookie, Object data) {
		// Only cookie 65, the moment query from loadMomentCard and the HTTP fallback, is handled;
		// a null result leaves the card as it was.
		switch(cookie) {
		case 65:
			momentItems = (ArrayList<Moment>) data;
			if(momentItems != null) {
				if(momentItems.size() == 0) 
					bindMomentCard(null);
				else 
					bindMomentCard(momentItems.get(0));
			}
			break;
		}
	}

	@Override
	public void onHttpRequestResult(int id, int stauts, Object obj) {
		// Only status 4 is handled. A null payload falls back to the local database query, whose
		// answer arrives in onResult; an empty list shows the placeholder card.
		switch(stauts) {
		case 4:
			if(obj == null)
				AsyncDictDatabase.getInstance(context).listItems(65, context, true, this);
			else {
				@SuppressWarnings("unchecked")
				ArrayList<MomentHttpAsyncHelper.MomentMineModel> items = (ArrayList<MomentHttpAsyncHelper.MomentMineModel>) obj;
				if(items != null&&items.size()>0) {
					bindMomentCard(toMomentItem(items.get(0)));
				} else {
					bindMomentCard(null);
				}
			}
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Each branch compares against a specific child view, so clicks from any other view do
		// nothing.
		if(v.equals(momentContainer)) {
			Intent intent = new Intent(context, MomentSplashActivity.class);
			context.startActivity(intent);
			Analytics.onEvent(context, "home_card_moment_click");
		} else if(v.equals(momentMenuButton)||v.equals(momentMenuContainer)) {
			new ConfigurePopup(context, ConfigurePopup.TYPE_MOMENT)
			.show4();
		} else if(v.equals(infoMenuButton)||v.equals(infoMenuContainer)) {
			new ConfigurePopup(context, ConfigurePopup.TYPE_INFO)
			.show4();
		} else if(v.equals(infoMoreContainer)) {
			Intent intent = new Intent(context, InfoTabActivity.class);
			context.startActivity(intent);
			Analytics.onEvent(context, "home_card_info_more_click");
		}
	}
	
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The event is logged before the position checks, so it counts clicks on position 0 and on
        // out-of-range rows too.
        Analytics.onEvent(context, "discover_news_details");
        
        // Position 0 is ignored and later positions shift down by one; for example, position 2
        // opens newsItems[1].
        if (position == 0) {
            return;
        }

        position -= 1;
        // Guards against positions past the loaded feed, for example when newsItems is shorter
        // than the list's row count.
        if (position >= newsItems.size()) {
            return;
        }

        HomeFeedItem item = newsItems.get(position);

        // Type 1 opens the article screen with its first image as the thumbnail, type 2 opens the
        // subject screen, and any other type is treated as a download link.
        if (item.type == 1) {
            context.startActivity(new Intent(context, NewsDetailActivity.class)
                    .putExtra("artic_id", item.itemId)
                    .putExtra("category_id", Integer.valueOf(item.categoryId))
                    .putExtra("thumb_url", item.imageUrls[0])
                    .putExtra("share_title", item.title)
                    .putExtra("category_name", item.categoryName));
        } else if (item.type == 2) {
            context.startActivity(new Intent(context, SubjectActivity.class)
                    .putExtra("subject_id", item.itemId).putExtra(
                            "category_name", item.title));
        } else {
            // The download is only requested by broadcast here; the toast confirms that it was
            // started or explains that there is no network.
            if (NetworkUtils.isWifiConnected(context) || NetworkUtils.isNetworkAvailable(context)) {
                Intent intent = new Intent("com.kk.dict.action_broadcast_download_file");
                intent.putExtra("param_download_url", item.link);
                context.sendBroadcast(intent);
                Toast.makeText(context, R.string.news_startdownload, Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(context, R.string.without_network_to_download,
                        Toast.LENGTH_SHORT).show();
            }
        }

        Analytics.onEvent(context, "home_card_info_click");
    }
	
	
	/**
	 * From API 11 on, executeOnExecutor runs the task on the shared thread pool instead of queuing
	 * it behind other AsyncTasks on the serial executor; older versions fall back to execute.
	 */
	private void loadNewsList() {
	    LoadNewsTask newsTask = new LoadNewsTask(); 
	    if (Build.VERSION.SDK_INT > 10) {
			newsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			newsTask.execute();
		}
	}
	
	/**
	 * Shows at most a density-based number of rows from newsItems, using a separate layout and
	 * holder for each item type.
	 */
	class NewsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Screens with density below 2 show one row and the rest show two; for example, five
            // items at density 3 give 2 rows, and a single item always gives 1.
            int extraCount = screenDensity < 2f ? 1 : 2;
            return newsItems == null ? 0 : (newsItems.size() > extraCount ? extraCount
                    : newsItems.size());
        }

        @Override
        public Object getItem(int position) {
            return newsItems.get(position);
        }

        @Override
        public int getItemViewType(int position) {
            // Maps item types 1, 2 and 3 to view types 0, 1 and 2, so recycled views match their
            // holder class.
            return newsItems.get(position).type - 1;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The item's type picks which holder class is read from a recycled view's tag, or which
         * layout is inflated when there is nothing to recycle.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NewsViewHolder newsHolder = null;
            SubjectViewHolder subjectHolder = null;
            AdViewHolder adViewHolder = null;

            HomeFeedItem item = newsItems.get(position);

            View view = convertView;
            if (view != null) {
                if (item.type == 1) {
                    newsHolder = (NewsViewHolder) view.getTag();
                } else if (item.type == 2) {
                    subjectHolder = (SubjectViewHolder) view.getTag();
                } else {
                    adViewHolder = (AdViewHolder) view.getTag();
                }
            } else {
                // Layout.
                if (item.type == 1) {
                    view = inflater.inflate(R.layout.news_info_item_type_withdate_normal, null);
                    newsHolder = new NewsViewHolder();

                    newsHolder.newsImage = (NetworkImageView) view.findViewById(R.id.img_vover);
                    newsHolder.newsDate = (TextView) view.findViewById(R.id.type_date);
                    newsHolder.newsTitle = (TextView) view.findViewById(R.id.title);
                    newsHolder.newsTypeName = (TextView) view.findViewById(R.id.type_name);

                    view.setTag(newsHolder);
                } else if (item.type == 2) {
                    view = inflater.inflate(R.layout.new_info_item_type_subject, null);
                    subjectHolder = new SubjectViewHolder();

                    subjectHolder.cover1 = (NetworkImageView) view.findViewById(R.id.suject_cover1);
                    subjectHolder.cover2 = (NetworkImageView) view.findViewById(R.id.suject_cover2);
                    subjectHolder.cover3 = (NetworkImageView) view.findViewById(R.id.suject_cover3);
                    subjectHolder.subjectTitle = (TextView) view.findViewById(R.id.suject_title);

                    view.setTag(subjectHolder);
                } else {
                    view = inflater.inflate(R.layout.news_info_item_type_ad, null);
                    adViewHolder = new AdViewHolder();

                    adViewHolder.adImage = (NetworkImageView) view.findViewById(R.id.img_vover);
                    adViewHolder.adTitle = (TextView) view.findViewById(R.id.title);
                    adViewHolder.adTypeName = (TextView) view.findViewById(R.id.type_name);
                    
                    TypefaceUtils.applyTypeface(context, (TextView) view.findViewById(R.id.title_right));                   
                    view.setTag(adViewHolder);
                }
            }
            
            // Content.
            if (item.type == 1) {// 资讯
                // A missing holder returns the view without binding instead of dereferencing null.
                if (newsHolder == null)
                    return view;
                newsHolder.newsTypeName.setText(item.categoryName);
                newsHolder.newsTitle.setText(item.title);
                newsHolder.newsDate.setText(GlobalUtils.formatChatTime(item.time, context));

                TypefaceUtils.applyTypeface(context, newsHolder.newsTitle, newsHolder.newsTypeName);

                ImageLoader.getInstance(context).displayImage(item.imageUrls[0], newsHolder.newsImage,
                        R.drawable.news_icon_default);
            } else if (item.type == 2) { // 专题
                if (subjectHolder == null)
                    return view;
                subjectHolder.subjectTitle.setText(item.title);
                TypefaceUtils.applyTypeface(context, subjectHolder.subjectTitle);

                ImageLoader.getInstance(context).displayImage(item.imageUrls[0], subjectHolder.cover1,
                        R.drawable.news_icon_default);
                // Subject items may carry one to three covers; the second and third are loaded
                // only when present and non-empty, and otherwise keep whatever the view last
                // showed.
                if (item.imageUrls.length >= 2 && item.imageUrls[1] != null
                        && !TextUtils.isEmpty(item.imageUrls[1])) {
                    ImageLoader.getInstance(context).displayImage(item.imageUrls[1], subjectHolder.cover2,
                            R.drawable.news_icon_default);
                }
                if (item.imageUrls.length >= 3 && item.imageUrls[2] != null
                        && !TextUtils.isEmpty(item.imageUrls[2])) {
                    ImageLoader.getInstance(context).displayImage(item.imageUrls[2], subjectHolder.cover3,
                            R.drawable.news_icon_default);
                }
            } else {// 广告
                if (adViewHolder == null)
                    return view;
                adViewHolder.adTypeName.setText(item.description);
                adViewHolder.adTitle.setText(item.title);
                TypefaceUtils.applyTypeface(context, adViewHolder.adTitle, adViewHolder.adTypeName);

                ImageLoader.getInstance(context).displayImage(item.imageUrls[0], adViewHolder.adImage,
                        R.drawable.news_icon_default);
            }

            // Set on every bind so recycled rows keep the pressed-state selector.
            view.setBackgroundResource(R.drawable.button_transparent_selector);
            return view;
        }
    }

	
	private static class NewsViewHolder {
	    NetworkImageView					  newsImage ;
	    TextView						      newsDate ;
	    TextView						      newsTitle ;
	    TextView						      newsTypeName ;		
	}

    private static class SubjectViewHolder {
        NetworkImageView                 cover1;
        NetworkImageView                 cover2;
        NetworkImageView                 cover3;
        TextView                         subjectTitle;
    }

    private static class AdViewHolder {
        NetworkImageView                 adImage;
        TextView                         adTypeName;
        TextView                         adTitle;
    }

	/**
	 * Runs on the handler's looper thread, so these view changes are safe even though MSG_PROGRESS
	 * is sent from the background thread.
	 */
	private class UiHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg) ;

			switch (msg.what) {
			// Start and progress both lead to the same loading state.
			case LoadNewsTask.MSG_START:
			case LoadNewsTask.MSG_PROGRESS:
			    Log.d(LOG_TAG, "update progress") ;
			    showLoading();
				break ;

			case LoadNewsTask.MSG_FAILED:
                Log.d(LOG_TAG, "update failed") ;
                loadingText.setVisibility(View.GONE);
                noNetworkText.setVisibility(View.VISIBLE);
				break ;

			case LoadNewsTask.MSG_SUCCESS:
				Log.d(LOG_TAG, "update success") ;
				// Relies on LoadNewsTask sending only a non-null fetchHomeFeed result with
				// MSG_SUCCESS.
				HomeFeed feed = (HomeFeed)msg.obj ;
				newsItems = feed.items ;

				showNewsList() ;
				break ;

			default:
			    LogUtils.logUnhandled() ;
			}
		}
	}

	/**
	 * Reports each stage as a message rather than touching views directly: start on the calling
	 * thread, progress from the worker, and failure or success after the worker finishes.
	 */
	private class LoadNewsTask extends AsyncTask {
		static public final int MSG_START    = 1 ; 
		static public final int MSG_PROGRESS = 2 ;
		static public final int MSG_FAILED   = 3 ;
		static public final int MSG_SUCCESS  = 4 ;

		@Override
		protected void onPreExecute() {
			super.onPreExecute() ;

			Message msg = new Message() ;
			msg.what = MSG_START ;
			msg.obj  = null ;

			handler.sendMessage(msg) ;
		}

		@Override
		protected Object doInBackground(Object... params) {
			Message msg = new Message() ;
			msg.what = MSG_PROGRESS ;
			msg.obj  = null ;

			handler.sendMessage(msg) ;
			
			// Requests page 1 with 10 items; a null return is what onPostExecute treats as
			// failure.
			return NewsApi.getInstance().fetchHomeFeed(1, 10, context) ;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result) ;

			if (result == null) {
				Message msg = new Message() ;
				msg.what = MSG_FAILED ;
				msg.obj  = null ;

				handler.sendMessage(msg) ;
			} else {
				Message msg = new Message() ;
				msg.what = MSG_SUCCESS ;
				msg.obj  = result ;
				
				handler.sendMessage(msg) ;
			}
		}

	}

	/**
	 * Ignores every action except connectivity changes, and starts another feed load each time the
	 * active network reports CONNECTED.
	 */
	private class ConnectivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
				return ;

			NetworkInfo activeInfo = getActiveNetwork((ConnectivityManager)context.
					getSystemService(Context.CONNECTIVITY_SERVICE));

			if (activeInfo != null && NetworkInfo.State.CONNECTED == getNetworkState(activeInfo)) {
				loadNewsList() ;
			}
		}

		/**
		 * A SecurityException is reported to Analytics with this frame's file and line, and null
		 * is returned, so onReceive skips the reload.
		 */
		private NetworkInfo getActiveNetwork(ConnectivityManager cm) {
			NetworkInfo info = null ;

			try {
				info = cm.getActiveNetworkInfo() ;
			} catch (SecurityException e) {
				StackTraceElement traceElement = ((new Throwable()).getStackTrace())[0];
				Analytics.reportError(traceElement.getFileName() + ":" + traceElement.getLineNumber(),
				e.toString(), "error_report_other", "error_report_other_view") ;
	        }

			return info ;
		}

		/**
		 * Returns UNKNOWN when reading the state throws, which is never equal to CONNECTED, so no
		 * reload happens.
		 */
		private NetworkInfo.State getNetworkState(NetworkInfo info) {
			NetworkInfo.State state = NetworkInfo.State.UNKNOWN ;

			try {
				state = info.getState() ;
			} catch (SecurityException e) {
				StackTraceElement traceElement = ((new Throwable()).getStackTrace())[0];
				Analytics.reportError(traceElement.getFileName() + ":" + traceElement.getLineNumber(),
				e.toString(), "error_report_other", "error_report_other_view") ;
	        }

			return state ;
		}
	}
	
	/**
	 * Created lazily so the field stays null unless registration was needed.
	 */
	private ConnectivityReceiver getReceiver() {
		if (receiver == null) {
			receiver = new ConnectivityReceiver() ;
		}

		return receiver ;
	}
	
	/**
	 * Overrides View.getHandler so this view's handler is the UiHandler it created itself, made on
	 * first use.
	 */
	@Override
	public UiHandler getHandler() {
		if (handler == null) {
			handler = new UiHandler() ;
		}

		return handler ;
	}
	
    /**
     * A small menu anchored at a card's menu button. The type, either TYPE_MOMENT or TYPE_INFO,
     * decides which setting and which container the remove action turns off.
     */
    private class ConfigurePopup implements View.OnClickListener {

        public final static int TYPE_MOMENT = 1;

        public final static int TYPE_INFO = 2;

        private Context context;

        private PopupWindow popup;

        private LinearLayout configureView;

        private LinearLayout removeView;

        private int type;

        public ConfigurePopup(Context context, int type) {
            this.context = context;
            this.type = type;
            View view = LayoutInflater.from(this.context).inflate(
                    R.layout.home_card_cofnigure_dialog, null);

            configureView = (LinearLayout) view.findViewById(R.id.home_card_configure);
            removeView = (LinearLayout) view.findViewById(R.id.home_card_remove);
            configureView.setOnClickListener(this);
            removeView.setOnClickListener(this);

            // Not focusable; the transparent background drawable lets outside touches dismiss it.
            popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, false);
            popup.setBackgroundDrawable(new ColorDrawable(0));
            
            popup.setTouchable(true);
            popup.setOutsideTouchable(true);
        }

        @Override
        public void onClick(View v) {
            // Both entries dismiss the popup; only remove also saves the setting and notifies the
            // listener.
            if (v.equals(configureView)) {
                Intent intent = new Intent(context, SettingActivity.class);
                context.startActivity(intent);
                // dismiss
                popup.dismiss();
            } else if (v.equals(removeView)) {
                switch(type) {
                case TYPE_MOMENT:
                    SettingsStore.setAllowMomentsOn(context, false);
                    setMomentDisplay(false);
                    // dismiss
                    popup.dismiss();
                    Analytics.onEvent(context, "home_card_moment_remove");
                    break;
                case TYPE_INFO:
                    SettingsStore.setAllowInfoOn(context, false);
                    setInfoDisplay(false);
                    // dismiss
                    popup.dismiss();
                    Analytics.onEvent(context, "home_card_info_remove");
                    break;
                }
                // Runs after either removal type, and the undo bar shown next receives the same
                // type so the matching card can be restored.
                listener.onCardRemoved();
                showConfigurePopup(type);
            }
        }

        
        /**
         * Places the popup's top-left corner at the global visible top-left of the matching menu
         * button.
         */
        public void show4() {
            if(type==TYPE_MOMENT){
                Rect rect = getVisibleRect(momentMenuButton);
                popup.showAtLocation(momentMenuButton, Gravity.NO_GRAVITY, rect.left, rect.top);
            }else{
                Rect rect = getVisibleRect(infoMenuButton);
                popup.showAtLocation(infoMenuButton, Gravity.NO_GRAVITY, rect.left, rect.top);
            }
        }
        
    }
	/**
	 * Shows a full-width bar at the bottom of the root view, posts a DismissPopupRunnable to run
	 * after 5000 ms, and wires the revert text to a RevertCardListener built with this view, the
	 * card type and the popup.
	 */
	private void showConfigurePopup(final int type) {
		LayoutInflater inflater = LayoutInflater.from(context);
		
		View view = inflater.inflate(R.layout.home_card_configure_pop, null);
		PopupWindow popup = new PopupWindow(view);
		
		popup.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		popup.setHeight((int) getResources().getDimension(R.dimen.home_card_remove_popup_height));
		
		popup.setBackgroundDrawable(new ColorDrawable(0));
	    popup.setTouchable(true);
	    popup.setOutsideTouchable(true);
		
		popup.showAtLocation(this.getRootView(), Gravity.BOTTOM | Gravity.LEFT, 0, 0);
		
		postDelayed(new DismissPopupRunnable(this, popup), 5000L);
		
		TextView revert = (TextView) view.findViewById(R.id.home_card_revert);
		revert.setOnClickListener(new RevertCardListener(this, type, popup));	
	}
	/**
	 * Builds a new Typeface from the asset on each call; it is used once, for the moment word.
	 */
	private Typeface getTypeFace() {
		return Typeface.createFromAsset(context.getAssets(), FONT_PATH);
	}
	private Rect getVisibleRect(View view) {
		Rect rect = new Rect();
		view.getGlobalVisibleRect(rect);
		return rect;
	}
	/**
	 * Counts the user as logged in when the stored token is neither null nor empty.
	 */
	protected boolean isLoggedIn(Context context) {
		return !TextUtils.isEmpty(UserManager.getInstance().getUserInfo(context).token);
	}
	/**
	 * Keeps only the text before the first "#" of the word; for example, "apple#x" becomes
	 * "apple". The description becomes the comment, and the creation time is converted with
	 * Long.valueOf.
	 */
	private Moment toMomentItem(MomentHttpAsyncHelper.MomentMineModel item) {
		String strs[] = item.getWord().split("#");
		
		Moment ret = new Moment();
		
		ret.word = strs[0];
		ret.comment = item.getDesc();
		ret.timeCreate = Long.valueOf(item.getCreateTime());
		
		return ret;
	}
}
