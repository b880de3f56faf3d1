/*
 * Callback interface through which a listener is told to show or hide.
 */
package org.zalvovio.graph;

public interface ShowComponentListener {
	public void setShowComponent(boolean show);
}
