/*
 * Wraps one private SharedPreferences file, chosen by name, with typed getters and setters for
 * login state, user identity and face-panel settings. A single editor is created up front and
 * reused. Every setter writes one key and commits synchronously, so the value is on disk before
 * the call returns.
 */
package app.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.calderio.tax.AppConfig;

public final class UserPrefs {
    private SharedPreferences prefs;

    private SharedPreferences.Editor editor;

    public UserPrefs(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public final String getUsername() {
        return prefs.getString("username", "");
    }

    public final void setFaceEffects(int newValue) {
        // Values outside 0 to 11 are replaced by 3, the same default that getFaceEffects returns
        // when nothing is stored.
        if (newValue < 0 || newValue > 11) {
            newValue = 3;
        }

        editor.putInt("face_effects", newValue);
        editor.commit();
    }

    public final void setUserId(Long newValue) {
        editor.putLong("userId", newValue);
        editor.commit();
    }

    public final void setUsername(String username) {
        editor.putString("username", username);
        editor.commit();
    }

    public final void setLoggedIn(boolean loggedIn) {
        editor.putBoolean("g_bIsLogined", loggedIn);
        editor.commit();
    }

    public final Long getUserId() {
        // Returns -1 when no id has been stored.
        return prefs.getLong("userId", -1);
    }

    public final void setLoginMsg(String msg) {
        editor.putString("loginMsg", msg);
        editor.commit();
    }
    
    public final String getLoginMsg() {
        return prefs.getString("loginMsg", "");
    }

    public final void setNick(String nick) {
        editor.putString("nick", nick);
        editor.commit();
    }

    public final String getNick() {
        return prefs.getString("nick", "");
    }
    
    public final void setSession(String session) {
        editor.putString("session", session);
        editor.commit();
    }
    
    public final boolean isLoggedIn() {
        // With no stored value, this falls back to the current AppConfig.loggedIn flag rather than
        // a fixed default.
        return prefs.getBoolean("g_bIsLogined", AppConfig.loggedIn);
    }

    public final boolean isShowHead() {
        return prefs.getBoolean("show_head", true);
    }

    public final void saveFacePageIndex(int index) {
        editor.putInt("face_page_index", index);
        editor.commit();
    }

    public final int getFaceEffects() {
        return prefs.getInt("face_effects", 3);
    }
}
