/*
 * Exercises the package's modal dialogs end to end: the message from playback without a time
 * column, adding and editing field limits, formula parameter prompts, and an options menu built
 * from user properties, plus the file filter. A modal dialog blocks the calling thread, so each
 * test starts a DialogCloser before the call that opens the dialog. The closer fills the fields
 * and then presses a button, or closeBox presses the close box. Properties that a test sets are
 * deleted in finally blocks.
 */
package org.zalvovio.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Label;
import java.awt.event.WindowEvent;
import java.io.File;

import org.junit.Test;

public class DialogsTest {

	/** Fills the next dialog's fields, then presses its close box */
	static void closeBox(Class type, String[] texts) {
		// No button is labelled "none", so this closer only fills the fields; the second thread
		// waits for it to finish and then sends WINDOW_CLOSING.
		final DialogCloser closer = DialogCloser.answer(type, texts, "none");
		Thread t = new Thread() {
			public void run() {
				try {
					closer.join();
				} catch (InterruptedException e) {
				}
				closer.dialog.dispatchEvent(new WindowEvent(closer.dialog, WindowEvent.WINDOW_CLOSING));
			}
		};
		t.setDaemon(true);
		t.start();
	}

	@Test(timeout = 30000)
	public void playbackWithoutTimeColumnShowsMessage() {
		StateController state = new StateController();
		DataSet data = new DataSet();
		data.addColumn(new DataColumn("RPM"));
		state.setDataSet(data);
		// Started before the playback thread so that it is already polling when the message box
		// blocks.
		DialogCloser closer = DialogCloser.answer(MsgBox.class, null, "OK");
		PlaybackThread thread = new PlaybackThread(state);
		thread.start();
		assertFalse(thread.isAlive());
		MsgBox box = (MsgBox) closer.dialog;
		assertTrue(box.id);
		String text = "";
		// Component 0 is the label panel added at CENTER, holding one Label per message line; the
		// lines are joined with "|" for one comparison.
		Component[] lines = ((java.awt.Container) box.getComponent(0)).getComponents();
		for (int i = 0; i < lines.length; i++) {
			text += ((Label) lines[i]).getText() + "|";
		}
		assertEquals("No Time Column found!|Playback unavailable for this log|", text);
	}

	@Test(timeout = 30000)
	public void fieldLimitsAddEditCancelAndCloseBox() throws Exception {
		MainFrame frame = new MainFrame();
		try {
			DialogCloser closer = DialogCloser.answer(FieldLimitsDialog.class,
					new String[] { "RPM", "0", "8000" }, "OK");
			frame.addFieldLimits("", "", "");
			// The limits are stored as "min;max" under FIELD_MIN_MAX_ followed by the field name.
			assertEquals("0;8000", MSProperties.getUserProperty("FIELD_MIN_MAX_RPM", ""));
			// Edit shows the stored values; Cancel and the close box change nothing
			closer = DialogCloser.answer(FieldLimitsDialog.class, new String[] { null, "500" }, "Cancel");
			frame.addFieldLimits("RPM", "0", "8000");
			// fieldTexts is read after filling and before Cancel, so it shows that the edit dialog
			// opened prefilled with the stored RPM and 8000.
			assertEquals("RPM", closer.fieldTexts[0]);
			assertEquals("8000", closer.fieldTexts[2]);
			closeBox(FieldLimitsDialog.class, new String[] { null, "500" });
			frame.addFieldLimits("RPM", "0", "8000");
			// Neither Cancel nor the close box replaced the stored "0;8000", even though "500" was
			// typed each time.
			assertEquals("0;8000", MSProperties.getUserProperty("FIELD_MIN_MAX_RPM", ""));
		} finally {
			MSProperties.deleteUserProperty("FIELD_MIN_MAX_RPM");
			frame.dispose();
		}
	}

	@Test(timeout = 30000)
	public void userParametersReplaceRefuseAndCancel() throws Exception {
		final MainFrame frame = new MainFrame();
		try {
			final String[] result = new String[1];
			Thread asking = new Thread() {
				public void run() {
					// Asked on its own thread because the modal dialog blocks, while the test
					// thread answers it twice.
					result[0] = frame.getUserParameters("[RPM]*{Factor}+{Offset}", true);
				}
			};
			asking.start();
			DialogCloser closer = DialogCloser.answer(UserParameterDialog.class,
					new String[] { "abc", "1" }, "OK");
			closer.join();
			// "abc" fails the numeric check in okPressed, so the dialog is still showing after OK.
			assertTrue(closer.dialog.isShowing());
			// The same dialog is found again; only the first field becomes "2.5", and the second
			// keeps "1", giving "[RPM]*" + "2.5" + "+" + "1".
			closer = DialogCloser.answer(UserParameterDialog.class, new String[] { "2.5" }, "OK");
			asking.join(10000);
			assertEquals("[RPM]*2.5+1", result[0]);

			DialogCloser.answer(UserParameterDialog.class, new String[] { "abc" }, "OK");
			// With numeric false a non-number is accepted as it is.
			assertEquals("x abc", frame.getUserParameters("x {Name}", false));
			DialogCloser.answer(UserParameterDialog.class, new String[] { "3" }, "Cancel");
			assertEquals("", frame.getUserParameters("{A}*2", true));
			closeBox(UserParameterDialog.class, new String[] { "3" });
			// The close box gives "", the same as Cancel.
			assertEquals("", Util.getUserParameters("{Set Selected Cells to:}", true, "Set", true, frame));
		} finally {
			frame.dispose();
		}
	}

	@Test(timeout = 30000)
	public void optionGroupWithoutDefaultBuildsUnchecked() {
		MSProperties.setUserProperty("APP_OPTION_zzLights", "Lights");
		MSProperties.setUserProperty("zzLights_OPTIONS", "On;Off");
		MSProperties.setUserProperty("zzLights_SOLUTIONS", "on;off");
		MainFrame frame = null;
		try {
			frame = new MainFrame();
			// Menu 2 of the menu bar is read as the options menu, where the "Lights" submenu
			// should appear.
			java.awt.Menu options = frame.getMenuBar().getMenu(2);
			java.awt.Menu lights = null;
			for (int i = 0; i < options.getItemCount(); i++) {
				if (options.getItem(i).getLabel().equals("Lights"))
					lights = (java.awt.Menu) options.getItem(i);
			}
			assertFalse(((java.awt.CheckboxMenuItem) lights.getItem(0)).getState());
		} finally {
			MSProperties.deleteUserProperty("APP_OPTION_zzLights");
			MSProperties.deleteUserProperty("zzLights_OPTIONS");
			MSProperties.deleteUserProperty("zzLights_SOLUTIONS");
			if (frame != null)
				frame.dispose();
		}
	}

	@Test
	public void fileFilterAcceptsFoldersAndExtensionsInAnyCase() throws Exception {
		// Directories are accepted whatever their name, so a folder under user.home is enough.
		File dir = new File(System.getProperty("user.home"), "filter");
		dir.mkdirs();
		MSFileFilter filter = new MSFileFilter("Logs");
		filter.addExtension("msl");
		filter.addExtension("XLS");
		assertTrue(filter.accept(dir));
		assertTrue(filter.accept(new File(dir, "a.MSL")));
		assertTrue(filter.accept(new File(dir, "b.xls")));
		assertFalse(filter.accept(new File(dir, "c.csv")));
		// "dmsl" ends in the letters msl but has no dot, so it is refused; the "a.MSL" and "b.xls"
		// cases show that matching ignores case.
		assertFalse(filter.accept(new File(dir, "dmsl")));
	}
}
