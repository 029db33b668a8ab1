package com.fenvatec;

import android.app.Application;

/**
 * The app's Application: gives the agents the application context at start.
 */
public class AssistantApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AgentRegistry.init(this);
    }
}
