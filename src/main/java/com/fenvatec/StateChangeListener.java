/*
 * Callback for an on/off change, given the new enabled state.
 */
package com.fenvatec;

public interface StateChangeListener
{
	void onStateChanged(boolean enabled);
}
