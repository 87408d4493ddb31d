/*
 * Shows a grid of stroke-count choices taken from the shared SuggestionUtils.suggestions list,
 * with a banner ad below it. Each grid cell carries its NumberSuggestion as a view tag. Tapping
 * either the button or the layout around it starts BihuashuResultActivity with that suggestion's
 * number and text. The banner loader is created in onCreate, refreshes itself and is released in
 * onDestroy. The title button closes the screen.
 */
package com.kk.dict.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.dict.R;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.SuggestionUtils;
import com.kk.dict.utils.TypefaceUtils;
import com.kk.kkads.ads.banner.AdBannerLoader;

public class BihuashuActivity extends BaseActivity implements View.OnClickListener {
	
	public static final String EXTRA_TEXT = "text";
	public static final String EXTRA_NUMBER = "number";
	
	private Button titleButton;
	private GridView gridView;
	private ViewGroup bannerContainer;
	/**
	 * Created in setupAds and released in onDestroy, where it is null-checked first.
	 */
	private AdBannerLoader adBanner;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bihuashu);
        titleButton = (Button)findViewById(R.id.bihuashu_button_title);
        gridView = (GridView)findViewById(R.id.bihuashu_gridview_id);
        TypefaceUtils.applyBoldTypeface(this, (TextView)findViewById(R.id.bihuashu_title));
        bannerContainer = (ViewGroup)findViewById(R.id.bannerContainer);
        // setupAds passes bannerContainer to the loader, so it must run after the container lookup
        // above.
        setupAds();
        gridView.setAdapter(new NumberAdapter());
        titleButton.setOnClickListener(this);
    }
	
	@Override
	protected void onResume() {
	    super.setDarkStatusBar(false);
		super.onResume();
		Analytics.onEvent(this, "bihua_bihua_resume");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
    public void onClick(View v) {
        if (v.equals(titleButton)) {
            finish();
        }
    }

    private void setupAds() {
        adBanner = new AdBannerLoader(this, bannerContainer, "zidian", "YOUR_APP_ID", "YOUR_AD_KEY", "YOUR_PLACEMENT_ID", GlobalUtils.getChannel(this));
        // A refresh interval of 30 with auto refresh on lets the loader reload the banner by
        // itself, without further calls from this activity.
        adBanner.setRefreshInterval(30);
        adBanner.setAutoRefresh(true);
        adBanner.setAdCallback(new BihuashuCallback(this));
        adBanner.setReportTag("ads_bihuashu");
        adBanner.load();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adBanner != null) {
        	adBanner.release();
        }
    }

    private class NumberAdapter extends BaseAdapter {
        
        @Override
        public int getCount() {
            // Count and items read the static suggestions list directly, so the grid shows that
            // list's contents as they are when it is laid out.
            return SuggestionUtils.suggestions.size();
        }

        @Override
        public Object getItem(int position) {
            return SuggestionUtils.suggestions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A cell is inflated only when no recycled view is given; a recycled view is filled
            // again below with this position's text, tags and listeners.
            if (convertView == null) {
                convertView = (LinearLayout)inflater.inflate(R.layout.bihuashu_number_gridview_item, null);
            }
            View linearLayout = convertView.findViewById(R.id.bihuashu_gridview_item_line_id);
            Button button = (Button)convertView.findViewById(R.id.bihuashu_gridview_item_button_id);
            
            String text = SuggestionUtils.suggestions.get(position).text;
            button.setText(text);
            TypefaceUtils.applyBoldTypeface(BihuashuActivity.this, button);
            
            // The last cell is the wider "more" button
            if (position == 31) {
				// Index 31 is the 32nd cell. It alone gets the width from
				// dimens_bihuashu_more_button_width, the same margin on all four sides and its own
				// background selector.
				int width = getResources().getDimensionPixelSize(R.dimen.dimens_bihuashu_more_button_width);
	            int margin = getResources().getDimensionPixelSize(R.dimen.margin);
	            LinearLayout.LayoutParams btnLayout = new LinearLayout.LayoutParams(width,LinearLayout.LayoutParams.MATCH_PARENT);
	            btnLayout.setMargins(margin, margin, margin, margin);
	            button.setLayoutParams(btnLayout);
				button.setBackgroundResource(R.drawable.bihaushu_more_button_selector);
            }

            // The button and its row layout carry the same suggestion, so NumberClickListener can
            // read it from whichever view was tapped.
            button.setTag(SuggestionUtils.suggestions.get(position));
            linearLayout.setTag(SuggestionUtils.suggestions.get(position));

            button.setOnClickListener(new NumberClickListener());
            linearLayout.setOnClickListener(new NumberClickListener());
            
            return convertView;
        }
        
    }
    
    private class NumberClickListener implements View.OnClickListener {
        
        @Override
        public void onClick(View v) {
            // The tag set in getView is cast back here. The number goes out as an int extra, the
            // form BihuashuResultActivity reads first.
            SuggestionUtils.NumberSuggestion query = (SuggestionUtils.NumberSuggestion)v.getTag();
            Intent intent = new Intent(BihuashuActivity.this, BihuashuResultActivity.class);
            intent.putExtra(BihuashuResultActivity.EXTRA_NUMBER, query.number);
            intent.putExtra(BihuashuResultActivity.EXTRA_NUMBER_WORD, query.text);
            startActivity(intent);
        }
    }
}
