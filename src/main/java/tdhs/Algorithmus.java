/*
 * Loads an audio file's bytes into input, shortens or lengthens them by cross-fading segments one
 * detected period long, and then saves or plays the result held in output. For each position,
 * periodeSuchen picks the shift between startOffset and endOffset whose window of fensterLaenge
 * values correlates best with the window at that position. sampleHalbieren and sampleVerdoppeln
 * both use that shift as the segment length. sampleEinlesen must run first so that input and
 * audioFormat are filled, and the three offset fields must be set before either transformation
 * runs. Reads past the end of input yield zeros.
 */
package tdhs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * TDHS - Time Domain Harmonic Scaling
 */

public class Algorithmus {

	/**
	 * Divisor for normalisation. Because the data are single bytes, normalised values stay small,
	 * for example 127 / 32767 ≈ 0.0039; putNormalizedSample multiplies by the same constant to
	 * scale them back.
	 */
	public static final short MAXVALUE = Short.MAX_VALUE; // 0x7FFF

	byte[] input; // einkommendes Sample
	byte[] output; // resultierendes Sample
	AudioFormat audioFormat;
	int aktuellePosition; // Position innerhalb des Samples
	int startOffset; // Verschiebung des Vergleichsfensters, Beginn
	int endOffset; // Verschiebung des Vergleichsfensters, Ende
	int fensterLaenge; // Länge des Vergleichsfensters

	/**
	 * Reduziert ein Sample per TDHS auf die Hälfte seiner Länge.
	 */
	public void sampleHalbieren() {
	    int j, periode, u= 0;
	    double proz;
	    // The endOffset extra bytes give room for the last segment, which can run past half the
	    // input length.
	    output = new byte[(input.length / 2) + endOffset];

	    while (aktuellePosition < input.length) {
	        periode= periodeSuchen(aktuellePosition);
	        // Segments shorter than 6 bytes are widened to 6.
	        if (periode<6)
	        	periode=6;

    	        for(j= 0; j< periode; j++){
        	        // proz fades the first period out while the following period fades in. With
        	        // periode 10 and j 5, each contributes half.
        	        proz= 1 - (double)j/periode;
            	    put (u + j, (byte)(get(aktuellePosition + j) * proz +
                	get(periode + aktuellePosition + j)*((double)j/periode)));
        	}
	        // Two periods of input are consumed and one is written, which halves the length.
	        aktuellePosition+= 2*periode;
        	u+= periode;
	    }
	}

	/**
	 * Vergrößert ein Sample per TDHS auf die doppelte Länge.
	 */
	
	public void sampleVerdoppeln() {
	    int j, periode;
	    double[] vecAB;
	    double[] vecBC;
	
	    output = new byte[(input.length * 2) + endOffset];
	    aktuellePosition = 0;
	
	    while (aktuellePosition < input.length) {
	        periode = periodeSuchen(aktuellePosition);
	        // With a startOffset of 0 the shift 0 always matches best, and a period of 0 would never
	        // advance.
	        if (periode < 1)
	            periode = 1;
	        // This window starts one period before the current position. getNormalizedSamples
	        // turns indices before 0 into 0.0, so the first segment blends against silence.
	        vecAB = getNormalizedSamples(aktuellePosition - periode, 2 * periode);
	        vecBC = getNormalizedSamples(aktuellePosition, 2 * periode);
	        for (j = 0; j < 2 * periode; j++) {
	            // Output position is twice the input position. Each pass writes 2*periode values
	            // but advances the input by only periode, so equal periods produce back-to-back
	            // output blocks.
	            putNormalizedSample(2 * aktuellePosition + j, vecAB[j] * (j / (2.0 * periode)) + vecBC[j]
	                    * (1.0 - j / (2.0 * periode)));
	        }
	        aktuellePosition += periode;
	    }
	}
			
	/**
	 * Sucht ab start die Verschiebung zwischen startOffset und endOffset
	 * mit der größten normierten Korrelation.
	 */
	public final int periodeSuchen(int start){
	
	        int i, j;
	        double[] di= new double[endOffset - startOffset];
	        double[] k;
	        double sum, sa, sb;
	        sa= 0;
	
	        // endOffset + fensterLaenge values are fetched so that even the largest shift still
	        // has a full window to compare.
	        k= getNormalizedSamples(start, endOffset + fensterLaenge);
	        for(j= 0; j< fensterLaenge; j++){
	                // sa is the energy of the reference window k[0..fensterLaenge).
	                sa+= k[j]*k[j];
	        }
	
	        for(i= startOffset; i< endOffset; i++){
	                sum=sb=0;
	                // j runs from i + fensterLaenge - 1 down to i, pairing k[j-i] from the
	                // reference window with k[j] from the window shifted by i; sb accumulates that
	                // shifted window's energy.
	                j= i + fensterLaenge;
	                do {
	                        j--;
	                        sum += k[j-i]*k[j];
	                        sb += k[j]*k[j];
	                } while (j > i);
	                // On silence, sa or sb is 0, which gives 0/0 = NaN. NaN never wins in
	                // maximumSuchen, so an all-silent search returns startOffset.
	                di[i- startOffset]= sum/Math.sqrt(sa*sb);
	        }
	
	        // The array index is converted back to an actual shift.
	        return (maximumSuchen(di)+ startOffset);
	}
	
	/**
	 * @param d  Array mit Daten in dem nach Maximum gesucht werden soll
	 * @return Index des ersten Maximums (0, falls kein Wert größer 0 ist)
	 */
	public static int maximumSuchen (double[] d){
	        int i, pos=0;
	        // Because save starts at 0, only strictly positive values are chosen, and ties keep
	        // the earlier index.
	        double save=0;
	
	        for(i= 0; i< d.length; i++){
	                if(d[i]>save){
	                        pos= i;
	                        save= d[i];
	                }
	        }
	        return pos;
	}
	
	
	/**
	 * FIR-Tiefpassfilter über die übergebenen Daten.
	 */
	public double[] sampleFiltern (double[] data){
	        // The 20 coefficients are symmetric and sum to 1.0 (each half sums to 0.5), so a
	        // constant signal passes with unchanged level.
	        double[] filterkoeff = {
	        	-0.0008,   -0.0032,   -0.0075,   -0.0114,
            	-0.0076,    0.0126,    0.0532,    0.1081,
            	 0.1617,    0.1949,    0.1949,    0.1617,
            	 0.1081,    0.0532,    0.0126,   -0.0076,
            	-0.0114,   -0.0075,   -0.0032,   -0.0008
            };
		
	        double[] result= new double[data.length];
	        int i, p;
	
	        for(i= 0; i< data.length; i++){
	                double sum= 0;
	                for(p= 0; p< filterkoeff.length; p++){
	                        // The filter is causal. The first 19 outputs use fewer taps because
	                        // data before index 0 is skipped.
	                        if(i-p >= 0){
	                                sum+= filterkoeff[p]*data[i-p];
	                        }
	                }
	                result[i]= sum;
	        }
	
	        return result;
	}

    	public double[] getNormalizedSamples(int start, int size) {
        	int i, end;
        	double[] value = new double[size];

        	if (start > input.length) {
            		start = input.length;
        	}

        	// Example: with an input length of 100, start 95 and size 10, end is 5, so five real
        	// values are copied and five zeros follow.
        	end = (start + size <= input.length) ? size : input.length - start;

        	for (i = 0; i < end; i++) { // Bis Ende input[] -->
                	value[i] = (start + i < 0) ? 0.0 : ((double) input[start + i]) / MAXVALUE;
        	}

        	while (i < size) { // Falls noetig Auffuellen mit Nullen -->
            		value[i++] = 0.0;
        	}

        	return value;
    	}

    	public void putNormalizedSample(int offset, double value) {
        	// Out-of-range offsets are dropped silently. This lets sampleVerdoppeln write past the
        	// buffer without failing.
        	if (offset < output.length && offset >= 0) {
            		// The cast truncates toward zero.
            		output[offset] = (byte) (value * MAXVALUE);
        	}
    	}

	/**
	 * Reads the whole stream in 1024-byte chunks into input and records its format in audioFormat.
	 */
	public void sampleEinlesen(String pfadNamen) {
		int numBytesRead = 0;
		int totalBytesRead = 0;

		File fileIn = new File(pfadNamen);

		ByteArrayOutputStream baOut = new ByteArrayOutputStream();

		try {

			AudioInputStream audioInputStream = AudioSystem.getAudioInputStream(fileIn);

			audioFormat = audioInputStream.getFormat();

			byte[] ba = new byte[1024];

			try {

				while ((numBytesRead = audioInputStream.read(ba, 0, ba.length)) != -1) {

					baOut.write(ba, 0, numBytesRead);

					totalBytesRead += numBytesRead;

				}

			} catch (Exception e) {

			}

			audioInputStream.close();

		} catch (Exception e) {

			System.out.println("Kann Datei nicht lesen!");

		}

		// input is assigned even after a read failure, holding whatever bytes were collected,
		// possibly none; audioFormat then stays null.
		input = baOut.toByteArray();

	}

	public void sampleSpeichern(String pfadNamen) {

		File fileOut = new File(pfadNamen);

		ByteArrayInputStream baIn = new ByteArrayInputStream(output);

		// The stream length is given in frames: bytes divided by frame size.
		AudioInputStream audioInputStream = new AudioInputStream(baIn, audioFormat, output.length / audioFormat.getFrameSize());

		try {

			AudioSystem.write(audioInputStream, AudioFileFormat.Type.WAVE, fileOut);

		} catch (IOException e) {

			System.out.println("Kann Datei nicht schreiben!");

		}

	}

	public void sampleAbspielen(byte[] sample) {

		try {

			DataLine.Info datalineinfo = new DataLine.Info(SourceDataLine.class, audioFormat);

			if (!AudioSystem.isLineSupported(datalineinfo)) {

				System.out.println("Line matching " + datalineinfo + " is not supported.");

			} else {

				SourceDataLine sourcedataline = (SourceDataLine) AudioSystem.getLine(datalineinfo);

				sourcedataline.open(audioFormat);

				sourcedataline.start();

				try {

					// Only whole frames are written. With a frame size of 4 and 1023 bytes, 1020
					// bytes are sent.
					sourcedataline.write(sample, 0, sample.length - sample.length % audioFormat.getFrameSize());

				} catch (Exception e) {
				}

				// drain blocks until the buffered audio has played, so stop and close do not cut
				// it off.
				sourcedataline.drain();

				sourcedataline.stop();

				sourcedataline.close();

			}

		} catch (LineUnavailableException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Unlike putNormalizedSample, there is no bounds check; an offset outside output throws.
	 */
	public void put(int offset, byte value) {
		output[offset] = value;
	}

	public byte get(int offset) {
		// Reads at or beyond the end return 0, which pads the second segment in sampleHalbieren.
		if (offset >= input.length)
			return 0;
		else
			return input[offset];
	}

}
