package com.mitebex.foundation.utility.audio;

import com.mitebex.foundation.FoundationObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Utility class for converting between WAV audio and u-law (vox) audio.
 */
public class AudioConverterUtility extends FoundationObject {

  /**
   * 8 kHz, 16-bit, mono, signed, little-endian PCM; both directions of u-law conversion pass
   * through this format.
   */
  private static final AudioFormat PCM_FORMAT = new AudioFormat(8000f, 16, 1, true, false);

  /**
   * Converts a 16-bit WAV stream to an 8-bit vox stream.
   * 
   * @param inputStream audio stream as 16-bit WAV
   * @return audio stream as 8-bit vox
   */
  public byte[] convert16bitWavTo8BitVox(InputStream inputStream) throws IOException,
      UnsupportedAudioFileException {
    return convertWavToVox(inputStream);
  }

  private static byte[] getUlawBytesFromPcmInputStream(InputStream inputStream) throws IOException,
      UnsupportedAudioFileException {

    AudioInputStream audioInputStream = AudioSystem.getAudioInputStream(new BufferedInputStream(inputStream));
    AudioFormat sourceFormat = audioInputStream.getFormat();

    // Input that does not already match is resampled or re-encoded by AudioSystem; an unsupported
    // conversion throws.
    if (!sourceFormat.matches(PCM_FORMAT)) {
      audioInputStream = AudioSystem.getAudioInputStream(PCM_FORMAT, audioInputStream);
    }

    // The whole decoded stream is held in memory before encoding to u-law.
    byte[] pcmBytes = IOUtils.toByteArray(audioInputStream);

    byte[] ulawBytes = G711.getUlawBytes(pcmBytes);

    return ulawBytes;
  }

  /**
   *
   * @param inputStream audio stream as 16-bit WAV
   * @return audio stream as 8-bit vox
   */
  public byte[] convertWavToVox(InputStream inputStream) throws UnsupportedAudioFileException, IOException {
    try {
      return getUlawBytesFromPcmInputStream(inputStream);
    } catch (UnsupportedAudioFileException e) {
      // The format failure is logged here and still rethrown to the caller.
      logError(LogMessages.INVALID_WAV_FILE);
      throw e;
    }
  }

  private static void writeUlawBytesAsPcmAudioOutputStream(byte[] ulawBytes, OutputStream outputStream) throws IOException {
    byte[] pcmBytes = G711.getPCMBytes(ulawBytes);

    int bytesPerFrame = PCM_FORMAT.getFrameSize();
    // Frames are two bytes each, so 16000 PCM bytes give 8000 frames, one second at 8 kHz.
    int frameLength = pcmBytes.length / bytesPerFrame;

    AudioInputStream audioInputStream = new AudioInputStream(new ByteArrayInputStream(pcmBytes), PCM_FORMAT, frameLength);
    AudioSystem.write(audioInputStream, AudioFileFormat.Type.WAVE, outputStream);
  }

  /**
   * Writes 8-bit u-law (vox) bytes as WAV audio to the given stream.
   *
   * @param ulawBytes 8-bit u-law audio bytes
   * @param outputStream stream to write out the WAV data
   */
  public void writeVoxAsWavToStream(byte[] ulawBytes, OutputStream outputStream) throws Exception {
    try {
      writeUlawBytesAsPcmAudioOutputStream(ulawBytes, outputStream);
    } catch (IOException e) {
      // A "Closed" stream is only logged as info; any other failure is logged as an error.
      if (StringUtils.isNotBlank(e.getMessage()) && e.getMessage().trim().equalsIgnoreCase("Closed")) {
        logInfo(LogMessages.WRITING_WAV_FILE_CLOSED, e.getMessage());
      } else {
        logError(LogMessages.FAILED_WRITING_WAV_FILE, e.getMessage());
      }
    }
  }
}
