package org.zalvovio.graph;

import java.util.ArrayList;

/**
 * One named column of a log. Values are held as the text read from the file.
 */
public class DataColumn {
	String columnName = null;
	ArrayList values = new ArrayList();
	double fixedMin = Double.NaN;
	double fixedMax = Double.NaN;
	/** Range over the values, worked out at the first call after a change */
	double minValue = Double.NaN;
	double maxValue = Double.NaN;

	/** A nameless placeholder */
	public DataColumn() {
	}

	public DataColumn(String columnName) {
		this.columnName = columnName;
	}

	public String getColumnName() {
		return columnName;
	}

	public void add(String value) {
		values.add(value);
		minValue = Double.NaN;
	}

	public Object get(int index) {
		return values.get(index);
	}

	public int getRowCount() {
		return values.size();
	}

	/** Double.NaN returns to autoscale */
	public void setFixedMin(double fixedMin) {
		this.fixedMin = fixedMin;
	}

	public void setFixedMax(double fixedMax) {
		this.fixedMax = fixedMax;
	}

	public double getMinValue() {
		if (!Double.isNaN(fixedMin)) {
			return fixedMin;
		}
		findRange();
		return minValue;
	}

	public double getMaxValue() {
		if (!Double.isNaN(fixedMax)) {
			return fixedMax;
		}
		findRange();
		return maxValue;
	}

	private void findRange() {
		if (!Double.isNaN(minValue)) {
			return;
		}
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;
		for (int i = 0; i < values.size(); i++) {
			try {
				double val = Double.parseDouble((String) values.get(i));
				min = Math.min(min, val);
				max = Math.max(max, val);
			} catch (NumberFormatException e) {
				// text cells take no part in the range
			}
		}
		if (min <= max) {
			minValue = min;
			maxValue = max;
		}
	}
}
