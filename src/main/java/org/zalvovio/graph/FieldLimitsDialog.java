/*
 * Builds a three-row form of labelled text fields filled with the caller's values, plus OK and
 * Cancel. OK, Cancel and the window's close box each set id and then dispose, which releases the
 * blocked setVisible call in the constructor.
 */
package org.zalvovio.graph;

import java.awt.BorderLayout;
import java.awt.Button;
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

/**
 * Modal dialog asking for a field's fixed Min and Max. The constructor returns once it is closed;
 * id is then true when OK was pressed, and the getters return what was entered.
 */
public class FieldLimitsDialog extends Dialog {
	/**
	 * Stays false unless OK closed the dialog.
	 */
	public boolean id = false;
	TextField fieldName = null;
	TextField minField = null;
	TextField maxField = null;

	public FieldLimitsDialog(Frame owner, String field, String min, String max) {
		super(owner, "Fixed field Min and Max", true);
		setLayout(new BorderLayout());
		fieldName = new TextField(field, 20);
		minField = new TextField(min, 10);
		maxField = new TextField(max, 10);
		Panel inputs = new Panel(new GridLayout(3, 2, 4, 4));
		inputs.add(new Label("Field Name:"));
		inputs.add(fieldName);
		inputs.add(new Label("Min:"));
		inputs.add(minField);
		inputs.add(new Label("Max:"));
		inputs.add(maxField);
		add(inputs, BorderLayout.CENTER);
		Panel buttons = new Panel(new FlowLayout());
		Button ok = new Button("OK");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Set before dispose, because dispose ends the modal wait and the caller reads id
				// straight after.
				id = true;
				dispose();
			}
		});
		buttons.add(ok);
		Button cancel = new Button("Cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				id = false;
				dispose();
			}
		});
		buttons.add(cancel);
		add(buttons, BorderLayout.SOUTH);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				id = false;
				dispose();
			}
		});
		// pack sizes the window to the fields before it is centred on the owner. setVisible must
		// come last, because it blocks until the dialog is disposed.
		pack();
		setLocationRelativeTo(owner);
		setVisible(true);
	}

	/**
	 * The text fields outlive dispose, so the getters still return what was typed once the
	 * constructor has returned.
	 */
	public String getFieldName() {
		return fieldName.getText();
	}

	public String getMin() {
		return minField.getText();
	}

	public String getMax() {
		return maxField.getText();
	}
}
