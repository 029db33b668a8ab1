package com.fenvatec.agents.vkontakte;

import android.content.SharedPreferences;

/**
 * The signed-in VK account: the access token and user id the login page returned.
 */
final class VkAccount {
    final String token;
    final long userId;

    VkAccount(String token, long userId) {
        this.token = token;
        this.userId = userId;
    }

    void save(SharedPreferences prefs) {
        prefs.edit().putString("vk_token", token).putLong("vk_user_id", userId).apply();
    }

    /** The stored account, or null when nobody has signed in. */
    static VkAccount load(SharedPreferences prefs) {
        String token = prefs.getString("vk_token", null);
        if (token == null) {
            return null;
        }
        return new VkAccount(token, prefs.getLong("vk_user_id", 0));
    }
}
