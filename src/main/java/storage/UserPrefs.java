/*
 * Gives named static accessors for session values kept in the PreferenceStore file: user name, ID
 * and session ID with their fb-prefixed counterparts, advertising ID, order data, a replacement
 * order count and a dialog height. Each getter falls back to an empty string or a fixed number
 * when its key was never written. clearAll resets the login and order values but keeps the
 * advertising ID and dialog height.
 */
package storage;

import android.view.ViewGroup;

public class UserPrefs {
	
	private static final String userNameKey = "user_name";
	private static final String userIdKey = "user_id";
	private static final String userSidKey = "user_sid";
	private static final String advertisingIdKey = "advertisingId";
	private static final String fbUserSidKey = "fb_user_sid";
	private static final String fbUserIdKey = "fb_user_id";
	/**
	 * Same key text as OrderStore uses, but this value lives in PreferenceStore's file, so the two
	 * stored values stay separate.
	 */
	private static final String orderDataKey = "orderData";
	private static final String replacementOrderNumKey = "replacementOrderMum";
	private static final String dialogHeightKey = "dialog_height";

	/*
	 * 保存 Dialog 高度
	 */
	public static int getDialogHeight() {
		// An unset height returns WRAP_CONTENT, a layout constant, so the result can go straight
		// into layout params.
		return PreferenceStore.getInstance().getInt(dialogHeightKey, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	public static void setDialogHeight(int dialogHeight) {
		PreferenceStore.getInstance().putInt(dialogHeightKey, dialogHeight);
	}
	/*
	保存补单数据
	 */
	public static void setOrderData(String data){
		// Overwrites any earlier order data in full; nothing is merged.
		PreferenceStore.getInstance().putString(orderDataKey, data);
	}

	public static void setReplacementOrderNum(int num) {
		PreferenceStore.getInstance().putInt(replacementOrderNumKey, num);
	}
	public static String getOrderData(){
		return PreferenceStore.getInstance().getString(orderDataKey, "");
	}

	public static int getReplacementOrderNum(){
		// Defaults to 0 when unset, the same value clearAll writes back.
		return PreferenceStore.getInstance().getInt(replacementOrderNumKey, 0);
	}

	/* 
	 * AdvertisingId 
	 */
	public static void setAdvertisingId(String id) {
		PreferenceStore.getInstance().putString(advertisingIdKey, id);
	}

	public static String getAdvertisingId() {
		return PreferenceStore.getInstance().getString(advertisingIdKey, "");
	}

	/* 
	 * FbUserSid/ UserSid 
	 */
	public static void setFbUserSid(String sid) {
		PreferenceStore.getInstance().putString(fbUserSidKey, sid);
	}
	
	public static String getFbUserSid() {
		return PreferenceStore.getInstance().getString(fbUserSidKey, "");
	}
	
	public static void setUserSid(String sid) {
		PreferenceStore.getInstance().putString(userSidKey, sid);
	}
	
	public static String getUserSid() {
		return PreferenceStore.getInstance().getString(userSidKey, "");
	}
	
	/* 
	 * FbUserId/ UserId 
	 */
	public static void setFbUserId(String userId) {
		PreferenceStore.getInstance().putString(fbUserIdKey, userId);
	}
	
	public static String getFbUserId() {
		return PreferenceStore.getInstance().getString(fbUserIdKey, "");
	}
	
	public static void setUserId(String userId) {
		PreferenceStore.getInstance().putString(userIdKey, userId);
	}
	
	public static String getUserId() {
		return PreferenceStore.getInstance().getString(userIdKey, "");
	}
	
	/* 
	 * UserName 
	 */
	public static void setUserName(String userName) {
		PreferenceStore.getInstance().putString(userNameKey, userName);
	}
	
	public static String getUserName() {
		return PreferenceStore.getInstance().getString(userNameKey, "");
	}


	/**
	 * Writes empty strings and 0 rather than removing keys, so getters afterwards return what they
	 * return for never-set keys; each setter commits on its own, seven writes in all.
	 */
	public static void clearAll(){
		setUserName("");
		setUserId("");
		setUserSid("");
		setOrderData("");
		setFbUserSid("");
		setFbUserId("");
		setReplacementOrderNum(0);
	}
}
