/*
 * Callback interface through which a listener receives a new page size.
 */
package org.zalvovio.graph;

public interface PageSizeChangedListener {
	public void setNewPageSize(int size);
}
