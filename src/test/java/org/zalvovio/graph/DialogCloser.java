package org.zalvovio.graph;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

/**
 * Answers the next modal dialog of a type from another thread: fills its text fields in order
 * with the given texts (null leaves a field as it is) and presses the button with the label.
 * The dialog as found is kept in dialog, its text fields' final contents in fieldTexts.
 */
public class DialogCloser extends Thread {
	Class type;
	String[] texts;
	String button;
	public volatile Dialog dialog = null;
	public volatile String[] fieldTexts = null;

	public static DialogCloser answer(Class type, String[] texts, String button) {
		DialogCloser closer = new DialogCloser();
		closer.type = type;
		closer.texts = texts;
		closer.button = button;
		closer.setDaemon(true);
		closer.start();
		return closer;
	}

	public void run() {
		try {
			for (int tries = 0; tries < 200 && dialog == null; tries++) {
				Thread.sleep(50);
				Window[] windows = Window.getWindows();
				for (int i = 0; i < windows.length; i++) {
					if (type.isInstance(windows[i]) && windows[i].isShowing()) {
						dialog = (Dialog) windows[i];
					}
				}
			}
			ArrayList fields = new ArrayList();
			ArrayList buttons = new ArrayList();
			collect(dialog, fields, buttons);
			for (int i = 0; texts != null && i < texts.length && i < fields.size(); i++) {
				if (texts[i] != null) {
					((TextField) fields.get(i)).setText(texts[i]);
				}
			}
			String[] contents = new String[fields.size()];
			for (int i = 0; i < contents.length; i++) {
				contents[i] = ((TextField) fields.get(i)).getText();
			}
			fieldTexts = contents;
			for (int i = 0; i < buttons.size(); i++) {
				Button b = (Button) buttons.get(i);
				if (b.getLabel().equals(button)) {
					ActionListener[] listeners = b.getActionListeners();
					for (int j = 0; j < listeners.length; j++) {
						listeners[j].actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, button));
					}
				}
			}
		} catch (InterruptedException e) {
		}
	}

	static void collect(Container c, ArrayList fields, ArrayList buttons) {
		Component[] children = c.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof TextField) {
				fields.add(children[i]);
			} else if (children[i] instanceof Button) {
				buttons.add(children[i]);
			} else if (children[i] instanceof Container) {
				collect((Container) children[i], fields, buttons);
			}
		}
	}
}
