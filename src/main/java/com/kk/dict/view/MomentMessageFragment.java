/*
 * Loads a page of moment messages from the network and shows them in a pull-to-refresh list.
 * loadData asks MomentHttpAsyncHelper for the page, and the answer comes back in
 * onHttpRequestResult under request type 8. That handler parses the JSON "data" array with Gson
 * into messages, attaches the adapter and hides the loading views. Tapping a row passes the
 * message's wid to the listener. The inner adapter reads the shared messages list directly, so
 * messages must be assigned before the adapter is attached to the list.
 */
package com.kk.dict.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kk.dict.R;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.MomentHttpAsyncHelper;
import com.kk.dict.utils.MomentHttpAsyncHelper.MomentMessageModel;
import com.kk.dict.utils.MomentHttpAsyncHelper.OnHttpRequestListener;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.view.card.CardItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MomentMessageFragment extends BaseMomentFragment implements
		OnItemClickListener, OnHttpRequestListener, 
		PullRefreshListView.OnRefreshListener {
	private static final String TAG = "MomentMessageFragment";
	private Context context;

	private ImageView loadingImage;
	private TextView loadingText;
	private PullRefreshListView listView;
	private MessageAdapter adapter;

	/**
	 * Holds the parsed messages and backs the adapter. It stays null until the first type-8
	 * result, which then sets it to a non-null list, empty if nothing was parsed.
	 */
	private List<MomentMessageModel> messages;
	/**
	 * Sent as the page argument of requestMessages. It starts at 1 and nothing in this class
	 * changes it.
	 */
	private int page = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();

		// The adapter is created here but only attached to listView once a message result arrives.
		adapter = new MessageAdapter();

		Analytics.onEvent(context, "moment_praise_resume");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.moment_message_fragment_layout, null);
		initViews(view);
		
		// This only switches to the no-network image when offline. The actual request is made in
		// loadData.
		checkNetwork();
		return view;
	}

	private void initViews(View view) {
		listView = (PullRefreshListView) view.findViewById(R.id.moment_message_list_container);
		loadingImage = (ImageView) view.findViewById(R.id.moment_loading_anim);
		loadingText = (TextView) view.findViewById(R.id.moment_textview_loading);
		noNetworkView = (ImageView) view.findViewById(R.id.moment_no_network);
		
		// Pulling the footer is allowed and pulling the header is not. onRefresh and onLoadMore
		// have empty bodies, so a pull starts no request here.
		listView.setFooterCanRefresh(true);
		listView.setHeaderCanRefresh(false);
		listView.setOnActionListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		((AnimationDrawable) loadingImage.getDrawable()).start();
	}

	@Override
	public void loadData(Context context) {
		// Offline, no request is made. Online, the result is delivered asynchronously to
		// onHttpRequestResult with this fragment as listener.
		if (!NetworkUtils.isNetworkAvailable(context)) {
			showNoNetwork();
		} else {
			MomentHttpAsyncHelper.getInstance(context).requestMessages(page, this);
		}
	}

	// 无网络时隐藏加载动画并显示无网络图片
	private void checkNetwork() {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			loadingImage.setVisibility(View.GONE);
			loadingText.setVisibility(View.GONE);
			noNetworkView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void createCard(CardItem card) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is shifted down by one before indexing, so list position 1 maps to
		// messages[0] and position 0 has no message of its own.
		String messageId = messages.get(position - 1).getWid();
		// Action code 2 hands the tapped message's wid to the listener.
		listener.onAction(2, messageId);
		Analytics.onEvent(context, "moment_message_item_click");
	}

	@Override
	public void onHttpRequestResult(int status, int requestType,
			Object data) {
		switch (requestType) {
		// Type 8 is the message-list response. Every other request type is ignored.
		case 8:
			String dataStr = "";
			// A null payload is treated like having no network: the loading views are swapped for
			// the no-network image and the list is left untouched.
			if (data == null) {
				loadingImage.setVisibility(View.GONE);
				loadingText.setVisibility(View.GONE);
				noNetworkView.setVisibility(View.VISIBLE);
				break;
			}
			// A malformed payload or a missing "data" array is swallowed here. dataStr then stays
			// empty and the previous messages are kept.
			try {
				JSONObject json = new JSONObject((String)data);
				dataStr = json.getJSONArray("data").toString();
			} catch (Exception e) {
				
			}
			Gson gson = new Gson();
			Type type = new MomentMessageTypeToken().getType();
			if (!dataStr.isEmpty()) {
				messages = gson.fromJson(dataStr, type);
			}
			// Null or empty results are normalised to an empty list so getCount can call size()
			// safely.
			if (messages == null || messages.size() == 0) {
				messages = new ArrayList<MomentMessageModel>();
			}
			// The adapter, divider and click listener are reattached on every successful result,
			// then notifyDataSetChanged redraws the rows.
			listView.setAdapter(adapter);
			listView.setDivider(null);
			listView.setOnItemClickListener(this);
			adapter.notifyDataSetChanged();
			loadingImage.setVisibility(View.GONE);
			loadingText.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh(PullRefreshListView listView) {
	}

	@Override
	public void onLoadMore(PullRefreshListView listView) {
	}

	private class MessageAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public MessageAdapter() {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			// Reads the fragment's messages field, so it throws if called before messages is
			// assigned.
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the model. Callers must index messages
			// themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and only the text fields are rewritten for the new
			// position.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.moment_message_item_layout, null);
			}
			
			((TextView) convertView.findViewById(R.id.moment_message_item_desc_textview)).setText(messages.get(position).getContent());
			// The message time arrives as a string and is parsed to a long before being formatted
			// with the dotted pattern.
			long time = Long.valueOf(messages.get(position).getTime());
			String pattern = "yyyy.MM.dd. HH:mm";
			((TextView) convertView.findViewById(R.id.moment_message_time)).setText(GlobalUtils.formatDateWithPattern(time, pattern));
			
			return convertView;
		}
	}
}
