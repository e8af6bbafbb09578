/*
 * Keeps app-wide settings in the private "appinfo" SharedPreferences file through setter and
 * getter pairs, with one key per pair. Each setter writes synchronously with commit, so a getter
 * called right after it sees the new value. Each getter returns a fixed default when its key was
 * never written. Every value is a string except the group status boolean, so counters, languages
 * and push flags are stored and compared as text. Instances on the same context share the one
 * preferences file, so writes made through one AppInfo are visible to another.
 */
package brateto.com.service;

import android.content.Context;
import android.content.SharedPreferences;

public class AppInfo {

	Context cont;
	/**
	 * This is the store behind every accessor, and it is set once in the constructor.
	 */
	SharedPreferences pref;

	public AppInfo(Context con) {
		pref = con.getSharedPreferences("appinfo", Context.MODE_PRIVATE);

	}

	/**
	 * The value is saved under "regid". GetRegisterId returns "" both when nothing was saved and
	 * when an empty string was saved.
	 */
	public void SetRegisterId(String str_reg_id) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("regid", str_reg_id);
		editor.commit();
	}

	public String GetRegisterId() {
		return pref.getString("regid", "");
	}

	/**
	 * The key is "is_Sel", which does not match the method name, and reads default to false.
	 */
	public void SetGroupStatus(boolean group_status) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("is_Sel", group_status);
		editor.commit();
	}

	public boolean GetGroupStatus() {
		return pref.getBoolean("is_Sel", false);
	}

	public void SetGroupNumber(String group_number) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("groupnumber", group_number);
		editor.commit();
	}

	public String GetGroupNumber() {
		return pref.getString("groupnumber", "");
	}

	public void SetGroupName(String group_name) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("groupName", group_name);
		editor.commit();
	}

	public String GetGroupName() {
		return pref.getString("groupName", "");
	}

	public void SetUserName(String user_name) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("userName", user_name);
		editor.commit();
	}

	public String GetUserName() {
		return pref.getString("userName", "");
	}

	public void SetPostCategoryNumber(String number_of_category) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("postCategoryNum", number_of_category);
		editor.commit();
	}

	/**
	 * This returns "11" until a category number has been saved.
	 */
	public String GetPostCategoryNumber() {
		return pref.getString("postCategoryNum", "11");
	}

	public void SetChatNumber(String number_of_chat) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("chatNumber", number_of_chat);
		editor.commit();
	}

	/**
	 * The chat and me counters both read as "0" until they are set.
	 */
	public String GetChatNumber() {
		return pref.getString("chatNumber", "0");
	}

	public void SetMeNumber(String number_of_me) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("MeNumber", number_of_me);
		editor.commit();
	}

	public String GetMeNumber() {
		return pref.getString("MeNumber", "0");
	}

	/**
	 * The value is free text, and the getter falls back to "everything" while it is unset.
	 */
	public void SetChatMemberStatus(String status) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("everything_or_favo", status);
		editor.commit();
	}

	public String GetChatMemberStatus() {
		return pref.getString("everything_or_favo", "everything");
	}

	public void SetChatPushStatus(String chat_push_status) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("is_chat_push", chat_push_status);
		editor.commit();
	}

	/**
	 * The chat, reply and heart push flags each default to "1" until they are set.
	 */
	public String GetChatPushStatus() {
		return pref.getString("is_chat_push", "1");
	}

	public void SetReplyPushStatus(String reply_push_status) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("is_reply_push", reply_push_status);
		editor.commit();
	}

	public String GetReplyPushStatus() {
		return pref.getString("is_reply_push", "1");
	}

	public void SetHeartPushStatus(String heart_push_status) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("is_heart_push", heart_push_status);
		editor.commit();
	}

	public String GetHeartPushStatus() {
		return pref.getString("is_heart_push", "1");
	}

	public void SetLanguage(String Language) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("language", Language);
		editor.commit();
	}

	/**
	 * The language defaults to "1" and the language code defaults to "en", and each is stored
	 * separately.
	 */
	public String GetLanguage() {
		return pref.getString("language", "1");
	}

	public void SetLanguageCode(String LanguageCode) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("languagecode", LanguageCode);
		editor.commit();
	}

	public String GetLanguageCode() {
		return pref.getString("languagecode", "en");
	}

}
