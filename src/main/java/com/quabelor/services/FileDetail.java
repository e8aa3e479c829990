package com.quabelor.services;

import lombok.Value;

/**
 * A file of a remote directory listing: its name without the directory, and its size in bytes.
 */
@Value
public class FileDetail {
	String name;
	/**
	 * Boxed, so a size can be null.
	 */
	Long size;
}
