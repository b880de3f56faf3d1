/*
 * Receives the cursor's new row index; GraphPanel moves its gauges with it.
 */
package org.zalvovio.graph;

public interface IndexChangedListener {
	public void indexChanged(int newIndex);
}
