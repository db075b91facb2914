package com.callanix.optimizer.utils.proxy;

import android.content.SharedPreferences;

/**
 * A VPN profile kept in SharedPreferences under keys prefixed by the profile name, so that
 * SocksVpnService, given only the name, reads back what the screen set.
 */
public class Profile {

    private static final String KEY_SERVER = ".server";
    private static final String KEY_PORT = ".port";
    private static final String KEY_USERPW = ".userpw";
    private static final String KEY_USERNAME = ".username";
    private static final String KEY_PASSWORD = ".password";
    private static final String KEY_PER_APP = ".perapp";

    private final SharedPreferences mPref;
    private final String mName;

    public Profile(SharedPreferences pref, String name) {
        mPref = pref;
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public String getServer() {
        return mPref.getString(mName + KEY_SERVER, "");
    }

    public void setServer(String server) {
        mPref.edit().putString(mName + KEY_SERVER, server).apply();
    }

    public int getPort() {
        return mPref.getInt(mName + KEY_PORT, 1080);
    }

    public void setPort(int port) {
        mPref.edit().putInt(mName + KEY_PORT, port).apply();
    }

    /**
     * True when the SOCKS server asks for a user name and password.
     */
    public boolean isUserpw() {
        return mPref.getBoolean(mName + KEY_USERPW, false);
    }

    public void setIsUserpw(boolean isUserpw) {
        mPref.edit().putBoolean(mName + KEY_USERPW, isUserpw).apply();
    }

    public String getUsername() {
        return mPref.getString(mName + KEY_USERNAME, "");
    }

    public void setUsername(String username) {
        mPref.edit().putString(mName + KEY_USERNAME, username).apply();
    }

    public String getPassword() {
        return mPref.getString(mName + KEY_PASSWORD, "");
    }

    public void setPassword(String password) {
        mPref.edit().putString(mName + KEY_PASSWORD, password).apply();
    }

    /**
     * True when routing is per app: the app itself stays outside the tunnel.
     */
    public boolean isPerApp() {
        return mPref.getBoolean(mName + KEY_PER_APP, false);
    }

    public void setIsPerApp(boolean isPerApp) {
        mPref.edit().putBoolean(mName + KEY_PER_APP, isPerApp).apply();
    }
}
