package org.zalvovio.graph;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

/**
 * Asks for each {name} of a formula in a text field labelled with the name. OK puts the entries
 * in place of their {name}s; getFormula() returns the result, or "" when cancelled. With numeric
 * true, OK refuses an entry that is not a number and the dialog stays open.
 */
public class UserParameterDialog extends Dialog {
	String formula = null;
	String result = "";
	boolean numeric = false;
	/** One text field per {name}, in formula order */
	ArrayList fields = new ArrayList();
	Label errorLabel = new Label("");

	public UserParameterDialog(Frame owner, String formula, boolean numeric) {
		this(owner, formula, numeric, "Parameters", true);
	}

	/** Shows the dialog; with modal true it returns once closed */
	public UserParameterDialog(Frame owner, String formula, boolean numeric, String title, boolean modal) {
		super(owner, title, modal);
		this.formula = formula;
		this.numeric = numeric;
		setLayout(new BorderLayout());
		Panel inputs = new Panel(new GridLayout(0, 2, 4, 4));
		int start = formula.indexOf("{");
		while (start != -1 && formula.indexOf("}", start) != -1) {
			int end = formula.indexOf("}", start);
			inputs.add(new Label(formula.substring(start + 1, end)));
			TextField field = new TextField(10);
			inputs.add(field);
			fields.add(field);
			start = formula.indexOf("{", end);
		}
		add(inputs, BorderLayout.CENTER);
		Panel bottom = new Panel(new BorderLayout());
		errorLabel.setForeground(Color.red);
		bottom.add(errorLabel, BorderLayout.NORTH);
		Panel buttons = new Panel(new FlowLayout());
		Button ok = new Button("OK");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okPressed();
			}
		});
		buttons.add(ok);
		Button cancel = new Button("Cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				result = "";
				dispose();
			}
		});
		buttons.add(cancel);
		bottom.add(buttons, BorderLayout.SOUTH);
		add(bottom, BorderLayout.SOUTH);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				result = "";
				dispose();
			}
		});
		pack();
		setLocationRelativeTo(owner);
		setVisible(true);
	}

	/** Builds the result, or shows why an entry is refused and leaves the dialog open */
	void okPressed() {
		String text = "";
		int pos = 0;
		for (int i = 0; i < fields.size(); i++) {
			int start = formula.indexOf("{", pos);
			int end = formula.indexOf("}", start);
			String entry = ((TextField) fields.get(i)).getText();
			if (numeric) {
				try {
					Double.parseDouble(entry);
				} catch (NumberFormatException e) {
					errorLabel.setText(formula.substring(start + 1, end) + " must be a number");
					pack();
					return;
				}
			}
			text += formula.substring(pos, start) + entry;
			pos = end + 1;
		}
		result = text + formula.substring(pos);
		dispose();
	}

	public String getFormula() {
		return result;
	}
}
