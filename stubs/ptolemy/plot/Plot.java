/*
 * Stand-in for Ptplot's ptolemy.plot.Plot, which no registry reached here serves: a small Swing
 * panel with only the members that tdhs.Gui calls. It draws the title and the points scaled over
 * the x and y range of the data, as bars from y = 0, joined to the previous point or marked.
 */
package ptolemy.plot;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class Plot extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final int RAND = 20;

	// Je Punkt: x, y, verbunden (1 oder 0); es gibt nur einen Datensatz
	private final List<double[]> punkte = new ArrayList<double[]>();
	private String titel;
	private boolean bars, connected;
	private String marksStyle;
	private double xMin, xMax, yMin, yMax;

	public Plot() {
		setBackground(Color.WHITE);
		clear(true);
	}

	/**
	 * Löscht die Daten; mit format auch Titel, Balken, Verbindung und Markierung.
	 */
	public void clear(boolean format) {
		punkte.clear();
		if (format) {
			titel = null;
			bars = false;
			connected = true;
			marksStyle = "none";
		}
		repaint();
	}

	public void addPoint(int dataset, double x, double y, boolean connected) {
		punkte.add(new double[] { x, y, connected ? 1 : 0 });
	}

	public void setTitle(String titel) {
		this.titel = titel;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public void setMarksStyle(String marksStyle) {
		this.marksStyle = marksStyle;
	}

	public void setBars(boolean bars) {
		this.bars = bars;
	}

	/**
	 * Passt die Bereiche von x und y an die Daten an und zeichnet neu.
	 */
	public void fillPlot() {
		xMin = yMin = Double.MAX_VALUE;
		xMax = yMax = -Double.MAX_VALUE;
		for (double[] p : punkte) {
			xMin = Math.min(xMin, p[0]);
			xMax = Math.max(xMax, p[0]);
			yMin = Math.min(yMin, p[1]);
			yMax = Math.max(yMax, p[1]);
		}
		repaint();
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.setColor(Color.BLACK);
		if (titel != null) {
			g.drawString(titel, (getWidth() - g.getFontMetrics().stringWidth(titel)) / 2, RAND - 5);
		}
		g.drawRect(RAND, RAND, getWidth() - 2 * RAND, getHeight() - 2 * RAND);
		g.clipRect(RAND, RAND, getWidth() - 2 * RAND + 1, getHeight() - 2 * RAND + 1);
		g.setColor(Color.RED);
		int nullY = pixelY(0), letztesX = 0, letztesY = 0;
		for (int i = 0; i < punkte.size(); i++) {
			double[] p = punkte.get(i);
			int x = pixelX(p[0]), y = pixelY(p[1]);
			if (bars) {
				g.drawLine(x, nullY, x, y);
			}
			if (connected && p[2] == 1 && i > 0) {
				g.drawLine(letztesX, letztesY, x, y);
			}
			if (!"none".equals(marksStyle)) {
				g.fillRect(x - 1, y - 1, 3, 3);
			}
			letztesX = x;
			letztesY = y;
		}
	}

	private int pixelX(double x) {
		return RAND + (int) ((x - xMin) / (xMax > xMin ? xMax - xMin : 1) * (getWidth() - 2 * RAND));
	}

	private int pixelY(double y) {
		return getHeight() - RAND - (int) ((y - yMin) / (yMax > yMin ? yMax - yMin : 1) * (getHeight() - 2 * RAND));
	}
}
