package org.zalvovio.graph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The columns of one log in file order, and its marks: the keys are row indexes as strings.
 */
public class DataSet {
	ArrayList columns = new ArrayList();
	HashMap marks = new HashMap();

	public void addColumn(DataColumn column) {
		columns.add(column);
	}

	public Iterator iterator() {
		return columns.iterator();
	}

	/** null when the log has no such column */
	public DataColumn getColumn(String name) {
		Iterator it = columns.iterator();
		while (it.hasNext()) {
			DataColumn col = (DataColumn) it.next();
			if (col.getColumnName().equals(name)) {
				return col;
			}
		}
		return null;
	}

	public int getRowCount() {
		return columns.isEmpty() ? 0 : ((DataColumn) columns.get(0)).getRowCount();
	}

	public HashMap getMarks() {
		return marks;
	}
}
