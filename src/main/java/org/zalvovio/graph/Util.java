package org.zalvovio.graph;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.io.File;

import javax.swing.JFileChooser;

import org.zalvovio.util.StringUtil;

/**
 * The graph package's name for StringUtil, with the helpers that need the package's dialogs.
 */
public class Util extends StringUtil {

	/** The running Java's specification version, e.g. 1.4 or 17.0 */
	public static double getJavaSpecVersion() {
		return Double.parseDouble(System.getProperty("java.specification.version"));
	}

	/** The frame that holds the component, or a new one when it has none */
	static Frame getFrame(Component parent) {
		while (parent != null && !(parent instanceof Frame)) {
			parent = parent.getParent();
		}
		return parent == null ? new Frame("") : (Frame) parent;
	}

	public static void showMsgBox(String message, Component parent) {
		MsgBox box = new MsgBox(getFrame(parent), message, false);
		box.dispose();
	}

	/**
	 * Asks for the formula's {parameters} and returns the formula with the answers in their place,
	 * "" when cancelled. The callers read the answer at once, so they pass modal true.
	 */
	public static String getUserParameters(String formula, boolean numeric, String title,
			boolean modal, Component parent) {
		UserParameterDialog dialog = new UserParameterDialog(getFrame(parent), formula, numeric,
				title, modal);
		dialog.dispose();
		return dialog.getFormula();
	}

	/** The chosen path, or null when cancelled */
	public static String showFileSaveDialog(Component parent, String title, String[] extensions,
			String defaultName) {
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle(title);
		MSFileFilter filter = new MSFileFilter(title);
		for (int i = 0; i < extensions.length; i++) {
			filter.addExtension(extensions[i]);
		}
		chooser.setFileFilter(filter);
		if (defaultName != null && !defaultName.equals("")) {
			chooser.setSelectedFile(new File(defaultName));
		}
		if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		return chooser.getSelectedFile().getAbsolutePath();
	}

	/**
	 * Shades from blue for min through green to red for max. No channel falls below 96, since
	 * VeTableView's highlight takes 96 off the blue.
	 */
	public static Color getAdjustedBackground(Double value, double min, double max) {
		double fraction = (value.doubleValue() - min) / (max - min);
		if (!(fraction >= 0)) {
			fraction = 0;
		}
		if (fraction > 1) {
			fraction = 1;
		}
		return new Color((int) (96 + 159 * fraction),
				(int) (96 + 159 * (1 - Math.abs(2 * fraction - 1))),
				(int) (255 - 159 * fraction));
	}
}
