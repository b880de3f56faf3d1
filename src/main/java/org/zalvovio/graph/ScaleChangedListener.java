/*
 * Callback interface through which a listener receives a new integer scale.
 */
package org.zalvovio.graph;

public interface ScaleChangedListener {
	public void scaleChanged(int scale);
}
