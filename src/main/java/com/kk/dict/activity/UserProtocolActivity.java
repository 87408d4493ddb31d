/*
 * Shows a fixed license page in a WebView with JavaScript enabled, and limits which hosts its
 * requests may reach. The allowed host suffixes come from GlobalUtils in onCreate.
 * LicenseWebViewClient checks each intercepted request against them and answers requests to other
 * hosts with an empty response. An empty list lets every request through.
 */
package com.kk.dict.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.kk.dict.R;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.GlobalUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserProtocolActivity extends BaseActivity implements View.OnClickListener{
	
	private static final String LICENSE_URL ="http://protocol.example/lisence-mobile.html";
	
	private Button backButton;
	
	private WebView webView;
	private List<String> domains;
	
	@Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.user_protocol);
        
        backButton = (Button)findViewById(R.id.button_back);
        webView = (WebView)findViewById(R.id.web_content);
        
        backButton.setOnClickListener(this);
        
        // Must be filled before loadUrl, because the client reads it for the very first request.
        domains = GlobalUtils.getWebviewWhiteHosts(this);
        
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        
        webView.setWebViewClient(new LicenseWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        
        webView.loadUrl(LICENSE_URL);
    }
	
	 @Override
	    protected void onResume(){
	    	setDarkStatusBar(false);
	    	super.onResume();
	        Analytics.onEvent(this, "user_protocol_resume");
	    }

	    @Override
	    protected void onPause(){

	        super.onPause();
	    }
	    
	    @Override
		public void onClick(View v) {
			if (v.equals(backButton)) {
				finish();
			}
		}
	
	 // 只放行白名单内的域名，其余请求返回空响应
	 private class LicenseWebViewClient extends WebViewClient{
		 
		 
		 @Override
		 public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			 Pattern p = Pattern.compile("^(https?://)([^/]*)", Pattern.CASE_INSENSITIVE);
			 Matcher m = p.matcher(url);
			 
			 String host = "";
			 if (m.find()) {
				 host = m.group(2);
			 }
			 
			 // URLs without an http or https scheme leave host empty and load normally.
			 if(!TextUtils.isEmpty(host)){
				 
				 if(domains.size()<=0){
					 return null; 
				 } else {
					 for(String domain : domains){
						 // Suffix match, so the allowed entry "example.com" also admits
						 // "cdn.example.com".
						 if(host.endsWith(domain)){
							return null; 
						 }
					 }
				 }
				 // A response with null MIME type, encoding and stream makes the WebView receive
				 // nothing for that request; returning null lets it load normally.
				 return new WebResourceResponse(null,null,null);
			 }
	        return null;
		 }
	 }
}
