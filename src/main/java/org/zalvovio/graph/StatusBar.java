/*
 * Paints a horizontal bar filled to fractionComplete with red marker lines, and turns mouse clicks
 * and drags into fractions sent to its StatusListeners. As a LoadStatusListener it takes load
 * progress; dataLoadFinished fills the bar, keeps the data set and opens a blockTime window in
 * which updateLoadStatus is ignored. Later updates, driven by index changes in StateController,
 * move the fill, and an update of exactly 1.0 places a marker for each marked row.
 */
package org.zalvovio.graph;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Status bar graphically displays the current value (0 - 100%) of data load operation 
 * and allows user to mouse drag to new locations in data set
 */
public class StatusBar extends Canvas implements LoadStatusListener{
	long blockStartTime = 0;
	/**
	 * Updates arriving within 800 ms after dataLoadFinished are dropped, so one arriving 500 ms
	 * after it is ignored.
	 */
	long blockTime = 800;
	double fractionComplete = 0;
	int rightInset = 4;
	int leftInset = 4;
	ArrayList markPositions = null;
	ArrayList statusListeners = new ArrayList();
	boolean mouseEnabled = true;
	Color markColor = Color.red;
	DataSet fileData = null;
	
	public StatusBar() {
		MouseHandler mh = new MouseHandler(this);
		addMouseListener(mh);
		addMouseMotionListener(mh);
	}

	/** If set to false, mouse interactions are ignored */
	public void setMouseEnabled(boolean enable){
		this.mouseEnabled  = enable;
	}
	
	
	static class MouseHandler extends MouseAdapter implements MouseMotionListener{
		private final StatusBar bar;

		MouseHandler(StatusBar bar) {
			this.bar = bar ;
		}

		public void mousePressed(MouseEvent pE) {			
		}
		
		public void mouseReleased(MouseEvent pE) {			
		}
		
		public void mouseClicked(MouseEvent pE) {
			if(bar.mouseEnabled){
				bar.setPercentRAW(pE.getX());
				bar.repaint();
			}
		}

		public void mouseMoved(MouseEvent e) {
		}

		public void mouseDragged(MouseEvent e) {
			if(bar.mouseEnabled){
				bar.setPercentRAW(e.getX());
				bar.repaint();
			}
		}
	}
	
	
	
	private int getNetWidth(){
		return getWidth() - leftInset - rightInset;
	}
	
	public void paint (Graphics g){
		g.clearRect(0,0, getWidth(), getHeight());
		g.setColor(Color.blue);
		// The fill width excludes the insets and adds one pixel, so a zero fraction still shows a
		// sliver; with a width of 158 the net width is 150, and 0.5 fills 76 pixels.
		g.fillRect (leftInset,6, (int)(getNetWidth() * fractionComplete) + 1,getHeight() - 12);
		g.setColor(Color.gray);
		g.draw3DRect(1,2, getWidth() - 3, getHeight() - 5,false);
		
		if (markPositions != null){
			Iterator it = markPositions.iterator();
			while(it.hasNext()){
				double percent = ((Double)it.next()).doubleValue();
				g.setColor(markColor);
				// A marker's x uses the same net-width scaling plus leftInset, so a marker lines
				// up with the fill edge at that fraction.
				g.drawLine((int)(getNetWidth() * percent) + leftInset, 6,(int)(getNetWidth() * percent) + leftInset, this.getHeight() - 7);
			}
		}
	}
	
	public void setFractionComplete(double fraction){
		fractionComplete = fraction;
		repaint();
	}
	
	public void dataLoadStarted(){
		fractionComplete = 0.0;
		markPositions = null;
		reFreshPaint();
	}

	/** Add a Percent marker position for highlighting */
	public void addMarkedPosition(double percent){
		if (markPositions == null)
			markPositions = new ArrayList();
		markPositions.add(new Double(percent));
	}
	
	/** Set color of marked positions */
	public void setMarkColor(Color markColor){
		this.markColor = markColor;
	}
	
	public void updateLoadStatus(double fractionComplete) {
		if (System.currentTimeMillis() - blockStartTime > blockTime){
			this.fractionComplete = fractionComplete;
			if (fileData != null){
				if(fractionComplete == 1.0){
					// Mark keys are parsed as row numbers and divided by the row count; a key that
					// fails to parse is reported and skipped without stopping the others.
					HashMap markIndexes = fileData.getMarks();
					// Add a marker for each marked row index
					if (markIndexes != null){
						Iterator it = markIndexes.keySet().iterator();
						while(it.hasNext()){
							try{
								 double pos = Double.parseDouble((String)it.next());
								double percent = pos / fileData.getRowCount();
								 
								 addMarkedPosition(percent);
							}
							catch(Exception e){
								System.out.println("Error adding Mark to status bar"); 
								e.printStackTrace();
							}
						}
					}
				}
			}
			reFreshPaint();
		}
	}

	
	
	public void streamedDataRead(){
	}

	public void dataLoadFinished(DataSet fileData) {
		fractionComplete = 1.0;
		blockStartTime = System.currentTimeMillis();
		this.fileData = fileData;
		reFreshPaint();
	}
	
	private void reFreshPaint(){
		// Asks AWT to repaint within 30 ms, which lets a burst of updates merge into one paint.
		repaint(30);
	}

	public void setCompareData(DataSet data) {
	}

	/** Notifies listeners of the fraction for a RAW X position */
	private void setPercentRAW(int x){
		// With a width of 158, a click at x = 79 gives 75 / 150 = 0.5. Clicks in the insets fall
		// outside 0 to 1 and send nothing. So does any click when the net width is zero, since the
		// division then yields infinity or NaN.
		double pos = x - leftInset;
		int max = getNetWidth();	
		if ((pos/max) >= 0 && (pos/max) <= 1){
			notifiyListenersClickChange(pos/max);
		}
	}
	
	
	private void notifiyListenersClickChange(double percent){
		Iterator it = statusListeners.iterator();
		while(it.hasNext()){
			StatusListener listener = (StatusListener)it.next();
			listener.updatePercent(percent);
		}
	}
	
	/**
	 * Allows 3rd parties to be notified when status gets changed via
	 * user click|drag
	 * @param listener
	 */
	public void addStatusListener(StatusListener listener){
		statusListeners.add(listener);
	}
	
	public Dimension getMinimumSize() {
		return new Dimension(50,15);
	}

	public Dimension getPreferredSize() {
		
		return new Dimension(150,20);
	}
}
