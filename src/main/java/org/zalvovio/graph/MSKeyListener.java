/*
 * Turns key presses into calls on a shared StateController: F3 finds the next search match, arrow
 * keys zoom and step the index, paging and Home/End jump through it, and P, S, space, plus and
 * minus control playback.
 */
package org.zalvovio.graph;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public class MSKeyListener extends KeyAdapter {
	StateController state = null;
	
	public MSKeyListener(StateController state) {
		this.state = state;
	}
	
	@Override
	public void keyPressed(KeyEvent ke) {
		int keyCode = ke.getKeyCode();
		// Keys without a case are ignored; matching uses key codes, so letter keys act whether or
		// not shift is held.
		switch(keyCode) {
		case KeyEvent.VK_F3:
			state.searchFindNext();
			break;
		case KeyEvent.VK_UP:
			state.graphZoomIn();
			break;
		case KeyEvent.VK_DOWN:
			state.graphZoomOut();
			break;
		case KeyEvent.VK_LEFT:
			state.decrementIndex();
			break;
		case KeyEvent.VK_RIGHT:
			state.incrementIndex();
			break;
		case KeyEvent.VK_PAGE_UP:
			state.pageForward();
			break;
		case KeyEvent.VK_PAGE_DOWN:
			state.pageBack();
			break;
		case KeyEvent.VK_HOME:
			state.firstIndex();
			break;
		case KeyEvent.VK_END:
			state.lastIndex();
			break;
		case KeyEvent.VK_P:
			state.startPlayback();
			break;
		case KeyEvent.VK_S:
			state.stopPlayback();
			break;
		case KeyEvent.VK_SPACE:
			state.pausePlayback();
			break;
		case KeyEvent.VK_PLUS:
		// Either key code speeds up playback, just as minus and underscore below both slow it.
		case KeyEvent.VK_EQUALS:
			state.increacePlaybackSpeed();
			break;
		case KeyEvent.VK_MINUS:
		case KeyEvent.VK_UNDERSCORE:
			state.decreacePlaybackSpeed();
			break;
		}
	}
}
