package com.fenvatec;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the settings fragment of the agent named by the "agent" extra.
 */
public class AgentSettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content,
                    AgentRegistry.get(getIntent().getStringExtra("agent")).createSettingsFragment())
                    .commit();
        }
    }
}
