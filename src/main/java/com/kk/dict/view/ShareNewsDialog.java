package com.kk.dict.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.kk.dict.R;
import com.kk.dict.utils.ShareHelper.Channel;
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
		public void onShareSelected(Channel channel);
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
		Channel channel = Channel.WEIXIN_CIRCLE;
		if(v.equals(this.weixinCircleView)){
			channel = Channel.WEIXIN_CIRCLE;
		}else if(v.equals(this.weixinView)){
			channel = Channel.WEIXIN;
		}else if(v.equals(this.sinaView)){
			channel = Channel.SINA;
		}else if(v.equals(this.qzoneView)){
			channel = Channel.QZONE;
		}else if(v.equals(this.tencentView)){
			// tencent weibo keeps the default channel
		}else if(v.equals(this.qqView)){
			channel = Channel.QQ;
		}
		if(this.listener != null){
			this.listener.onShareSelected(channel);
		}
		this.dismiss();
	}
	
	public void setListener(ShareListener l){
		this.listener = l;
	}

}
