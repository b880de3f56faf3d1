/*
 * Turns mouse presses, drags and releases on a Graph into navigation calls on a StateController. A
 * press in the bottom axis strip starts a time-bar selection: right-hand drags extend it and
 * release ends it. Other presses move the current index to the clicked column, re-center on a
 * double click, or pass right clicks to the graph. A drag past either edge pages back or forward.
 * downOnTimeBar and timeBarStartX carry the selection from press through drag to release.
 */
package org.zalvovio.graph;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

public class MSMouseAdapter extends MouseAdapter implements MouseMotionListener {
	/**
	 * Starts at construction time, so an edge drag can page only once PAGE_DELAY milliseconds have
	 * passed since then.
	 */
	long lastMousePageTime = System.currentTimeMillis();
	int PAGE_DELAY = 300;
	StateController state = null;
	boolean downOnTimeBar = false;
	int timeBarStartX = -1;
	
	public MSMouseAdapter(StateController state) {
		this.state = state;
	}
	
	@Override
	public void mousePressed(MouseEvent e) {
		if(e.getSource() instanceof Graph) {
			Graph g = (Graph) e.getSource();
			// The bottom 20 pixels are the time bar. A press there starts a selection anchored at
			// this x.
			if(e.getY() > g.getHeight()-Graph.AXIS_HEIGHT) { // click on time bar
				downOnTimeBar = true;
				timeBarStartX = e.getX();
				g.selectTimeBar(timeBarStartX, e.getX());
			} else if(Util.getJavaSpecVersion()<1.4) {
				if(e.getModifiers() == MouseEvent.BUTTON3_MASK) {
					g.rightClick(e.getX(), e.getY());
				}
				else if(e.getClickCount()==1 || g.isGraphHeldCenter()) {
					moveGraphToMouse(e.getX(), g);
				}
				else if(e.getClickCount()==2) {
					g.reCenterGraph();
				}
			}
			else {
				if(e.getButton()==MouseEvent.BUTTON1) {
					if(e.getClickCount()==1 || g.isGraphHeldCenter()) {
						moveGraphToMouse(e.getX(), g);
					}
					else if(e.getClickCount()==2) {
						g.reCenterGraph();
					}
				}
				else if(e.getButton()==MouseEvent.BUTTON3) {
					g.rightClick(e.getX(), e.getY());
				}
			}
		}
	}
	
	@Override
	public void mouseReleased(MouseEvent e) {
		if(downOnTimeBar==true && e.getSource() instanceof Graph) {
			Graph g = (Graph) e.getSource();
			g.endSelectTimeBar();
			downOnTimeBar = false;
			timeBarStartX = -1;
		}
	}

	public void mouseDragged(MouseEvent e) {
		if(e.getSource() instanceof Graph) {
			Graph g = (Graph) e.getSource();
			
			if(downOnTimeBar==true) {
				// Only drags to the right of the anchor extend the selection.
				if(e.getX() > timeBarStartX)
					g.selectTimeBar(timeBarStartX, e.getX());
			}
			else if(e.getX()<g.getWidth() && e.getX()>=0) {
				// With holdGraphCentered on, a drag moves the index only while startPos is 0.
				if(!MSProperties.getUserPropertyAsBoolean("holdGraphCentered", false) || g.startPos==0)
					moveGraphToMouse(e.getX(), g);
			}
			else if((System.currentTimeMillis() - lastMousePageTime) > PAGE_DELAY) {
				if(e.getX() > g.getWidth())
					state.pageForward();
				if(e.getX() < 0)
					state.pageBack();
				lastMousePageTime = System.currentTimeMillis();
			}
		}
	}

	@Override
	public void mouseMoved(MouseEvent e) {
	}
	
	protected void moveGraphToMouse(int x, Graph graph) {
		// Without data there is no index to map x onto.
		if(!graph.isGraphDataEmpty()) {
			state.setCurrentIndex(graph.getIndexFromXCoordinate(x));
			state.resetPlaybackIndex();
		}
	}
}
