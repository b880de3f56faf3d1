package org.zalvovio.graph;

import javax.swing.table.AbstractTableModel;

/**
 * The cells of a fuel table as Doubles, with RPM labels along the columns and load labels along
 * the rows. The values given to the constructor stay as the clean values that edits are compared
 * with.
 */
public class VeTable extends AbstractTableModel {
	String[] rpms;
	String[] kpas;
	String yFieldName;
	Double[][] values;
	Double[][] cleanValues;
	boolean editable = true;

	/**
	 * values is indexed [row][column], one row per load label and one column per RPM label. The
	 * table keeps the array as its clean values and edits a copy.
	 */
	public VeTable(String[] rpms, String[] kpas, String yFieldName, Double[][] values) {
		this.rpms = rpms;
		this.kpas = kpas;
		this.yFieldName = yFieldName;
		this.cleanValues = values;
		this.values = new Double[values.length][];
		for (int row = 0; row < values.length; row++) {
			this.values[row] = values[row].clone();
		}
	}

	public int getRowCount() {
		return kpas.length;
	}

	public int getColumnCount() {
		return rpms.length;
	}

	/** The header shows the RPM labels */
	public String getColumnName(int col) {
		return rpms[col];
	}

	public Object getValueAt(int row, int col) {
		return values[row][col];
	}

	public void setValueAt(Object value, int row, int col) {
		values[row][col] = (Double) value;
		fireTableCellUpdated(row, col);
	}

	public String[] getRpms() {
		return rpms;
	}

	public String[] getKpas() {
		return kpas;
	}

	/** The name of the load axis, e.g. "MAP" */
	public String getYFieldName() {
		return yFieldName;
	}

	/** The lowest cell, null and NaN cells left out */
	public double getMinValue() {
		double min = Double.MAX_VALUE;
		for (int row = 0; row < values.length; row++) {
			for (int col = 0; col < values[row].length; col++) {
				if (values[row][col] != null && values[row][col].doubleValue() < min) {
					min = values[row][col].doubleValue();
				}
			}
		}
		return min;
	}

	/** The highest cell, null and NaN cells left out */
	public double getMaxValue() {
		double max = -Double.MAX_VALUE;
		for (int row = 0; row < values.length; row++) {
			for (int col = 0; col < values[row].length; col++) {
				if (values[row][col] != null && values[row][col].doubleValue() > max) {
					max = values[row][col].doubleValue();
				}
			}
		}
		return max;
	}

	/** The cell's value as it was before any edit */
	public Double getCleanValue(int row, int col) {
		return cleanValues[row][col];
	}

	/** True while the cell holds its value from before any edit */
	public boolean isClean(int row, int col) {
		if (cleanValues[row][col] == null) {
			return values[row][col] == null;
		}
		return cleanValues[row][col].equals(values[row][col]);
	}

	/** A read-only table is false; VeTableView warns before its first edit */
	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}
}
