/*
 * Exercises the VE table editor: VeTable holds the values, and VeTableView is the view whose
 * popupCommand runs a menu command on the current selection. setUp builds a fresh 4x4 table for
 * each test, with load rows 100 to 25, RPM columns 1000 to 4000 and cell (r,c) = 10.5 + 4r + c.
 * Commands that ask for a number get their answer from DialogCloser, which must be armed before
 * popupCommand opens the dialog. Other tests cover the .vex export through a file chooser that a
 * helper thread fills in, the read-only warning, axis interpolation in TableUtils, and the
 * highlight of a live position with its throttled repaint.
 */
package org.zalvovio.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

public class VeTableTest {
	VeTable table;
	VeTableView view;

	/** A 4x4 table from 10.5 (top left) to 25.5, shown once so the step follows its ".5" */
	@Before
	public void setUp() {
		Double[][] values = new Double[4][4];
		for (int row = 0; row < 4; row++) {
			for (int col = 0; col < 4; col++) {
				// Row 0 runs 10.5 to 13.5 and row 3 runs 22.5 to 25.5.
				values[row][col] = Double.valueOf(10.5 + 4 * row + col);
			}
		}
		table = new VeTable(new String[] { "1000", "2000", "3000", "4000" },
				new String[] { "100", "75", "50", "25" }, "MAP", values);
		view = new VeTableView(table);
		view.setSize(view.getPreferredSize());
		view.paint(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB).getGraphics());
	}

	void select(int row0, int col0, int row1, int col1) {
		// Both intervals are inclusive; note the argument order row0, col0, row1, col1.
		view.setRowSelectionInterval(row0, row1);
		view.setColumnSelectionInterval(col0, col1);
	}

	void ask(String command, String answer) {
		// The command opens a UserParameterDialog, so the closer is armed first and can answer it
		// once it shows.
		DialogCloser.answer(UserParameterDialog.class, new String[] { answer }, "OK");
		view.popupCommand(command);
	}

	double at(int row, int col) {
		return ((Double) table.getValueAt(row, col)).doubleValue();
	}

	JComponent renderer(int row, int col) {
		return (JComponent) view.getCellRenderer(row, col);
	}

	@Test
	public void testEdits() {
		select(0, 1, 1, 2);
		ask(VeTableView.MULTIPLY_BY, "2");
		// The selection is rows 0-1 and columns 1-2: (0,2) becomes 12.5 * 2 = 25 and (1,1) becomes
		// 15.5 * 2 = 31.
		assertEquals(25, at(0, 2), 1e-9);
		assertEquals(31, at(1, 1), 1e-9);
		// With this table, INCREMENT and DECREMENT move the value by 0.1.
		view.popupCommand(VeTableView.INCREMENT);
		assertEquals(25.1, at(0, 2), 1e-9);
		view.popupCommand(VeTableView.DECREMENT);
		assertEquals(25, at(0, 2), 1e-9);
		ask(VeTableView.INCREASE_BY, "3");
		ask(VeTableView.DECREASE_BY, "1.5");
		// 25 + 3 - 1.5 = 26.5 and 31 + 3 - 1.5 = 32.5.
		assertEquals(26.5, at(0, 2), 1e-9);
		assertEquals(32.5, at(1, 1), 1e-9);
		ask(VeTableView.SET_TO, "2");
		assertEquals(2, at(0, 2), 1e-9);
		assertEquals(2, at(1, 1), 1e-9);
		// Cells outside the selection keep their values.
		assertEquals(10.5, at(0, 0), 1e-9);
		assertEquals(20.5, at(2, 2), 1e-9);

		// An edited cell shows red, with the value from before the edits as its tooltip
		assertEquals(new Color(210, 0, 0), renderer(0, 2).getForeground());
		// The tooltip shows 12.5, the value from before all the edits, not the value from the
		// previous step.
		assertEquals("<html>Saved Value :12.5</html>", renderer(0, 2).getToolTipText());
		assertEquals(Color.black, renderer(0, 0).getForeground());
	}

	@Test
	public void testBackToOriginalValue() {
		select(0, 0, 0, 1);
		// With no analysis cells, REVERT_BACK leaves the value as loaded.
		view.popupCommand(VeTableView.REVERT_BACK);
		assertEquals(10.5, at(0, 0), 1e-9);

		AnalysisCell[][] cells = new AnalysisCell[4][4];
		for (int row = 0; row < 4; row++) {
			for (int col = 0; col < 4; col++) {
				// Each analysis cell carries "9.5" as its last argument, and REVERT_BACK applies
				// it to the selected cells (0,0) and (0,1); (0,2) is outside the selection and
				// keeps 12.5.
				cells[row][col] = new AnalysisCell(1, "1", 14.7, "9.5");
			}
		}
		view.setAnalysisCells(cells);
		view.popupCommand(VeTableView.REVERT_BACK);
		assertEquals(9.5, at(0, 0), 1e-9);
		assertEquals(9.5, at(0, 1), 1e-9);
		assertEquals(12.5, at(0, 2), 1e-9);
	}

	@Test
	public void testNullCellsStayNullInScaleAndCopy() throws Exception {
		table.setValueAt(null, 0, 1);
		select(0, 0, 0, 2);
		ask(VeTableView.MULTIPLY_BY, "2");
		assertEquals(21, at(0, 0), 1e-9);
		// The multiply skips the null cell, so it stays null.
		assertEquals(null, table.getValueAt(0, 1));
		view.popupCommand(VeTableView.COPY);
		// Copy writes each cell followed by a tab and ends each row with a newline; a null cell
		// becomes an empty field.
		assertEquals("21.0\t\t25.0\t\n", view.clipboard.getData(java.awt.datatransfer.DataFlavor.stringFlavor));
	}

	@Test
	public void testCopyPaste() {
		select(0, 0, 1, 1);
		view.popupCommand(VeTableView.COPY);
		select(2, 2, 2, 2);
		// Paste fills from the selection's top left as many cells as were copied, 2x2 from (2,2);
		// (2,1) is outside that block and keeps 19.5.
		view.popupCommand(VeTableView.PASTE);
		assertEquals(10.5, at(2, 2), 1e-9);
		assertEquals(11.5, at(2, 3), 1e-9);
		assertEquals(14.5, at(3, 2), 1e-9);
		assertEquals(15.5, at(3, 3), 1e-9);
		assertEquals(19.5, at(2, 1), 1e-9);

		// Clipped at the table's edge
		select(3, 3, 3, 3);
		view.popupCommand(VeTableView.PASTE);
		// Only the copied (0,0) value fits at (3,3); the rest falls outside the table and is
		// dropped.
		assertEquals(10.5, at(3, 3), 1e-9);
	}

	@Test
	public void testExportTable() throws Exception {
		// nanoTime makes the name unique, so runs do not collide.
		final File file = new File(System.getProperty("java.io.tmpdir"), "veTableTest" + System.nanoTime());
		// SAVE_AS_VEX waits on a file chooser dialog, so a helper thread polls every 50 ms, up to
		// 200 times, for a showing JDialog, then sets the file and approves it on the event
		// thread.
		new Thread() {
			public void run() {
				try {
					for (int tries = 0; tries < 200; tries++) {
						Thread.sleep(50);
						Window[] windows = Window.getWindows();
						for (int i = 0; i < windows.length; i++) {
							if (windows[i] instanceof JDialog && windows[i].isShowing()) {
								final JFileChooser chooser = (JFileChooser) ((JDialog) windows[i])
										.getContentPane().getComponent(0);
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										chooser.setSelectedFile(file);
										chooser.approveSelection();
									}
								});
								return;
							}
						}
					}
				} catch (InterruptedException e) {
				}
			}
		}.start();
		view.popupCommand(VeTableView.SAVE_AS_VEX);

		// The export adds ".vex" to the chosen name.
		File vex = new File(file.getPath() + ".vex");
		String text = new String(Files.readAllBytes(vex.toPath()));
		vex.delete();
		assertTrue(text.startsWith("EVEME 1.0\n"));
		// From "Page 0" on: the RPM axis is written as 10 to 40, the load axis rises from 25 to
		// 100, and the rows follow that order, so the table's bottom row 22.5 to 25.5 comes first
		// as 225 to 255.
		assertEquals("Page 0\nScale 0.1\n"
				+ "VE Table RPM Range              [4]\n"
				+ "   [  0] =  10\n   [  1] =  20\n   [  2] =  30\n   [  3] =  40\n"
				+ "VE Table Load Range (MAP)       [4]\n"
				+ "   [  0] =  25\n   [  1] =  50\n   [  2] =  75\n   [  3] = 100\n"
				+ "VE Table                        [  4][  4]\n"
				+ "           [  0] [  1] [  2] [  3]\n"
				+ "   [  0] =  225   235   245   255 \n"
				+ "   [  1] =  185   195   205   215 \n"
				+ "   [  2] =  145   155   165   175 \n"
				+ "   [  3] =  105   115   125   135 \n",
				text.substring(text.indexOf("Page 0")));

		// Three RPM columns by two load rows
		Double[][] values = { { Double.valueOf(1), Double.valueOf(2), Double.valueOf(3) },
				{ Double.valueOf(4), Double.valueOf(5), Double.valueOf(6) } };
		new VexFile().exportVex(new VeTable(new String[] { "1000", "2000", "3000" },
				new String[] { "100", "50" }, "MAP", values), vex.getPath(), 0);
		text = new String(Files.readAllBytes(vex.toPath()));
		vex.delete();
		// A 3x2 table is written with the header [3][2], columns then rows, and again the row
		// loaded last (50) comes first.
		assertTrue(text.endsWith("VE Table                        [  3][  2]\n"
				+ "           [  0] [  1] [  2]\n"
				+ "   [  0] =    4     5     6 \n"
				+ "   [  1] =    1     2     3 \n"));
	}

	/** The warning closes before the edit goes on; a second warning would hang the test */
	@Test(timeout = 30000)
	public void testReadOnlyWarnsOnce() {
		// The first edit on a read-only table shows a MsgBox; after it is answered the table is
		// editable and that increment goes through, so the second one needs no warning: 10.5 + 0.1
		// + 0.1 = 10.7.
		table.setEditable(false);
		DialogCloser closer = DialogCloser.answer(MsgBox.class, null, "OK");
		select(0, 0, 0, 0);
		view.popupCommand(VeTableView.INCREMENT);
		assertNotNull(closer.dialog);
		assertTrue(table.isEditable());
		view.popupCommand(VeTableView.INCREMENT);
		assertEquals(10.7, at(0, 0), 1e-9);
	}

	@Test
	public void testAxisPositions() {
		String[] rising = { "1000", "2000", "3000" };
		// Positions are fractional indexes: 2500 lies halfway between 2000 (index 1) and 3000
		// (index 2), giving 1.5; values past either end clamp to 0 or the last index.
		assertEquals(1.5, TableUtils.getXaxisPosition(rising, 2500), 1e-9);
		assertEquals(0, TableUtils.getXaxisPosition(rising, 500), 1e-9);
		assertEquals(2, TableUtils.getXaxisPosition(rising, 9000), 1e-9);
		String[] falling = { "100", "75", "50", "25" };
		// On a falling axis, 60 lies 15 of the 25 from 75 (index 1) toward 50 (index 2), giving
		// 1.6; above 100 clamps to 0 and below 25 clamps to 3.
		assertEquals(1.6, TableUtils.getYaxisPosition(falling, 60), 1e-9);
		assertEquals(0, TableUtils.getYaxisPosition(falling, 120), 1e-9);
		assertEquals(3, TableUtils.getYaxisPosition(falling, 10), 1e-9);
	}

	@Test
	public void testHighlight() throws Exception {
		// Load 62.5 lies between rows 75 and 50, and 2500 lies between columns 2000 and 3000, so
		// the four cells around it are coloured by the highlight instead of their value shade.
		view.highlightPosition("62.5", "2500");
		for (int row = 1; row <= 2; row++) {
			for (int col = 1; col <= 2; col++) {
				assertNotEquals(Util.getAdjustedBackground((Double) table.getValueAt(row, col), 10.5, 25.5),
						renderer(row, col).getBackground());
			}
		}
		assertEquals(Util.getAdjustedBackground(Double.valueOf(10.5), 10.5, 25.5),
				renderer(0, 0).getBackground());
		// On row 75 a quarter of the way from 2000 to 3000: the nearer column weighs more
		view.highlightPosition("75", "2250");
		java.text.NumberFormat percent = java.text.DecimalFormat.getPercentInstance();
		// Each tooltip shows the cell's weight as a percent; 2250 is a quarter of the way from
		// 2000, so column 1 gets 75% and column 2 gets 25%.
		assertEquals(percent.format(0.75), renderer(1, 1).getToolTipText());
		assertEquals(percent.format(0.25), renderer(1, 2).getToolTipText());

		// On the highest cell exactly: full yellow. Moved within 100 ms, so the repaint waits for
		// the throttle thread.
		view.highlightPosition("25", "4000");
		assertTrue(view.paintManager.paintQueued);
		// The 300 ms wait leaves time for the queued repaint to run and clear the flag.
		Thread.sleep(300);
		assertFalse(view.paintManager.paintQueued);
		// Exactly on (3,3), that cell is fully yellow, while its neighbour (3,2) keeps the plain
		// shade for 24.5.
		assertEquals(Color.yellow, renderer(3, 3).getBackground());
		assertEquals(Util.getAdjustedBackground(Double.valueOf(24.5), 10.5, 25.5),
				renderer(3, 2).getBackground());
	}
}
