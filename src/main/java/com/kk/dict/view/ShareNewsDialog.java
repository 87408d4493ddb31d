/*
 * Shows a share-target picker in a title-less Dialog with six channel buttons. A tap is turned
 * into a target in two parallel forms: a ShareHelper.ShareChannel for a ShareListener, and an int
 * code for an OnShareNewsListener. The overloaded setListener methods set these listeners, and
 * either, both or neither may be set. The dialog dismisses itself after every tap, after the
 * listeners run.
 */
package com.kk.dict.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.kk.dict.R;
import com.kk.dict.utils.ShareHelper.ShareChannel;
import com.kk.dict.utils.TypefaceUtils;

public class ShareNewsDialog implements View.OnClickListener {
	private Dialog dialog;
	private TextView weixinView;
	private TextView weixinCircleView;
	private TextView sinaView;
	private TextView qqView;
	private TextView qzoneView;
	private TextView tencentView;
	private Context context;
	private ShareListener listener;
	
	public static interface ShareListener{
		public void onShareSelected(ShareChannel channel);
	}

	/**
	 * These int codes are passed to OnShareNewsListener.onShare. They are defined here and are
	 * separate from the ShareChannel values.
	 */
	public static final int SINA = 1, WX = 2, WXP = 3, TENCENT = 4, QZONE = 5, SMS = 6, MORE = 7;
	private OnShareNewsListener shareNewsListener;

	public static interface OnShareNewsListener{
		public void onShare(int shareId);
	}
	
	public ShareNewsDialog(Context context){
		this.context = context;
		this.dialog = new Dialog(this.context,R.style.dialog);
		this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.dialog.setContentView(R.layout.share_news_dialog);
		this.weixinCircleView = (TextView) this.dialog.findViewById(R.id.relative_weixin_circle);		
		this.weixinView = (TextView) this.dialog.findViewById(R.id.relative_weixin);
		this.sinaView = (TextView) this.dialog.findViewById(R.id.relative_sina_weibo);
		this.qzoneView = (TextView) this.dialog.findViewById(R.id.relative_qzone);
		this.tencentView = (TextView) this.dialog.findViewById(R.id.relative_tencent_weibo);
		this.qqView = (TextView) this.dialog.findViewById(R.id.relative_qq);
		
		TypefaceUtils.applyBoldTypeface(this.context,this.weixinCircleView,this.weixinView, this.qqView,this.qzoneView, this.sinaView, this.tencentView);
		
		this.weixinCircleView.setOnClickListener(this);
		this.weixinView.setOnClickListener(this);
		this.sinaView.setOnClickListener(this);
		this.qzoneView.setOnClickListener(this);
		this.tencentView.setOnClickListener(this);
		this.qqView.setOnClickListener(this);
	}
	
	public void show(){
		this.dialog.show();
	}
	
	public void dismiss(){
		this.dialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		// The channel starts as WEIXIN_CIRCLE and is overwritten by the first stored view that
		// equals the tapped one.
		ShareChannel channel = ShareChannel.WEIXIN_CIRCLE;
		if(v.equals(this.weixinCircleView)){
			channel = ShareChannel.WEIXIN_CIRCLE;
		}else if(v.equals(this.weixinView)){
			channel = ShareChannel.WEIXIN;
		}else if(v.equals(this.sinaView)){
			channel = ShareChannel.SINA;
		}else if(v.equals(this.qzoneView)){
			channel = ShareChannel.QZONE;
		}else if(v.equals(this.tencentView)){
			// tencent weibo keeps the default channel
		}else if(v.equals(this.qqView)){
			channel = ShareChannel.QQ;
		}
		if(this.listener != null){
			this.listener.onShareSelected(channel);
		}
		if(this.shareNewsListener != null){
			// Nested ternaries turn the tapped view into an int code: sinaView gives SINA (1),
			// weixinCircleView gives WXP (3) and tencentView gives TENCENT (4). A view that
			// matches none of the five tested views gives MORE (7).
			this.shareNewsListener.onShare(v.equals(this.weixinCircleView) ? WXP : v.equals(this.weixinView) ? WX : v.equals(this.sinaView) ? SINA
					: v.equals(this.qzoneView) ? QZONE : v.equals(this.tencentView) ? TENCENT : MORE);
		}
		// Because the dialog closes itself here, callers do not need to dismiss it after a
		// selection.
		this.dismiss();
	}
	
	public void setListener(ShareListener l){
		this.listener = l;
	}

	/**
	 * This overload sets the int-code listener and leaves any ShareListener set by the other
	 * overload in place.
	 */
	public void setListener(OnShareNewsListener l){
		this.shareNewsListener = l;
	}

}
