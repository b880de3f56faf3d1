package org.zalvovio.graph;

/**
 * Callbacks that report the start, progress and end of a data load.
 */
public interface LoadStatusListener {
	
	public void dataLoadStarted();
	
	public void updateLoadStatus(double percent);
	
	public void dataLoadFinished(DataSet ds);
	
	/**
	 * Trigger controller to set this as the compareData.
	 */
	public void setCompareData(DataSet compareData);
	
	public void streamedDataRead();
}
