package org.zalvovio.graph;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

/**
 * Reads a log file into a DataSet: .dif files as Data Interchange Format, the others as
 * tab-separated text. The user's settings for RPM x 100, calculated fields and fixed field
 * limits act on the load.
 */
public class LogReader {
	/** Throws with a message for the user when the file can't be read or holds no row */
	public static DataSet read(String fileName) throws IOException {
		boolean rpm100 = MSProperties.getUserPropertyAsBoolean("RPM_USE_FORMULA", false);
		DataSet data = new DataSet();
		BufferedReader in = new BufferedReader(new FileReader(fileName));
		try {
			if (fileName.toLowerCase().endsWith(".dif")) {
				readDif(in, data, rpm100);
			} else {
				readTabbed(in, data, rpm100);
			}
		} finally {
			in.close();
		}
		if (data.getRowCount() == 0) {
			throw new IOException("No data rows found in " + fileName);
		}
		addCalculatedFields(data);
		setFieldLimits(data);
		return data;
	}

	/**
	 * Title lines may come first; the first line of several fields that is not a row names the
	 * columns. A line whose first field is a number is a row, a line starting with MARK marks the
	 * next row; other lines are skipped.
	 */
	static void readTabbed(BufferedReader in, DataSet data, boolean rpm100) throws IOException {
		boolean header = false;
		String line;
		while ((line = in.readLine()) != null) {
			String[] fields = line.split("\t");
			if (line.startsWith("MARK")) {
				data.getMarks().put(data.getRowCount() + "", line.trim());
			} else if (isNumber(fields[0])) {
				addRow(data, fields, rpm100);
			} else if (!header && fields.length > 1) {
				for (int i = 0; i < fields.length; i++) {
					data.addColumn(new DataColumn(fields[i].trim()));
				}
				header = true;
			}
		}
	}

	/**
	 * Data Interchange Format: a header section up to DATA, then the tuples, each opened by -1,0
	 * and BOT, the last followed by -1,0 and EOD. A value takes two lines: 1,0 and the quoted
	 * text, or 0,number and an indicator such as V. The first tuple names the columns.
	 */
	static void readDif(BufferedReader in, DataSet data, boolean rpm100) throws IOException {
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("DATA")) {
		}
		in.readLine(); // 0,0
		in.readLine(); // ""
		ArrayList tuple = null;
		String value;
		while ((line = in.readLine()) != null && (value = in.readLine()) != null) {
			line = line.trim();
			value = value.trim();
			if (line.startsWith("-1,")) {
				addTuple(data, tuple, rpm100);
				tuple = value.equals("BOT") ? new ArrayList() : null;
			} else if (tuple != null && line.startsWith("1,")) {
				if (value.startsWith("\"") && value.endsWith("\"") && value.length() > 1) {
					value = value.substring(1, value.length() - 1);
				}
				tuple.add(value);
			} else if (tuple != null) {
				tuple.add(line.substring(line.indexOf(",") + 1));
			}
		}
		addTuple(data, tuple, rpm100);
	}

	private static void addTuple(DataSet data, ArrayList tuple, boolean rpm100) {
		if (tuple == null) {
			return;
		}
		String[] values = (String[]) tuple.toArray(new String[tuple.size()]);
		if (data.columns.isEmpty()) {
			for (int i = 0; i < values.length; i++) {
				data.addColumn(new DataColumn(values[i]));
			}
		} else {
			addRow(data, values, rpm100);
		}
	}

	/** A row short of a value for a column is skipped; RPM x 100 is applied here */
	static void addRow(DataSet data, String[] values, boolean rpm100) {
		if (values.length < data.columns.size()) {
			return;
		}
		Iterator it = data.iterator();
		for (int i = 0; it.hasNext(); i++) {
			DataColumn col = (DataColumn) it.next();
			String value = values[i].trim();
			if (rpm100 && col.getColumnName().equals("RPM")) {
				value = format(Double.parseDouble(value) * 100);
			}
			col.add(value);
		}
	}

	static boolean isNumber(String text) {
		try {
			Double.parseDouble(text.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Each formula group adds the user's choice, else the application's default; then each
	 * optional field adds the formula its user property holds.
	 */
	static void addCalculatedFields(DataSet data) {
		String[] groupKeys = MSProperties.getKeysThatStartWith("FORMULA_GROUP_");
		for (int i = 0; i < groupKeys.length; i++) {
			String name = Util.replace(groupKeys[i], "FORMULA_GROUP_", "");
			addCalculatedField(data, name, MSProperties.getUserProperty("APPEND_FIELD_" + name,
					MSProperties.getAppProperty("DEFAULT_APPEND_FIELD_" + name)));
		}
		String[] fieldKeys = MSProperties.getAppKeysThatStartWith("APPEND_FIELD_");
		for (int i = 0; i < fieldKeys.length; i++) {
			addCalculatedField(data, Util.replace(fieldKeys[i], "APPEND_FIELD_", ""),
					MSProperties.getUserProperty(fieldKeys[i], null));
		}
	}

	/**
	 * Adds a column worked out row by row from the formula, each [Column Name] in it becoming an
	 * exp4j variable. A column the log lacks, or a formula exp4j can't read, adds nothing. A row
	 * that can't be worked out, such as one dividing by zero, gets 0.
	 */
	static void addCalculatedField(DataSet data, String name, String formula) {
		if (formula == null || formula.trim().equals("")) {
			return;
		}
		ArrayList columns = new ArrayList();
		String expression = formula;
		int start;
		while ((start = expression.indexOf("[")) != -1) {
			int end = expression.indexOf("]", start);
			DataColumn col = (end == -1) ? null : data.getColumn(expression.substring(start + 1, end));
			if (col == null) {
				System.out.println("Calculated field " + name + " not added, the log lacks a column of: " + formula);
				return;
			}
			expression = expression.substring(0, start) + "c" + columns.size()
					+ expression.substring(end + 1);
			columns.add(col);
		}
		Expression exp;
		try {
			ExpressionBuilder builder = new ExpressionBuilder(expression);
			for (int i = 0; i < columns.size(); i++) {
				builder.variable("c" + i);
			}
			exp = builder.build();
		} catch (RuntimeException e) {
			System.out.println("Calculated field " + name + " not added: " + e.getMessage());
			return;
		}
		DataColumn field = new DataColumn(name);
		for (int row = 0; row < data.getRowCount(); row++) {
			String value;
			try {
				for (int i = 0; i < columns.size(); i++) {
					exp.setVariable("c" + i, Double.parseDouble((String) ((DataColumn) columns.get(i)).get(row)));
				}
				value = format(exp.evaluate());
			} catch (RuntimeException e) {
				value = "0";
			}
			field.add(value);
		}
		data.addColumn(field);
	}

	/** Each user property FIELD_MIN_MAX_<field> = "min;max"; a bound that is not a number is left out */
	static void setFieldLimits(DataSet data) {
		String[] keys = MSProperties.getKeysThatStartWith("FIELD_MIN_MAX_");
		for (int i = 0; i < keys.length; i++) {
			DataColumn col = data.getColumn(Util.replace(keys[i], "FIELD_MIN_MAX_", ""));
			String val = MSProperties.getUserProperty(keys[i], "");
			if (col != null) {
				try {
					col.setFixedMin(Double.parseDouble(val.substring(0, val.indexOf(";"))));
					col.setFixedMax(Double.parseDouble(val.substring(val.indexOf(";") + 1)));
				} catch (NumberFormatException e) {
					// the column keeps autoscaling
				}
			}
		}
	}

	/** A value worked out by the reader, rounded to three places, as Double text */
	static String format(double value) {
		return Math.round(value * 1000) / 1000.0 + "";
	}
}
