package com.fenvatec;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.fenvatec.agents.calls.CallsSettingsFragment;
import com.fenvatec.agents.scripts.ScriptsSettingsFragment;
import com.fenvatec.agents.vkontakte.VkotakteSettingsFragment;
import com.fenvatec.core.agent.Agent;
import com.fenvatec.core.preferences.AgentSettingsFragment;

/**
 * The agents of the app. The Application hands them the application context at start.
 */
public final class AgentRegistry {

    public static final Agent[] agents = {
            new Agent("calls", R.string.agent_calls, R.drawable.agent_calls,
                    CallsSettingsFragment.class, R.array.calls_samples,
                    new Intent(Intent.ACTION_DIAL),
                    new Intent(Intent.ACTION_DIAL, Uri.parse("tel:112"))),
            new Agent("scripts", R.string.agent_scripts, R.drawable.agent_scripts,
                    ScriptsSettingsFragment.class, R.array.scripts_samples,
                    new Intent().setClassName("com.fenvatec",
                            "com.fenvatec.agents.scripts.ScriptsActivity")),
            new Agent("search", R.string.agent_search, R.drawable.agent_search,
                    AgentSettingsFragment.class, R.array.search_samples,
                    new Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY,
                            "weather in Moscow"),
                    new Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY,
                            "100 dollars in euros")),
            new Agent("vkontakte", R.string.agent_vkontakte, R.drawable.agent_vkontakte,
                    VkotakteSettingsFragment.class, R.array.vkontakte_samples,
                    new Intent(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH).putExtra(
                            SearchManager.QUERY, "my music from VK")),
    };

    private AgentRegistry() {
    }

    static void init(Context context) {
        for (Agent agent : agents) {
            agent.init(context);
        }
    }

    /**
     * The agent with that name, or null.
     */
    public static Agent get(String name) {
        for (Agent agent : agents) {
            if (agent.getName().equals(name)) {
                return agent;
            }
        }
        return null;
    }
}
