/*
 * Plays one character's stroke-order video, chosen by an id passed in the intent. MovieLoadTask
 * reads the video bytes for that id from MovieDatabase on a background thread, writes them to a
 * cache file and hands the path back on the UI thread. videoReady becomes true only then.
 * playVideoIfReady runs both after loading and on each resume, so playback starts whichever of the
 * two happens last. Tapping the container closes the screen, and the replay button acts only once
 * the video is ready.
 */
package com.kk.dict.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.kk.dict.R;
import com.kk.dict.movie.MovieDatabase;
import com.kk.dict.movie.MovieTable;
import com.kk.dict.stats.Analytics;
import com.kk.dict.utils.TypefaceUtils;

import java.io.File;
import java.io.FileOutputStream;

public class BiShunActivity extends BaseActivity implements View.OnClickListener {
    
     public static final String EXTRA_ID = "id";
    
    private LinearLayout container;
    private VideoView videoView;
    private TextView replayButton;
    /**
     * Stays false until playDownloadedMovie has set a path, so start is never called on a
     * VideoView without a source.
     */
    private boolean videoReady;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.bishun);
        
        // The id may come as an int extra or as a numeric string under the same key; for example
        // "123" yields 123. A result of -1 from both means no id was given.
        int id = getIntent().getIntExtra(EXTRA_ID, -1);
        if (id == -1) {
            String word = getIntent().getStringExtra(EXTRA_ID);
            if (!TextUtils.isEmpty(word)) {
                id = Integer.valueOf(word);
            } 
        }
        
        if (id == -1) {
            // When finishing here no views are looked up, so videoView stays null, which onDestroy
            // checks.
            finish();
        } else {
            container = (LinearLayout)findViewById(R.id.relative_container);
            videoView = (VideoView)findViewById(R.id.video_bishun);
            videoView.setOnPreparedListener(new BiShunLoopingListener(this));
            replayButton = (TextView)findViewById(R.id.video_replay);
            container.setOnClickListener(this);
            replayButton.setOnClickListener(this);
            TypefaceUtils.applyBoldTypeface(this, replayButton);
            new MovieLoadTask().execute(Integer.valueOf(id));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(container)) {
            finish();
        } else if (v.equals(replayButton) && videoReady) {
            if (videoView.isPlaying()) {
                videoView.resume();
            } else {
                videoView.start();
            }
        }
    }

	@Override
	protected void onResume() {
	    // Set before super.onResume because BaseActivity.onResume reads darkStatusBar to choose
	    // the status bar flags.
	    super.setDarkStatusBar(true);
		super.onResume();
		playVideoIfReady();
		Analytics.onEvent(this, "bishun_resume");
	}
	
	private void playVideoIfReady(){
		if (videoReady && !videoView.isPlaying()) {
			videoView.start();
		}
	}
	
	@Override
	protected void onPause() {		
		super.onPause();
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            // Guarded because videoView is assigned only when onCreate found a valid id.
            videoView.stopPlayback();
        }
    }

    private class MovieLoadTask extends AsyncTask<Integer, Void, String> {
        
        @Override
        protected String doInBackground(Integer... params) {
            MovieDatabase controller = MovieDatabase.getInstance();
            // Runs off the UI thread; the record id comes from the intent and the second argument
            // is a fixed value.
            MovieTable.MovieRecord record = controller.queryRecord(params[0], 2L);
            File externalCacheDir = getExternalCacheDir();
            String fullName = null;
            // Without an external cache dir nothing is written and null is returned, which
            // playDownloadedMovie treats as nothing to play.
            if (externalCacheDir != null) {
                String cacheFolderName = externalCacheDir.getAbsolutePath() + "/movie/";
                File cacheFolder = new File(cacheFolderName);
                if(!cacheFolder.exists()){
                    cacheFolder.mkdirs();
                }
                // Every load uses the same file name, so an older cached video is deleted and
                // replaced rather than kept beside it.
                fullName = cacheFolderName + "movie.cache";
                File fullFile = new File(fullName);
                if (fullFile.exists()) {
                    fullFile.delete();
                }
                try {
                    FileOutputStream fos = new FileOutputStream(fullFile);
                    fos.write(record.data);
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                    final StackTraceElement e0 = new Throwable().getStackTrace()[0];
                    Analytics.reportError(e0.getFileName() + ":" + e0.getLineNumber(), e.getMessage(),
                            "error_report_activity", "error_report_activity_key");
                }
            }
            return fullName;
        }
        
        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the UI thread, so the VideoView and videoReady can be touched
            // here.
            playDownloadedMovie(result);
        }
        
        protected void playDownloadedMovie(String fileName) {
            if (!TextUtils.isEmpty(fileName)) {
                videoView.setVideoPath(fileName);
                videoReady = true;
                playVideoIfReady();
            }
        }
    }
}
