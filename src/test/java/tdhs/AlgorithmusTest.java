/*
 * Tests the sample processing of Algorithmus by writing a synthetic sine as a WAV file through
 * javax.sound, reading it back with sampleEinlesen and then halving, doubling, saving, playing,
 * searching the period, finding a maximum and filtering. The helpers einlesen and periode build
 * prepared instances that the tests here and GuiTest reuse. Before each processing call the tests
 * set startOffset, endOffset and fensterLaenge, the values the processing reads.
 */
package tdhs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AlgorithmusTest {

	@Rule
	public TemporaryFolder ordner = new TemporaryFolder();

	/**
	 * Schreibt 4000 Bytes Sinus mit Periode 20 als WAV mit 8 oder 16 Bit und liest sie mit
	 * sampleEinlesen.
	 */
	static Algorithmus einlesen(File datei, int bits) throws Exception {
		byte[] daten = new byte[4000];
		for (int i = 0; i < daten.length; i++) {
			// Sine with amplitude 60 and a period of 20 samples, so i = 5 gives 60 and i = 15
			// gives -60, both within a signed byte.
			daten[i] = (byte) Math.round(60 * Math.sin(2 * Math.PI * i / 20));
		}
		// 8 bit is written unsigned and 16 bit signed little-endian. The frame count 4000 * 8 /
		// bits is 4000 for 8 bit and 2000 two-byte frames for 16 bit, so all 4000 bytes are
		// written.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(daten), new AudioFormat(8000, bits, 1, bits == 16, false),
				daten.length * 8 / bits), AudioFileFormat.Type.WAVE, datei);
		Algorithmus ts = new Algorithmus();
		ts.sampleEinlesen(datei.getPath());
		// The raw file bytes must come back unchanged in input, with no conversion of sign or byte
		// order.
		assertArrayEquals(daten, ts.input);
		return ts;
	}

	/**
	 * Periode mitten im Sample, mit den Vorgaben der Oberfläche (2, 35, 35).
	 */
	static int periode(byte[] sample) {
		Algorithmus ts = new Algorithmus();
		ts.input = sample;
		ts.startOffset = 2;
		ts.endOffset = 35;
		ts.fensterLaenge = 35;
		// Searches at a quarter of the length, for example at 500 for 2000 bytes, well inside the
		// sample.
		return ts.periodeSuchen(sample.length / 4);
	}

	/**
	 * Das halbierte Sample hat 2035 Bytes; mit 16 Bit wird nur das letzte halbe Frame nicht
	 * gespeichert, und der Kopf nennt die Länge der Datei.
	 */
	@Test
	public void ergebnisAlsWavSpeichern() throws Exception {
		for (int bits : new int[] { 8, 16 }) {
			Algorithmus ts = einlesen(ordner.newFile("ein" + bits + ".wav"), bits);
			ts.startOffset = 2;
			ts.endOffset = 35;
			ts.fensterLaenge = 35;
			ts.sampleHalbieren();
			File aus = new File(ordner.getRoot(), "aus" + bits + ".wav");
			ts.sampleSpeichern(aus.getPath());

			Algorithmus gelesen = new Algorithmus();
			gelesen.sampleEinlesen(aus.getPath());
			assertTrue(gelesen.audioFormat.matches(ts.audioFormat));
			// Only whole frames are compared: for 16 bit, 2035 bytes become 2034, while 8 bit
			// keeps all 2035.
			assertArrayEquals(Arrays.copyOf(ts.output, ts.output.length / (bits / 8) * (bits / 8)), gelesen.input);
			assertEquals(aus.length(), AudioSystem.getAudioFileFormat(aus).getByteLength());
		}
	}

	@Test
	public void nichtLesbareDateiMelden() throws Exception {
		File datei = ordner.newFile("kein.wav");
		Files.write(datei.toPath(), "kein WAV".getBytes());
		ByteArrayOutputStream ausgabe = new ByteArrayOutputStream();
		PrintStream vorher = System.out;
		// The stream flushes automatically, so the message reaches the buffer. The finally block
		// restores System.out even if reading throws.
		System.setOut(new PrintStream(ausgabe, true));
		try {
			new Algorithmus().sampleEinlesen(datei.getPath());
		} finally {
			System.setOut(vorher);
		}
		assertEquals("Kann Datei nicht lesen!", ausgabe.toString().trim());
	}

	/**
	 * Mit Start 0 passt die Verschiebung 0 immer am besten; mit der Periode 1 steht jedes Byte an
	 * doppelter Position.
	 */
	@Test(timeout = 10000)
	public void verdoppelnMitStartNull() throws Exception {
		Algorithmus ts = einlesen(ordner.newFile("ein.wav"), 8);
		ts.startOffset = 0;
		ts.endOffset = 35;
		ts.fensterLaenge = 35;
		ts.sampleVerdoppeln();
		// With period 1, input[5] (60) is expected at output[10], give or take 1.
		assertEquals(ts.input[5], ts.output[10], 1);
	}

	@Test
	public void sampleAbspielen() throws Exception {
		Algorithmus ts = einlesen(ordner.newFile("ein.wav"), 8);
		ts.sampleAbspielen(ts.input);
		// Expects sampleAbspielen to leave the played bytes in target/played.raw, relative to the
		// working directory.
		assertArrayEquals(ts.input, Files.readAllBytes(Paths.get("target/played.raw")));
	}

	@Test
	public void periodeSuchen() {
		byte[] saegezahn = new byte[2000];
		for (int i = 0; i < saegezahn.length; i++) {
			// Sawtooth: i % 23 runs from 0 to 22, so the values run from -55 to 55 with a period
			// of 23.
			saegezahn[i] = (byte) (i % 23 * 5 - 55);
		}
		assertEquals(23, periode(saegezahn));
	}

	@Test
	public void maximumSuchen() {
		// With a tie (0.9 at indices 1 and 3), the first index is expected.
		assertEquals(1, Algorithmus.maximumSuchen(new double[] { 0.2, 0.9, 0.5, 0.9 }));
		// Index 0 is expected, although the largest value, 0, sits at index 1 and NaN sits at
		// index 2.
		assertEquals(0, Algorithmus.maximumSuchen(new double[] { -0.5, 0, Double.NaN }));
	}

	@Test
	public void sampleFilternGewichtetData0() {
		double[] impuls = new double[25];
		impuls[0] = 1;
		double[] koeff = { -0.0008, -0.0032, -0.0075, -0.0114, -0.0076, 0.0126, 0.0532, 0.1081, 0.1617, 0.1949,
				0.1949, 0.1617, 0.1081, 0.0532, 0.0126, -0.0076, -0.0114, -0.0075, -0.0032, -0.0008, 0, 0, 0, 0, 0 };
		// A unit impulse at index 0 must return exactly the 20 filter coefficients followed by
		// zeros, with tolerance 0.
		assertArrayEquals(koeff, new Algorithmus().sampleFiltern(impuls), 0);
	}
}
