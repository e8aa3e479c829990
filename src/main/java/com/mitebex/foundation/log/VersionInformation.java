package com.mitebex.foundation.log;

/**
 * The version of the running build, as the manifest of its jar names it
 * (<code>Implementation-Version</code>).
 */
public class VersionInformation {
	private static final String UNKNOWN = "unknown";

	/**
	 * @return the version, or "unknown" when the classes do not come from a jar that names it
	 */
	public String getVersionString() {
		// Read from the jar manifest; classes loaded from a directory give null.
		String version = VersionInformation.class.getPackage().getImplementationVersion();
		return version == null ? UNKNOWN : version;
	}
}
