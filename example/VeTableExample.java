import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import org.zalvovio.graph.AnalysisCell;
import org.zalvovio.graph.VeTable;
import org.zalvovio.graph.VeTableView;

/**
 * Shows an 8x8 VE table in a VeTableView, as a host would. Right-click a cell or a selected block
 * for the edit commands. The table is read only, so the first edit warns once.
 * Run after the build: java -cp target/classes example/VeTableExample.java
 */
public class VeTableExample {
	public static void main(String[] args) {
		String[] rpms = { "800", "1500", "2200", "2900", "3600", "4300", "5000", "5700" };
		// Load falls down the rows, highest at the top.
		String[] kpas = { "100", "90", "80", "70", "60", "50", "40", "30" };
		Double[][] values = new Double[8][8];
		AnalysisCell[][] analysisCells = new AnalysisCell[8][8];
		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 8; col++) {
				values[row][col] = Double.valueOf(20 + 5 * col + 4 * (7 - row) + (col % 2) * 0.5);
				analysisCells[row][col] = new AnalysisCell(row * col, "" + row * col * 0.5, 14.7,
						"" + values[row][col]);
			}
		}
		VeTable veTable = new VeTable(rpms, kpas, "MAP", values);
		veTable.setEditable(false);

		VeTableView view = new VeTableView(veTable);
		view.setAnalysisCells(analysisCells);

		Frame frame = new Frame("VE Table");
		// The header takes the table's small font, so the RPM labels fit the narrow columns.
		view.getTableHeader().setFont(view.getFont());
		frame.add(view.getTableHeader(), BorderLayout.NORTH);
		frame.add(view, BorderLayout.CENTER);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		frame.pack();
		frame.setVisible(true);

		// The live operating point: 75 kPa at 2600 RPM, shading the cells around it.
		view.highlightPosition("75", "2600");
	}
}
