/*
 * Drives a MainFrame's GraphPanel through a shared eight-row, tab-separated log: loading, field
 * selection, cursor moves by key, mouse and status bar, playback, search, view and colour
 * settings, JPEG export and saving on close. One frame and panel serve every test, and each test
 * begins by reloading the log, which resets the graphs and selectors. Events are dispatched
 * straight to components. Modal message boxes are answered by a DialogCloser started before the
 * call that opens them. Tests that set user properties delete them again.
 */
package org.zalvovio.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Choice;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Iterator;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class GraphPanelTest {
	/**
	 * Shared by every test; built once in start and disposed in stop.
	 */
	static MainFrame frame;
	static GraphPanel panel;
	static File log;

	@BeforeClass
	public static void start() throws Exception {
		log = File.createTempFile("run", ".txt");
		log.deleteOnExit();
		FileWriter out = new FileWriter(log);
		// Columns Time, RPM and MAP, with Time rising by 0.1 per row; the tests below rely on
		// these exact rows, such as RPM 3500 at row 3 and 4000 at row 5.
		out.write("Time\tRPM\tMAP\n0.0\t1000\t30\n0.1\t1500\t35\n0.2\t2500\t40\n0.3\t3500\t50\n"
				+ "0.4\t2000\t45\n0.5\t4000\t60\n0.6\t1000\t30\n0.7\t1200\t32\n");
		out.close();
		frame = new MainFrame();
		panel = frame.graphPanel;
	}

	@AfterClass
	public static void stop() {
		frame.dispose();
	}

	@Before
	public void load() {
		// Reloading before each test returns the cursor, graphs and selectors to their freshly
		// loaded state.
		frame.loadDataSet(log.getAbsolutePath());
	}

	static void pick(Choice choice, String item) {
		choice.select(item);
		// Choice.select alone fires no ItemEvent, so the event is dispatched by hand to reach the
		// panel's listener.
		choice.dispatchEvent(new ItemEvent(choice, ItemEvent.ITEM_STATE_CHANGED, item,
				ItemEvent.SELECTED));
	}

	static Choice field(int strip, int overlay) {
		// The choices are laid out four per strip, so strip 1 overlay 0 is index 4; with four
		// strips there are 16.
		return (Choice) panel.fieldChoices.get(strip * 4 + overlay);
	}

	static void key(int code) {
		// Sent straight to the graph component so no keyboard focus is needed.
		panel.graph.dispatchEvent(new KeyEvent(panel.graph, KeyEvent.KEY_PRESSED, 0, 0, code,
				KeyEvent.CHAR_UNDEFINED));
	}

	static void mouse(int id, int x, int y) {
		panel.graph.dispatchEvent(new MouseEvent(panel.graph, id, 0, 0, x, y, 1, false,
				MouseEvent.BUTTON1));
	}

	static String gaugeText(int i) {
		return ((Gauge) panel.gauges.get(i)).getText();
	}

	@Test
	public void loadFillsStateGaugesSelectorAndTitle() {
		DataSet data = panel.getState().getDataSet();
		assertEquals(8, data.getRowCount());
		assertTrue(frame.getTitle().endsWith(" - " + log.getName()));
		ArrayList names = new ArrayList();
		Iterator it = data.iterator();
		while (it.hasNext()) {
			DataColumn col = (DataColumn) it.next();
			assertSame(col, ((Gauge) panel.gauges.get(names.size())).getDataColumn());
			names.add(col.getColumnName());
		}
		assertEquals(names.size(), panel.gauges.size());
		assertEquals(names.size(), panel.searchField.getItemCount());
		assertEquals(16, panel.fieldChoices.size());
		// One item per column plus a leading empty item that clears the slot.
		assertEquals(names.size() + 1, field(3, 3).getItemCount());
		assertEquals("", field(3, 3).getItem(0));
		assertEquals("MAP", field(3, 3).getItem(3));
		assertSame(data.getColumn("Time"), panel.graph.timeColumn);
		// Gauge 1 is RPM, in column order Time, RPM, MAP, and shows row 0's value.
		assertEquals("1000", gaugeText(1));

		// a file that can't be read: a message, and the log stays
		DialogCloser closer = DialogCloser.answer(MsgBox.class, null, "OK");
		panel.loadDataSet(log.getAbsolutePath() + "-missing");
		assertNotNull(closer.dialog);
		assertSame(data, panel.getState().getDataSet());
	}

	@Test
	public void selectorGraphsFields() {
		pick(field(0, 0), "RPM");
		pick(field(0, 1), "MAP");
		pick(field(1, 0), "Time");
		// Only strips with a field selected appear in graphData, keyed "graph" plus the strip
		// number.
		assertEquals(2, panel.graph.graphData.size());
		ArrayList strip = (ArrayList) panel.graph.graphData.get("graph0");
		assertEquals("RPM", ((DataColumn) strip.get(0)).getColumnName());
		assertEquals("MAP", ((DataColumn) strip.get(1)).getColumnName());
		// Picking the empty item removes strip 1, leaving only "graph0".
		pick(field(1, 0), "");
		assertEquals(1, panel.graph.graphData.size());
		// a new log clears the graphs and the selector
		frame.loadDataSet(log.getAbsolutePath());
		assertTrue(panel.graph.isGraphDataEmpty());
		assertEquals(0, field(0, 0).getSelectedIndex());
	}

	@Test
	public void keysMouseAndStatusBarMoveCursorAndGauges() {
		// RIGHT moves one row, to RPM 1500; END then goes to the last row, 1200.
		key(KeyEvent.VK_RIGHT);
		assertEquals(1, panel.getState().getCurrentIndex());
		assertEquals("1500", gaugeText(1));
		key(KeyEvent.VK_END);
		assertEquals("1200", gaugeText(1));

		pick(field(0, 0), "RPM");
		int scale = panel.graph.scale;
		// Pressing at x = 3 * scale lands on row 3, RPM 3500, once a field is graphed.
		mouse(MouseEvent.MOUSE_PRESSED, 3 * scale, 30);
		assertEquals(3, panel.getState().getCurrentIndex());
		assertEquals("3500", gaugeText(1));

		StatusBar bar = panel.statusBar;
		// The usable width lies between the bar's insets; clicking one pixel past its middle lands
		// on row 4, where MAP is 45.
		int net = bar.getWidth() - bar.leftInset - bar.rightInset;
		bar.dispatchEvent(new MouseEvent(bar, MouseEvent.MOUSE_CLICKED, 0, 0, bar.leftInset + net / 2
				+ 1, 5, 1, false));
		assertEquals(4, panel.getState().getCurrentIndex());
		assertEquals("45", gaugeText(2));
		// the right end is the last row, not one past it
		bar.dispatchEvent(new MouseEvent(bar, MouseEvent.MOUSE_DRAGGED, 0, 0, bar.leftInset + net,
				5, 0, false));
		// Dragging to the right edge gives row 7, the last of eight rows.
		assertEquals(7, panel.getState().getCurrentIndex());
	}

	@Test
	public void playbackFollowsTheTimeColumn() throws Exception {
		// P starts playback and S stops it; with rows 0.1 s apart, after about 0.4 s the cursor
		// should lie strictly between rows 1 and 7.
		key(KeyEvent.VK_P);
		Thread.sleep(400);
		key(KeyEvent.VK_S);
		Thread.sleep(100);
		int index = panel.getState().getCurrentIndex();
		assertTrue(index > 1 && index < 7);
		Thread.sleep(200);
		// After stopping, the index must stay put.
		assertEquals(index, panel.getState().getCurrentIndex());
		// + raises the speed, and the Play Speed menu's check mark follows
		key(KeyEvent.VK_EQUALS);
		assertEquals(2.0, panel.getState().getPlaybackSpeed(), 0);
		for (int i = 0; i < frame.menuPlaybackSpeed.getItemCount(); i++) {
			java.awt.CheckboxMenuItem item = (java.awt.CheckboxMenuItem) frame.menuPlaybackSpeed.getItem(i);
			assertEquals(item.getLabel().equals("200%"), item.getState());
		}
		key(KeyEvent.VK_MINUS);
		// MINUS lowers the speed again, and the saved speed is removed so later runs start without
		// it.
		MSProperties.deleteUserProperty("playbackSpeed");
	}

	@Test
	public void searchFindAndF3() {
		panel.searchField.select("RPM");
		panel.searchQualifier.select(">");
		panel.searchText.setText("3000");
		panel.findButton.dispatchAction(new ActionEvent(panel.findButton,
				ActionEvent.ACTION_PERFORMED, "Find"));
		// RPM > 3000 first matches row 3 (3500); F3 then finds row 5 (4000).
		assertEquals(3, panel.getState().getCurrentIndex());
		key(KeyEvent.VK_F3);
		assertEquals(5, panel.getState().getCurrentIndex());
		DialogCloser closer = DialogCloser.answer(MsgBox.class, null, "OK");
		key(KeyEvent.VK_F3);
		assertNotNull(closer.dialog);
		// With no later match, F3 shows a message and leaves the cursor at row 5.
		assertEquals(5, panel.getState().getCurrentIndex());

		assertTrue(panel.searchValue("1000", "="));
		// The search runs forward from row 5, so RPM = 1000 finds row 6, not row 0.
		assertEquals(6, panel.getState().getCurrentIndex());
		panel.searchField.select("MAP");
		closer = DialogCloser.answer(MsgBox.class, null, "OK");
		// From row 6 no later MAP is below 30 (row 7 is 32), so the search fails with a message;
		// below 33 then finds row 7.
		assertFalse(panel.searchValue("30", "<"));
		assertNotNull(closer.dialog);
		assertTrue(panel.searchValue("33", "<"));
		assertEquals(7, panel.getState().getCurrentIndex());
		closer = DialogCloser.answer(MsgBox.class, null, "OK");
		// A search value that is not a number is refused with a message.
		assertFalse(panel.searchValue("x", "="));
		assertNotNull(closer.dialog);
	}

	@Test
	public void viewToggles() {
		frame.setShowDashboard(false);
		assertFalse(panel.dashBoard.isVisible());
		frame.setShowDashboard(true);
		assertTrue(panel.dashBoard.isVisible());
		frame.setHideSelector(true);
		assertFalse(panel.selector.isVisible());
		frame.setHideSelector(false);
		assertTrue(panel.selector.isVisible());
		Gauge gauge = (Gauge) panel.gauges.get(0);
		frame.setShowGauge(false);
		assertFalse(gauge.isShowGauge());
		frame.setAdjustBackgroudToVal(true);
		assertTrue(gauge.isAdjustBackgroudToVal());
		// a new log's gauges take the settings
		frame.loadDataSet(log.getAbsolutePath());
		gauge = (Gauge) panel.gauges.get(0);
		assertFalse(gauge.isShowGauge());
		assertTrue(gauge.isAdjustBackgroudToVal());
		frame.setShowGauge(true);
		frame.setAdjustBackgroudToVal(false);

		// and so does the next start
		MSProperties.setUserProperty("showDashboard", "false");
		MSProperties.setUserProperty("hideSelector", "true");
		// A new GraphPanel reads these properties when it is built.
		GraphPanel next = new GraphPanel();
		assertFalse(next.dashBoard.isVisible());
		assertFalse(next.selector.isVisible());
		MSProperties.deleteUserProperty("showDashboard");
		MSProperties.deleteUserProperty("hideSelector");
	}

	@Test
	public void coloursApplied() {
		panel.getState().backColorChanged(Color.blue);
		panel.getState().foreColorChanged(Color.red);
		Gauge gauge = (Gauge) panel.gauges.get(0);
		// backColorChanged reaches both the panel and each gauge, and foreColorChanged reaches the
		// gauge's foreground.
		assertEquals(Color.blue, panel.getBackground());
		assertEquals(Color.blue, gauge.getBackground());
		assertEquals(Color.red, gauge.getForeground());
		// shaded by value, a value past a fixed Max is full red
		frame.setAdjustBackgroudToVal(true);
		panel.getState().getDataSet().getColumn("RPM").setFixedMax(2000);
		// Row 3's RPM is 3500, above the fixed Max of 2000; calling backColorChanged again
		// repaints the gauges with value shading.
		panel.getState().setCurrentIndex(3);
		panel.getState().backColorChanged(Color.blue);
		assertEquals(Color.red, ((Gauge) panel.gauges.get(1)).getBackground());
		frame.setAdjustBackgroudToVal(false);

		MSProperties.setUserProperty("backColor", "dark_green");
		MSProperties.setUserProperty("graphBackColor", "yellow");
		MSProperties.setUserProperty("graphForeColor1", "red");
		MSProperties.setUserProperty("zoom", "5");
		GraphPanel next = new GraphPanel();
		// "dark_green" is read as (0, 128, 0); graph colour 0 has no property set and stays cyan,
		// while colour 1 takes red.
		assertEquals(new Color(0, 128, 0), next.getBackground());
		assertEquals(Color.yellow, next.graph.getBackground());
		assertEquals(Color.red, next.graph.getGraphColor(1));
		assertEquals(Color.cyan, next.graph.getGraphColor(0));
		assertEquals(5, next.getState().getGraphScale());
		assertEquals(5, next.graph.scale);
		MSProperties.deleteUserProperty("backColor");
		MSProperties.deleteUserProperty("graphBackColor");
		MSProperties.deleteUserProperty("graphForeColor1");
		MSProperties.deleteUserProperty("zoom");
	}

	@Test
	public void saveGraphWritesJpeg() throws Exception {
		pick(field(0, 0), "RPM");
		File file = new File(log.getParentFile(), log.getName() + "-graph");
		// The ".jpg" extension is added to the given path, and the image has the graph component's
		// own size.
		panel.saveGraphToJpeg(file.getPath());
		File jpg = new File(file.getPath() + ".jpg");
		jpg.deleteOnExit();
		BufferedImage image = ImageIO.read(jpg);
		assertEquals(panel.graph.getWidth(), image.getWidth());
		assertEquals(panel.graph.getHeight(), image.getHeight());
	}

	@Test
	public void closingSavesSettingsAndWindowPosition() {
		// Ensures user.home exists so the settings can be written there.
		new File(System.getProperty("user.home")).mkdirs();
		// The move event lets the frame record its position before appClosed saves it.
		frame.dispatchEvent(new java.awt.event.ComponentEvent(frame,
				java.awt.event.ComponentEvent.COMPONENT_MOVED));
		frame.appClosed();
		// Clearing the loaded properties makes the reads below return what appClosed saved rather
		// than cached values.
		MSProperties.userProperties = null;
		assertEquals(frame.getX(), MSProperties.getUserPropertyAsInt("x", -1));
		assertEquals(frame.getY(), MSProperties.getUserPropertyAsInt("y", -1));
		assertEquals(frame.getWidth(), MSProperties.getUserPropertyAsInt("width", -1));
		assertEquals(frame.getHeight(), MSProperties.getUserPropertyAsInt("height", -1));
	}

	@Test
	public void hotKeysAndAboutOpen() {
		// Each call shows a modal MsgBox, so a closer is started first to press OK.
		DialogCloser closer = DialogCloser.answer(MsgBox.class, null, "OK");
		frame.showHotKeys();
		assertNotNull(closer.dialog);
		closer = DialogCloser.answer(MsgBox.class, null, "OK");
		frame.showAbout();
		assertNotNull(closer.dialog);
	}
}
