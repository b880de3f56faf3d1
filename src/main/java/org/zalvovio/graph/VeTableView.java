/*
 * Shows a VeTable of Double cells as a grid of fixed-width columns, colours each cell by its value
 * between the model's minimum and maximum, and blends a highlight around a fractional row and
 * column position set by highlightPosition. A right-button press selects the cell under the
 * pointer, and a right click opens a popup menu whose labels are passed to popupCommand. That
 * command edits the selected cells, copies or pastes tab-separated text through the system
 * clipboard, or exports through VexFile. Repaints from highlightPosition and throttledRepaint go
 * through a PaintThrottle daemon thread. The renderer's getText writes incrementDecimalPlaces and
 * the decimal display flag back into the view, and the increment commands and the export read
 * them.
 */
package org.zalvovio.graph;

import java.awt.Color;
import java.awt.Font;
import java.awt.PopupMenu;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.StringTokenizer;

import javax.swing.DefaultListSelectionModel;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class VeTableView extends JTable implements ClipboardOwner {
    /**
     * Maximum width given to every added column, and the divisor that maps a click's x pixel to a
     * column index: x 60 gives column 2.
     */
    int columnWidth = 28;
    Font font = new Font("Arial", Font.PLAIN, 10);
    private MyCellRenderer cellRenderer = null;

    /**
     * When false, every cell renders white with black text, as a null cell always does.
     */
    boolean valueBasedCellColor = true;

    /**
     * While off, texts ending in ".0" show as whole numbers; the renderer turns it on for good
     * once it renders any other non-null text.
     */
    public boolean doubleCellValues = false;

    /**
     * Fractional row and column positions of the highlight; at -1 no cell with index 0 or more
     * lies within one of them, so nothing is highlighted.
     */
    double yAxisPosition = -1;
    double xAxisPosition = -1;

    PaintThrottle paintManager = new PaintThrottle(this);
    Clipboard clipboard;

    /**
     * Indexed [row][column] like the model; when set, tooltips show hit data and the revert
     * command is offered.
     */
    AnalysisCell[][] analysisCells = null;
    /**
     * Set by dirty() before edits and cleared by clean().
     */
    boolean dirty = false;
    PopupMenu popupMenu = null;

    static final String SAVE_AS_VEX = "Export Table";

    static final String INCREMENT = "Increment";
    static final String DECREMENT = "Decrement";
    static final String INCREASE_BY = "Increase by";
    static final String DECREASE_BY = "Decrease by";
    static final String MULTIPLY_BY = "Scale by";
    static final String REVERT_BACK = "Back to original value";
    static final String SET_TO = "Set to";
    static final String COPY = "Copy";
    static final String PASTE = "Paste";

    /**
     * Length of the longest fractional part the renderer has seen, dot included, so 12.25 gives 3;
     * 0 means whole numbers. It sets the step of increment and decrement and the scale of an
     * export.
     */
    int incrementDecimalPlaces = 0;

    public VeTableView(VeTable model) {
        this();
        setModel(model);

        // Both settings go into application-wide Swing defaults, so they change every tooltip, not
        // only this table's.
        UIManager.put("ToolTip.background", new Color(240, 240, 240));
        ToolTipManager.sharedInstance().setDismissDelay(15000);
    }

    public VeTableView() {
        super();
        // With column selection also allowed, the selected cells are the cross product of selected
        // rows and columns, which the edit commands test cell by cell with isCellSelected.
        ListSelectionModel listModel = new DefaultListSelectionModel();
        clipboard= Toolkit.getDefaultToolkit().getSystemClipboard();
        listModel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        setInputVerifier(new MyVerifier(this));
        setSelectionModel(listModel);
        setFont(font);
        setColumnSelectionAllowed(true);

        // Right-button presses select the cell and right clicks open the edit menu.
        addMouseListener(new TableMouseListener(this));
    }

    /**
     * Cells change only through menu commands and paste, never by in-place editing.
     */
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Also resets the step to 1, since 10 to the power 1 - 1 is 1, until the renderer sees a
     * longer fractional part.
     */
    public void clean() {
        dirty = false;
        incrementDecimalPlaces = 1;
    }

    /**
     * Nothing to release when another owner takes the clipboard.
     */
    public void lostOwnership(Clipboard c, Transferable t) {
    }

    public void setDecimalCellValue(boolean doubleCellValues) {
        this.doubleCellValues = doubleCellValues;
    }

    public boolean getDecimalCellValue() {
        return this.doubleCellValues;
    }

    /**
     * Copies the rectangle from the first to the last selected row and column, unselected cells
     * inside it included, with a tab after every value and a newline after each row. It expects a
     * non-empty selection, since it reads rows[0] and cols[0]. Example: rows 1-2 and columns 0-1
     * holding 50, 55, 60, 65 give "50.0 tab 55.0 tab newline 60.0 tab 65.0 tab newline".
     */
    public void copySelection() {

        String copyString = "";
        int[] cols = getSelectedColumns();
        int[] rows = getSelectedRows();
        for (int row = rows[0]; row < getRowCount() && row <= rows[rows.length - 1]; row++) {
            for (int col = cols[0]; col < getColumnCount() && col <= cols[cols.length - 1]; col++) {
                VeTable model = (VeTable)getModel();
                Double val = (Double) model.getValueAt(row, col);
                // A null cell is copied as an empty value, as it is shown.
                copyString += (val == null ? "" : val.doubleValue() + "") + "\t";
            }
            copyString += "\n";
        }
        StringSelection ss = new StringSelection(copyString);
        clipboard.setContents(ss, this);

    }
    /**
     * Writes clipboard text into the model, starting at the first selected row and column: one
     * line per row and one tab-separated field per column. Fields past the table's last row or
     * column are dropped. StringTokenizer skips empty tokens, so the trailing tab and newline
     * written by copySelection are ignored. Example: "1 tab 2 newline 3 tab 4" pasted at row 5,
     * column 7 sets (5,7)=1, (5,8)=2, (6,7)=3 and (6,8)=4.
     */
    public void pasteSelection() {

        // Called first, so a read-only table is warned about and made editable before anything is
        // written.
        dirty();

        VeTable model = (VeTable)getModel();

        String clipContent = "";
        try {
            clipContent = clipboard.getData(DataFlavor.stringFlavor).toString();
        } catch (Exception e) {
            System.out.println ("Clipboard data not valid");
            return;
        }
        StringTokenizer st = new StringTokenizer(clipContent, "\n");
        for (int row = getSelectedRow(); row < model.getRowCount() && st.hasMoreTokens(); row++) {
            StringTokenizer stCols = new StringTokenizer(st.nextToken(), "\t");

            for (int col = getSelectedColumn(); col < model.getColumnCount() && stCols.hasMoreTokens(); col++) {
                String val = stCols.nextToken();

                // The first field that is not a number ends the whole paste; cells already written
                // keep their new values.
                try {
                    model.setValueAt(new Double(val), row, col);
                } catch (Exception e) {
                    System.out.println("bad Double " + val);
                    return;
                }

            }
	}

    }

    public TableCellEditor getCellEditor(int row, int col) {
        return super.getCellEditor(row, col);
    }

    /**
     * Registers the view as a listener, so columnAdded below sees each column as it is created.
     */
    protected TableColumnModel createDefaultColumnModel() {
        TableColumnModel colModel = super.createDefaultColumnModel();
        colModel.addColumnModelListener(this);
        return colModel;
    }

    public int getColumnWidth() {
        return this.columnWidth;
    }

    /**
     * Caps each new column at columnWidth before JTable's own handling runs.
     */
    public void columnAdded(TableColumnModelEvent e) {
        TableColumnModel colModel = (TableColumnModel) e.getSource();
        TableColumn col = colModel.getColumn(e.getToIndex());
        col.setMaxWidth(this.columnWidth);

        super.columnAdded(e);
    }

    /**
     * One renderer instance serves every cell, so each call resets its colours and tooltip for the
     * cell being drawn before returning it.
     */
    public TableCellRenderer getCellRenderer(int row, int column) {
        if (cellRenderer == null)
            cellRenderer = new MyCellRenderer(this, this);

        if (valueBasedCellColor && getModel().getValueAt(row, column) != null) {
            VeTable model = (VeTable)getModel();
            Double cellVal = (Double)model.getValueAt(row, column);
            // The base colour comes from where the value lies between the model's minimum and
            // maximum.
            Color backColor = Util.getAdjustedBackground(cellVal, model
                                                         .getMinValue(), model.getMaxValue());
            cellRenderer.setBackground(backColor);
            cellRenderer.setForeground(Color.black);
            // Components are shifted down by 128 here and partly restored below for the highlight
            // blend: red and green come back whole, and blue ends up 96 lower.
            int red = backColor.getRed() - 128;
            int green = backColor.getGreen() - 128;
            int blue = backColor.getBlue() - 128;

            // With analysis data the tooltip shows the original value and hit statistics;
            // otherwise an edited cell shows its saved value, and an unchanged cell gets an empty
            // tooltip.
            if (analysisCells != null) {
                cellRenderer
                    .setToolTipText("<html>Original Value:"
                                    + Util
                                    .formatDouble(model.getCleanValue(
                                                                      row,
                                                                      column)
                                                  .doubleValue())
                                    + "<br> Hit Count:"
                                    + analysisCells[row][column]
                                    .getHitCount()
                                    + "<br> Hit Weighting:"
                                    + analysisCells[row][column]
                                    .getWeightSumStr()
                                    + "<br> Target AFR:"
                                    + Util
                                    .formatDouble(analysisCells[row][column]
                                                  .getTargetAfr())
                                    + "</html>");

            } else if (!model.isClean(row, column)) {
                try {
                    cellRenderer
                        .setToolTipText("<html>Saved Value :"
                                        + Util
                                        .formatDouble(model.getCleanValue(
                                                                          row,
                                                                          column)
                                                      .doubleValue())
                                        + "</html>");
                } catch (Exception e) {
                    System.out
                        .println("Error getting clean value for table tooltip");
                }
            } else {
                cellRenderer.setToolTipText("");
            }

            // Only cells less than one index away from the highlight position in both directions
            // are blended.
            if (column - xAxisPosition > -1 && column - xAxisPosition < 1
                && row - yAxisPosition > -1 && row - yAxisPosition < 1) {
                // An exact match counts as 1; otherwise one less the distance, so the nearer cell
                // weighs more. Example: xAxisPosition 2.3 gives 0.7 for column 2 and 0.3 for
                // column 3. With the row matching exactly, multPercent for column 2 is 0.7.
                double colPercent = column - xAxisPosition == 0 ? 1
                    : 1 - Math.abs(column - xAxisPosition);
                double rowPercent = row - yAxisPosition == 0 ? 1 : 1 - Math
                    .abs(row - yAxisPosition);
                // A zero weight is lifted to .005 so the cell still gets a faint tint; otherwise
                // the two weights multiply.
                double multPercent = colPercent == 0 || rowPercent == 0 ? .005
                    : colPercent * rowPercent;

                red += 128;
                green += 128;
                blue += 32;

                // As multPercent grows, red and green move toward 255 and blue toward 0, so full
                // weight gives yellow. The text moves from (128,128,0) toward black: 0.7 gives
                // (38,38,0).
                backColor = new Color((int) (red + (255 - red) * multPercent),
                                      (int) (green + (255 - green) * multPercent),
                                      (int) (blue * (1 - multPercent)));
                cellRenderer.setBackground(backColor);
                cellRenderer.setForeground(new Color(
                                                     (int) (128 - (128 * multPercent)), (int) (128 - (128 * multPercent)), 0));
                // Same tooltips as above, with the cell's highlight weight appended as a
                // percentage: 0.7 shows as 70%.
                if (analysisCells != null) {
                    cellRenderer
                        .setToolTipText("<html>Original Value:"
                                        + Util
                                        .formatDouble(model.getCleanValue(
                                                                          row,
                                                                          column)
                                                      .doubleValue())
                                        + "<br> Hit Count:"
                                        + analysisCells[row][column]
                                        .getHitCount()
                                        + "<br> Hit Weighting:"
                                        + analysisCells[row][column]
                                        .getWeightSumStr()
                                        + "<br> Target AFR:"
                                        + Util
                                        .formatDouble(analysisCells[row][column]
                                                      .getTargetAfr())
                                        + "<br> "
                                        + DecimalFormat
                                        .getPercentInstance()
                                        .format(multPercent)
                                        + "</html>");

                } else if (!model.isClean(row, column)) {
                    cellRenderer
                        .setToolTipText("<html>Saved Value:"
                                        + Util
                                        .formatDouble(model.getCleanValue(
                                                                          row,
                                                                          column)
                                                      .doubleValue())
                                        + "<br> "
                                        + DecimalFormat
                                        .getPercentInstance()
                                        .format(multPercent)
                                        + "</html>");
                } else {
                    cellRenderer.setToolTipText(DecimalFormat
                                                .getPercentInstance().format(multPercent));
                }
            }

            // Edited cells get red text last, so it overrides the highlight's text colour.
            if (!model.isClean(row, column)) {
                cellRenderer.setForeground(new Color(210, 0, 0));
            }

        } else {
            cellRenderer.setBackground(Color.white);
            cellRenderer.setForeground(Color.black);
        }
        cellRenderer.setHorizontalTextPosition(SwingConstants.CENTER);
        return cellRenderer;
    }

    /**
     * Always returns the Arial 10 field, whatever setFont was given.
     */
    public Font getFont() {
        return font;
    }

    public void setAnalysisCells(AnalysisCell[][] analysisCells) {
        this.analysisCells = analysisCells;
    }

    public AnalysisCell[][] getAnalysisCells() {
        return this.analysisCells;
    }

    protected JTableHeader createDefaultTableHeader() {
        JTableHeader header = super.createDefaultTableHeader();
        // Header dragging is off, so users cannot change column widths.
        header.setResizingAllowed(false);

        return header;
    }

    /**
     * Both strings must parse as doubles, or NumberFormatException is thrown before any position
     * changes. The load value is placed against the model's load labels and the rpm against its
     * rpm labels, and getCellRenderer blends the highlight around the resulting positions.
     */
    public void highlightPosition(String yVal, String rpm) {
        String[] kpas = ((VeTable)getModel()).getKpas();
        String[] rpms = ((VeTable)getModel()).getRpms();
        double iMap = Double.parseDouble(yVal);
        double iRpm = Double.parseDouble(rpm);
        yAxisPosition = TableUtils.getYaxisPosition(kpas, iMap);
        xAxisPosition = TableUtils.getXaxisPosition(rpms, iRpm);
        paintManager.queueRepaint();
    }

    public void throttledRepaint() {
        paintManager.queueRepaint();
    }

    /**
     * Repaints at once when more than minPaintInterval (100 ms) has passed since the last repaint.
     * A call inside that window only sets paintQueued, and the thread draws it at its next check,
     * one interval later at most.
     */
    static class PaintThrottle extends Thread {
        /**
         * Shared between callers and the throttle thread; paintQueued is volatile so the thread
         * sees a request made on another thread.
         */
        long lastPaintTime, minPaintInterval;

        volatile boolean paintQueued;
	private final VeTableView view;

        public PaintThrottle(final VeTableView view) {
            super();
	    this.view = view;
            lastPaintTime = 0;
            minPaintInterval = 100;
            paintQueued = false;

            // A daemon, so the thread never keeps the program running.
            setDaemon(true);
            // Started from the constructor, so every view owns a running thread from its creation.
            this.start();
        }

        public void queueRepaint() {
            if (System.currentTimeMillis() - lastPaintTime > minPaintInterval) {
                callRepaint();
            } else {
                paintQueued = true;
            }
        }

        /**
         * Records the time first, so calls within the next interval are queued instead of painted.
         */
        private void callRepaint() {
            lastPaintTime = System.currentTimeMillis();
            view.repaint();
            paintQueued = false;
        }

        /**
         * Checks once each interval for the whole life of the view and draws a queued repaint.
         */
        public void run() {
            try {
                while (true) {
                    sleep(minPaintInterval);
                    if (paintQueued) {
                        callRepaint();
                    }
                }
            } catch (Exception e) {
                // Any exception, an interrupt during sleep included, ends the loop for good;
                // requests queued after that are not drawn by this thread.
                System.out.println("PaintThrottle Thread died");
            }
        }
    }

    /**
     * Steps by getIncrementAmount, e.g. 0.1 when cells show one decimal place.
     */
    public void incrementSelectedCells() {
        changeSelectedCellsBy(getIncrementAmount());
    }

    public void decrementSelectedCells() {
        changeSelectedCellsBy(-(getIncrementAmount()));
    }

    /**
     * Marks the table dirty even if the dialog is cancelled; a non-numeric entry throws
     * NumberFormatException from parseDouble.
     */
    public void scaleSelectedCells() {
        dirty();
        String sAmount = Util.getUserParameters(
                                                "{Multiply Selected Cells by: ex. 1.2 = raise by 20%}", true,
                                                "Scale Cells", true, this);
        if (sAmount != null && !sAmount.equals("")) {
            double value = Double.parseDouble(sAmount);
            multiplySelectedCellsBy(value);
        }

    }

    public void addToSelectedCells() {
        dirty();
        String sAmount = Util.getUserParameters(
                                                "{Increase Selected Cells by:}", true, "Add To Cells", true, this);
        if (sAmount != null && !sAmount.equals("")) {
            double value = Double.parseDouble(sAmount);
            changeSelectedCellsBy(value);
        }
    }

    /**
     * Does nothing without analysis data; otherwise each selected cell gets its analysis start
     * value back.
     */
    public void revertSelectedBack() {
        for (int col = 0; col < getColumnCount(); col++) {
            for (int row = 0; row < getRowCount(); row++) {
                if (isCellSelected(row, col)) {
                    if (analysisCells != null) {
                        VeTable model = (VeTable)getModel();
                        Double cellVal = new Double(analysisCells[row][col]
                                                    .getStartValStr());
                        model.setValueAt(cellVal, row, col);
                    }
                }
            }
        }
    }

    public void subtractFromSelectedCells() {
        String sAmount = Util.getUserParameters(
                                                "{Decrease Selected Cells by:}", true, "Subtract From Cells", true,
                                                this);
        if (sAmount != null && !sAmount.equals("")) {
            double value = Double.parseDouble(sAmount);
            changeSelectedCellsBy(-value);
        }
    }

    /**
     * Visits every cell and acts only on selected ones, so any selection shape works; null and NaN
     * cells are left untouched.
     */
    public void changeSelectedCellsBy(double value) {
        dirty();
        for (int col = 0; col < getColumnCount(); col++) {
            for (int row = 0; row < getRowCount(); row++) {
                if (isCellSelected(row, col)) {
                    VeTable model = (VeTable)getModel();
                    Double cellVal = (Double) model.getValueAt(row, col);
                    if (cellVal != null && !cellVal.isNaN()) {
                        model.setValueAt(new Double(addDoubles(cellVal
                                                               .doubleValue(), value)), row, col);
                    }

                }
            }
        }
	repaint();
    }

    // adds the two values and rounds the sum to four decimal places
    private double addDoubles(double first, double second) {
	// Scales to millionths and truncates, then rounds to ten-thousandths: 50 + 0.1 gives 50100000,
	// then 501000, then 50.1. The int cast holds sums only up to about 2147.48 in size.
	int newVal = (int) ( (first + second) * 1000000);
	int rounded = Math.round( (float) (newVal/100.0));
	return rounded/10000.0;
    }

    /**
     * Only non-null cells are overwritten, so empty cells stay empty.
     */
    public void setSelectedTo(double value) {
        dirty();
        for (int col = 0; col < getColumnCount(); col++) {
            for (int row = 0; row < getRowCount(); row++) {
                if (isCellSelected(row, col)) {
                    VeTable model = (VeTable)getModel();
                    Double cellVal = (Double) model.getValueAt(row, col);
                    if (cellVal != null) {
                        model.setValueAt(new Double(value), row, col);
                    }

                }
            }
        }
	repaint();
    }

    /**
     * Null cells stay null. This does not repaint; popupCommand repaints after scaleSelectedCells.
     */
    public void multiplySelectedCellsBy(double value) {
        dirty();
        for (int col = 0; col < getColumnCount(); col++) {
            for (int row = 0; row < getRowCount(); row++) {
                if (isCellSelected(row, col)) {
                    VeTable model = (VeTable)getModel();
                    Double cellVal = (Double) model.getValueAt(row, col);
                    if (cellVal != null) {
                        double product = (cellVal.doubleValue() * value);

                        model.setValueAt(new Double(product), row, col);
                    }
                }
            }
        }
    }

    /**
     * The first edit of a read-only model warns and then makes the model editable, so later calls
     * only set the flag.
     */
    public void dirty() {
        VeTable veTable = (VeTable) getModel();

        if (!veTable.isEditable()) {
            Util
                .showMsgBox(
                            "This is a Read Only table. \nIf this table is edited, the new values will be used for analysis, \nbut will not be saved with MSQ.",
                            this);
            veTable.setEditable(true);
        }

        dirty = true;
    }

    /**
     * Matches a menu label; unknown or null commands do nothing. Set To, Copy and export skip the
     * repaint here, and setSelectedTo repaints itself.
     */
    public void popupCommand(String command) {
        if (command != null && command.equals(INCREMENT)) {
            incrementSelectedCells();
            repaint();
        } else if (command != null && command.equals(DECREMENT)) {
            decrementSelectedCells();
            repaint();
        } else if (command != null && command.equals(INCREASE_BY)) {
            addToSelectedCells();
            repaint();
        } else if (command != null && command.equals(DECREASE_BY)) {
            subtractFromSelectedCells();
            repaint();
        } else if (command != null && command.equals(MULTIPLY_BY)) {
            scaleSelectedCells();
            repaint();
        } else if (command != null && command.equals(REVERT_BACK)) {
            revertSelectedBack();
            repaint();
        } else if (command != null && command.equals(SET_TO)) {
            setSelectedTo();
        } else if (command != null && command.equals(COPY)) {
            copySelection();
        } else if (command != null && command.equals(PASTE)) {
            pasteSelection();
            repaint();
        } else if (command != null && command.equals(SAVE_AS_VEX)) {
            saveToVex();
        }
    }

    /**
     * Adds the .vex extension unless the lower-cased name already contains it anywhere, so "t.VEX"
     * is kept and "t" becomes "t.vex". Export failures are shown in a message box.
     */
    public void saveToVex() {
        String[] extensions = { "vex" };
        String fileName = Util
            .showFileSaveDialog(this, "Export VEX File",
                                extensions, "");
        if (fileName != null && !fileName.equals("")) {
            String lowerCaseFileName = fileName.toLowerCase();
            if (lowerCaseFileName.indexOf(".vex") == -1) {
                fileName += ".vex";
            }

            VexFile vexFile = new VexFile();
            try {
                vexFile.exportVex((VeTable)getModel(),
                                  fileName, this.incrementDecimalPlaces);
            } catch (MLVException mlve) {
                Util.showMsgBox("Error Saving VEX file:\n"
                                + mlve.getMessage(), this);
            }
        }
    }

    public void setSelectedTo() {
        String sAmount = Util.getUserParameters(
                                                "{Set Selected Cells to:}", true, "Set Cell Values", true, this);
        if (sAmount != null && !sAmount.equals("")) {
            double value = Double.parseDouble(sAmount);
            setSelectedTo(value);
        }
    }

    /**
     * Maps pixels to indices by plain division, e.g. y 50 with 16-pixel rows gives row 3. Pressing
     * on a cell that is already selected keeps the current multi-cell selection.
     */
    public void selectCellAt(int x, int y) {
        int col = x / getColumnWidth();
        int row = y / getRowHeight();

        if (!isCellSelected(row, col))
            changeSelection(row, col, false, false);
    }

    /**
     * A new menu is built on each right click, and the revert item appears only with analysis
     * data.
     */
    public void cellRightClicked(int x, int y) {
        int col = x / getColumnWidth();
        int row = y / getRowHeight();

        PopupMenu menu = new PopupMenu();
        // The menu of the last right-click is removed, so menus do not pile up on the table.
        if (popupMenu != null)
            remove(popupMenu);
        popupMenu = menu;
        add(menu);
        if (analysisCells != null) {
            menu.add(REVERT_BACK);
            menu.addSeparator();
        }
        menu.add(SET_TO);
        menu.add(INCREMENT);
        menu.add(DECREMENT);
        menu.add(INCREASE_BY);
        menu.add(DECREASE_BY);
        menu.add(MULTIPLY_BY);
        menu.addSeparator();
        menu.add(COPY);
        menu.add(PASTE);
        menu.addSeparator();
        menu.add(SAVE_AS_VEX);

        menu.show(this, x, y);
        // A menu item's action command defaults to its label, so the label constants also serve as
        // popupCommand's commands.
        menu.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    popupCommand(ae.getActionCommand());
                }
            });
    }

    static class TableMouseListener extends MouseAdapter {
	private final VeTableView view;

	TableMouseListener(final VeTableView view) {
	    this.view = view;
	}

        /**
         * Selecting on press lets the menu opened on click act on the cell under the pointer.
         */
        public void mousePressed(MouseEvent me) {
            if (me.getButton() == MouseEvent.BUTTON3) {
                view.selectCellAt(me.getX(), me.getY());
            }
        }

        public void mouseClicked(MouseEvent me) {
            if (me.getButton() == MouseEvent.BUTTON3) {
                view.cellRightClicked(me.getX(), me.getY());
            }
        }
    }

    static class MyVerifier extends InputVerifier {
		private final VeTableView view;

		MyVerifier(final VeTableView view) {
			this.view = view;
		}

		/**
		 * Always accepts, so focus can always leave the table.
		 */
		public boolean verify(JComponent c) {
			return true;
		}
    }

    /**
     * Ten to the power 1 - incrementDecimalPlaces: 2, as for ".5", gives 0.1 and 3 gives 0.01; 0
     * gives 1.
     */
    double getIncrementAmount() {
        if (incrementDecimalPlaces > 0) {
            return Math.pow(10, 1.0 - incrementDecimalPlaces);
        } else
            return 1;
    }

    // CELL RENDERER /////////////
    static class MyCellRenderer extends DefaultTableCellRenderer {
	private final VeTableView view;

        /**
         * getCellRenderer passes the view as both view and table.
         */
        VeTableView table = null;

        public MyCellRenderer(final VeTableView view, VeTableView table) {
            super();
	    this.view = view;
            this.table = table;
        }

        /**
         * Runs every time a cell's text is read, so rendering itself updates the view's state.
         */
        public String getText() {
            if (table == null)
                return "";
            String text = super.getText();
            // Counts fractional characters only from texts that are not just a trailing ".0":
            // "12.5" sets 2, "12.05" sets 3, and "12.0" is skipped. The count only grows.
            if (text != null && text.indexOf(".") != -1
                && (text.indexOf(".0") == -1 || text.substring(text
                                                               .indexOf(".")).length() > 2)) {
                if (text.substring(text.indexOf(".")).length() > view.incrementDecimalPlaces)
                    view.incrementDecimalPlaces = text.substring(
                                                                 text.indexOf(".")).length();
            }
            // While whole-number display is on, a text ending in ".0" loses it and gains a leading
            // space, so "12.0" shows as " 12".
            if (text != null && text.endsWith(".0")
                && !table.getDecimalCellValue()) {
                text = " " + text.substring(0, text.length() - 2);
            } else if (text != null && !table.getDecimalCellValue()) {
                table.setDecimalCellValue(true);
            }

            return text;
        }
    }
}
