/*
 * Lets the signed-in user view and edit profile fields. Nickname and phone are edited on separate
 * screens, gender through a picker dialog, school type and grade through an overlay with a wheel,
 * and province and city through two linked wheels. Edits are written straight into the UserInfo
 * held by UserManager, while onCreate keeps a field-by-field copy as a baseline. On back,
 * isUserInfoChanged compares the live object with that copy and saves and syncs it through
 * LoginState only when something differs. The three wheels use adapters that wrap mutable lists,
 * so a wheel is refreshed by refilling its list and calling setAdapter again.
 */
package com.kk.dict.activity;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.dict.R;
import com.kk.dict.image.ImageLoader;
import com.kk.dict.user.account.LoginState;
import com.kk.dict.user.account.UserInfo;
import com.kk.dict.user.account.UserManager;
import com.kk.dict.utils.ProvinceList;
import com.kk.dict.utils.TypefaceUtils;
import com.kk.dict.view.GenderPickerDialog;
import com.kk.dict.view.WheelView;

import java.util.LinkedList;
import java.util.List;

public class AccountInfoActivity extends BaseActivity implements View.OnClickListener, GenderPickerDialog.OnGenderSelectedListener{

	private LinearLayout nickNameLayout;
	private LinearLayout genderLayout;
	private LinearLayout gradeLayout;
	private LinearLayout areaLayout;
	private LinearLayout phoneLayout;

	private Button backButton;

	private TextView skipButton;
	private TextView smallSchoolButton;		//小学
	private TextView middleSchoolButton;		//中学
	private TextView highSchoolButton;	//高中
	private TextView bigSchoolButton;		//大学
	private TextView otherSchoolButton;		//其他

	private TextView gradeCancelButton;//选择年级取消按钮
	private TextView gradeOkButton;//选择年级确认按钮

	private TextView areaCancelButton;//地区选择取消按钮
	private TextView areaOkButton;	  //地区选择确定按钮

	private RelativeLayout gradeListLine;		//年级选择列表和底部两个按钮
	private WheelView gradeWheel;	//选择年级listview

	private RelativeLayout areaSelectLine;	//地区选择父容器
	private WheelView provinceWheel;	//选择省级listview
	private WheelView cityWheel;		//选择市级listview

	private RelativeLayout titleLine;	//填写个人信息所在的relativeLayout
	private RelativeLayout schoolTypeLayout;//选择学龄类型

	/**
	 * Snapshot taken in onCreate before any edit. It is the baseline for isUserInfoChanged and the
	 * source of the id that copyToClipboard copies.
	 */
	private UserInfo originalUser;
	private ImageView portraitImage;
	private TextView nickNameText;
	private TextView genderText;
	private TextView gradeText;
	private TextView areaText;
	private TextView phoneText;
	private Resources resources;

    private int userType;

	/**
	 * These lists start empty and are filled on demand. The adapters hold these same list
	 * instances, so clearing and refilling a list changes what its wheel shows.
	 */
	private List<String> gradeItems;
	private List<String> provinceItems;
	private List<String> cityItems;

	private ListWheelAdapter gradeAdapter;	//年级适配器
	private ListWheelAdapter provinceAdapter;
	private ListWheelAdapter cityAdapter;

	private ProvinceList areaHelper;

	public static final String accountInfoKey = "account_info";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_info);

        userType = LoginState.getUserType(this);

		resources = getResources();

		titleLine = (RelativeLayout) findViewById(R.id.account_info_title_line);

		backButton = (Button) findViewById(R.id.user_info_back);

		nickNameLayout = (LinearLayout) findViewById(R.id.user_info_nick_name);
		portraitImage = (ImageView) findViewById(R.id.user_info_portrait);
		genderLayout = (LinearLayout) findViewById(R.id.user_info_sex);
		gradeLayout = (LinearLayout) findViewById(R.id.user_info_grade);
		areaLayout = (LinearLayout) findViewById(R.id.user_info_area);
		phoneLayout = (LinearLayout) findViewById(R.id.user_info_phone);

		nickNameText = (TextView) findViewById(R.id.user_info_nick_name_text);
		genderText = (TextView) findViewById(R.id.user_info_sex_text);
		gradeText = (TextView) findViewById(R.id.user_info_grade_text);
		areaText = (TextView) findViewById(R.id.user_info_area_text);
		phoneText = (TextView) findViewById(R.id.user_info_area_phone_number);

		schoolTypeLayout = (RelativeLayout) findViewById(R.id.user_info_school_type);

		skipButton = (TextView) findViewById(R.id.user_info_skip);
		smallSchoolButton = (TextView) findViewById(R.id.user_info_school_small_button);
		middleSchoolButton = (TextView) findViewById(R.id.user_info_school_meddle_button);
		highSchoolButton = (TextView) findViewById(R.id.user_info_school_high_button);
		bigSchoolButton = (TextView) findViewById(R.id.user_info_school_big_button);
		otherSchoolButton = (TextView) findViewById(R.id.user_info_school_other_button);

		gradeListLine = (RelativeLayout) findViewById(R.id.user_info_grade_list_line);
		gradeCancelButton = (TextView) findViewById(R.id.user_info_selete_grade_cancel_button);
		gradeOkButton = (TextView) findViewById(R.id.user_info_selete_grade_ok_button);
		gradeWheel = (WheelView) findViewById(R.id.user_info_whell_view);

		areaSelectLine = (RelativeLayout) findViewById(R.id.user_info_select_area_line);
		provinceWheel = (WheelView) findViewById(R.id.user_info_province_whell_view);
		cityWheel = (WheelView) findViewById(R.id.user_info_city_whell_view);
		areaCancelButton = (TextView) findViewById(R.id.user_info_selete_area_cancel_button);
		areaOkButton = (TextView) findViewById(R.id.user_info_selete_area_ok_button);

		TextView infoText = (TextView) findViewById(R.id.user_info_title);
        TextView head_protarit_textView = (TextView) findViewById(R.id.user_info_head_portarit_text);
        TextView nick_name_textView = (TextView) findViewById(R.id.user_info_name);
        TextView sex_textView = (TextView) findViewById(R.id.user_info_gender);
        TextView grade_textView = (TextView) findViewById(R.id.user_info_grade_name);
        TextView area_textView = (TextView) findViewById(R.id.user_info_area_name);
        TextView phone_textView = (TextView) findViewById(R.id.user_info_perfect_prompt);
        TextView prompt_textView = (TextView) findViewById(R.id.user_info_perfect_prompt1);

		TypefaceUtils.applyBoldTypeface(this, infoText, (TextView) head_protarit_textView,
				(TextView) nick_name_textView, (TextView) sex_textView, (TextView) grade_textView,
				(TextView) area_textView, (TextView) phone_textView, (TextView) prompt_textView,
				middleSchoolButton,
                gradeCancelButton, gradeOkButton,
                smallSchoolButton, skipButton,
                areaOkButton, highSchoolButton,
				bigSchoolButton, otherSchoolButton,
                areaCancelButton);

		gradeItems = new LinkedList<String>();
		provinceItems = new LinkedList<String>();
		cityItems = new LinkedList<String>();

		gradeAdapter = new ListWheelAdapter(gradeItems);
		provinceAdapter = new ListWheelAdapter(provinceItems);
		cityAdapter = new ListWheelAdapter(cityItems);

		// All three wheels use the same pixel text size, read from the 16sp dimension.
		gradeWheel.textSize = getResources().getDimensionPixelSize(R.dimen.text_size_16sp);
		provinceWheel.textSize = getResources().getDimensionPixelSize(R.dimen.text_size_16sp);
		cityWheel.textSize = getResources().getDimensionPixelSize(R.dimen.text_size_16sp);

		nickNameLayout.setOnClickListener(this);
		genderLayout.setOnClickListener(this);
		gradeLayout.setOnClickListener(this);
		areaLayout.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
		skipButton.setOnClickListener(this);
		smallSchoolButton.setOnClickListener(this);
		middleSchoolButton.setOnClickListener(this);
		highSchoolButton.setOnClickListener(this);
		bigSchoolButton.setOnClickListener(this);
		otherSchoolButton.setOnClickListener(this);
		gradeCancelButton.setOnClickListener(this);
		gradeOkButton.setOnClickListener(this);
		areaCancelButton.setOnClickListener(this);
		areaOkButton.setOnClickListener(this);

		// A province change reloads the city wheel through CityRefreshListener, which keeps the
		// two wheels consistent while scrolling.
		provinceWheel.addOnWheelChangedListener(new CityRefreshListener());

		// Long presses on the watermark go to a separate listener, which is given this activity.
		findViewById(R.id.watermark_id).setOnLongClickListener(new AccountInfoLongClickListener(this));

		areaHelper = new ProvinceList();

        // A new object is built here, and later edits assign new values to the shared UserInfo
        // rather than to this copy, so the baseline keeps the values from when the screen opened.
        originalUser = copyUserInfo(UserManager.getInstance().getUserInfo(this));
	}

	@SuppressLint("NewApi")
	final void copyToClipboard() {
		// Copies the stored user id only when it is non-empty; with a null or empty id nothing is
		// copied and no toast appears.
		String userId = originalUser.userId;
		if (!TextUtils.isEmpty(userId)) {
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
		        ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		        clip.setText(userId);
		    } else {
		        ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		        clip.setText(userId);
		    }
			// The confirmation toast is shown only after a copy has been made.
			Toast.makeText(AccountInfoActivity.this, R.string.already_copy_shear_board, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {
        // Re-reads the shared UserInfo on every resume, so the texts reflect its current state
        // each time this screen comes back to the front.
        UserInfo userInfo = UserManager.getInstance().getUserInfo(this);

        String userIcon = userInfo.avatarUrl;
		ImageLoader imageLoader = ImageLoader.getInstance(this);
		// Passes a default head-portrait drawable along with the avatar URL.
		imageLoader.displayImage(userIcon, portraitImage, R.drawable.home_mine_default_head_portrait);

		nickNameText.setText(userInfo.nickName);

		genderText.setText(userInfo.getGenderText(this));
		gradeText.setText(userInfo.getGradeText());
		areaText.setText(userInfo.getAreaText());
		phoneText.setText(userInfo.phoneNumber);

		// The bold face is applied again after the texts are set.
		TypefaceUtils.applyBoldTypeface(AccountInfoActivity.this, nickNameText, genderText, gradeText, areaText);

		setDarkStatusBar(false);

		super.onResume();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		if (v.equals(nickNameLayout)) {

			Intent intent = new Intent(AccountInfoActivity.this, EditNicknameActivity.class);
			startActivity(intent);

        } else if (v.equals(genderLayout)) {

			// Presets the dialog with the current gender and registers this activity, so a choice
			// arrives in onGenderSelected.
			GenderPickerDialog pickerDialog = new GenderPickerDialog(this);
			pickerDialog.setSelectedGender(UserManager.getInstance().getUserInfo(this).gender);
			pickerDialog.setOnGenderSelectedListener(this);

        } else if(v.equals(gradeLayout)) {
			// Grade editing is two steps: this hides the main title block and shows the
			// school-type chooser, and the grade wheel appears only after a type is picked.
			titleLine.setVisibility(View.GONE);
			schoolTypeLayout.setVisibility(View.VISIBLE);

		} else if (v.equals(areaLayout)) {
			// The order matters. The province index is found first, because the city list is
			// loaded for that index, and the saved city is then looked up in the freshly loaded
			// city list.
			areaSelectLine.setVisibility(View.VISIBLE);
			areaHelper.loadProvinces(resources, provinceItems);
			provinceWheel.setAdapter(provinceAdapter);
			String provinceSelected = UserManager.getInstance().getUserInfo(this).province;
			int indexProvinceSelected = areaHelper.indexOfItem(provinceSelected, provinceItems);
			provinceWheel.setCurrentItem(indexProvinceSelected);
			areaHelper.loadCities(resources, indexProvinceSelected, cityItems);
			cityWheel.setAdapter(cityAdapter);
			int indexCitySelected = areaHelper.indexOfItem(UserManager.getInstance().getUserInfo(this).city, cityItems);
			cityWheel.setCurrentItem(indexCitySelected);
		} else if (v.equals(backButton)) {
			onBackPressed();
		} else if (v.equals(skipButton)) {
			// Skip closes the school-type chooser and returns to the main view without changing
			// the school type or grade.
			titleLine.setVisibility(View.VISIBLE);
			schoolTypeLayout.setVisibility(View.GONE);
		} else if (v.equals(smallSchoolButton)) {
			// The school type is written to the shared UserInfo as soon as a type is tapped, so
			// cancelling the grade list afterwards leaves the new type set. Primary school offers
			// six grades here, while middle and high school offer three each; the wheel starts at
			// the first grade.
			UserManager.getInstance().getUserInfo(this).schoolType = resources.getString(R.string.small_school);
			gradeListLine.setVisibility(View.VISIBLE);

			gradeItems.clear();
			gradeItems.add(resources.getString(R.string.grade1));
			gradeItems.add(resources.getString(R.string.grade2));
			gradeItems.add(resources.getString(R.string.grade3));
			gradeItems.add(resources.getString(R.string.grade4));
			gradeItems.add(resources.getString(R.string.grade5));
			gradeItems.add(resources.getString(R.string.grade6));
			gradeWheel.setAdapter(gradeAdapter);
			gradeWheel.setCurrentItem(0);
		} else if (v.equals(middleSchoolButton)) {
			UserManager.getInstance().getUserInfo(this).schoolType = resources.getString(R.string.meddle_school);
			gradeListLine.setVisibility(View.VISIBLE);
			gradeItems.clear();
			gradeItems.add(resources.getString(R.string.grade1));
			gradeItems.add(resources.getString(R.string.grade2));
			gradeItems.add(resources.getString(R.string.grade3));
			gradeWheel.setAdapter(gradeAdapter);
			gradeWheel.setCurrentItem(0);
		} else if (v.equals(highSchoolButton)) {
			UserManager.getInstance().getUserInfo(this).schoolType = resources.getString(R.string.high_school);
			gradeListLine.setVisibility(View.VISIBLE);
			gradeItems.clear();
			gradeItems.add(resources.getString(R.string.grade1));
			gradeItems.add(resources.getString(R.string.grade2));
			gradeItems.add(resources.getString(R.string.grade3));
			gradeWheel.setAdapter(gradeAdapter);
			gradeWheel.setCurrentItem(0);
		} else if (v.equals(bigSchoolButton)) {
			// University and other types have no grade wheel. The type is set, the grade label is
			// refreshed, the grade is cleared and the overlay closes straight back to the main
			// view.
			UserManager.getInstance().getUserInfo(this).schoolType = getResources().getString(R.string.big_school);
			gradeText.setText(UserManager.getInstance().getUserInfo(this).getGradeText());
			UserManager.getInstance().getUserInfo(this).grade = "";
			TypefaceUtils.applyBoldTypeface(AccountInfoActivity.this, gradeText);
			titleLine.setVisibility(View.VISIBLE);
			schoolTypeLayout.setVisibility(View.GONE);
		} else if (v.equals(otherSchoolButton)) {
			UserManager.getInstance().getUserInfo(this).schoolType = getResources().getString(R.string.other_school);
			gradeText.setText(UserManager.getInstance().getUserInfo(this).getGradeText());
			UserManager.getInstance().getUserInfo(this).grade = "";
			TypefaceUtils.applyBoldTypeface(AccountInfoActivity.this, gradeText);
			titleLine.setVisibility(View.VISIBLE);
			schoolTypeLayout.setVisibility(View.GONE);
		} else if (v.equals(gradeCancelButton)) {
			// Cancel hides only the grade list; the school-type chooser stays open for another
			// pick.
			gradeListLine.setVisibility(View.GONE);
		} else if (v.equals(gradeOkButton)) {
			// Stores the string at the wheel index. For example, middle school with the wheel at
			// index 1 stores the grade2 string.
			UserManager.getInstance().getUserInfo(this).grade = gradeItems.get(gradeWheel.getCurrentItem());
			gradeText.setText(UserManager.getInstance().getUserInfo(this).getGradeText());
			TypefaceUtils.applyBoldTypeface(AccountInfoActivity.this, gradeText);
			titleLine.setVisibility(View.VISIBLE);
			gradeListLine.setVisibility(View.GONE);
			schoolTypeLayout.setVisibility(View.GONE);
		} else if (v.equals(areaCancelButton)) {
			areaSelectLine.setVisibility(View.GONE);
		} else if (v.equals(areaOkButton)) {
			// The city list read here is the one last loaded, either by the area click or by
			// CityRefreshListener, so it matches the selected province.
			UserManager.getInstance().getUserInfo(this).province = provinceItems.get(provinceWheel.getCurrentItem());
			UserManager.getInstance().getUserInfo(this).city = cityItems.get(cityWheel.getCurrentItem());
			areaText.setText(UserManager.getInstance().getUserInfo(this).getAreaText());
			TypefaceUtils.applyBoldTypeface(AccountInfoActivity.this, areaText);
			areaSelectLine.setVisibility(View.GONE);
		} else if (v.equals(phoneLayout)) {
			Intent intent = new Intent(AccountInfoActivity.this,EditPhoneActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Wraps the list without copying it, so changes to the list show up on the next read. getItem
	 * returns null for any index outside 0 to size-1. getMaxTextLength scans for the longest
	 * entry, giving 0 for an empty list and 3 for ["a", "bcd"].
	 */
	public class ListWheelAdapter implements WheelView.WheelAdapter {
		
		private List<String> items = null;
		
		public ListWheelAdapter(List<String> items) {
			this.items = items;
		}

		@Override
		public String getItem(int index) {
			if (index >= 0 && index < getItemCount()) {
				return items.get(index);
			}
			return null;
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public int getMaxTextLength() {
			int maxLength = 0;
			for (String item : items) {
				if (item.length() > maxLength) {
					maxLength = item.length();
				}
			}
			return maxLength;
		}
	}

	private class CityRefreshListener implements WheelView.OnWheelChangedListener {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			areaHelper.loadCities(resources, newValue, cityItems);
			cityWheel.setAdapter(cityAdapter);
			cityWheel.setCurrentItem(0);
		}
	}

	@Override
	public void onGenderSelected(int gender) {
		UserManager.getInstance().getUserInfo(this).gender = gender;
		genderText.setText(UserManager.getInstance().getUserInfo(this).getGenderText(this));
		TypefaceUtils.applyBoldTypeface(AccountInfoActivity.this, genderText);
	}

    /**
     * Compares six fields: city, province, nickname, gender, school type and grade. equals is
     * called on the snapshot's values, so those five string fields must be non-null in the copy.
     */
    private boolean isUserInfoChanged() {
        return !originalUser.city.equals(UserManager.getInstance().getUserInfo(this).city)
                || !originalUser.province.equals(UserManager.getInstance().getUserInfo(this).province)
                || !originalUser.nickName.equals(UserManager.getInstance().getUserInfo(this).nickName)
                || originalUser.gender != UserManager.getInstance().getUserInfo(this).gender
                || !originalUser.schoolType.equals(UserManager.getInstance().getUserInfo(this).schoolType)
                || !originalUser.grade.equals(UserManager.getInstance().getUserInfo(this).grade);
    }

    /**
     * Both the back button and the system back key end here. The user info is saved locally, then
     * synced, and the activity finishes without calling super.
     */
    @Override
    public void onBackPressed() {
        // 判断是否更改了个人信息
        if (isUserInfoChanged()) {
            LoginState.saveUserInfo(this, UserManager.getInstance().getUserInfo(this));
            LoginState.syncUserInfo(this, UserManager.getInstance().getUserInfo(this));
        }
        finish();
    }

    /**
     * Copies twelve fields one by one. Strings are immutable and edits replace fields rather than
     * mutate them, so this copy is enough to keep the old values.
     */
    private UserInfo copyUserInfo(UserInfo userInfo) {
        UserInfo copy = new UserInfo();
        copy.userId = userInfo.userId;
        copy.userName = userInfo.userName;
        copy.nickName = userInfo.nickName;
        copy.gender = userInfo.gender;
        copy.age = userInfo.age;
        copy.schoolType = userInfo.schoolType;
        copy.grade = userInfo.grade;
        copy.province = userInfo.province;
        copy.city = userInfo.city;
        copy.birthday = userInfo.birthday;
        copy.email = userInfo.email;
        copy.avatarUrl = userInfo.avatarUrl;
        return copy;
    }

}
