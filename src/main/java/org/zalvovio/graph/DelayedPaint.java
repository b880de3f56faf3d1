/*
 * Sleeps on its own thread for the given milliseconds, then repaints the component once.
 */
package org.zalvovio.graph;

import java.awt.Component;

/**
 * Repaints a component once, after a delay.
 */
public class DelayedPaint extends Thread {
	Component component = null;
	int delay = 0;

	public DelayedPaint(Component component, int milliseconds) {
		this.component = component;
		this.delay = milliseconds;
		// Must come before start(); as a daemon the thread never keeps the program running.
		setDaemon(true);
		start();
	}

	public void run() {
		try {
			sleep(delay);
		} catch (InterruptedException e) {
		}
		component.repaint();
	}
}
