/*
 * Builds a modal AWT dialog titled after its owner frame, with the message lines stacked as labels
 * in a grid above a row of buttons. Each button and the window's close box writes the answer into
 * id and disposes the dialog. Disposing ends the blocking setVisible call at the end of the
 * constructor.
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Modal message, one line per "\n", with an OK button and optionally Cancel. The constructor
 * returns once the box is closed; id is then true when OK was pressed.
 */
public class MsgBox extends Dialog {
	public boolean id = false;

	public MsgBox(Frame owner, String message, boolean cancel) {
		// owner.getTitle() needs a non-null owner; Util.getFrame supplies a new Frame when the
		// component has none.
		super(owner, owner.getTitle(), true);
		setLayout(new BorderLayout());
		String[] lines = message.split("\n");
		// split drops trailing empty strings, so "a\n\n" gives one row, and an empty message still
		// gives one empty label.
		Panel text = new Panel(new GridLayout(lines.length, 1));
		for (int i = 0; i < lines.length; i++) {
			text.add(new Label(lines[i]));
		}
		add(text, BorderLayout.CENTER);
		Panel buttons = new Panel(new FlowLayout());
		Button ok = new Button("OK");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				id = true;
				dispose();
			}
		});
		buttons.add(ok);
		if (cancel) {
			Button cancelButton = new Button("Cancel");
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					id = false;
					dispose();
				}
			});
			buttons.add(cancelButton);
		}
		add(buttons, BorderLayout.SOUTH);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				id = false;
				dispose();
			}
		});
		pack();
		setLocationRelativeTo(owner);
		setVisible(true);
	}
}
