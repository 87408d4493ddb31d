/*
 * Shows a menu screen whose back button finishes it. One entry opens FavoriteActivity and another
 * opens MaterialAllActivity. The new-word button opens MyNewWordActivity only when NewWordTable
 * holds at least one word; otherwise it shows a toast chosen by the history-recording setting.
 */
package com.kk.dict.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.dict.R;
import com.kk.dict.provider.NewWordTable;
import com.kk.dict.provider.SettingsStore;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.TypefaceUtils;

public class VocabularyActivity extends BaseActivity implements View.OnClickListener{

	private Button titleButton;
	private Button newWordButton;
	
	private View  myNewWordView;
    private View  studyView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vocabulary);
		titleButton = (Button) findViewById(R.id.button_title);
		newWordButton = (Button) findViewById(R.id.button_new_word);
		myNewWordView = findViewById(R.id.my_new_word_view_id);
		studyView = findViewById(R.id.study_view_id);
		
		 // Bold typeface is applied to the five labels of the two entries and the title.
		 TypefaceUtils.applyBoldTypeface(this
	                , (TextView) findViewById(R.id.lookup_with_study_detail)
	                , (TextView) findViewById(R.id.study_title_id)
	                , (TextView) findViewById(R.id.lookup_with_my_new_word_detail)
	                , (TextView) findViewById(R.id.vocabulary_title)
	        		, (TextView) findViewById(R.id.my_new_word_title_id));
		
		titleButton.setOnClickListener(this);
		newWordButton.setOnClickListener(this);
		myNewWordView.setOnClickListener(this);
		studyView.setOnClickListener(this);
	}
	
	@Override
    protected void onResume(){
    	// The status bar is set before super.onResume, as on the other screens here.
    	setDarkStatusBar(false);
    	super.onResume();
        Analytics.onEvent(this, "vocabulary_resume");
    }

    @Override
    protected void onPause(){

        super.onPause();
    }
	
    @Override
	public void onClick(View v) {
		if (v.equals(titleButton)) {
			finish();
		}else if(v.equals(myNewWordView)){
			Intent intent =new Intent(this, FavoriteActivity.class);
			startActivity(intent);
		}else if (v.equals(newWordButton)) {
			// Counts stored words on each tap, so words added elsewhere are seen without reopening
			// the screen.
			if (NewWordTable.getWordCount(this) != 0) {
				Intent intent = new Intent(this, MyNewWordActivity.class);
				// The extra key is spelled "lable_id" and the receiving screen must read it with
				// that exact spelling.
				intent.putExtra("lable_id", "history");
				this.startActivity(intent);
			} else {
				// With history recording on, the toast says the list is empty; with it off, a
				// different toast is shown.
				if(SettingsStore.isRecordHistory(this)){
					Toast.makeText(this, R.string.into_new_word_null_toast_text, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(this, R.string.into_new_word_record_history, Toast.LENGTH_SHORT).show();
				}
			}
		}else if(v.equals(studyView)){
			Intent intent =new Intent(this, MaterialAllActivity.class);
			startActivity(intent);
		}
	}
	 
	  @Override
	    public void onBackPressed(){
	        // Back simply finishes this screen.
	        finish();
	    }
}
