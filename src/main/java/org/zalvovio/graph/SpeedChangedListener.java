/*
 * Callback interface through which a listener receives a new speed as a double.
 */
package org.zalvovio.graph;

public interface SpeedChangedListener {
	public void speedChanged(double speed);
}
