package com.mitebex.apex.datasynchronizer.configuration;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Simple utility class for reading configuration streams.
 */
public class ConfigurationUtil {
	
	/**
	 * Turn the input stream into a String,
	 * reading it as UTF-8, the encoding that the XML declaration names.
	 */
	public static String bufferStream(InputStream configStream) throws IOException {
		StringBuilder sBuffer = new StringBuilder();
		
		// Decodes as UTF-8, one character at a time until -1; the stream
		// is not closed here and stays the caller's to close.
		InputStreamReader reader = new InputStreamReader(configStream, StandardCharsets.UTF_8);
		while(true) {
			int c = reader.read();
			if(c == -1) {
				break;
			}
			sBuffer.append((char)c);
		}
		return sBuffer.toString();
	}
	
}
