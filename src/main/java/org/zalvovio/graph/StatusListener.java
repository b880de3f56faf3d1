package org.zalvovio.graph;

/**
 * Told the fraction (0 - 1) of the data set the user clicked or dragged to on the StatusBar.
 */
public interface StatusListener {
	public void updatePercent(double percent);
}
