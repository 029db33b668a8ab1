package com.fenvatec.agents.vkontakte;

import android.preference.Preference;

import com.fenvatec.R;
import com.fenvatec.support.HttpUtils;
import com.fenvatec.support.UriRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the VK API for the name of the account's user and shows it on the login preference; a
 * token the API refuses shows that the user must sign in again. Runs on its own thread.
 */
final class TokenLoader implements Runnable {
    private final VkotakteSettingsFragment fragment;
    private final VkAccount account;

    TokenLoader(VkotakteSettingsFragment fragment, VkAccount account) {
        this.fragment = fragment;
        this.account = account;
    }

    @Override
    public void run() {
        String api = System.getProperty("fenvatec.vkapi.url", "https://api.vk.com") + "/method/users.get";
        String text = HttpUtils.fetchText(UriRequest.create(api, "access_token", account.token, "v", "5.131"));
        if (text == null) {
            // No answer (no network): the summary stays as it is.
            return;
        }
        String name = null;
        try {
            JSONObject json = new JSONObject(text);
            // A refused token answers an error object instead of the user: name stays null.
            if (!json.has("error")) {
                JSONObject user = json.getJSONArray("response").getJSONObject(0);
                name = user.getString("first_name") + " " + user.getString("last_name");
            }
        } catch (JSONException e) {
            return;
        }
        final String userName = name;
        fragment.handler.post(new Runnable() {
            @Override
            public void run() {
                Preference login = fragment.findPreference("login");
                login.setSummary(userName != null ? userName
                        : login.getContext().getString(R.string.vk_login_again));
            }
        });
    }
}
