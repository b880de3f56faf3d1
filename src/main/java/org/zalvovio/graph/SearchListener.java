package org.zalvovio.graph;

/**
 * Receives the search requests that StateController forwards to every registered listener.
 */
public interface SearchListener {
	public void searchFindNext();
	/** Called when a search is requested */
	public boolean searchValue(String val, String qualifier);
}
