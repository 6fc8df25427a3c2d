/*
 * Wraps the private "wedding" SharedPreferences file with typed getters and setters for the
 * logged-in member's profile, login flags, token and invitation state. Each put opens its own
 * editor and calls commit(), which writes synchronously, so a batch such as putMemberInfo or exit
 * does one disk write per field. putMemberInfo copies a Member in and marks the user logged in,
 * and exit resets the profile keys.
 */
package com.syrezo.wedding.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.syrezo.wedding.bean.Member;

/**
 * 封装了Sharedeference
 * 
 */
public class WeddingSharedPreferences {
	private static final String PREFERENCE_NAME = "wedding";
	private SharedPreferences sharedPreferences;
	private Context context;

	public WeddingSharedPreferences(Context context) {
		sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);

	}

	public void putId(int id) {
		sharedPreferences.edit().putInt("id", id).commit();
	}

	public int getId() {
		// Returns -1 when no id is stored, or after exit.
		return sharedPreferences.getInt("id", -1);
	}

	// 是否打开宾客手机的版开关
	public void putIsOpen(boolean isOpen) {
		sharedPreferences.edit().putBoolean("isOpen", isOpen).commit();
	}

	// 获取宾客手机是否打开
	public boolean getIsOpen() {
		return sharedPreferences.getBoolean("isOpen", false);
	}

	public void putMemberLevel(int memberLevel) {
		sharedPreferences.edit().putInt("memberLevel", memberLevel).commit();
	}

	public int getMemberLevel() {
		// Defaults to -1 here, whereas MemberLevel.getMemberLevel reads the same key with a
		// default of 1.
		return sharedPreferences.getInt("memberLevel", -1);
	}

	public void putUserName(String userName) {
		sharedPreferences.edit().putString("userName", userName).commit();
	}

	public void putPassword(String password) {
		sharedPreferences.edit().putString("password", password).commit();
	}

	public void putIsLogin(boolean isLogin) {
		sharedPreferences.edit().putBoolean("isLogin", isLogin).commit();
	}

	public boolean getIsLogin() {
		return sharedPreferences.getBoolean("isLogin", false);
	}

	/**
	 * put头像信息
	 * 
	 */
	public void putPhotoUrl(String photoUrl) {
		sharedPreferences.edit().putString("photoUrl", photoUrl).commit();
	}

	public String getPhotoUrl() {
		// A missing value comes back as the text "error", not null; after exit it is an empty
		// string.
		return sharedPreferences.getString("photoUrl", "error");
	}

	public String getUserName() {
		return sharedPreferences.getString("userName", "error");
	}

	public String getPassword() {
		return sharedPreferences.getString("password", "error");
	}

	/**
	 * 安全令牌
	 */

	public void putToken(String token) {
		sharedPreferences.edit().putString("token", token).commit();
	}

	public String getToken() {
		return sharedPreferences.getString("token", "");
	}

	public void putRealName(String realName) {
		sharedPreferences.edit().putString("realName", realName).commit();
	}

	public String getRealName() {
		return sharedPreferences.getString("realName", "");
	}

	public void putAge(String age) {
		sharedPreferences.edit().putString("age", age).commit();
	}

	public String getAge() {
		return sharedPreferences.getString("age", "");
	}

	public void putPhone(String phone) {
		sharedPreferences.edit().putString("phone", phone).commit();
	}

	public String getPhone() {
		return sharedPreferences.getString("phone", "");
	}

	// 性别key为sex
	public void putSex(String sex) {
		sharedPreferences.edit().putString("sex", sex).commit();
	}

	public String getSex() {
		return sharedPreferences.getString("sex", "");
	}

	/**
	 * 喜帖
	 */

	public void putInvitation(String invitation) {
		sharedPreferences.edit().putString("invitation", invitation).commit();
	}

	public String getInvitation() {
		// "none" marks that there is no invitation, and exit writes the same value back.
		return sharedPreferences.getString("invitation", "none");
	}

	/**
	 * 邀请码
	 */
	public void putIsUsed(boolean isUsed) {
		// Stored under the key "isUesd", which getIsUsed also reads.
		sharedPreferences.edit().putBoolean("isUesd", isUsed).commit();
	}

	public boolean getIsUsed() {
		return sharedPreferences.getBoolean("isUesd", false);
	}

	// 登陆是否记住密码
	public void putIsRememberPassword(boolean isRememberPassword) {
		sharedPreferences.edit()
				.putBoolean("rememberPassword", isRememberPassword).commit();
	}

	public boolean getIsRememberPassword() {
		return sharedPreferences.getBoolean("rememberPassword", false);
	}

	// 将member实体类装入
	public void putMemberInfo(Member member) {
		// Integer.parseInt throws NumberFormatException if the member id is not a decimal integer;
		// since this is the first write, nothing is stored in that case.
		putId(Integer.parseInt(member.getId()));
		putUserName(member.getLoginName());
		putMemberLevel(member.getType());
		putPhotoUrl(member.getPhotoUrl());
		if (member.getMobile() != null)
			putPhone(member.getMobile());
		// Gender 0 stores "女" and any other value stores "男". A null mobile, gender, true name or
		// age leaves the earlier stored value in place.
		if (member.getGender() != null)
			putSex(member.getGender() == 0 ? "女" : "男");
		if (member.getTrueName() != null) {
			putRealName(member.getTrueName());
		}
		if (member.getAge() != null) {
			putAge(member.getAge() + "");
		}
		// Set last, so isLogin becomes true only after every profile field above has been written.
		putIsLogin(true);
	}

	// 退出时清除用户信息
	public void exit() {
		// userName, password, token, rememberPassword, isOpen and the isUesd flag are not reset
		// here.
		putId(-1);
		putMemberLevel(-1);
		putPhotoUrl("");
		putPhone("");
		putSex("");
		putRealName("");
		putAge("");
		putIsLogin(false);
		putInvitation("none");
	}
}
