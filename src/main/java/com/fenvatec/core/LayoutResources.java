package com.fenvatec.core;

import com.fenvatec.R;

/**
 * Layout resources of the core classes.
 */
public final class LayoutResources {

    /** One sample phrase row of an agent's settings screen. */
    public static final int sample_layout = R.layout.sample_layout;

    private LayoutResources() {
    }
}
