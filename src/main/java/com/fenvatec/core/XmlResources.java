package com.fenvatec.core;

import com.fenvatec.R;

/**
 * XML resources of the core classes.
 */
public final class XmlResources {

    /** The preferences every agent's settings screen ends with: help and samples. */
    public static final int agent_preferences = R.xml.agent_preferences;

    private XmlResources() {
    }
}
