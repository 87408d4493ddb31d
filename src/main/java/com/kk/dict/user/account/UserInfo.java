/*
 * Mutable profile of the current user. LoginState persists it field by field and UserManager
 * caches it. Helpers build display text for gender, school stage with grade, and area. String
 * fields start as "" rather than null.
 */
package com.kk.dict.user.account;

import android.content.Context;
import android.text.TextUtils;

import com.kk.dict.R;

public class UserInfo {

    public static final int GENDER_UNKNOWN = 0;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    /* 账号服务器内部的用户 id，收藏同步以它区分用户 */
    public String uid = "";
    /* 给用户看的账号 id（个人信息页长按可复制） */
    public String userId = "";
    public String userName = "";
    public String nickName = "";
    /* 登录会话的 token，为空表示未登录 */
    public String token = "";
    public String avatarUrl = "";
    public String phoneNumber = "";
    public String email = "";
    public String birthday = "";
    public int gender = GENDER_UNKNOWN;
    /**
     * Defaults to 0, the same value loadUserInfo uses when no age was saved.
     */
    public int age;
    /* 学龄：小学、中学、高中、大学、其他 */
    public String schoolType = "";
    /* 年级：大学和其他学龄没有年级 */
    public String grade = "";
    public String province = "";
    public String city = "";
    /* 登录时使用的账号和密码（第三方登录为 openId 和 accessToken） */
    public String originAccount = "";
    public String originPassword = "";

    public UserInfo() {
    }

    /**
     * Any value other than 1 or 2, including 0, shows the unknown label.
     */
    public String getGenderText(Context context) {
        switch (gender) {
            case GENDER_MALE:
                return context.getString(R.string.user_gender_male);
            case GENDER_FEMALE:
                return context.getString(R.string.user_gender_female);
            default:
                return context.getString(R.string.user_gender_unknown);
        }
    }

    /**
     * 学龄加年级，例如“小学三年级”；大学、其他只有学龄
     */
    public String getGradeText() {
        // A null schoolType is treated as "". E.g. schoolType null and grade "G3" give "G3", and
        // an empty grade gives just the school stage, with no separator in either case.
        String school = schoolType == null ? "" : schoolType;
        if (TextUtils.isEmpty(grade)) {
            return school;
        }
        return school + grade;
    }

    /**
     * 省份加城市；直辖市省份和城市相同时只显示一次
     */
    public String getAreaText() {
        String p = province == null ? "" : province;
        String c = city == null ? "" : city;
        // Examples: province "Beijing" with city "Beijing" gives "Beijing", province "" with city
        // "X" gives "X", and "A" with "B" gives "A B".
        if (TextUtils.isEmpty(c) || c.equals(p)) {
            return p;
        }
        if (TextUtils.isEmpty(p)) {
            return c;
        }
        return p + " " + c;
    }
}
