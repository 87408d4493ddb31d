/*
 * Builds the personal page. Both constructors inflate home_mine, look up the account header and
 * menu rows, and route every click to onClick, which opens the matching activity, share dialog or
 * login screen. isLoggedIn decides both where a tap on the name or avatar leads and what
 * refreshUserInfo shows. The ShareHelper cast means the view needs an Activity context.
 */
package com.kk.dict.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.sync.DataManager;
import com.kk.dict.R;
import com.kk.dict.activity.AccountInfoActivity;
import com.kk.dict.activity.DownloadActivity;
import com.kk.dict.activity.FavoriteActivity;
import com.kk.dict.activity.SettingActivity;
import com.kk.dict.activity.StudyPlanActivity;
import com.kk.dict.activity.ThirdPartyLoginActivity;
import com.kk.dict.activity.TradeActivity;
import com.kk.dict.image.ImageLoader;
import com.kk.dict.stats.Analytics;
import com.kk.dict.user.account.LoginState;
import com.kk.dict.user.account.UserManager;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.utils.ShareHelper;
import com.kk.dict.utils.TypefaceUtils;

public class HomeMineView extends RelativeLayout implements View.OnClickListener{

    Context context;
    
    private ImageView userHeadImage;
    
    private TextView userNameText;
    
    private LinearLayout favoritesLayout;
    
    private LinearLayout studyPlanLayout;
    
    private LinearLayout downloadLayout;
    
    private LinearLayout inviteFriendsLayout;
    
    private LinearLayout recommendLayout;
    
    private LinearLayout settingLayout;

    ShareHelper activityHelper;
    
    public HomeMineView(Context context) {
        super(context);
        initView(context);
    }

    public HomeMineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Called by both constructors, so the layout is ready as soon as the view exists. The context
     * field is set first because the inflater is fetched through it.
     */
    private void initView(Context context){
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.
                LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.home_mine, this);
        favoritesLayout = (LinearLayout)findViewById(R.id.home_mine_favorites);
        studyPlanLayout = (LinearLayout)findViewById(R.id.home_mine_study_plan);
        downloadLayout = (LinearLayout)findViewById(R.id.home_mine_function_download);
        inviteFriendsLayout = (LinearLayout)findViewById(R.id.home_mine_invite_friends);
        recommendLayout = (LinearLayout)findViewById(R.id.home_mine_recommend);
        settingLayout = (LinearLayout)findViewById(R.id.home_mine_setting);
        userHeadImage = (ImageView)findViewById(R.id.home_mine_user_head_portarit);
        userNameText = (TextView)findViewById(R.id.home_mine_user_name);
        userNameText.setOnClickListener(this);
        userHeadImage.setOnClickListener(this);
        favoritesLayout.setOnClickListener(this);
        studyPlanLayout.setOnClickListener(this);
        downloadLayout.setOnClickListener(this);
        inviteFriendsLayout.setOnClickListener(this);
        recommendLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        activityHelper = new ShareHelper((Activity) context);
    }
    /**
     * Branches compare by identity with the stored views. Download and settings open without an
     * Analytics event, unlike the other rows.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(favoritesLayout)) {
            Analytics.onEvent(context, "mydict_favorites_click");
            openFavorites();
        } else if (v.equals(downloadLayout)) {
            Intent intent = new Intent(context, DownloadActivity.class);
            context.startActivity(intent);
        } else if (v.equals(inviteFriendsLayout)) {
            Analytics.onEvent(context, "mydict_share_click");
            showInviteShare();
        } else if (v.equals(settingLayout)) {
            Intent intent = new Intent(context, SettingActivity.class);
            context.startActivity(intent);         
        } else if (v.equals(userNameText) || v.equals(userHeadImage)) {
            // Logged-in users get their account page; others go to the third-party login screen,
            // and only that case is logged.
            if (isLoggedIn()) {
                Intent intent = new Intent(context, AccountInfoActivity.class);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, ThirdPartyLoginActivity.class);
                context.startActivity(intent);
                Analytics.onEvent(context, "mydict_signin_click");
            }
        } else if (v.equals(studyPlanLayout)) {
            Intent intent = new Intent(context, StudyPlanActivity.class);
            context.startActivity(intent);
            
            Analytics.onEvent(context, "main_start_study");
        } else if (v.equals(recommendLayout)) {
            Intent intent = new Intent(context, TradeActivity.class);
            intent.putExtra("type", 8);
            context.startActivity(intent);
            Analytics.onEvent(context, "main_mine_recommend");
        }
    }
    
    /**
     * Needs a network connection; without one only a toast appears and no dialog opens.
     */
    private void showInviteShare(){
        if(!NetworkUtils.isNetworkAvailable(context)){
            Toast.makeText(context, R.string.network_disabled, Toast.LENGTH_SHORT).show();
        } else {
            ShareDialog shareDialog = new ShareDialog(
                    context,R.string.share_invite_friends);
            shareDialog.setCallback(new MineInviteCallback(this));
            shareDialog.show();
        }
        
    }


    /**
     * Checks in order: new-word adding or syncing shows one toast and migration another, so if
     * both apply the adding message wins. The favorites screen opens only when DataManager reports
     * none of them.
     */
    private void openFavorites(){        
        if(DataManager.getInstance(context).isNewWordAdding()
                ||DataManager.getInstance(context).isSyncing()) {
            Toast.makeText(context,
                    R.string.into_my_new_word_adding_toast_text, Toast.LENGTH_SHORT).show();
        }else if(DataManager.getInstance(context).isMigrating()) {
            Toast.makeText(context,
                    R.string.sync_doing_migration, Toast.LENGTH_SHORT).show();
        }else {
            Intent intent = new Intent(context, FavoriteActivity.class);
            context.startActivity(intent);
        }
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
    
    /**
     * When logged out, shows the default name and head image. When logged in, shows the nickname
     * and loads the avatar URL with the default image as fallback. The bold typeface is applied
     * again on every refresh to the title and menu texts.
     */
    public void refreshUserInfo() {
        if (!isLoggedIn()) {
            userNameText.setText(R.string.home_mine_user_name_default);
            userHeadImage.setImageResource(R.drawable.home_mine_default_head_portrait);
        } else {
            userNameText.setText(UserManager.getInstance().getUserInfo(context).nickName);
            String url = UserManager.getInstance().getUserInfo(context).avatarUrl;
            ImageLoader imageLoader = ImageLoader.getInstance(context);
            imageLoader.display(url, userHeadImage, R.drawable.home_mine_default_head_portrait);
        }
        TypefaceUtils.applyBoldTypeface(context, 
                userNameText,(TextView)findViewById(R.id.home_mine_title),
                (TextView)findViewById(R.id.home_mine_user_name),
                (TextView)findViewById(R.id.home_mine_favorite),
                (TextView)findViewById(R.id.home_mine_study_plan_id),
                (TextView)findViewById(R.id.home_mine_function_package_download),
                (TextView)findViewById(R.id.home_mine_invite_friends_text),
                (TextView)findViewById(R.id.home_mine_setting_text));
    }
    
    /**
     * Needs both a login state other than -1 and a non-empty token, so a stored state with an
     * empty token counts as logged out.
     */
    private boolean isLoggedIn() {
        return LoginState.getLoginState(context) != -1
                && !TextUtils.isEmpty(UserManager.getInstance().getUserInfo(context).token);
    }
}
