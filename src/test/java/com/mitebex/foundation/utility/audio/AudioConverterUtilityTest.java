/*
 * Checks AudioConverterUtility: a 16-bit PCM WAV becomes one byte per sample and returns to a WAV
 * of the same format, each sample within a tolerance; input that is not audio is refused.
 */
package com.mitebex.foundation.utility.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.junit.jupiter.api.Test;

class AudioConverterUtilityTest {
	/**
	 * 8 kHz, 16-bit, mono, signed, little-endian PCM.
	 */
	private static final AudioFormat PCM = new AudioFormat(8000f, 16, 1, true, false);

	@Test
	void wavToVoxAndBackKeepsTheSignal() throws Exception {
		short[] samples = new short[800];
		byte[] pcm = new byte[samples.length * 2];
		for (int i = 0; i < samples.length; i++) {
			// A 440 Hz tone of amplitude 12000 for 800 samples, 100 ms; each sample is stored low
			// byte first to match the little-endian format.
			samples[i] = (short) (12000 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
			pcm[2 * i] = (byte) samples[i];
			pcm[2 * i + 1] = (byte) (samples[i] >> 8);
		}
		ByteArrayOutputStream wav = new ByteArrayOutputStream();
		// The stream length counts frames, here one per sample.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), PCM, samples.length), AudioFileFormat.Type.WAVE, wav);

		AudioConverterUtility converter = new AudioConverterUtility();
		byte[] vox = converter.convertWavToVox(new ByteArrayInputStream(wav.toByteArray()));
		assertEquals(samples.length, vox.length);

		ByteArrayOutputStream back = new ByteArrayOutputStream();
		converter.writeVoxAsWavToStream(vox, back);
		AudioInputStream decoded = AudioSystem.getAudioInputStream(new ByteArrayInputStream(back.toByteArray()));
		assertTrue(decoded.getFormat().matches(PCM));
		byte[] result = decoded.readAllBytes();
		assertEquals(pcm.length, result.length);
		for (int i = 0; i < samples.length; i++) {
			// The low byte is masked to stay unsigned while the shifted high byte keeps the sign.
			// For a sample of 12000 the allowed error is 750 + 8 = 758.
			int sample = (short) ((result[2 * i] & 0xff) | (result[2 * i + 1] << 8));
			// u-law keeps about 4 bits of mantissa: the error stays within 1/16 of the amplitude
			assertTrue(Math.abs(sample - samples[i]) <= Math.abs(samples[i]) / 16 + 8, "sample " + i);
		}
	}

	@Test
	void notAWavFileIsRefused() {
		assertThrows(UnsupportedAudioFileException.class,
				() -> new AudioConverterUtility().convertWavToVox(new ByteArrayInputStream("not audio".getBytes())));
	}
}
