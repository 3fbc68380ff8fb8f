/*
 * Provides a Swing window that drives Algorithmus and plots the current bytes. Loading a WAV file
 * creates a fresh Algorithmus and shows its input. Halving or doubling copies the three text
 * fields into the algorithm, runs one transformation and shows its output. Saving writes that
 * output, and playing plays whatever sample currently holds. The sampleBearbeitet flag enforces
 * the order load, process once, then save; a new load resets it.
 */
package tdhs;

import java.awt.FileDialog;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import ptolemy.plot.Plot;

/**
 * Oberfläche für TDHS - Time Domain Harmonic Scaling
 */
public class Gui extends JFrame implements ActionListener, WindowListener {

	private static final long serialVersionUID = 1L;

	private JButton loadButton = new JButton();
	private JButton saveButton = new JButton();
	private JButton playButton = new JButton();
	private JButton halbierenButton = new JButton();
	private JButton verdoppelnButton = new JButton();

	private JLabel startLabel = new JLabel();
	private JLabel endeLabel = new JLabel();
	private JLabel fensterLabel = new JLabel();
	private JTextField startText = new JTextField();
	private JTextField endeText = new JTextField();
	private JTextField fensterText = new JTextField();

	private Plot samplePlot;

	/**
	 * Directory and file name from the most recent file dialog; fileName also appears in plot
	 * titles.
	 */
	String pathName, fileName;
	/**
	 * Created anew on each successful load, so its position and output state start fresh per file.
	 */
	Algorithmus ts;
	/**
	 * References either ts.input or ts.output, whichever was shown last.
	 */
	byte[] sample;
	/**
	 * True once a transformation has run on the loaded sample. It blocks a second run and permits
	 * saving.
	 */
	boolean sampleBearbeitet = false;

	public Gui() {
		super.setSize(760, 560);
		// A null layout means components appear only at the positions given through setBounds.
		getContentPane().setLayout(null);
		setTitle("Time Domain Harmonic Scaling");
		addWindowListener(this);

		loadButton.setText("Load Sample");
		loadButton.setBounds(new Rectangle(80, 30, 110, 25));
		loadButton.addActionListener(this);

		saveButton.setText("Save Sample");
		saveButton.setBounds(new Rectangle(205, 30, 110, 25));
		saveButton.addActionListener(this);

		playButton = new JButton("Play Sample");
		playButton.setBounds(new Rectangle(80, 70, 110, 25));
		playButton.addActionListener(this);

		halbierenButton = new JButton("Sample halbieren");
		halbierenButton.setBounds(new Rectangle(355, 30, 150, 25));
		halbierenButton.addActionListener(this);

		verdoppelnButton = new JButton("Sample verdoppeln");
		verdoppelnButton.setBounds(new Rectangle(355, 70, 150, 25));
		verdoppelnButton.addActionListener(this);

		startLabel.setText("Start:");
		startLabel.setToolTipText("Startwert f\u00fcr Verschiebung");
		startLabel.setBounds(new Rectangle(540, 25, 40, 25));
		startText.setBounds(new Rectangle(590, 25, 80, 25));
		// Defaults: shift search from 2 to 35, window length 35. The same values are restored
		// after bad input.
		startText.setText("2");
		endeLabel.setText("Ende:");
		endeLabel.setToolTipText("Endwert f\u00fcr Verschiebung");
		endeLabel.setBounds(new Rectangle(540, 55, 40, 25));
		endeText.setBounds(new Rectangle(590, 55, 80, 25));
		endeText.setText("35");
		fensterLabel.setText("L\u00e4nge:");
		fensterLabel.setToolTipText("L\u00e4nge des Fensters");
		fensterLabel.setBounds(new Rectangle(540, 85, 40, 25));
		fensterText.setBounds(new Rectangle(590, 85, 80, 25));
		fensterText.setText("35");

		samplePlot = new Plot();
		samplePlot.setSize(700, 400);
		samplePlot.setBounds(new Rectangle(25, 110, 700, 400));

		getContentPane().add(startLabel, null);
		getContentPane().add(endeLabel, null);
		getContentPane().add(fensterLabel, null);
		getContentPane().add(startText, null);
		getContentPane().add(endeText, null);
		getContentPane().add(fensterText, null);
		getContentPane().add(loadButton, null);
		getContentPane().add(saveButton, null);
		getContentPane().add(halbierenButton, null);
		getContentPane().add(verdoppelnButton, null);
		getContentPane().add(playButton, null);
		getContentPane().add(samplePlot, null);

		// Shown only after every component has been added.
		setVisible(true);
	}

	/**
	 * One handler serves all buttons, dispatching on the event source.
	 */
	public void actionPerformed(ActionEvent e) {
		Object event = e.getSource();

		if (event == loadButton) {
			FileDialog fdl = new FileDialog(this, "Sample \u00f6ffnen ...", FileDialog.LOAD);
			fdl.setVisible(true);
			if (fdl.getFile() != null) {
				pathName = fdl.getDirectory();
				fileName = fdl.getFile();
				// The check is case-sensitive, so a name ending in ".WAV" is rejected.
				if (fileName.endsWith(".wav")) {
					ts = new Algorithmus();
					ts.sampleEinlesen(pathName + fileName);
					sampleBearbeitet = false;
					// Holds the algorithm's own input array rather than a copy.
					sample = ts.input;
					sampleZeichnen(sample, "Input Sample: " + fileName);
				} else {
					JOptionPane.showMessageDialog(this, "Es k\u00f6nnen nur WAV Samples geladen werden",
							"Falsches Format", JOptionPane.ERROR_MESSAGE);
				}
			}
		}

		if (event == saveButton) {
			if (sample == null) {
				JOptionPane.showMessageDialog(this, "Kein Sample geladen !", "Fehler",
						JOptionPane.ERROR_MESSAGE);
			} else if (!sampleBearbeitet) {
				JOptionPane.showMessageDialog(this, "Sample wurde noch nicht bearbeitet !", "Fehler",
						JOptionPane.ERROR_MESSAGE);
			} else {

				FileDialog fdl = new FileDialog(this, "Sample speichern ...", FileDialog.SAVE);
				fdl.setVisible(true);
				// getFile returns null when the dialog is cancelled, in which case nothing is
				// saved.
				if (fdl.getFile() != null) {
					pathName = fdl.getDirectory();
					fileName = fdl.getFile();
					if (fileName.endsWith(".wav")) {
						ts.sampleSpeichern(pathName + fileName);
					} else {
						JOptionPane.showMessageDialog(this, "Es k\u00f6nnen nur WAV Samples gespeichert werden",
								"Falsches Format", JOptionPane.ERROR_MESSAGE);
					}

				}

			}
		}

		if (event == playButton) {
			if (sample == null) {
				JOptionPane.showMessageDialog(this, "Kein Sample geladen !", "Fehler",
						JOptionPane.ERROR_MESSAGE);
			} else {
				// Plays with the loaded file's format whether sample holds the input or the
				// processed output.
				ts.sampleAbspielen(sample);
			}
		}

		if (event == halbierenButton || event == verdoppelnButton) {
			if (sample == null) {
				JOptionPane.showMessageDialog(this, "Kein Sample geladen !", "Fehler",
						JOptionPane.ERROR_MESSAGE);
			} else if (sampleBearbeitet) {
				JOptionPane.showMessageDialog(this, "Sample wurde bereits bearbeitet !", "Fehler",
						JOptionPane.ERROR_MESSAGE);
			} else {
				String titel = "Output Sample: " + fileName;
				try {
					// All three fields are parsed before any processing, so a malformed value
					// skips the transformation entirely.
					ts.startOffset = Integer.parseInt(startText.getText());
					ts.endOffset = Integer.parseInt(endeText.getText());
					ts.fensterLaenge = Integer.parseInt(fensterText.getText());
					if (event == halbierenButton) {

						ts.sampleHalbieren();

						titel = "Halbiertes Sample: " + fileName;
					}
					if (event == verdoppelnButton) {

						ts.sampleVerdoppeln();

						titel = "Verdoppeltes Sample: " + fileName;
					}
					// The flag is set only after the transformation returns without one of the
					// caught exceptions.
					sampleBearbeitet = true;
					sample = ts.output;
					sampleZeichnen(sample, titel);
				} catch (NumberFormatException except) {
					JOptionPane.showMessageDialog(this, "Fehlerhafte Eingabe !", "Eingabefehler",
							JOptionPane.ERROR_MESSAGE);
					startText.setText("2");
					endeText.setText("35");
					fensterText.setText("35");
				} catch (NullPointerException except) {
					startText.setText("2");
					endeText.setText("35");
					fensterText.setText("35");
				}
			}

		}
	}

	public void sampleZeichnen(byte[] sample, String titel) {
		// Removes the previously plotted points before drawing the new sample.
		samplePlot.clear(true);

		if (sample.length > 0) {

			for (int i = 0; i < sample.length; i++) {
				// Dataset 0, with the byte index as x and the signed byte value as y.
				samplePlot.addPoint(0, i, sample[i], false);
			}

			samplePlot.setTitle(titel);
			samplePlot.fillPlot();
			samplePlot.setConnected(false);
			samplePlot.setMarksStyle("none");
			samplePlot.setBars(true);
			// Redrawn after the style changes so the axes fit the data and bars replace marks.
			samplePlot.fillPlot();
		}

	}

	public static void main(String[] args) {
		new Gui();
	}

	public void windowClosing(WindowEvent evt) {
		// Closing the window ends the whole program.
		System.exit(0);
	}

	public void windowOpened(WindowEvent evt) {
	}

	public void windowClosed(WindowEvent evt) {
	}

	public void windowIconified(WindowEvent evt) {
	}

	public void windowDeiconified(WindowEvent evt) {
	}

	public void windowActivated(WindowEvent evt) {
	}

	public void windowDeactivated(WindowEvent evt) {
	}
}
