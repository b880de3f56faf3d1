/*
 * Builds the main window and its menus, and turns each menu choice into a stored user property
 * plus a call on the single GraphPanel or its shared state controller. Menu state is seeded from
 * MSProperties when the menus are built, and most listeners write the new value back before
 * notifying the panel, so choices survive restarts. CheckboxMenuGroup gives groups of checkbox
 * items radio-button behaviour. Window moves and resizes update stored bounds through
 * processEvent, and main registers a shutdown hook so user properties are saved on any JVM exit,
 * including closeApp's System.exit.
 */
package org.zalvovio.graph;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import javax.swing.JFileChooser;

/**
 * MainFrame is the top level app window, a lot of the menu logic occurs here
 * and calls delegates to the GraphPanel
 */
public class MainFrame extends Frame implements WindowListener,
		SpeedChangedListener {

	/**
	 * Every listener in this class reaches the graph through this panel or through the one
	 * StateController returned by its getState(), which the key listener, colour listeners and
	 * speed listener all share.
	 */
	GraphPanel graphPanel = new GraphPanel(); // our worker...

	/**
	 * Each label here is both a menu item label and the value stored for a colour property;
	 * ColorChanged saves the label and reads it back as a Color through MSProperties.getAsColor.
	 */
	String[] availColors = new String[] { "white", "black", "dark_blue",
			"blue", "yellow", "dark_green", "green", "red", "dark_red",
			"dark_gray", "gray", "lightGray", "cyan", "magenta" };

	MenuItem menuStop, menuStart;

	/**
	 * menuPlaybackSpeed is read by speedChanged, and menuFieldLimits is changed after construction
	 * by addFieldLimitMenuItem and deleteFieldLimits.
	 */
	Menu menuPlaybackSpeed, menuFieldLimits;

	/**
	 * constructor for top level app window
	 */
	public MainFrame() {

		// Goes through the overridden setTitle, so the title shows the fixed prefix with no file
		// name until a file is loaded.
		setTitle("");
		Image icon = Toolkit.getDefaultToolkit().getImage(
				this.getClass().getResource("resources/icon.gif"));
		this.setIconImage(icon);
		// The menu bar is built before the speed listener is registered below, so
		// menuPlaybackSpeed is already set whenever speedChanged can run.
		this.setMenuBar(createMenuBar());
		// The key listener shares the panel's state controller, so hot keys and menus act on the
		// same playback and view state.
		MSKeyListener keyListener = new MSKeyListener(graphPanel.getState());
		add(graphPanel, BorderLayout.CENTER);
		// Restores the last stored speed; 1.0 is the default and is shown as the "100%" item.
		graphPanel.getState().setPlaybackSpeed(
				MSProperties.getUserPropertyAsDouble("playbackSpeed", 1.0d));
		graphPanel.getState().addSpeedChangedListener(this);

		addWindowListener(this);
		addKeyListener(keyListener);
		// Bounds fall back to x 100, y 50, 800 by 600 when no position has been saved yet.
		int x = MSProperties.getUserPropertyAsInt("x", 100);
		int y = MSProperties.getUserPropertyAsInt("y", 50);
		int width = MSProperties.getUserPropertyAsInt("width", 800);
		int height = MSProperties.getUserPropertyAsInt("height", 600);
		setBounds(x, y, width, height);
		doLayout();
		setVisible(true);
		cleanUserProperties(); // drops stale appended field properties
		// No ComponentListener is registered, so without this mask processEvent would never
		// receive the move and resize events it saves.
		enableEvents(AWTEvent.COMPONENT_EVENT_MASK);

	}

	/**
	 * Runs on every start and deletes these two user keys, so these two optional fields are not
	 * carried into a new session.
	 */
	private void cleanUserProperties() {
		MSProperties.setUserProperty("APPEND_FIELD_deltaRPM", null);
		MSProperties.setUserProperty("APPEND_FIELD_deltaTime", null);
	}

	/**
	 * builds all the menu options
	 * 
	 * @return a MenuBar populated with user options
	 */
	private MenuBar createMenuBar() {

		// Menus appear as File, View, Options and Calculated Fields, with Help placed separately
		// through setHelpMenu.
		MenuBar menuBar = new MenuBar();
		Menu menuFile = new Menu("File");
		// ---------------------------------
		MenuItem menuOpen = new MenuItem("Open", new MenuShortcut(KeyEvent.VK_O));
		menuOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fileOpen();
			}
		});
		menuBar.add(menuFile);
		menuFile.add(menuOpen);
		// ---------------------------------
		menuFile.addSeparator();
		menuFile.add(getPlaybackMenu());
		
		// ---------------------------------
		menuFile.addSeparator();
		MenuItem menuSave = new MenuItem("Save Graph as Jpeg");
		menuSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveGraghToJpeg();
			}
		});
		menuFile.add(menuSave);
		// ---------------------------------
		menuFile.addSeparator();
		MenuItem menuExit = new MenuItem("Exit");
		menuExit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeApp();
			}
		});
		menuFile.add(menuExit);
		menuBar.add(getViewMenu());
		menuBar.add(getOptionsMenu());
		// ----------------------------------
		menuBar.add(getFormulaMenu());

		Menu menuHelp = new Menu("Help");
		MenuItem menuKeys = new MenuItem("Hot Keys",
				new MenuShortcut(KeyEvent.VK_H));
		menuKeys.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showHotKeys();
			}
		});
		menuBar.setHelpMenu(menuHelp);
		menuHelp.add(menuKeys);
		MenuItem menuAbout = new MenuItem("About", new MenuShortcut(KeyEvent.VK_A));
		menuAbout.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showAbout();
			}
		});
		menuHelp.add(menuAbout);
		return menuBar;
	}

	/**
	 * Speed items are named with the same double-to-string conversion, so speed 0.5 gives "0.5"
	 * and checks only the item named "0.5", labelled "50%"; a speed not in playbackSpeeds leaves
	 * every item unchecked.
	 */
	public void speedChanged(double speed) {
		// keeps the speed menu check marks in sync with the current speed
		String menuName = speed + "";
		// The cast holds because getPlaybackMenu adds only CheckboxMenuItem entries to this menu.
		for (int i = 0; i < menuPlaybackSpeed.getItemCount(); i++) {
			CheckboxMenuItem menu = (CheckboxMenuItem) menuPlaybackSpeed
					.getItem(i);
			menu.setState(menu.getName().equals(menuName));
		}
	}

	/**
	 * Unlike the other setters, no value is passed to the panel; the flag reaches the graph only
	 * through the stored user property, which is written before the repaint.
	 */
	public void setShowGraphHalfMarks(boolean show) {
		MSProperties.setUserProperty("showGraphHalfMark", show + "");
		graphPanel.repaintGraph();
	}

	public void setShowGauge(boolean show) {
		graphPanel.setShowGauge(show);
		MSProperties.setUserProperty("showGauges", show + "");
	}

	public void setShowDashboard(boolean show) {
		graphPanel.getState().showDashBoard(show);
		MSProperties.setUserProperty("showDashboard", show + "");
	}

	public void setHideSelector(boolean hide) {
		graphPanel.getState().setHideSelector(hide);
		MSProperties.setUserProperty("hideSelector", hide + "");
	}

	public void setAdjustBackgroudToVal(boolean adjustBackgroudToVal) {
		graphPanel.setAdjustBackgroudToVal(adjustBackgroudToVal);
		// Re-announces the panel's current background through the state controller, so
		// colour-change listeners redraw under the new setting.
		graphPanel.getState().backColorChanged(graphPanel.getBackground());
		MSProperties.setUserProperty("adjustGaugeBackgroudToVal",
				adjustBackgroudToVal + "");

	}

	/**
	 * builds menu of the calculated fields or formulas read from the
	 * properties. Parameters may get keyed in.
	 */
	private Menu getFormulaMenu() {
		// Formula groups come from FORMULA_GROUP_ keys: for "FORMULA_GROUP_X" the group name is
		// "X", the key's value becomes the submenu label, and a choice is stored under
		// "APPEND_FIELD_X".
		Menu menuFormula = new Menu("Calculated Fields");
		// get groups first...
		String[] formulaGroupKeys = MSProperties
				.getKeysThatStartWith("FORMULA_GROUP_");
		for (int i = 0; i < formulaGroupKeys.length; i++) {
			Menu formulaGroup = getMenuGroup(Util.replace(formulaGroupKeys[i],
					"FORMULA_GROUP_", ""), "APPEND_FIELD_");
			formulaGroup.setLabel(MSProperties.getProperty(formulaGroupKeys[i]));
			menuFormula.add(formulaGroup);
		}

		// ---------------------------------------------------------
		// add append field formulas that are not grouped
		menuFormula.addSeparator();
		Menu menuAppended = new Menu("Optional Fields");
		menuFormula.add(menuAppended);
		// ---------------------------------------
		String[] appendFieldKeys = MSProperties
				.getAppKeysThatStartWith("APPEND_FIELD_");
		// Sorting makes the Optional Fields order independent of the order the property keys are
		// returned in.
		appendFieldKeys = Util.getSortedArray(appendFieldKeys);

		for (int i = 0; i < appendFieldKeys.length; i++) {
			// The label is the key without its prefix, the action command holds the formula from
			// the app properties, and the name keeps the full key that the user property is stored
			// under.
			CheckboxMenuItem appendField = new CheckboxMenuItem(Util.replace(
					appendFieldKeys[i], "APPEND_FIELD_", ""));
			appendField.setActionCommand(MSProperties
					.getAppProperty(appendFieldKeys[i]));
			appendField.setName(appendFieldKeys[i]);
			// Checked only when the user has stored a non-empty value under the same key.
			appendField.setState(!MSProperties.getUserProperty(
					appendFieldKeys[i], "").equals(""));
			appendField.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					String key = ((CheckboxMenuItem) e.getSource()).getName();
					String formula = ((CheckboxMenuItem) e.getSource())
							.getActionCommand();
					formulaOptionSelected(key, formula,
							e.getStateChange() == ItemEvent.SELECTED);
				}
			});
			menuAppended.add(appendField);
		}

		// ---------------------------------------------------------
		menuFormula.addSeparator();
		// Both this assignment and createFieldLimitMenu set the field to the same menu.
		menuFieldLimits = createFieldLimitMenu();
		menuFormula.add(menuFieldLimits);
		// ---------------------------------------------------------

		return menuFormula;
	}

	private Menu createFieldLimitMenu() {
		menuFieldLimits = new Menu("Fixed field Min and Max");
		// Stored limits use the form "min;max", so "0;7000" splits into min "0" and max "7000"
		// around the first semicolon.
		String[] limitKeys = MSProperties
				.getKeysThatStartWith("FIELD_MIN_MAX_");
		for (int i = 0; i < limitKeys.length; i++) {
			String val = MSProperties.getUserProperty(limitKeys[i], "");
			String field = Util.replace(limitKeys[i], "FIELD_MIN_MAX_", "");
			String min = val.substring(0, val.indexOf(";"));
			String max = val.substring(val.indexOf(";") + 1, val.length());
			// addFieldLimitMenuItem has already added the submenu; adding it again moves it rather
			// than duplicating it, because AWT removes a menu item from its current parent before
			// adding it.
			menuFieldLimits.add(addFieldLimitMenuItem(field, min, max));
		}
		menuFieldLimits.addSeparator();
		MenuItem menuAdd = new MenuItem("Add Fixed field Min and Max");
		menuAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addFieldLimits("", "", "");
			}
		});
		menuFieldLimits.add(menuAdd);
		return menuFieldLimits;
	}

	private Menu addFieldLimitMenuItem(String field, String min, String max) {
		// first remove it if it's there already
		deleteFieldLimits(field);

		// A field "F" with limits 0 and 10 gives the label "F (0 - 10)"; the name is the plain
		// field, which deleteFieldLimits matches on.
		Menu menuField = new Menu(field + " (" + min + " - " + max + ")");
		menuField.setName(field);
		menuFieldLimits.add(menuField);
		MenuItem menuDelete = new MenuItem("Return to " + field + " Autoscale");
		// Both child items carry the field as their name, so their listeners recover the field
		// from the event source rather than from the loop variable.
		menuDelete.setName(field);
		menuDelete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MenuItem menuItem = (MenuItem) e.getSource();
				deleteFieldLimits(menuItem.getName());
			}
		});
		menuField.add(menuDelete);
		MenuItem menuEdit = new MenuItem("Edit " + field + " Min and Max");
		menuEdit.setName(field);
		menuEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MenuItem menuItem = (MenuItem) e.getSource();
				// The edit dialog is pre-filled from the stored "min;max" value, not from the
				// submenu label.
				String val = MSProperties.getUserProperty("FIELD_MIN_MAX_"
						+ menuItem.getName(), "");
				String min = val.substring(0, val.indexOf(";"));
				String max = val.substring(val.indexOf(";") + 1, val.length());
				addFieldLimits(menuItem.getName(), min, max);
			}
		});
		menuField.add(menuEdit);
		return menuField;

	}

	/**
	 * Opens the limits dialog with the given values; an empty field, min and max come from the Add
	 * item, and real values come from the Edit item.
	 */
	public void addFieldLimits(String field, String min, String max) {
		FieldLimitsDialog limitDialog = new FieldLimitsDialog(this, field, min,
				max);
		limitDialog.requestFocus();
		limitDialog.dispose();
		// Results are read from the dialog after dispose, and nothing changes unless
		// limitDialog.id is true.
		if (limitDialog.id) {
			field = limitDialog.getFieldName();
			min = limitDialog.getMin();
			max = limitDialog.getMax();
			addFieldLimitMenuItem(field, min, max);
			// The limits are stored as "min;max" text; only when a data set is loaded and has a
			// column with that name are they parsed to doubles and applied at once.
			MSProperties.setUserProperty("FIELD_MIN_MAX_" + field, min + ";"
					+ max);
			DataSet data = graphPanel.getState().getDataSet();
			if (data != null) {
				DataColumn col = data.getColumn(field);
				if (col != null) {
					col.setFixedMin(Double.parseDouble(min));
					col.setFixedMax(Double.parseDouble(max));
					graphPanel.repaintGraph();
				}
			}
		}
	}

	public void deleteFieldLimits(String fieldName) {
		// Matches submenus by name, removes the match, deletes its stored limits and resets the
		// loaded column if there is one.
		for (int i = 0; i < menuFieldLimits.getItemCount(); i++) {
			MenuItem m = menuFieldLimits.getItem(i);
			if (m.getName().equals(fieldName)) {
				menuFieldLimits.remove(i);
				MSProperties
						.deleteUserProperty("FIELD_MIN_MAX_" + fieldName);
				DataSet data = graphPanel.getState().getDataSet();
				if (data != null) {
					DataColumn col = data.getColumn(fieldName);
					if (col != null) {
						// NaN as the fixed minimum and maximum is the value this code uses for the
						// autoscale state named by the "Return to ... Autoscale" item.
						col.setFixedMin(Double.NaN);
						col.setFixedMax(Double.NaN);
						graphPanel.repaintGraph();
					}
				}

			}
		}

	}

	/**
	 * for the options grouping..
	 * 
	 * @param groupName
	 * @param keyPrefix
	 */
	private Menu getMenuGroup(String groupName, String keyPrefix) {

		// The two lists are parallel, semicolon-separated values: with OPTIONS "A;B" and SOLUTIONS
		// "x;y", item "A" stores "x" and item "B" stores "y". The choice is kept under keyPrefix
		// plus groupName, and the default under "DEFAULT_" plus that key.
		String[] groupOptions = Util.delimitedStringToArray(MSProperties
				.getProperty(groupName + "_OPTIONS", ""), ";");
		String[] groupSolutions = Util.delimitedStringToArray(MSProperties
				.getProperty(groupName + "_SOLUTIONS", ""), ";");
		Menu menuGroup = new Menu(groupName);

		// Items in one group uncheck each other, so at most one choice appears selected.
		CheckboxMenuGroup group = new CheckboxMenuGroup();

		for (int i = 0; i < groupOptions.length; i++) {
			CheckboxMenuItem groupItem = new CheckboxMenuItem(groupOptions[i]);
			group.addCheckboxMenuItem(groupItem);
			// With default "y" in the example above, item "B" is labelled "B (Default)".
			if (MSProperties.getAppProperty("DEFAULT_" + keyPrefix + groupName) != null
					&& MSProperties.getAppProperty(
							"DEFAULT_" + keyPrefix + groupName).equals(
							groupSolutions[i])) {
				groupItem.setLabel(groupOptions[i] + " (Default)");
			}

			// The name carries the stored value and the action command carries the property key;
			// the listener reads both back from the event source.
			groupItem.setName(groupSolutions[i]);
			groupItem.setActionCommand(keyPrefix + groupName);
			// Without a stored choice or a default, no item is checked.
			groupItem.setState(groupSolutions[i].equals(MSProperties.getProperty(keyPrefix + groupName,
					MSProperties.getAppProperty("DEFAULT_" + keyPrefix
							+ groupName))));
			groupItem.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					String groupKey = ((CheckboxMenuItem) e.getSource())
							.getActionCommand();
					String formula = ((CheckboxMenuItem) e.getSource())
							.getName();
					// Unchecking the checked item removes the stored choice.
					formulaOptionSelected(groupKey, formula,
							e.getStateChange() == ItemEvent.SELECTED);
				}
			});
			menuGroup.add(groupItem);
		}
		// --------------------------------
		// set for default...
		if (MSProperties.getAppProperty("DEFAULT_" + keyPrefix + groupName) != null
				&& !MSProperties.getAppProperty(
						"DEFAULT_" + keyPrefix + groupName).equals("")) {
			menuGroup.addSeparator();
			CheckboxMenuItem groupItem = new CheckboxMenuItem("Reset to Default");
			// Being in the same group, selecting the reset item unchecks the other items.
			group.addCheckboxMenuItem(groupItem);
			groupItem.setActionCommand(keyPrefix + groupName);
			groupItem.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					String groupKey = ((CheckboxMenuItem) e.getSource())
							.getActionCommand();
					CheckboxMenuItem menu = (CheckboxMenuItem) e.getSource();
					// The reset item is unchecked again at once, so it acts as a command rather
					// than a choice that stays selected.
					menu.setState(false);
					MSProperties.deleteUserProperty(groupKey);
					Menu parent = (Menu) menu.getParent();
					// Items that are not checkboxes, such as the separator, are skipped; each
					// checkbox is re-checked only when its name equals the default value.
					for (int j = 0; j < parent.getItemCount(); j++) {
						if (parent.getItem(j) instanceof CheckboxMenuItem) {
							CheckboxMenuItem child = (CheckboxMenuItem) parent
									.getItem(j);
							child
									.setState(child
											.getName()
											.equals(
													MSProperties
															.getAppProperty("DEFAULT_"
																	+ groupKey)));

						}
					}

				}
			});
			menuGroup.add(groupItem);
		}

		return menuGroup;
	}

	/**
	 * Menu item for setting gauges, adjusting gauge colors and show/hide
	 * Dashboard and Cursor Columns
	 */
	private Menu getViewMenu() {
		// Each checkbox starts from its stored user property, with gauges and dashboard defaulting
		// to shown and the other three to off, and its listener calls the matching setter, which
		// stores the new value.
		Menu menuView = new Menu("View");
		CheckboxMenuItem menuShowGauges = new CheckboxMenuItem("Show Gauges");
		menuShowGauges.setState(MSProperties.getUserPropertyAsBoolean(
				"showGauges", true));
		menuShowGauges.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				setShowGauge(((CheckboxMenuItem) e.getSource()).getState());
			}
		});
		menuView.add(menuShowGauges);
		// --------------------------------------------------------------
		CheckboxMenuItem menuAdjustBackgroudToVal = new CheckboxMenuItem(
				"Adjust Color To Value");
		menuAdjustBackgroudToVal.setState(MSProperties.getUserPropertyAsBoolean(
				"adjustGaugeBackgroudToVal", false));
		menuAdjustBackgroudToVal.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				setAdjustBackgroudToVal(((CheckboxMenuItem) e.getSource())
						.getState());
			}
		});
		menuView.add(menuAdjustBackgroudToVal);
		// -------------------------------------------
		CheckboxMenuItem menuShowGraphHalfMarks = new CheckboxMenuItem(
				"Show 50% Graph Line");
		menuShowGraphHalfMarks.setState(MSProperties.getUserPropertyAsBoolean(
				"showGraphHalfMark", false));
		menuShowGraphHalfMarks.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				setShowGraphHalfMarks(((CheckboxMenuItem) e.getSource())
						.getState());
			}
		});
		menuView.add(menuShowGraphHalfMarks);

		menuView.addSeparator();
		// --------------------------------------
		CheckboxMenuItem menuShowDashboard = new CheckboxMenuItem(
				"Show Dashboard");
		menuShowDashboard.setState(MSProperties.getUserPropertyAsBoolean(
				"showDashboard", true));
		menuShowDashboard.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				setShowDashboard(((CheckboxMenuItem) e.getSource()).getState());
			}
		});
		menuView.add(menuShowDashboard);
		// -----------------------------------------------------
		CheckboxMenuItem menuHideSelector = new CheckboxMenuItem(
				"Hiding Field Select");
		menuHideSelector.setState(MSProperties.getUserPropertyAsBoolean(
				"hideSelector", false));
		menuHideSelector.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				setHideSelector(((CheckboxMenuItem) e.getSource()).getState());
			}
		});
		menuView.add(menuHideSelector);
		return menuView;
	}

	/**
	 * Menu for setting colors and any other option.
	 */
	private Menu getOptionsMenu() {
		// The RPM item only records the flag; app option groups use an empty key prefix, so their
		// choice is stored under the bare group name.
		Menu menuOptions = new Menu("Options");
		CheckboxMenuItem menuRPM100 = new CheckboxMenuItem("RPM x 100");
		menuRPM100.setState(MSProperties.getUserPropertyAsBoolean(
				"RPM_USE_FORMULA", false));
		menuRPM100.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				updateRPM100State(((CheckboxMenuItem) e.getSource()).getState());
			}
		});
		menuOptions.add(menuRPM100);

		menuOptions.addSeparator();
		String[] optionGroupKeys = MSProperties
				.getKeysThatStartWith("APP_OPTION_");
		for (int i = 0; i < optionGroupKeys.length; i++) {
			Menu optionGroup = getMenuGroup(Util.replace(optionGroupKeys[i],
					"APP_OPTION_", ""), "");
			optionGroup.setLabel(MSProperties.getProperty(optionGroupKeys[i]));
			menuOptions.add(optionGroup);
		}

		menuOptions.addSeparator();
		// add colors here...
		Menu backColor = new Menu("Application Background");
		// Every ColorChanged instance behaves the same, since it dispatches on the menu item's
		// name rather than on its own state.
		ColorChanged ccl = new ColorChanged(graphPanel.getState());
		getColorCheckMenus(backColor, ccl, "backColor");

		menuOptions.add(backColor);

		Menu foreColor = new Menu("Application Font");
		ccl = new ColorChanged(graphPanel.getState());
		getColorCheckMenus(foreColor, ccl, "foreColor");
		menuOptions.add(foreColor);
		Menu graphBackColor = new Menu("Graph Background");
		ccl = new ColorChanged(graphPanel.getState());
		getColorCheckMenus(graphBackColor, ccl, "graphBackColor");
		menuOptions.add(graphBackColor);

		// With the default of 4, this builds "Graph Color 1" to "Graph Color 4", backed by
		// properties graphForeColor0 to graphForeColor3.
		int maxOverlays = MSProperties.getPropertyAsInt("numberOfOverlays", 4);
		for (int i = 0; i < maxOverlays; i++) {
			Menu graphForeColor = new Menu("Graph Color " + (i + 1));
			ccl = new ColorChanged(graphPanel.getState());
			getColorCheckMenus(graphForeColor, ccl, "graphForeColor" + i);
			menuOptions.add(graphForeColor);
		}

		Menu graphFontColor = new Menu("Graph Cursor Color");
		ccl = new ColorChanged(graphPanel.getState());
		getColorCheckMenus(graphFontColor, ccl, "graphFontColor");
		menuOptions.add(graphFontColor);

		return menuOptions;
	}

	/**
	 * menu items for play back, play speeds...
	 */
	private Menu getPlaybackMenu() {
		Menu menuPlayback = new Menu("Play Back");
		menuStart = new MenuItem("Start Play back");
		menuStart.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				startPlayback();
			}
		});
		menuPlayback.add(menuStart);
		menuStop = new MenuItem("Stop Play back");
		menuStop.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stopPlayback();
			}
		});
		menuPlayback.add(menuStop);

		menuPlaybackSpeed = new Menu("Play Speed");

		CheckboxMenuGroup group = new CheckboxMenuGroup();
		SpeedChanged listener = new SpeedChanged(graphPanel.getState());
		double[] availSpeeds = graphPanel.getState().playbackSpeeds;
		for (int i = 0; i < availSpeeds.length; i++) {
			// The label is the speed as a whole percentage, e.g. 0.25 gives "25%" and 2.0 gives
			// "200%", while the name keeps the exact double string used for matching.
			CheckboxMenuItem menu = new CheckboxMenuItem((int) (100 * availSpeeds[i])
					+ "%");
			menu.setState(availSpeeds[i] == MSProperties
					.getUserPropertyAsDouble("playbackSpeed", 1.0d));
			// SpeedChanged does not check the state change, so a click on a speed item sets that
			// speed whether it checks or unchecks the item.
			menu.addItemListener(listener);
			menu.setName(availSpeeds[i] + "");
			group.addCheckboxMenuItem(menu);
			menuPlaybackSpeed.add(menu);
		}
		menuPlayback.add(menuPlaybackSpeed);
		return menuPlayback;
	}

	/**
	 * Every item is named with propName so the shared listener can tell which setting it belongs
	 * to; an item is checked when its colour label equals the stored property. The given menu is
	 * filled and returned.
	 */
	private Menu getColorCheckMenus(Menu menus, ItemListener listener,
			String propName) {
		CheckboxMenuGroup group = new CheckboxMenuGroup();
		for (int i = 0; i < availColors.length; i++) {
			CheckboxMenuItem menu = new CheckboxMenuItem(availColors[i]);
			menu
					.setState(availColors[i].equals(MSProperties
							.getProperty(propName)));
			menu.addItemListener(listener);
			menu.setName(propName);
			group.addCheckboxMenuItem(menu);
			menus.add(menu);
		}
		return menus;

	}

	/**
	 * called by the formula menu items. Stores the formula under the given
	 * key when selected (asking the user for parameters if the formula has
	 * any), or removes the key when deselected or left empty.
	 * 
	 * @param key
	 *            user property key
	 * @param formula
	 *            formula to store
	 * @param selected
	 *            whether the menu item was selected
	 */
	private void formulaOptionSelected(String key, String formula,
			boolean selected) {

		// A "{" marks a formula that needs user parameters; with none of "*", "+", "/" or "-"
		// present the dialog is asked for non-numeric input, otherwise numeric input. For example,
		// "{p}" gets a non-numeric prompt and "a*{p}" a numeric one.
		if (selected) {
			if (formula.indexOf("{") != -1) {
				if (formula.indexOf("*") == -1 && formula.indexOf("+") == -1
						&& formula.indexOf("/") == -1
						&& formula.indexOf("-") == -1) {
					formula = getUserParameters(formula, false);
				} else {
					formula = getUserParameters(formula, true);
				}

			}

			// A blank result from the dialog deletes the key, so it leaves the same state as
			// unchecking the item.
			if (formula.trim().equals("")) {
				MSProperties.deleteUserProperty(key);
			} else {
				MSProperties.setUserProperty(key, formula);
			}
		} else {
			MSProperties.deleteUserProperty(key);

		}
		// Shown after every change, including a deselection.
		graphPanel.showMsgBox("Changes will take effect on next file load.",
				this);
	}

	/**
	 * The dialog is built and then disposed, and the formula is read from it afterwards; numeric
	 * is passed through unchanged.
	 */
	public String getUserParameters(String formula, boolean numeric) {
		UserParameterDialog dialog = new UserParameterDialog(this, formula,
				numeric);
		this.requestFocus();
		dialog.dispose();
		return dialog.getFormula();
	}

	/**
	 * menu item starts play back mode
	 */
	public void startPlayback() {
		graphPanel.getState().startPlayback();
	}

	/**
	 * menu item stops play back mode
	 */
	public void stopPlayback() {
		graphPanel.getState().stopPlayback();
	}

	/**
	 * RPM is re-calculated using different divisor
	 * 
	 * @param state
	 */
	public void updateRPM100State(boolean state) {
		// Only the flag is stored here as "true" or "false"; the message says it takes effect on
		// reload.
		MSProperties.setUserProperty("RPM_USE_FORMULA", state + "");
		graphPanel.showMsgBox(
				"You must re-load file for changes to take effect.", this);
	}

	/**
	 * menu item shows the hot keys
	 */
	public void showHotKeys() {
		graphPanel.showHotKeys();
	}

	/**
	 * menu item shows the about info
	 */
	public void showAbout() {
		graphPanel.showAbout();
	}

	/**
	 * starts the program; the user's settings are saved when it ends
	 */
	public static void main(String[] args) {
		// The hook runs appClosed whenever the JVM shuts down, so properties are saved both for
		// closeApp and for other exits.
		final MainFrame frame = new MainFrame();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				frame.appClosed();
			}
		});
	}

	/**
	 * exits the application
	 */
	public void closeApp() {
		// Exiting the JVM runs the shutdown hook from main, which saves the user properties.
		System.exit(0);
	}

	/**
	 * window position stored in the user properties
	 */
	public void saveWindowPosition() {
		// Called on every move and resize; appClosed later saves these values with the other user
		// properties.
		MSProperties.setUserProperty("x", "" + getX());
		MSProperties.setUserProperty("y", "" + getY());
		MSProperties.setUserProperty("width", "" + getWidth());
		MSProperties.setUserProperty("height", "" + getHeight());
	}

	/**
	 * saves current user properties and logs the shutdown
	 */
	public void appClosed() {
		MSProperties.saveUserProperties();
		System.out.println("MegaLogView shutdown: " + new Date().toString());
		System.out
				.println("##############################################################\n");
	}

	/**
	 * saves the graph as a jpeg
	 */
	public void saveGraghToJpeg() {
		graphPanel.saveGraphToJpeg();
	}

	/**
	 * menu item to allow user to open file of known types
	 */
	public void fileOpen() {
		// looks to "Windows" if no s.property found
		String platform = System.getProperty("os.name", "Windows");
		// Any os.name not starting with "Win" uses the Swing chooser; a missing os.name defaults
		// to "Windows" and so uses the AWT FileDialog.
		boolean useSwing = !platform.startsWith("Win");

		// grab extensions from properties file,
		// builds an array, then a long string with * for filter for win users
		String propFileExtensions = MSProperties.getProperty("fileExtensions",
				"msl;xls;txt;dif");
		String[] fileExtensions = Util.delimitedStringToArray(
				propFileExtensions, ";");
		// The default extensions give "*.msl;*.xls;*.txt;*.dif;". This string is the Swing
		// filter's description, and in the FileDialog branch it is used as the initial file name
		// pattern.
		String winDozeFilter = "";
		for (int i = 0; i < fileExtensions.length; i++) {
			winDozeFilter += "*." + fileExtensions[i] + ";";
		}

		if (useSwing) {
			JFileChooser chooser = new JFileChooser();
			MSFileFilter filter = new MSFileFilter("ZalvoVio Log Files("
					+ winDozeFilter + ")");
			chooser.setDialogTitle("Open Zalvovio Log File");
			for (int i = 0; i < fileExtensions.length; i++) {
				filter.addExtension(fileExtensions[i]); // should be msl, xls
			}
			// selected, so the chooser lists only log files and folders
			chooser.setFileFilter(filter);
			// Starts in the last directory used, or in the absolute current working directory the
			// first time.
			chooser.setCurrentDirectory(new File(MSProperties
					.getUserProperty("lastFileDir", new File(".")
							.getAbsolutePath())));
			int returnVal = chooser.showOpenDialog(MainFrame.this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				// The full path is rebuilt from the chooser's current directory and the selected
				// file's name, and that directory is stored as the next starting point.
				loadDataSet(chooser.getCurrentDirectory().getAbsolutePath()
						+ File.separator + chooser.getSelectedFile().getName());
				MSProperties.setUserProperty("lastFileDir", chooser
						.getCurrentDirectory().getAbsolutePath());
			}
		} else {
			FileDialog fd = new FileDialog(MainFrame.this,
					"Open Zalvovio Log File", FileDialog.LOAD);
			fd.setTitle("Open Zalvovio Log File");

			fd.setFile(winDozeFilter);
			fd.setDirectory(MSProperties.getUserProperty("lastFileDir", "."));
			fd.setVisible(true);
			// getFile returns null when the dialog is cancelled, and then nothing is loaded or
			// stored.
			if (fd.getFile() != null) {
				loadDataSet(fd.getDirectory() + File.separator + fd.getFile());
				MSProperties.setUserProperty("lastFileDir", fd.getDirectory());
			}
		}

	}

	/**
	 * Reads from file into a ZalvoVio format dataSet
	 * 
	 * @param fileName
	 *            -this includes full path from root e.g. /hello/mylogfile.xls
	 */
	public void loadDataSet(String fileName) {
		graphPanel.loadDataSet(fileName);
		// Only the part after the last separator is shown, so "/logs/run1.msl" sets the title file
		// name to "run1.msl".
		String file = fileName.substring(fileName.lastIndexOf(File.separator) + 1);
		setTitle(file);
	}

	public void windowActivated(WindowEvent e) {
	}

	public void windowClosed(WindowEvent e) {
	}

	/**
	 * Closing the window ends the whole application; the other window callbacks are deliberately
	 * empty.
	 */
	public void windowClosing(WindowEvent e) {
		closeApp();
	}

	public void windowDeactivated(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowGainedFocus(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowLostFocus(WindowEvent e) {
	}

	public void windowOpened(WindowEvent e) {
	}

	/**
	 * override of the AWT event process, not part of the window listener above.
	 * just collects resize and move events for main window to save pref.
	 */
	public void processEvent(AWTEvent e) {
		// Only move and resize events are intercepted; the super call keeps normal event dispatch
		// for all events.
		if (e.getID() == ComponentEvent.COMPONENT_RESIZED
				|| e.getID() == ComponentEvent.COMPONENT_MOVED)
			saveWindowPosition();
		super.processEvent(e);
	}

	// update with log file name to better identify graphs
	public void setTitle(String title) {
		// Every title, including the empty one set at startup, gets this fixed prefix.
		super.setTitle("MegaLogViewer - " + title);
	}

	/**
	 * Dispatches on the item name: the label is stored under that name and read back as a Color
	 * with a fallback. For "graphForeColorN" the digits after the prefix give the overlay index,
	 * e.g. "graphForeColor2" gives 2.
	 */
	class ColorChanged implements ItemListener {
		StateController state = null;

		ColorChanged(StateController state) {
			this.state = state;
		}

		public void itemStateChanged(ItemEvent e) {
			CheckboxMenuItem menu = (CheckboxMenuItem) e.getSource();
			if (menu.getName().equals("backColor")) {
				MSProperties.setUserProperty("backColor", menu.getLabel());
				state.backColorChanged(MSProperties.getAsColor("backColor",
						Color.lightGray));
			}
			if (menu.getName().equals("foreColor")) {
				MSProperties.setUserProperty("foreColor", menu.getLabel());
				state.foreColorChanged(MSProperties.getAsColor("foreColor",
						Color.black));
			}
			if (menu.getName().equals("graphBackColor")) {
				MSProperties.setUserProperty("graphBackColor", menu.getLabel());
				state.graphBackColorChanged(MSProperties.getAsColor(
						"graphBackColor", Color.white));
			}
			if (menu.getName().startsWith("graphForeColor")) {
				MSProperties.setUserProperty(menu.getName(), menu.getLabel());
				String sIndex = Util.replace(menu.getName(), "graphForeColor",
						"");
				int index = Integer.parseInt(sIndex);
				state.graphForeColorChanged(MSProperties.getAsColor(menu
						.getName(), Color.black), index);
			}
			if (menu.getName().equals("graphFontColor")) {
				MSProperties.setUserProperty("graphFontColor", menu.getLabel());
				state.fontHightlightColorChanged(MSProperties.getAsColor(
						"graphFontColor", Color.black));
			}
		}
	}

	/**
	 * Copies the item's name into the stored speed and then parses it back as a double, defaulting
	 * to 1.0.
	 */
	class SpeedChanged implements ItemListener {
		StateController state = null;

		SpeedChanged(StateController state) {
			this.state = state;
		}

		public void itemStateChanged(ItemEvent e) {
			CheckboxMenuItem menu = (CheckboxMenuItem) e.getSource();
			MSProperties.setUserProperty("playbackSpeed", menu.getName());
			state.setPlaybackSpeed(MSProperties.getUserPropertyAsDouble(
					"playbackSpeed", 1.0d));
		}
	}

	/**
	 * Radio behaviour for checkbox items: when one is selected, all others in the list are
	 * unchecked. Setting the state from code fires no item events in AWT, so this does not
	 * recurse, and unchecking the checked item leaves none checked.
	 */
	class CheckboxMenuGroup implements ItemListener {
		ArrayList menus = new ArrayList();

		public void itemStateChanged(ItemEvent e) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				Iterator it = menus.iterator();
				while (it.hasNext()) {
					CheckboxMenuItem c = (CheckboxMenuItem) it.next();
					if (!c.equals(e.getSource()))
						c.setState(false);
				}
			}
		}

		public void addCheckboxMenuItem(CheckboxMenuItem c) {
			menus.add(c);
			c.addItemListener(this);
		}
	}
}
