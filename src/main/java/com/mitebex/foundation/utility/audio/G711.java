package com.mitebex.foundation.utility.audio;

/**
 * ITU-T G.711 u-law codec between 16-bit signed little-endian PCM and 8-bit u-law samples.
 */
public final class G711 {
	/**
	 * 0x84 = 132 is added before the segment search. Sample 0 becomes 132, which gives exponent 0
	 * and mantissa 0, and is stored inverted as 0xFF.
	 */
	private static final int BIAS = 0x84;
	/**
	 * 32635 + 132 = 32767, so the biased value fits in 15 bits.
	 */
	private static final int CLIP = 32635;

	private G711() {
	}

	/**
	 * @param pcmBytes 16-bit signed little-endian PCM samples
	 * @return one u-law byte per sample
	 */
	public static byte[] getUlawBytes(byte[] pcmBytes) {
		// An odd trailing byte is dropped.
		byte[] ulaw = new byte[pcmBytes.length / 2];
		for (int i = 0; i < ulaw.length; i++) {
			// The low byte is masked and the high byte sign-extended, so the sample spans
			// -32768..32767.
			int sample = (short) ((pcmBytes[2 * i] & 0xff) | (pcmBytes[2 * i + 1] << 8));
			ulaw[i] = linearToUlaw(sample);
		}
		return ulaw;
	}

	/**
	 * @param ulawBytes u-law samples
	 * @return 16-bit signed little-endian PCM, two bytes per sample
	 */
	public static byte[] getPCMBytes(byte[] ulawBytes) {
		byte[] pcm = new byte[ulawBytes.length * 2];
		for (int i = 0; i < ulawBytes.length; i++) {
			int sample = ulawToLinear(ulawBytes[i]);
			pcm[2 * i] = (byte) sample;
			pcm[2 * i + 1] = (byte) (sample >> 8);
		}
		return pcm;
	}

	static byte linearToUlaw(int sample) {
		// Bit 15 becomes the sign bit. -32768 negates to 32768 and is then clipped to 32635.
		int sign = (sample >> 8) & 0x80;
		if (sign != 0) {
			sample = -sample;
		}
		sample = Math.min(sample, CLIP) + BIAS;
		int exponent = 7;
		for (int mask = 0x4000; (sample & mask) == 0 && exponent > 0; mask >>= 1) {
			exponent--;
		}
		int mantissa = (sample >> (exponent + 3)) & 0x0f;
		return (byte) ~(sign | (exponent << 4) | mantissa);
	}

	static int ulawToLinear(byte ulaw) {
		int value = ~ulaw & 0xff;
		int exponent = (value >> 4) & 0x07;
		int mantissa = value & 0x0f;
		int sample = (((mantissa << 3) + BIAS) << exponent) - BIAS;
		// The largest decoded magnitude is ((15 << 3) + 132) << 7, less 132, which is 32124.
		return (value & 0x80) != 0 ? -sample : sample;
	}
}
