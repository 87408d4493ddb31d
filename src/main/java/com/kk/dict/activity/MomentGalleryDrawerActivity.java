/*
 * Runs a screen with a side drawer that swaps a single fragment container between a gallery, the
 * user's own moments, praised moments, messages and a single-moment view. Clicks from the drawer
 * and the toolbar, and action codes sent back by the fragments through onAction, all end in
 * fragment replacements. The inDetailMode, editMode and pendingCreateSuccess fields carry state
 * from one of these calls to the next, and from activity results to dialogs. A user counts as
 * logged in when a user id is stored, and entries that need a login start the third-party login
 * activity, whose result refreshes the avatar. Card views can be captured into watermarked JPEG
 * files on a background AsyncTask, then either saved and media-scanned or handed to a share
 * dialog.
 */
package com.kk.dict.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.dict.R;
import com.kk.dict.image.ImageLoader;
import com.kk.dict.stats.Analytics;
import com.kk.dict.user.account.LoginState;
import com.kk.dict.user.account.UserManager;
import com.kk.dict.utils.GlobalUtils;
import com.kk.dict.utils.MomentHttpAsyncHelper;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.utils.ShareHelper;
import com.kk.dict.utils.StorageUtils;
import com.kk.dict.view.BaseMomentFragment;
import com.kk.dict.view.ConfirmDialog;
import com.kk.dict.view.MomentGalleryFragment;
import com.kk.dict.view.MomentGalleryFragment2;
import com.kk.dict.view.MomentMessageFragment;
import com.kk.dict.view.MomentMineFragment;
import com.kk.dict.view.MomentPraiseFragment;
import com.kk.dict.view.ShareDialog;
import com.kk.dict.view.model.CardInfo;
import com.kk.dict.view.card.CardItem2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Acts as the click listener for every clickable drawer and toolbar view and as the
 * OnActionListener of all five fragments, so both input paths meet in this class.
 */
public class MomentGalleryDrawerActivity extends BaseActivity implements View.OnClickListener, BaseMomentFragment.OnActionListener {
    private static final String LOG_TAG = "MomentDrawer";
    private static final String TAG_GALLERY = "gallery";
    private static final String TAG_MINE = "mine";
    private static final String TAG_PRAISE = "praise";
    private static final String TAG_MESSAGE = "message";
    
    /**
     * Action codes that fragments pass to onAction; onAction also handles a literal 6 that has no
     * constant here.
     */
    private static final int ACTION_OPEN_PRAISE = 0;
    private static final int ACTION_SHARE_IMAGE = 1;
    private static final int ACTION_OPEN_MESSAGE = 2;
    private static final int ACTION_SHARE_INVITE = 3;
    private static final int ACTION_SHOW_CREATE_SUCCESS = 4;
    private static final int ACTION_LOGIN = 5;
    
    private DrawerLayout drawerLayout;
    private LinearLayout drawer;
    private Button gotoGallery;
    private Button gotoCreateMoment;
    
    private ImageView avatarImg;
    
    private ImageView hotspot;
    private ImageView mine;
    private ImageView praise;
    private ImageView message;
    private ImageView exit;
    private ImageView image_cover;
    
    private TextView hotspot_tv;
    private TextView mine_tv;
    private TextView praise_tv;
    private TextView message_tv;
    
    private LinearLayout drawer_hotspot;
    private LinearLayout drawer_mine;
    private LinearLayout drawer_praise;
    private LinearLayout drawer_message;
    private LinearLayout drawer_exit;
    
    private FragmentManager manager;
    private Context context;
    /**
     * Every fragment swap reuses this field and begins a fresh transaction before replacing the
     * container, so each transaction is committed once; initViews uses its own local transaction
     * instead.
     */
    private FragmentTransaction transaction;
    
    /**
     * galleryFragment is built as a MomentGalleryFragment2 and backs the drawer's gallery entry,
     * while galleryFragment2 is built as a MomentGalleryFragment and is the view opened by
     * ACTION_OPEN_PRAISE; check the type, not the name, when editing.
     */
    private BaseMomentFragment galleryFragment;
    private BaseMomentFragment mineFragment;
    private BaseMomentFragment praiseFragment;
    private BaseMomentFragment messageFragment;
    private BaseMomentFragment galleryFragment2;
    ShareHelper shareHelper;
    private MomentHttpAsyncHelper momentHttpAsyncHelper;
    
    /**
     * Raised in onActivityResult after an editor result and cleared by the first
     * ACTION_SHOW_CREATE_SUCCESS, so the success dialog appears once per result.
     */
    private boolean pendingCreateSuccess;
    /**
     * Written only by applyStatusBarFlags; it decides whether the top-left button opens the drawer
     * or acts as back.
     */
    private boolean inDetailMode;
    /**
     * Holds the "mode" extra of the last editor result: 1 and 0 pick the public and private
     * wording of the success dialog, and any other value picks the draft wording. It starts at 0
     * and becomes -1 only when a returned intent lacks the extra.
     */
    private int editMode;
    /**
     * Request codes for startActivityForResult; RESULT_EDIT_CREATE and REQUEST_EDIT_ONLINE are
     * handled by the same case in onActivityResult.
     */
    public static final int REQUEST_LOGIN = 10;
    private static final int RESULT_EDIT_CREATE = 1;
    private static final int REQUEST_EDIT_ONLINE = 2;
    /**
     * Preference file and key that record whether the first-launch cover is still due; a missing
     * key reads as true.
     */
    private static final String PREFS_NAME = "moment_2";
    private static final String KEY_FIRST_LAUNCH = "first";
   
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On MIUI V6 or later the window goes fullscreen. A failure is only reported to analytics,
        // tagged with the file and line of a fresh Throwable, so creation carries on.
        if(GlobalUtils.isMiuiAtLeastV6()){
        	try {
        		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } catch(Exception e){
            	StackTraceElement trace = new Throwable().getStackTrace()[0];
            	Analytics.reportError(trace.getFileName()+":"+trace.getLineNumber(), e.toString(), 
            			"error_report_other", "error_report_other_view");
            }        	
        }    
        
        setContentView(R.layout.moment_gallery_drawer_layout);
        // The application context is kept for preferences, analytics, login checks and image
        // loading.
        context =  getApplicationContext();
        manager = getSupportFragmentManager();
        // Every fragment must exist and have this activity as its listener before initViews runs,
        // because initViews adds galleryFragment and calls loadData on it.
        galleryFragment = new MomentGalleryFragment2();
        mineFragment = new MomentMineFragment();
        messageFragment = new MomentMessageFragment();
        praiseFragment = new MomentPraiseFragment();
        galleryFragment2 = new MomentGalleryFragment();
        momentHttpAsyncHelper = MomentHttpAsyncHelper.getInstance(this);
        galleryFragment.setOnActionListener(this);
        messageFragment.setOnActionListener(this);
        mineFragment.setOnActionListener(this);
        praiseFragment.setOnActionListener(this);
        galleryFragment2.setOnActionListener(this);
        initViews();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Login state is refreshed on every resume so the avatar follows a login finished
        // elsewhere; when logged out, the image view keeps whatever it already shows.
        LoginState.refreshState(context);
        if (isLoggedIn(context)) {
        	String tmpurl = UserManager.getInstance().getUserInfo(context).avatarUrl;
            ImageLoader.getInstance(context).displayImage(tmpurl, avatarImg, 
                    R.drawable.home_mine_default_head_portrait);
        }
    }
    
    /**
     * Binds the views, registers this activity on each clickable one, shows the gallery and, on
     * first launch, the cover overlay.
     */
    private void initViews() {
        drawerLayout = (DrawerLayout) findViewById(R.id.moment_gallery_drawer);
        drawer = (LinearLayout) findViewById(R.id.left_drawer);
        gotoGallery = (Button) findViewById(R.id.moment_gallery_drawer_menu);
        gotoCreateMoment = (Button) findViewById(R.id.moment_gallery_drawer_create);
        
        avatarImg = (ImageView) findViewById(R.id.drawer_protrait);

        hotspot = (ImageView) findViewById(R.id.drawer_hotspot);
        mine = (ImageView) findViewById(R.id.drawer_mine);
        praise = (ImageView) findViewById(R.id.drawer_praise);
        message = (ImageView) findViewById(R.id.drawer_message);
        exit = (ImageView) findViewById(R.id.drawer_exit);
        image_cover = (ImageView) findViewById(R.id.moment_first_cover);
        
        hotspot_tv = (TextView) findViewById(R.id.drawer_hotspot_tv);
        mine_tv = (TextView) findViewById(R.id.drawer_mine_tv);
        praise_tv = (TextView) findViewById(R.id.drawer_praise_tv);
        message_tv = (TextView) findViewById(R.id.drawer_message_tv);
        
        drawer_hotspot = (LinearLayout) findViewById(R.id.drawer_hotspot_container);
        drawer_mine = (LinearLayout) findViewById(R.id.drawer_mine_container);
        drawer_praise = (LinearLayout) findViewById(R.id.drawer_praise_container);
        drawer_message = (LinearLayout) findViewById(R.id.drawer_message_container);
        drawer_exit = (LinearLayout) findViewById(R.id.drawer_exit_container);
        
        gotoGallery.setOnClickListener(this);
        gotoCreateMoment.setOnClickListener(this);
        avatarImg.setOnClickListener(this);
        image_cover.setOnClickListener(this);
        drawer_hotspot.setOnClickListener(this);
        drawer_mine.setOnClickListener(this);
        drawer_praise.setOnClickListener(this);
        drawer_message.setOnClickListener(this);
        drawer_exit.setOnClickListener(this);
        
        // Show the gallery fragment first
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.moment_gallery_fragment_container, galleryFragment, TAG_GALLERY);
        // commitAllowingStateLoss, used here and in every later swap, does not throw when state
        // has already been saved; in that case the change may be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
        galleryFragment.loadData(context);
        
        if (isLoggedIn(context)) {
        	String tmpurl = UserManager.getInstance().getUserInfo(context).avatarUrl;
            ImageLoader.getInstance(context).displayImage(tmpurl, avatarImg, 
                    R.drawable.home_mine_default_head_portrait);
        }
        // The cover stays until it is tapped, and bringToFront keeps the create button above it so
        // the button can still be reached.
        if (isFirstLaunch()) {
            image_cover.setVisibility(View.VISIBLE);
            gotoCreateMoment.bringToFront();
        }
    }

    @Override
    public void onClick(View v) {
        // The top-left button has two roles: in detail mode it acts as back, otherwise it opens
        // the drawer.
        if (v.equals(gotoGallery)) {
            if (inDetailMode) {
                // Leave the detail mode
                applyStatusBarFlags(false);
                // The create button is shown first and hidden again below when the way back leads
                // to the message list.
                setCreateButtonVisible(true);
                // The visible fragment tells where detail mode was entered from: the mine fragment
                // is shown from a message by ACTION_OPEN_MESSAGE, and galleryFragment2 from the
                // gallery by ACTION_OPEN_PRAISE. If neither is visible, only the button icon and
                // the create button are reset.
                if (mineFragment != null && mineFragment.isVisible()) {
                    // Message -> mine -> back
                    // Go back to the messages
                    setCreateButtonVisible(false);
                    if (messageFragment == null) {
                        messageFragment = new MomentMessageFragment();
                        messageFragment.setOnActionListener(this);
                    }
                    transaction = manager.beginTransaction();
                    transaction.replace(R.id.moment_gallery_fragment_container, messageFragment, TAG_MESSAGE);
                    transaction.commitAllowingStateLoss();
                    messageFragment.loadData(this);
                    drawerLayout.closeDrawers();
                    updateDrawerSelection(drawer_message);
                } else if (galleryFragment2 != null && galleryFragment2.isVisible()) {
                    // Hotspot -> detail -> back
                    // Back to Hotspot
                    setCreateButtonVisible(true);
                    if (galleryFragment == null) {
                        galleryFragment = new MomentGalleryFragment2();
                        galleryFragment.setOnActionListener(this);
                    }
                    transaction = manager.beginTransaction();
                    transaction.replace(R.id.moment_gallery_fragment_container, galleryFragment, TAG_GALLERY);
                    transaction.commitAllowingStateLoss();
                    galleryFragment.loadData(this);
                    drawerLayout.closeDrawers();
                    updateDrawerSelection(drawer_hotspot);
                } 
            } else {
                // Open drawer
                drawerLayout.openDrawer(drawer);
                Analytics.onEvent(context, "moment_drawer_click");
            }
        } else if (v.equals(gotoCreateMoment)) {
            // Goto create moment
            Intent intent = new Intent(this, MomentEditOnlineActivity.class);
            intent.putExtra("mode", 1);
            // The editor's result comes back to onActivityResult under RESULT_EDIT_CREATE.
            startActivityForResult(intent, RESULT_EDIT_CREATE);
            Analytics.onEvent(context, "moment_hotspot_edit_click");
        } else if (v.equals(avatarImg)) {
            // The avatar starts a login only when logged out; the click is counted either way.
            if (!isLoggedIn(context)) {
            	Intent intent = new Intent(context, ThirdPartyLoginActivity.class);
            	intent.putExtra("moment", true);
            	startActivityForResult(intent, REQUEST_LOGIN);
            }
            Analytics.onEvent(context, "moment_drawer_protrait_click");
        } else if (v.equals(drawer_hotspot)) {
            // Every drawer entry follows the same steps: set the create button's visibility,
            // rebuild the fragment if its field is null, replace the container, load data, close
            // the drawer and highlight the entry.
            setCreateButtonVisible(true);
            if (galleryFragment == null) {
            	galleryFragment = new MomentGalleryFragment2();
                galleryFragment.setOnActionListener(this);
            }
            transaction = manager.beginTransaction();
            transaction.replace(R.id.moment_gallery_fragment_container, galleryFragment, TAG_GALLERY);
            transaction.commitAllowingStateLoss();  
            galleryFragment.loadData(this);
            drawerLayout.closeDrawers();
            updateDrawerSelection(v);
        } else if (v.equals(drawer_mine)) {
            setCreateButtonVisible(true);
            if (mineFragment == null) {
                mineFragment = new MomentMineFragment();
                mineFragment.setOnActionListener(this);
            }
            transaction = manager.beginTransaction();
            transaction.replace(R.id.moment_gallery_fragment_container, mineFragment, TAG_MINE);
            transaction.commitAllowingStateLoss();
            // Category "1" is set on every visit, before loadData runs.
            mineFragment.setCategory("1");
            mineFragment.loadData(this);
            drawerLayout.closeDrawers();
            updateDrawerSelection(v);
        } else if (v.equals(drawer_praise)) {
            // The praise and message entries need a login; a logged-out user is sent to login and
            // the current fragment stays in place.
            if (!isLoggedIn(context)) {
                drawerLayout.closeDrawers();
                Intent intent = new Intent(context, ThirdPartyLoginActivity.class);
                intent.putExtra("moment", true);
                startActivityForResult(intent, REQUEST_LOGIN);
            } else {
                setCreateButtonVisible(true);
                if (praiseFragment == null) {
                    praiseFragment = new MomentPraiseFragment();
                    praiseFragment.setOnActionListener(this);
                }
                transaction = manager.beginTransaction();
                transaction.replace(R.id.moment_gallery_fragment_container, praiseFragment, TAG_PRAISE);
                transaction.commitAllowingStateLoss();
                praiseFragment.loadData(this);
                drawerLayout.closeDrawers();
                updateDrawerSelection(v);
            }
        } else if (v.equals(drawer_message)) {
            if (!isLoggedIn(context)) {
                drawerLayout.closeDrawers();
                Intent intent = new Intent(context, ThirdPartyLoginActivity.class);
                intent.putExtra("moment", true);
                startActivityForResult(intent, REQUEST_LOGIN);
            } else {
                setCreateButtonVisible(false);
                if (messageFragment == null) {
                    messageFragment = new MomentMessageFragment();
                    messageFragment.setOnActionListener(this);
                }
                transaction = manager.beginTransaction();
                transaction.replace(R.id.moment_gallery_fragment_container, messageFragment, TAG_MESSAGE);
                transaction.commitAllowingStateLoss();
                messageFragment.loadData(this);
                drawerLayout.closeDrawers();
                updateDrawerSelection(v);
            }
        } else if (v.equals(drawer_exit)) {
            Analytics.onEvent(context, "moment_drawer_exit_click");
            // Exit goes through onBackPressed so that pending requests are cancelled as well.
            onBackPressed();
        } else if (v.equals(image_cover)) {
            // Hiding the cover and storing the flag makes isFirstLaunch return false from then on.
            image_cover.setVisibility(View.GONE);
            markFirstLaunchDone();
        }
    }
    
    /**
     * Every label is first reset to gray. The chosen entry then gets the highlight color and its
     * selected icon, and the other three icons get their normal drawable. A view that is none of
     * the four entries leaves every label gray and every icon unchanged.
     */
    private void updateDrawerSelection(View v) {
    	hotspot_tv.setTextColor(getResources().getColor(R.color.gray_e1e1e1));
    	mine_tv.setTextColor(getResources().getColor(R.color.gray_e1e1e1));
    	praise_tv.setTextColor(getResources().getColor(R.color.gray_e1e1e1));
    	message_tv.setTextColor(getResources().getColor(R.color.gray_e1e1e1));
    	
        if (v.equals(drawer_hotspot)) {
            hotspot.setImageResource(R.drawable.button_moment_drawer_hotspot_selector_selected);
            hotspot_tv.setTextColor(getResources().getColor(R.color.moment_author_title_color));
            mine.setImageResource(R.drawable.button_moment_drawer_mine_selector);
            praise.setImageResource(R.drawable.button_moment_drawer_praise_selector);
            message.setImageResource(R.drawable.button_moment_drawer_message_selector);
        } else if (v.equals(drawer_mine)) {
            mine.setImageResource(R.drawable.button_moment_drawer_mine_selector_selected);
            mine_tv.setTextColor(getResources().getColor(R.color.moment_author_title_color));
            hotspot.setImageResource(R.drawable.button_moment_drawer_hotspot_selector);
            praise.setImageResource(R.drawable.button_moment_drawer_praise_selector);
            message.setImageResource(R.drawable.button_moment_drawer_message_selector);
        } else if (v.equals(drawer_praise)) {
            praise.setImageResource(R.drawable.button_moment_drawer_praise_selector_selected);
            praise_tv.setTextColor(getResources().getColor(R.color.moment_author_title_color));
            hotspot.setImageResource(R.drawable.button_moment_drawer_hotspot_selector);
            mine.setImageResource(R.drawable.button_moment_drawer_mine_selector);
            message.setImageResource(R.drawable.button_moment_drawer_message_selector);
        } else if (v.equals(drawer_message)) {
            message.setImageResource(R.drawable.button_moment_drawer_message_selector_selected);
            message_tv.setTextColor(getResources().getColor(R.color.moment_author_title_color));
            hotspot.setImageResource(R.drawable.button_moment_drawer_hotspot_selector);
            mine.setImageResource(R.drawable.button_moment_drawer_mine_selector);
            praise.setImageResource(R.drawable.button_moment_drawer_praise_selector);
        } 
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Requests still pending on the shared MomentHttpAsyncHelper are cancelled after the
        // default back handling.
        cancelRequests();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Both editor request codes share this case. A null data intent changes nothing and
            // leaves pendingCreateSuccess unset.
            case RESULT_EDIT_CREATE:
            case REQUEST_EDIT_ONLINE:
                // Create the new post successfully, show mine fragment
                if (data != null) {
                    // Reads -1 when the extra is missing; the value later chooses the dialog
                    // wording and the id extra sent by action 6.
                    editMode = data.getIntExtra("mode", -1);
                    if (mineFragment == null) {
                        mineFragment = new MomentMineFragment();
                        mineFragment.setOnActionListener(this);
                    }
                    
                    if (editMode == 0) {
                    //保存到个人
                    	Analytics.onEvent(context, "moment_edit_online_private_success");
                    } else if (editMode == 1) {
                    //发布成功
                    	Analytics.onEvent(context, "moment_edit_online_public_success");
                    }
                    transaction = manager.beginTransaction();
                    transaction.replace(R.id.moment_gallery_fragment_container, mineFragment, TAG_MINE);
                    transaction.commitAllowingStateLoss();
                    mineFragment.loadData(this);
                    // The dialog itself waits for an ACTION_SHOW_CREATE_SUCCESS action, which
                    // supplies the view that is handed to the dialog.
                    pendingCreateSuccess = true;
                }
                break;
            case REQUEST_LOGIN:
                // Login result
                if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(context, R.string.moment_login_prompt, Toast.LENGTH_SHORT).show();
                } else {
                    if (isLoggedIn(context)) {
                    	String tmpurl = UserManager.getInstance().getUserInfo(context).avatarUrl;
                        ImageLoader.getInstance(context).displayImage(tmpurl, avatarImg, 
                                R.drawable.home_mine_default_head_portrait);
                    }
                }
                break;
        }
    }

    @Override
    public void onAction(int action, Object object) {
        // The type of object depends on the action: a CardItem2 for 0 and 6, a View for 1, 3 and
        // 4, and a String for 2. A different type makes the cast throw ClassCastException.
        switch (action) {
            // Show the details of a moment
            case ACTION_OPEN_PRAISE:
                // Entering detail mode turns the top-left button into back and hides the create
                // button. galleryFragment2 goes into the container under TAG_PRAISE and gets the
                // moment id as its label before it loads.
                applyStatusBarFlags(true);
                setCreateButtonVisible(false);
                if (galleryFragment2 == null) {
                	galleryFragment2 = new MomentGalleryFragment();
                	galleryFragment2.setOnActionListener(this);
                }
                transaction = manager.beginTransaction();
                transaction.replace(R.id.moment_gallery_fragment_container, galleryFragment2, TAG_PRAISE);
                transaction.commitAllowingStateLoss();
                String momentId = ((CardItem2)object).getMomentId();
                galleryFragment2.setLabel(momentId);
                galleryFragment2.loadData(this);
                break;
            case ACTION_SHARE_IMAGE:
                {
                    // Save the image of the view
                    View view = (View)object;
                    view = prepareForCapture(view);
                    view.setDrawingCacheEnabled(true);
                    // The drawing cache is copied into a new bitmap, watermarked, and then written
                    // by SaveImageTask off the main thread.
                    Bitmap bm = Bitmap.createBitmap(view.getDrawingCache());
                    // Draw watermark
                    bm = drawWatermark(bm, null, getResources().getString(R.string.app_mark_name));
                    SaveImageTask task = new SaveImageTask(bm);
                    // executeOnExecutor exists from API 11, so newer systems run the task on the
                    // shared thread pool alongside other tasks, and older ones fall back to
                    // execute().
                    if(Build.VERSION.SDK_INT > 10){
                		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                	}
                	else{
                		task.execute();
                	}
                }
                break;
            case ACTION_OPEN_MESSAGE:
                // Show the moment of a message in the mine fragment
                setCreateButtonVisible(false);
                if (mineFragment == null) {
                    mineFragment = new MomentMineFragment();
                    mineFragment.setOnActionListener(this);
                }
                transaction = manager.beginTransaction();
                transaction.replace(R.id.moment_gallery_fragment_container, mineFragment, TAG_MINE);
                transaction.commitAllowingStateLoss();
                // onMessage receives the String argument here in place of a loadData call.
                mineFragment.onMessage(this, (String)object);
                applyStatusBarFlags(true);
                setCreateButtonVisible(false);
                //消息中心相应点击项
                Analytics.onEvent(context, "moment_message_item_resume");
                break;
            case ACTION_SHARE_INVITE:
                // Take the screen shot and share it
                shareView(prepareForCapture((View)object));
                //发布成功-分享
                Analytics.onEvent(context, "moment_edit_online_success_share_click");
                break;
            case ACTION_SHOW_CREATE_SUCCESS:
                // Show the alert
                if (pendingCreateSuccess) {
                    showCreateSuccessDialog((View) object);
                    pendingCreateSuccess = false;
                }
                break;
            case ACTION_LOGIN:
                Intent intent = new Intent(context, ThirdPartyLoginActivity.class);
                intent.putExtra("moment", true);
                startActivityForResult(intent, REQUEST_LOGIN);
            	break;
            // Reopens the editor in mode 2 for an existing card. It passes the item id when
            // editMode is -1 and the wid otherwise, along with the card's type and a CardInfo
            // built by toShareModel under "model".
            case 6:
            	CardItem2 item = (CardItem2)object;
            	Intent editIntent = new Intent(context, MomentEditOnlineActivity.class);
            	editIntent.putExtra("mode", 2);
            	editIntent.putExtra("type", item.getType());
            	if(editMode == -1){
            		editIntent.putExtra("id", item.getItemId());
            	} else{
            		editIntent.putExtra("wid", item.getWid());
            	}
            	
            	Bundle bundle = new Bundle();
            	bundle.putSerializable("model", toShareModel(item));
            	editIntent.putExtras(bundle);
				// The result comes back under REQUEST_EDIT_ONLINE and is handled the same way as a
				// new post.
				startActivityForResult(editIntent, REQUEST_EDIT_ONLINE);
            	
            	break;
            default:
                break;
        }
    }
    
    private void setCreateButtonVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the button's layout space, so nearby views do not shift
        // when it toggles.
        if (visible) {
            gotoCreateMoment.setVisibility(View.VISIBLE);
        } else {
            gotoCreateMoment.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Cancel the pending moment requests.
     */
    private void cancelRequests() {
    	if(momentHttpAsyncHelper != null){
    		momentHttpAsyncHelper.cancelAll();
    	}
    }
    
    protected boolean isLoggedIn(Context context) {
		// A user counts as logged in exactly when the stored user id is neither null nor empty,
		// because TextUtils.isEmpty treats both alike.
		return !TextUtils.isEmpty(UserManager.getInstance().getUserInfo(context).userId);
	}
    
    private void showInviteDialog(String path) {
        // Show the 'Invite Friends' dialog
        shareHelper = new ShareHelper(this);
        if (!NetworkUtils.isNetworkAvailable(this)) {
            // showToast
            Toast.makeText(this, R.string.network_disabled, Toast.LENGTH_SHORT).show();
        } else {
            // showShareDialog
            if (shareHelper == null) {
                shareHelper = new ShareHelper(this);
            }
            ShareDialog dialog = new ShareDialog(this, R.string.share_invite_friends);
            dialog.setShareCallback(new MomentGalleryDrawerShareCallback(this, path));
            dialog.show();
        }
    }
    
    /**
     * Package-visible entry that applies the same hide-then-share steps as ACTION_SHARE_INVITE to
     * a given view.
     */
    final void shareCard(View view) {
        shareView(prepareForCapture(view));
    }
    
    private void shareView(View view) {
        // The network is checked before capture, so when offline no bitmap or file is created.
        boolean networkEnable = NetworkUtils.isNetworkAvailable(this);
        if(!networkEnable){
            Toast.makeText(
                    this, R.string.moment_share_without_network,
                    Toast.LENGTH_SHORT).show();
        }else{
            // The cache is switched on only long enough to copy it into a new bitmap.
            view.setDrawingCacheEnabled(true);
            Bitmap tBitmap = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);
            tBitmap = drawWatermark(tBitmap, null, getResources().getString(R.string.app_mark_name));
            ShareImageTask task = new ShareImageTask(tBitmap);
            if(Build.VERSION.SDK_INT > 10){
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else{
                task.execute();
            }
        }
    }
    
	/**
	 * Draws bitmap1 onto a new ARGB_8888 bitmap of the same size, adds bitmap2 if given at 300 and
	 * 85 pixels in from the right and bottom, and writes info in gray text 10 dp high, starting 80
	 * dp from the right and 20 dp above the bottom. For a density of 2 and a 720x1280 source, the
	 * text is 20 px and starts at x 560, y 1240. bitmap1 is recycled, so only the returned bitmap
	 * may be used afterwards; a null bitmap1 returns null.
	 */
	private Bitmap drawWatermark(Bitmap bitmap1, Bitmap bitmap2, String info) {
		if (bitmap1 != null) {
			int w = bitmap1.getWidth();
			int h = bitmap1.getHeight();
			Bitmap newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas cv = new Canvas(newBitmap);
			cv.drawBitmap(bitmap1, 0, 0, null);// 在 0，0坐标开始画入bitmap1
			Paint p = new Paint();
			if (bitmap2 != null) {
				cv.drawBitmap(bitmap2, w - 300, h - 85, p);// 在bitmap1 的右下角开始画入bitmap2
			}
			// 开始加载文字
			if (info != null) {
				TextPaint tpaint = new TextPaint();
				tpaint.setAlpha(125);
				tpaint.setColor(Color.GRAY);
				tpaint.setTextSize(10 * GlobalUtils.getDensity(this));
				cv.drawText(info, w - 80 * GlobalUtils.getDensity(this),
						h - 20 * GlobalUtils.getDensity(this), tpaint);
			}
			cv.save(Canvas.ALL_SAVE_FLAG);
			cv.restore();
			bitmap1.recycle();
	        return newBitmap;
		} else {
			return null;
		}
	}

    /**
     * Writes the bitmap as a quality-100 JPEG into the image folder under the storage root and
     * shows a toast on success. The file name is the current time in milliseconds plus ".jpg",
     * fixed when the task is built.
     */
    class SaveImageTask extends AsyncTask {
        private Bitmap bitmap;
        private String filePath;
        private boolean saved;
        
        public SaveImageTask(Bitmap bm) {
            bitmap = bm;
            filePath = StorageUtils.getRootPath() + "image/"
                    + String.valueOf(System.currentTimeMillis() + ".jpg");
        }
        
        @Override
        protected void onPostExecute(Object result) {
            if (saved) {
                Toast.makeText(MomentGalleryDrawerActivity.this,  getResources().getString(R.string.moment_save_success), Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }

        @Override
        protected Object doInBackground(Object... params) {
            try {
                File folder = new File(StorageUtils.getRootPath() + "image/");
                // A missing folder is created first; if that fails, the task ends without writing
                // anything.
                if (!folder.exists()) {
                    if(!folder.mkdirs()) {
                        // we can't make folder. No SDCARD?
                        Toast.makeText(MomentGalleryDrawerActivity.this, R.string.create_file_failed, Toast.LENGTH_SHORT).show();
                        return null;
                    }
                }
                FileOutputStream fos = new FileOutputStream(filePath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                saved = true;
            } catch (IOException e) {
            	StackTraceElement trace = new Throwable().getStackTrace()[0];
            	Analytics.reportError(trace.getFileName()+":"+trace.getLineNumber(), e.toString(), 
            			"error_report_other", "error_report_other_view");
                saved = false;
            } catch (Exception e) {
                saved = false;
            } finally {
                // The task owns the bitmap after construction and recycles it in every case.
                bitmap.recycle();
            }
            
            // Notify the media scanner service to refresh the moment folder
            MediaScannerConnection.scanFile(MomentGalleryDrawerActivity.this, new String[] { filePath }, null, new MomentGalleryDrawerScanListener(this));
            return null;
        }
    }
    
    /**
     * Follows the same write steps as SaveImageTask, but without the scan or the success toast;
     * when it finishes, onPostExecute opens the invite dialog with the file path.
     */
    private class ShareImageTask extends AsyncTask {
        private Bitmap bitmap;
        private String filePath;
        private boolean saved;

        public ShareImageTask(Bitmap bm) {
            bitmap = bm;
            filePath = StorageUtils.getRootPath() + "image/"
            + String.valueOf(System.currentTimeMillis() + ".jpg");
        }

        @Override
        protected void onPostExecute(Object result) {
            showInviteDialog(filePath);
        }

        @Override
        protected Object doInBackground(Object... params) {
            try {
                File folder = new File(StorageUtils.getRootPath() + "image/");
                if (!folder.exists()) {
                    if(!folder.mkdirs()) {
                        // we can't make folder. No SDCARD?
                        return null;
                    }
                }
                FileOutputStream fos = new FileOutputStream(filePath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                saved = true;
            } catch (IOException e) {
            	StackTraceElement trace = new Throwable().getStackTrace()[0];
            	Analytics.reportError(trace.getFileName()+":"+trace.getLineNumber(), e.toString(), 
            			"error_report_other", "error_report_other_view");
                saved = false;
            } catch (Exception e) {
                saved = false;
            } finally {
                bitmap.recycle();
            }
            return null;
        }
}
    
    // In the beginning, we should show the cover
    // for users.
    private boolean isFirstLaunch() {
        // Stays true until markFirstLaunchDone stores false, so the cover returns on every start
        // until it has been tapped once.
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        return sp.getBoolean(KEY_FIRST_LAUNCH, true);
    }
    
    private void markFirstLaunchDone() {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_FIRST_LAUNCH, false);
        // commit writes synchronously and returns whether it succeeded; that return value is not
        // used here.
        editor.commit();
    }
    
    private void showCreateSuccessDialog(View view) {
        // The dialog cannot be dismissed with back. Its confirm button is labelled share, and
        // MomentGalleryDrawerPublishListener receives the dialog together with the view supplied
        // by ACTION_SHOW_CREATE_SUCCESS.
        ConfirmDialog d = new ConfirmDialog(this, getResources().getString(R.string.moment_create_success_title));
        if (editMode == 1) {
            d.setMessage(R.string.moment_create_success_public);
        } else if (editMode == 0) {
            d.setMessage(R.string.moment_create_success_private);
        } else {
            d.setMessage(R.string.moment_create_success_draft);
        }
        d.setCancelable(false);
        d.setOnConfirmListener(new MomentGalleryDrawerPublishListener(this, d, view));
        d.setConfirmText(R.string.detail_header_share);
        d.show();
    }
    
    /**
     * Besides swapping the top-left button's background, this is the only place inDetailMode
     * changes, so every move into or out of detail mode must go through it.
     */
    private void applyStatusBarFlags(boolean inDetail) {
        if (gotoGallery != null) {
            if (inDetail) {
                gotoGallery.setBackgroundResource(R.drawable.button_moment_back);
            } else {
                gotoGallery.setBackgroundResource(R.drawable.button_moment_drawer);
            }
        }
        // Save the status
        inDetailMode = inDetail;
    }

    /**
     * Hides the type and praise containers before a capture. If either id is not found, the null
     * lookup throws, the exception is swallowed, and the view is returned with whatever was hidden
     * so far; the same view object always comes back.
     */
    private View prepareForCapture(View visibleView) {
        View returnView = visibleView;
        // Hide some fields
        try {
            View content = visibleView.findViewById(R.id.moment_gallery_type_container);
            content.setVisibility(View.INVISIBLE);
            content = visibleView.findViewById(R.id.moment_gallery_praise_container);
            content.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
        }
        return returnView;
    }
    
    /**
     * Builds the CardInfo passed to the editor. The content is split on "#&#&" when it contains
     * that, otherwise on "----". For example, "Rain----Poem" gives the description "Rain" and the
     * source "Poem", while text without a separator becomes the whole description and no source is
     * set.
     */
    private CardInfo toShareModel(CardItem2 item) {
		// 分享消息
		CardInfo shareModel = new CardInfo();
		shareModel.setId(item.getId());
		shareModel.setImageUrl(item.getImageUrl());
		String punctuation = "----";
		if (item.getContent().contains("#&#&")) {
			punctuation = "#&#&";
		}
		String[] info = item.getContent().split(punctuation);
		shareModel.setDescription(info[0]);
		if (info.length > 1) {
			shareModel.setSource(info[1]);
		}
		
		shareModel.setUserInfo(item.getUserInfo());
		shareModel.setType(item.getType());
		return shareModel;
	}

}
