package tdhs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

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
	 * Schreibt 4000 Bytes Sinus mit Periode 20 als 8-Bit-WAV und liest sie mit sampleEinlesen.
	 */
	static Algorithmus einlesen(File datei) throws Exception {
		byte[] daten = new byte[4000];
		for (int i = 0; i < daten.length; i++) {
			daten[i] = (byte) Math.round(60 * Math.sin(2 * Math.PI * i / 20));
		}
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(daten), new AudioFormat(8000, 8, 1, false, false),
				daten.length), AudioFileFormat.Type.WAVE, datei);
		Algorithmus ts = new Algorithmus();
		ts.sampleEinlesen(datei.getPath());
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
		return ts.periodeSuchen(sample.length / 4);
	}

	@Test
	public void ergebnisAlsWavSpeichern() throws Exception {
		Algorithmus ts = einlesen(ordner.newFile("ein.wav"));
		ts.startOffset = 2;
		ts.endOffset = 35;
		ts.fensterLaenge = 35;
		ts.sampleHalbieren();
		File aus = new File(ordner.getRoot(), "aus.wav");
		ts.sampleSpeichern(aus.getPath());

		Algorithmus gelesen = new Algorithmus();
		gelesen.sampleEinlesen(aus.getPath());
		assertTrue(gelesen.audioFormat.matches(ts.audioFormat));
		assertArrayEquals(ts.output, gelesen.input);
	}

	@Test
	public void sampleAbspielen() throws Exception {
		Algorithmus ts = einlesen(ordner.newFile("ein.wav"));
		ts.sampleAbspielen(ts.input);
		assertArrayEquals(ts.input, Files.readAllBytes(Paths.get("target/played.raw")));
	}

	@Test
	public void periodeSuchen() {
		byte[] saegezahn = new byte[2000];
		for (int i = 0; i < saegezahn.length; i++) {
			saegezahn[i] = (byte) (i % 23 * 5 - 55);
		}
		assertEquals(23, periode(saegezahn));
	}

	@Test
	public void maximumSuchen() {
		assertEquals(1, Algorithmus.maximumSuchen(new double[] { 0.2, 0.9, 0.5, 0.9 }));
		assertEquals(0, Algorithmus.maximumSuchen(new double[] { -0.5, 0, Double.NaN }));
	}

	@Test
	public void sampleFilternGewichtetData0() {
		double[] impuls = new double[25];
		impuls[0] = 1;
		double[] koeff = { -0.0008, -0.0032, -0.0075, -0.0114, -0.0076, 0.0126, 0.0532, 0.1081, 0.1617, 0.1949,
				0.1949, 0.1617, 0.1081, 0.0532, 0.0126, -0.0076, -0.0114, -0.0075, -0.0032, -0.0008, 0, 0, 0, 0, 0 };
		assertArrayEquals(koeff, new Algorithmus().sampleFiltern(impuls), 0);
	}
}
