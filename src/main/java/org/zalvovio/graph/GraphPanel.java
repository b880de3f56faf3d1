package org.zalvovio.graph;

import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.imageio.ImageIO;

/**
 * The worker panel: joins the graph, the status bar, the dashboard of gauges, the field selector
 * and the search row through one StateController.
 */
public class GraphPanel extends Panel implements SearchListener, ColorChangedListener,
		IndexChangedListener, StatusListener {
	static final String ABOUT = "Zalvovio Graph, a viewer for engine data-log files\nversion 1.0";

	static final String HOT_KEYS = "Keys:\n"
			+ "Left / Right: move the cursor one row\n"
			+ "Page Up / Page Down: move the cursor one page forward / back\n"
			+ "Home / End: first / last row\n"
			+ "Up / Down: zoom in / out\n"
			+ "F3: find the next match of the last search\n"
			+ "P: start play back, S: stop play back, Space: pause\n"
			+ "+ / -: play back faster / slower\n"
			+ "\nMouse on the graph:\n"
			+ "click or drag: move the cursor, past either side: page\n"
			+ "double click: centre the cursor\n"
			+ "right click: set or clear a mark\n"
			+ "\nMouse on the time bar: drag over a stretch to zoom to it\n"
			+ "Mouse on the status bar: click or drag to move through the log";

	static final int STRIPS = 4;

	StateController state = new StateController();
	Graph graph = new Graph();
	StatusBar statusBar = new StatusBar();
	/** the gauges, one per column of the loaded log */
	Panel dashBoard = new Panel(new GridLayout(0, 4));
	/** one Choice per strip and overlay, named "graph<strip>.<overlay>" */
	Panel selector = null;
	ArrayList gauges = new ArrayList();
	ArrayList fieldChoices = new ArrayList();

	Choice searchField = new Choice();
	Choice searchQualifier = new Choice();
	TextField searchText = new TextField(8);
	FlatButton findButton = new FlatButton("Find");
	String lastSearchValue = null;
	String lastSearchQualifier = null;

	boolean showGauge = MSProperties.getUserPropertyAsBoolean("showGauges", true);
	boolean adjustBackgroudToVal = MSProperties.getUserPropertyAsBoolean(
			"adjustGaugeBackgroudToVal", false);

	public GraphPanel() {
		setLayout(new BorderLayout());

		graph.setStateController(state);
		state.addIndexChangedListener(graph);
		state.addScaleChangedListener(graph);
		state.addColorChangedListener(graph);
		state.addStatusListener(graph);
		graph.addPageSizeChangedListener(state);
		MSMouseAdapter mouse = new MSMouseAdapter(state);
		graph.addMouseListener(mouse);
		graph.addMouseMotionListener(mouse);
		// the graph takes the focus when a field is chosen
		graph.addKeyListener(new MSKeyListener(state));

		state.addStatusListener(statusBar);
		statusBar.addStatusListener(this);
		state.addIndexChangedListener(this);
		state.addColorChangedListener(this);
		state.addSearchListener(this);

		int overlays = MSProperties.getPropertyAsInt("numberOfOverlays", 4);
		selector = new Panel(new GridLayout(STRIPS, overlays));
		ItemListener fieldListener = new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				Choice choice = (Choice) e.getSource();
				// the empty entry gives null, which removes the overlay
				graph.setGraph(choice.getName(), choice.getSelectedIndex() == 0 ? null : state
						.getDataSet().getColumn(choice.getSelectedItem()));
			}
		};
		for (int i = 0; i < STRIPS; i++) {
			for (int j = 0; j < overlays; j++) {
				Choice choice = new Choice();
				choice.setName("graph" + i + "." + j);
				choice.add("");
				choice.addItemListener(fieldListener);
				selector.add(choice);
				fieldChoices.add(choice);
			}
		}

		searchQualifier.add("=");
		searchQualifier.add("<");
		searchQualifier.add(">");
		findButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				searchValue(searchText.getText(), searchQualifier.getSelectedItem());
				// so F3 and the other keys work next
				graph.requestFocus();
			}
		});
		Panel search = new Panel();
		search.add(searchField);
		search.add(searchQualifier);
		search.add(searchText);
		search.add(findButton);

		Panel fields = new Panel(new BorderLayout());
		fields.add(selector, BorderLayout.CENTER);
		fields.add(search, BorderLayout.EAST);
		Panel top = new Panel(new BorderLayout());
		top.add(fields, BorderLayout.NORTH);
		top.add(dashBoard, BorderLayout.CENTER);

		add(top, BorderLayout.NORTH);
		add(graph, BorderLayout.CENTER);
		add(statusBar, BorderLayout.SOUTH);

		state.addShowDashListener(new ShowComponentListener() {
			public void setShowComponent(boolean show) {
				dashBoard.setVisible(show);
				validate();
			}
		});
		state.addHideSelectorListener(new ShowComponentListener() {
			// setHideSelector passes hide, so true hides
			public void setShowComponent(boolean hide) {
				selector.setVisible(!hide);
				validate();
			}
		});
		state.showDashBoard(MSProperties.getUserPropertyAsBoolean("showDashboard", true));
		state.setHideSelector(MSProperties.getUserPropertyAsBoolean("hideSelector", false));

		// the colours and zoom MainFrame's menus stored
		state.backColorChanged(MSProperties.getAsColor("backColor", Color.lightGray));
		state.foreColorChanged(MSProperties.getAsColor("foreColor", Color.black));
		state.graphBackColorChanged(MSProperties.getAsColor("graphBackColor", Color.white));
		for (int i = 0; i < overlays; i++) {
			// unset overlays keep the graph's own colours
			if (MSProperties.getProperty("graphForeColor" + i) != null) {
				state.graphForeColorChanged(MSProperties.getAsColor("graphForeColor" + i,
						Color.black), i);
			}
		}
		state.fontHightlightColorChanged(MSProperties.getAsColor("graphFontColor", Color.black));
		state.setGraphScale(MSProperties.getUserPropertyAsInt("zoom", state.getGraphScale()));
	}

	public StateController getState() {
		return state;
	}

	/**
	 * Reads the log and shows it; when it can't be read, says why and keeps the previous log.
	 */
	public void loadDataSet(String fileName) {
		DataSet data = null;
		try {
			data = LogReader.read(fileName);
		} catch (IOException e) {
			showMsgBox(e.getMessage());
			return;
		}
		state.setDataSet(data);

		dashBoard.removeAll();
		gauges.clear();
		searchField.removeAll();
		Iterator choices = fieldChoices.iterator();
		while (choices.hasNext()) {
			Choice choice = (Choice) choices.next();
			choice.removeAll();
			choice.add("");
		}
		DataColumn timeColumn = null;
		Iterator it = data.iterator();
		while (it.hasNext()) {
			DataColumn col = (DataColumn) it.next();
			Gauge gauge = new Gauge(col);
			gauge.setAdjustBackgroudToVal(adjustBackgroudToVal);
			gauge.setShowGauge(showGauge);
			gauge.setBackground(getBackground());
			gauge.setForeground(getForeground());
			dashBoard.add(gauge);
			gauges.add(gauge);
			searchField.add(col.getColumnName());
			choices = fieldChoices.iterator();
			while (choices.hasNext()) {
				((Choice) choices.next()).add(col.getColumnName());
			}
			if (timeColumn == null && col.getColumnName().equalsIgnoreCase("Time")) {
				timeColumn = col;
			}
		}
		graph.removeAllGraphs();
		graph.setTimeColumn(timeColumn);
		graph.setMarks(data.getMarks());
		state.setCurrentIndex(0);
		validate();
	}

	/** the graph redraws from scratch */
	public void repaintGraph() {
		graph.setDirty();
		graph.repaint();
	}

	public void setShowGauge(boolean show) {
		showGauge = show;
		Iterator it = gauges.iterator();
		while (it.hasNext()) {
			((Gauge) it.next()).setShowGauge(show);
		}
		validate();
	}

	public void setAdjustBackgroudToVal(boolean adjust) {
		adjustBackgroudToVal = adjust;
		Iterator it = gauges.iterator();
		while (it.hasNext()) {
			Gauge gauge = (Gauge) it.next();
			gauge.setAdjustBackgroudToVal(adjust);
			// shading forces black text; without it the font colour comes back
			gauge.setForeground(getForeground());
		}
	}

	public void showMsgBox(String message, Frame frame) {
		Util.showMsgBox(message, frame);
	}

	void showMsgBox(String message) {
		Util.showMsgBox(message, this);
	}

	public void showHotKeys() {
		showMsgBox(HOT_KEYS);
	}

	public void showAbout() {
		showMsgBox(ABOUT);
	}

	/** Asks for a file and writes the graph as shown to it as a JPEG; cancel writes nothing */
	public void saveGraphToJpeg() {
		String fileName = Util.showFileSaveDialog(this, "Save Graph as Jpeg",
				new String[] { "jpg" }, "");
		if (fileName != null) {
			saveGraphToJpeg(fileName);
		}
	}

	void saveGraphToJpeg(String fileName) {
		if (!fileName.toLowerCase().endsWith(".jpg")) {
			fileName += ".jpg";
		}
		BufferedImage image = new BufferedImage(graph.getWidth(), graph.getHeight(),
				BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		graph.paint(g);
		g.dispose();
		try {
			ImageIO.write(image, "jpg", new File(fileName));
		} catch (IOException e) {
			showMsgBox(e.getMessage());
		}
	}

	/** The gauges follow the cursor */
	public void indexChanged(int newIndex) {
		Iterator it = gauges.iterator();
		while (it.hasNext()) {
			((Gauge) it.next()).setIndex(newIndex);
		}
	}

	/** A click or drag on the status bar moves the cursor there, never past the last row */
	public void updatePercent(double percent) {
		DataSet data = state.getDataSet();
		if (data == null) {
			return;
		}
		int index = (int) (percent * data.getRowCount());
		if (index > data.getRowCount() - 1) {
			index = data.getRowCount() - 1;
		}
		state.setCurrentIndex(index);
		state.resetPlaybackIndex();
	}

	/** F3: the last search again, from the cursor */
	public void searchFindNext() {
		if (lastSearchValue != null) {
			searchValue(lastSearchValue, lastSearchQualifier);
		}
	}

	/**
	 * Moves the cursor to the first row after it whose value in the chosen field is =, < or > the
	 * value; says so when there is none.
	 */
	public boolean searchValue(String val, String qualifier) {
		DataSet data = state.getDataSet();
		if (data == null) {
			return false;
		}
		lastSearchValue = val;
		lastSearchQualifier = qualifier;
		DataColumn col = data.getColumn(searchField.getSelectedItem());
		double value = 0;
		try {
			value = Double.parseDouble(val.trim());
		} catch (NumberFormatException e) {
			showMsgBox(val + " is not a number");
			return false;
		}
		for (int i = state.getCurrentIndex() + 1; i < col.getRowCount(); i++) {
			double cell = 0;
			try {
				cell = Double.parseDouble((String) col.get(i));
			} catch (NumberFormatException e) {
				// text cells never match
				continue;
			}
			if ((qualifier.equals("=") && cell == value) || (qualifier.equals("<") && cell < value)
					|| (qualifier.equals(">") && cell > value)) {
				state.setCurrentIndex(i);
				return true;
			}
		}
		showMsgBox("No " + col.getColumnName() + " " + qualifier + " " + val
				+ " found after the cursor");
		return false;
	}

	/** Application Background: the panel and the gauges */
	public void setBackground(Color color) {
		super.setBackground(color);
		Iterator it = gauges.iterator();
		while (it.hasNext()) {
			((Gauge) it.next()).setBackground(color);
		}
		repaint();
	}

	/** Application Font: the panel and the gauges */
	public void setForeground(Color color) {
		super.setForeground(color);
		Iterator it = gauges.iterator();
		while (it.hasNext()) {
			((Gauge) it.next()).setForeground(color);
		}
		repaint();
	}

	/** the graph takes this itself */
	public void setGraphForeColor(Color color, int graphIndex) {
	}

	/** the graph takes this itself */
	public void setGraphBackColor(Color color) {
	}

	/** the graph takes this itself */
	public void setHighlightFontColor(Color color) {
	}
}
