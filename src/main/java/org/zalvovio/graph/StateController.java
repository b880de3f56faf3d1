package org.zalvovio.graph;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * State controller class - Listener for events
 * Currently Non-Gui Related state interactions should be channnled to this
 * class. It supports notifying interested parties about certain events as 
 * well as providing method interface for complex state actions
 */
public class StateController implements PageSizeChangedListener{
	/**
	 * Upper zoom bound, enforced only by graphZoomIn. setGraphScale accepts any value.
	 */
	public static final int MAX_GRAPH_SCALE = 8;
	/** Current index position in DATASET (not graph position) */
	private int currentIndex = 0;
	/** Graph Scale */
	private int graphScale = 2;
	private DataSet dataSet = null;
	private DataSet compareDataSet = null;
	private int pageSize = 0;
	
	ArrayList indexChangedListeners = new ArrayList();
	ArrayList scaleChangedListeners = new ArrayList();
	ArrayList colorChangedListeners = new ArrayList();
	ArrayList speedChangedListeners = new ArrayList();
	ArrayList statusListeners = new ArrayList();
	ArrayList showDashListeners = new ArrayList();
	ArrayList hideSelectorListeners = new ArrayList();
	ArrayList searchListeners = new ArrayList();
	PlaybackThread playback = null;
	
	/**
	 * Must stay within 0..playbackSpeeds.length-1, because every read indexes playbackSpeeds
	 * directly.
	 */
	private int playbackSpeedIndex = 3; // Default Speed = 1.0 (Index 3 in speeds array below)
	double[] playbackSpeeds ={0.125,0.25,0.5,1.0,2.0,4.0,8.0}; 
	
	
	
	/** Control for hiding the selector */
	public void addHideSelectorListener(ShowComponentListener listener){
		hideSelectorListeners.add(listener);
	}
	
	public void setHideSelector(boolean hide){
		Iterator it = hideSelectorListeners.iterator();
		while(it.hasNext()){
			ShowComponentListener listener = (ShowComponentListener)it.next();
			if (listener != null){
				listener.setShowComponent(hide);
			}
		}
	}
	
	
	public void addShowDashListener(ShowComponentListener listener){
		showDashListeners.add(listener);
	}
	
	public void showDashBoard(boolean show){
		Iterator it = showDashListeners.iterator();
		while(it.hasNext()){
			ShowComponentListener listener = (ShowComponentListener)it.next();
			if (listener != null){
				listener.setShowComponent(show);
			}
		}
	}
	
	
	/*
	 * Search
	 */
	public void addSearchListener(SearchListener listener){
		this.searchListeners.add(listener);
	}
	
	public void searchFindNext(){
		Iterator it = this.searchListeners.iterator();
		while(it.hasNext()){
			SearchListener listener = (SearchListener)it.next();
			listener.searchFindNext();
		}
	}
	
	/**
	 * Allows loading status to be listened to
	 * @param listener
	 */
	public void addStatusListener(LoadStatusListener listener){
		statusListeners.add(listener);
	}

	/** Start Playback */
	public void startPlayback(){
		// A live thread is resumed from the current index rather than started a second time. A
		// finished Thread cannot be restarted, so it is replaced with a new one.
		if (dataSet == null)
			return;
		if(playback == null)
			playback = new PlaybackThread(this,playbackSpeeds[this.playbackSpeedIndex]);
		if(playback.isAlive()){
			playback.resumePlayback();
			return;
		}
		else{	
			playback = new PlaybackThread(this,playbackSpeeds[this.playbackSpeedIndex]);
		}
		playback.start();
	}
	
	
	/** Reset running playback's start position to the current index */
	public void resetPlaybackIndex(){
		if(this.playback == null){
			return;
		}
		if (!playback.isAlive())
			return;
		playback.playbackStartPosChanged();
		
	}
	
	/**
	 * No bounds check: an index outside 0..6 throws ArrayIndexOutOfBoundsException. Resuming
	 * re-anchors both clocks, so the new rate applies from the current row. Speed listeners are
	 * notified even when nothing is playing.
	 */
	public void setPlaybackSpeed(int index){
		this.playbackSpeedIndex = index;
		
		if(playback !=null && playback.isAlive()){
			playback.setPlaybackSpeed(playbackSpeeds[this.playbackSpeedIndex]);
			playback.resumePlayback();
		}
		Iterator it = speedChangedListeners.iterator();
		while(it.hasNext()){
			SpeedChangedListener listener = (SpeedChangedListener)it.next();
			if (listener != null){
				listener.speedChanged(playbackSpeeds[this.playbackSpeedIndex]);
			}
		}
	}
	
	/**
	 * Matches only exact table values. Any other rate is ignored and not stored as a user
	 * property.
	 */
	public void setPlaybackSpeed (double rate){
		for (int i = 0; i < playbackSpeeds.length; i++){
			if (playbackSpeeds[i] == rate){
				setPlaybackSpeed(i);
				MSProperties.setUserProperty("playbackSpeed",rate + "");
				break;
			}
		}
		
	}
	
	public void increacePlaybackSpeed(){
		if(playbackSpeedIndex < playbackSpeeds.length-1 ){
			// The pre-increment updates the field first, and setPlaybackSpeed then stores the same
			// value again.
			setPlaybackSpeed(++playbackSpeedIndex);
		}
	}
	public void decreacePlaybackSpeed(){
		if(playbackSpeedIndex > 0 ){
			setPlaybackSpeed(--playbackSpeedIndex);
		}
	}
	
	public double getPlaybackSpeed(){
		return playbackSpeeds[this.playbackSpeedIndex];
	}
	
	/**
	 * Only asks the thread to stop. It exits after finishing its current sleep.
	 */
	public void stopPlayback(){
		if (dataSet == null)
			return;
		if(playback !=null)
			playback.requestStop();
	}
	
	public void pausePlayback(){
		if (dataSet == null)
			return;
		if(playback !=null)
			playback.pause();
	}
	
	/**
	 * Allows listeners to listen for color changes
	 * @param listener
	 */
	public void addColorChangedListener(ColorChangedListener listener){
		colorChangedListeners.add(listener);
	}
	
	public void graphForeColorChanged(Color color, int graphIndex){
		Iterator it = colorChangedListeners.iterator();
		while(it.hasNext()){
			ColorChangedListener listener = (ColorChangedListener)it.next();
			listener.setGraphForeColor(color, graphIndex);
		}
	}
	
	public void graphBackColorChanged(Color color){
		Iterator it = colorChangedListeners.iterator();
		while(it.hasNext()){
			ColorChangedListener listener = (ColorChangedListener)it.next();
			listener.setGraphBackColor(color);
		}
	}
	
	public void backColorChanged(Color color){
		Iterator it = colorChangedListeners.iterator();
		while(it.hasNext()){
			ColorChangedListener listener = (ColorChangedListener)it.next();
			listener.setBackground(color);
		}
	}
	
	public void foreColorChanged(Color color){
		Iterator it = colorChangedListeners.iterator();
		while(it.hasNext()){
			ColorChangedListener listener = (ColorChangedListener)it.next();
			listener.setForeground(color);
		}
	}
	
	public void fontHightlightColorChanged(Color color){
		Iterator it = colorChangedListeners.iterator();
		while(it.hasNext()){
			ColorChangedListener listener = (ColorChangedListener)it.next();
			listener.setHighlightFontColor(color);
		}
	}
	
	/* Index related controls */
	
	/**
	 * Add an index changed listener. This listener will then receive 
	 * notifications whenever the index changes.
	 * @param listener
	 */
	public void addIndexChangedListener(IndexChangedListener listener){
		indexChangedListeners.add(listener);
	}
	
	
	/**
	 * Index listeners are notified first, then status listeners receive the new position fraction.
	 */
	protected void indexChanged(int index){
		Iterator it = indexChangedListeners.iterator();
		while(it.hasNext()){
			IndexChangedListener listener = (IndexChangedListener)it.next();
			if(listener != null){
				listener.indexChanged(index);
			}
		}
		notifyStatusListeners();
	}
	
	public void incrementIndex(){
		if (this.getDataSet() == null)
			return;
		// Stops at the last row, rowCount-1.
		if(this.getCurrentIndex() < (getDataSet().getRowCount() - 1)){
			setCurrentIndex(this.getCurrentIndex() + 1);
		}
	}
	
	public void decrementIndex(){
		if (this.getDataSet() == null)
			return;
		if(this.getCurrentIndex() > 0){
			setCurrentIndex(this.getCurrentIndex() - 1);
		}
	}
	
	public void firstIndex(){
		if (this.getDataSet() == null)
			return;
		setCurrentIndex(0);
	}
	
	public void lastIndex(){
		if (this.getDataSet() == null)
			return;
		// Moves to the last row, as incrementIndex and pageForward stop there.
		setCurrentIndex(dataSet.getRowCount()-1);
	}
	
	/**
	 * Get the current index of the dataset
	 * @return current index into the dataset
	 */
	public int getCurrentIndex() {
		return currentIndex;
	}

	/**
	 * Set the current index of the dataset. Will trigger 
	 * indexChanged Events to registered listeners
	 * @param newIndex current index into the dataset
	 */
	public void setCurrentIndex(int newIndex) {
		this.currentIndex = newIndex;
		indexChanged(currentIndex);
	}

	/**
	 * The fraction is currentIndex/rowCount. For example, index 499 of 1000 rows gives 0.499, so
	 * the last row never reaches 1.0. With zero rows the division gives NaN.
	 */
	protected void notifyStatusListeners(){
		Iterator it = statusListeners.iterator();
		while(it.hasNext()){
			LoadStatusListener listener = (LoadStatusListener)it.next();
			if (listener != null){
				if(dataSet != null)
					listener.updateLoadStatus((double)currentIndex/dataSet.getRowCount());
			}
		}		
	}
	
	protected void notifyStatusListeners(DataSet dataSet){
		Iterator it = statusListeners.iterator();
		while(it.hasNext()){
			LoadStatusListener listener = (LoadStatusListener)it.next();
			if (listener != null){
				if(dataSet != null)
					listener.dataLoadFinished(dataSet);
			}
		}		
	}
	
	//accessors
	
	public DataSet getDataSet() {
		return dataSet;
	}

	/**
	 * Listeners get dataLoadFinished only for a non-null data set.
	 */
	public void setDataSet(DataSet dataSet) {
		this.dataSet = dataSet;
		notifyStatusListeners(dataSet);
	}
	
	public DataSet getCompareDataSet() {
		return compareDataSet;
	}

	public void setCompareDataSet(DataSet dataSet) {
		this.compareDataSet = dataSet;
	}

	public int getGraphScale() {
		return graphScale;
	}
	
	public void graphZoomIn(){
		if (this.getDataSet() == null)
			return;
		if (this.graphScale < MAX_GRAPH_SCALE)
			setGraphScale(this.graphScale + 1);
	}
	
	public void graphZoomOut(){
		if (this.getDataSet() == null)
			return;
		if (this.graphScale > 1)
			setGraphScale(this.graphScale - 1);
	}
	
	
	/** Moves forward a full screen page on graph */
	public void pageForward(){
		if (this.getDataSet() == null)
			return;
		// Clamps to the last row when a full page would pass the end.
		if(this.currentIndex + this.pageSize < dataSet.getRowCount()) 
			this.setCurrentIndex(this.currentIndex + this.pageSize);
		else
			this.setCurrentIndex(dataSet.getRowCount()-1);
	}
	
	/** Move backwards a full screen page on graph */
	public void pageBack(){
		if (this.getDataSet() == null)
			return;
		// Clamps to the first row when a full page would pass the start.
		if(this.currentIndex - this.pageSize > 0) 
			this.setCurrentIndex(this.currentIndex - this.pageSize);
		else
			this.setCurrentIndex(0);
	}
	
	/**
	 * Persists the zoom as a user property before notifying listeners.
	 */
	public void setGraphScale(int graphScale) {
		this.graphScale = graphScale;
		MSProperties.setUserProperty("zoom",graphScale+"");
		Iterator it = scaleChangedListeners.iterator();
		while(it.hasNext()){
			ScaleChangedListener listener = (ScaleChangedListener)it.next();
			if(listener != null){
				listener.scaleChanged(graphScale);
			}
		}
	}
	
	public void addScaleChangedListener(ScaleChangedListener listener){
		scaleChangedListeners.add(listener);
	}

	/** allows clients to supply max page size (graph size) for use in page operations */
	public void setNewPageSize(int size) {
		// pageSize is 0 until this is called, so page moves leave the index unchanged.
		this.pageSize = size;
		
	}
	
	public void addSpeedChangedListener(SpeedChangedListener listener){
		speedChangedListeners.add(listener);
	}
}
