/*
 * Drives Gui through its buttons on the Swing event thread, with a new window built before each
 * test and disposed after it. laden injects a prepared sample as if it had been loaded. klicken
 * presses a button while a timer closes any dialog and keeps its message. feld finds the input
 * fields by their order. The tests check the resulting sample, its period and the error messages.
 */
package tdhs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Braucht eine Anzeige, ohne Bildschirm also xvfb-run.
 */
public class GuiTest {

	@Rule
	public TemporaryFolder ordner = new TemporaryFolder();

	private Gui gui;
	private Object meldung;

	@Before
	public void oeffnen() throws Exception {
		// invokeAndWait makes sure the window is fully built on the event thread before the test
		// starts.
		SwingUtilities.invokeAndWait(() -> gui = new Gui());
	}

	@After
	public void schliessen() throws Exception {
		SwingUtilities.invokeAndWait(() -> gui.dispose());
	}

	/**
	 * Setzt ein mit sampleEinlesen gelesenes Sample so wie "Load Sample".
	 */
	private void laden() throws Exception {
		Algorithmus ts = AlgorithmusTest.einlesen(ordner.newFile("test.wav"), 8);
		SwingUtilities.invokeAndWait(() -> {
			// Sets the algorithm, file name and sample together on the event thread, with no file
			// chooser involved.
			gui.ts = ts;
			gui.fileName = "test.wav";
			gui.sample = ts.input;
		});
	}

	/**
	 * Klickt den Knopf mit diesem Text; gibt die Meldung des dabei geöffneten Dialogs zurück, der
	 * geschlossen wird, oder null.
	 */
	private Object klicken(String text) throws Exception {
		meldung = null;
		// A modal dialog opened by doClick would block the event thread. The timer still fires
		// during the dialog's event loop, every 50 ms, reads the message of the JOptionPane at
		// component 0 and disposes the dialog, which lets the click return.
		Timer schliesser = new Timer(50, e -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					meldung = ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage();
					w.dispose();
				}
			}
		});
		schliesser.start();
		// Returns only after the click handler has finished, including any dialog it opened.
		SwingUtilities.invokeAndWait(() -> {
			for (Component c : gui.getContentPane().getComponents()) {
				if (c instanceof JButton && ((JButton) c).getText().equals(text)) {
					((JButton) c).doClick();
				}
			}
		});
		// Stopping the timer keeps it from closing dialogs in later steps.
		schliesser.stop();
		return meldung;
	}

	/**
	 * Start, Ende und Länge in dieser Reihenfolge.
	 */
	private JTextField feld(int nummer) {
		int n = 0;
		for (Component c : gui.getContentPane().getComponents()) {
			// n advances only on text fields, so 0 is start, 1 is end and 2 is length.
			if (c instanceof JTextField && n++ == nummer) {
				return (JTextField) c;
			}
		}
		return null;
	}

	/**
	 * Ein Schritt mit den Vorgaben ändert die Länge und behält die Periode 20.
	 */
	private void bearbeiten(String knopf, int laenge) throws Exception {
		laden();
		assertNull(klicken(knopf));
		// Gui must adopt the output array itself, not a copy.
		assertSame(gui.ts.output, gui.sample);
		// Allows 35 bytes of deviation, for example 2035 after halving 4000.
		assertEquals(laenge, gui.sample.length, 35);
		assertEquals(20, AlgorithmusTest.periode(gui.sample));
	}

	@Test
	public void sampleHalbieren() throws Exception {
		bearbeiten("Sample halbieren", 2000);
	}

	@Test
	public void sampleVerdoppeln() throws Exception {
		bearbeiten("Sample verdoppeln", 8000);
	}

	@Test
	public void abgewiesen() throws Exception {
		// Editing is rejected while no sample is loaded.
		assertEquals("Kein Sample geladen !", klicken("Sample halbieren"));
		laden();
		assertEquals("Sample wurde noch nicht bearbeitet !", klicken("Save Sample"));

		// A non-numeric end value must be rejected, reset all three fields to their defaults and
		// leave the sample unedited.
		feld(1).setText("x");
		assertEquals("Fehlerhafte Eingabe !", klicken("Sample verdoppeln"));
		assertEquals("2 35 35", feld(0).getText() + " " + feld(1).getText() + " " + feld(2).getText());
		assertFalse(gui.sampleBearbeitet);

		// With the restored defaults, doubling succeeds, and after that a second edit is refused.
		assertNull(klicken("Sample verdoppeln"));
		assertEquals("Sample wurde bereits bearbeitet !", klicken("Sample halbieren"));
	}
}
