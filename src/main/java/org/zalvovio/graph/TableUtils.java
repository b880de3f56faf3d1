package org.zalvovio.graph;

/**
 * Finds where a value lies along a table axis, as a fractional index into the axis labels.
 */
public class TableUtils {

	/** The rpm's column position, e.g. 1.5 halfway between the second and third RPM label */
	public static double getXaxisPosition(String[] rpms, double rpm) {
		return getPosition(rpms, rpm);
	}

	/** The load's row position */
	public static double getYaxisPosition(String[] kpas, double load) {
		return getPosition(kpas, load);
	}

	/**
	 * Linear between the two neighbouring labels the value lies between, with labels rising or
	 * falling: 2500 between "2000" at 1 and "3000" at 2 gives 1.5. A value beyond the labels is
	 * held to the nearer end, 0 or labels.length - 1.
	 */
	static double getPosition(String[] labels, double value) {
		for (int i = 0; i < labels.length - 1; i++) {
			double from = Double.parseDouble(labels[i]);
			double to = Double.parseDouble(labels[i + 1]);
			if (from != to && value >= Math.min(from, to) && value <= Math.max(from, to)) {
				return i + (value - from) / (to - from);
			}
		}
		double first = Double.parseDouble(labels[0]);
		double last = Double.parseDouble(labels[labels.length - 1]);
		return Math.abs(value - first) <= Math.abs(value - last) ? 0 : labels.length - 1;
	}
}
