/*
 * Checks row navigation in StateController through MSKeyListener key presses, on a data set with a
 * single Time column. stateWithRows builds the controller. key builds a KEY_PRESSED event on a
 * throwaway Label, since the listener is called directly and not through a component.
 */
package org.zalvovio.graph;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StateControllerTest {

	static StateController stateWithRows(int rows) {
		DataColumn time = new DataColumn("Time");
		for (int i = 0; i < rows; i++) {
			time.add(i * 0.1 + "");
		}
		DataSet data = new DataSet();
		data.addColumn(time);
		StateController state = new StateController();
		state.setDataSet(data);
		return state;
	}

	@Test
	public void endReachesTheLastRow() {
		StateController state = stateWithRows(500);
		new MSKeyListener(state).keyPressed(key(java.awt.event.KeyEvent.VK_END));
		// End moves to the last row, 499 of 500; incrementing from there stays at 499.
		assertEquals(499, state.getCurrentIndex());
		state.incrementIndex();
		assertEquals(499, state.getCurrentIndex());
	}

	@Test
	public void pageDownStopsAtTheFirstRow() {
		StateController state = stateWithRows(500);
		state.setNewPageSize(100);
		MSKeyListener keys = new MSKeyListener(state);
		state.setCurrentIndex(250);
		keys.keyPressed(key(java.awt.event.KeyEvent.VK_PAGE_DOWN));
		// With a page size of 100, Page Down moves back 100 rows (250 to 150) and clamps at row 0
		// from 50 or 100; Page Up from 450 clamps at 499.
		assertEquals(150, state.getCurrentIndex());
		state.setCurrentIndex(50);
		keys.keyPressed(key(java.awt.event.KeyEvent.VK_PAGE_DOWN));
		assertEquals(0, state.getCurrentIndex());
		state.setCurrentIndex(100);
		keys.keyPressed(key(java.awt.event.KeyEvent.VK_PAGE_DOWN));
		assertEquals(0, state.getCurrentIndex());
		state.setCurrentIndex(450);
		keys.keyPressed(key(java.awt.event.KeyEvent.VK_PAGE_UP));
		assertEquals(499, state.getCurrentIndex());
	}

	static java.awt.event.KeyEvent key(int code) {
		return new java.awt.event.KeyEvent(new java.awt.Label(), java.awt.event.KeyEvent.KEY_PRESSED,
				0, 0, code, java.awt.event.KeyEvent.CHAR_UNDEFINED);
	}
}
