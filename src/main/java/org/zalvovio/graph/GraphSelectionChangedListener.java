package org.zalvovio.graph;

public interface GraphSelectionChangedListener {
	/** A null column removes the named graph overlay */
	public void setGraph(String name, DataColumn data);
}
