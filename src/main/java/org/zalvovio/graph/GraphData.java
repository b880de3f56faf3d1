/*
 * Holds DataSet objects in a position-indexed list; inserting or removing shifts the later
 * entries.
 */
package org.zalvovio.graph;

import java.util.Vector;

public class GraphData {

    Vector dataSets = new Vector();
    
    public void setDataSet(DataSet dataSet, int index) {
        // Inserts rather than replaces; index may not exceed the current count.
        dataSets.insertElementAt( dataSet, index);
    }

    public void removeDataset( int index) {
        dataSets.remove( index );
    }

    public int getDataSetCount() {
        return dataSets.size();
    }
}
