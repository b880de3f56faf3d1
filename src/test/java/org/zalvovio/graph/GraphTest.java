/*
 * Drives the graph panel of a real MainFrame with dispatched key and mouse events, over a 2000-row
 * log that is written to a temp file once for the whole class. The frame, its graph and its
 * StateController are shared statics, so reset puts each test back at row 0 and scale 1. Tests
 * that change user settings or add a graph line undo this in finally blocks. Assertions read the
 * graph's startPos, scale and selectEndX fields directly to check where the view sits after each
 * action.
 */
package org.zalvovio.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The graph's mouse actions, on the running program's panel */
public class GraphTest {
	static MainFrame frame;
	static Graph graph;
	static StateController state;

	@BeforeClass
	public static void start() throws Exception {
		// 2000 rows: Time runs 0.0 to 199.9 in 0.1 steps and RPM runs 1000 to 2999.
		File log = File.createTempFile("long", ".msl");
		log.deleteOnExit();
		FileWriter out = new FileWriter(log);
		out.write("Time\tRPM\n");
		for (int i = 0; i < 2000; i++) {
			out.write(i / 10.0 + "\t" + (1000 + i) + "\n");
		}
		out.close();
		frame = new MainFrame();
		frame.loadDataSet(log.getAbsolutePath());
		graph = frame.graphPanel.graph;
		state = frame.graphPanel.getState();
		// Plots RPM as the first line of the first graph, so the panel has a line to paint and
		// click on.
		graph.setGraph("graph0.0", state.getDataSet().getColumn("RPM"));
	}

	@AfterClass
	public static void stop() {
		// Removes the zoom user setting so it does not carry over into later runs.
		MSProperties.deleteUserProperty("zoom");
		frame.dispose();
	}

	@Before
	public void reset() {
		// The view is shared by every test, so each test starts from the same row and scale.
		state.setCurrentIndex(0);
		state.setGraphScale(1);
	}

	/**
	 * The modifier mask follows the button: BUTTON3 events carry BUTTON3_DOWN_MASK and every other
	 * button carries BUTTON1_DOWN_MASK.
	 */
	static void mouse(int id, int x, int y, int clicks, int button) {
		graph.dispatchEvent(new MouseEvent(graph, id, 0, button == MouseEvent.BUTTON3
				? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK, x, y, clicks, false, button));
	}

	@Test
	public void heldCentredGraphScrollsUnderStillCursor() {
		MSProperties.setUserProperty("holdGraphCentered", "true");
		try {
			state.setCurrentIndex(1000);
			// The cursor's pixel x is its row offset from the first shown row times the pixels per
			// row; keeping the same x after Right shows that the view scrolled with the cursor.
			int cursor = (1000 - graph.startPos) * graph.scale;
			graph.dispatchEvent(new KeyEvent(graph, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_RIGHT,
					KeyEvent.CHAR_UNDEFINED));
			assertEquals(1001, state.getCurrentIndex());
			assertEquals(cursor, (1001 - graph.startPos) * graph.scale);
		} finally {
			MSProperties.deleteUserProperty("holdGraphCentered");
		}
		// not held, the view stays and the cursor moves
		int startPos = graph.startPos;
		// Without the setting, stepping the index leaves startPos where it was.
		state.incrementIndex();
		assertEquals(startPos, graph.startPos);
	}

	@Test
	public void doubleClickReCentres() throws Exception {
		// one event, so no paint re-centres the view between the index change and the click
		EventQueue.invokeAndWait(() -> {
			state.setCurrentIndex(1500);
			assertEquals(0, graph.startPos);
			mouse(MouseEvent.MOUSE_PRESSED, 200, 30, 2, MouseEvent.BUTTON1);
		});
		// The double click puts row 1500 at the middle of the panel's width.
		assertEquals(graph.getWidth() / 2, (1500 - graph.startPos) * graph.scale);
	}

	@Test
	public void columnEndingBeforeTheViewStillDraws() {
		state.setCurrentIndex(1500);
		graph.reCenterGraph();
		// The view now starts past row 2, so the two-row column ends before the first shown row.
		assertTrue(graph.startPos > 2);
		DataColumn shortColumn = new DataColumn("Short");
		shortColumn.add("1");
		shortColumn.add("2");
		graph.setGraph("graph0.1", shortColumn);
		try {
			graph.paint(new BufferedImage(graph.getWidth(), graph.getHeight(),
					BufferedImage.TYPE_INT_RGB).getGraphics());
		} finally {
			// Removes the added second line (index 1), so later tests paint only RPM.
			graph.removeGraph("graph0", 1);
		}
	}

	@Test
	public void timeBarDragZoomsToTheStretch() {
		// Five pixels above the bottom edge, where the time bar is drawn.
		int y = graph.getHeight() - 5;
		// a click on the time bar changes nothing
		mouse(MouseEvent.MOUSE_PRESSED, 100, y, 1, MouseEvent.BUTTON1);
		mouse(MouseEvent.MOUSE_RELEASED, 100, y, 1, MouseEvent.BUTTON1);
		assertEquals(1, state.getGraphScale());
		assertEquals(0, state.getCurrentIndex());

		mouse(MouseEvent.MOUSE_PRESSED, 100, y, 1, MouseEvent.BUTTON1);
		mouse(MouseEvent.MOUSE_DRAGGED, 250, y, 1, MouseEvent.BUTTON1);
		assertEquals(250, graph.selectEndX);
		mouse(MouseEvent.MOUSE_RELEASED, 250, y, 1, MouseEvent.BUTTON1);
		// The drag covers 150 pixels (100 to 250), so the zoom fits that stretch to the width,
		// capped at MAX_GRAPH_SCALE; for example, an 800-pixel panel gives 800 / 150 = 5.
		int scale = Math.min(graph.getWidth() / 150, StateController.MAX_GRAPH_SCALE);
		assertEquals(scale, state.getGraphScale());
		// The index lands on the middle of the stretch: (100 + 250) / 2 = 175 at scale 1 from
		// startPos 0.
		assertEquals(175, state.getCurrentIndex());
		// -1 means that no selection is in progress.
		assertEquals(-1, graph.selectEndX);
		// Down zooms out from there
		frame.graphPanel.graph.dispatchEvent(new KeyEvent(graph, KeyEvent.KEY_PRESSED, 0, 0,
				KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED));
		assertEquals(scale - 1, state.getGraphScale());
		// Zooming out lowers the scale by exactly one and keeps the index at 175.
		assertEquals(175, graph.currentIndex);
	}

	@Test
	public void rightClickSetsAndClearsMark() {
		mouse(MouseEvent.MOUSE_PRESSED, 40, 30, 1, MouseEvent.BUTTON3);
		// A right click toggles a mark keyed by the row under the cursor, here row 40 at scale 1
		// from startPos 0; a second click on the same row removes it.
		assertTrue(state.getDataSet().getMarks().containsKey("40"));
		mouse(MouseEvent.MOUSE_PRESSED, 40, 30, 1, MouseEvent.BUTTON3);
		assertTrue(state.getDataSet().getMarks().isEmpty());
	}
}
