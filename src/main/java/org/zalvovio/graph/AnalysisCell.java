package org.zalvovio.graph;

/**
 * One cell of an analysis of a VE table, for VeTableView's tooltips and Back to original value.
 */
public class AnalysisCell {
	int hitCount;
	String weightSumStr;
	double targetAfr;
	String startValStr;

	public AnalysisCell(int hitCount, String weightSumStr, double targetAfr, String startValStr) {
		this.hitCount = hitCount;
		this.weightSumStr = weightSumStr;
		this.targetAfr = targetAfr;
		this.startValStr = startValStr;
	}

	/** How many log records fell on the cell */
	public int getHitCount() {
		return hitCount;
	}

	public String getWeightSumStr() {
		return weightSumStr;
	}

	public double getTargetAfr() {
		return targetAfr;
	}

	/** The cell's value when the analysis started, a number */
	public String getStartValStr() {
		return startValStr;
	}
}
