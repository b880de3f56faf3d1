/*
 * Callbacks for colour changes; setGraphForeColor also carries the index of the overlay being
 * coloured.
 */
package org.zalvovio.graph;

import java.awt.Color;

public interface ColorChangedListener {
	public void setGraphForeColor(Color color, int graphIndex);
	public void setGraphBackColor(Color color);
	public void setBackground(Color color);
	public void setForeground(Color color);
	public void setHighlightFontColor(Color color);
}
