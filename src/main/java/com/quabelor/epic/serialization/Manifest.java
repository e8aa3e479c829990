/*
 * Holds a job manifest as a Properties table whose keys are kept in lower case. getProperty and
 * setProperty lowercase the key, and Property builds its names in lower case, so the typed getters
 * match keys whatever case callers use through those two methods. Content comes from the XML form,
 * from a map of values, or from setProperty; the plain text load methods throw. Version turns the
 * version setting into an ordered enum that CSVFileSchema compares against the version each file
 * needs. getManifestAsString writes the table back out as XML text.
 */
package com.quabelor.epic.serialization;

import com.amazonaws.util.StringInputStream;
import com.mitebex.foundation.log.FormattedLogging;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.io.IOUtils;

public class Manifest extends Properties {

	private static final long serialVersionUID = 1L;

	private static final FormattedLogging LOGGER = FormattedLogging.getLogger(Manifest.class);

	public static final String MANIFEST_FILE = "manifest.xml";

	public enum Version {
		/**
		 * Versions are ordered by their float value, not by declaration order; a new version needs
		 * a value greater than the ones it follows for isNewerThan to rank it.
		 */
		V_1_0(1.0f), V_1_1(1.1f), V_1_2(1.2f), V_1_3(1.3f);

		private final float value;

		public static Version getVersionFromString(String versionAsString) {
			if (versionAsString == null) {
				return null;
			}
			switch (versionAsString) {
			case "1.0":
				return V_1_0;
			case "1.1":
				return V_1_1;
			case "1.2":
				return V_1_2;
			case "1.3":
				return V_1_3;
			default:
				// Any other text must be an exact constant name such as V_1_2; otherwise valueOf
				// throws IllegalArgumentException, which getVersion passes on to its caller.
				return Version.valueOf(versionAsString);
			}
		}

		public boolean isNewerThan(Version version) {
			return this.value > version.value;
		}

		Version(float value) {
			this.value = value;
		}
	}

	public enum Property {

		JOB_ID("jobId"),
		VERSION("autoDataSyncVersion"),
		MIRROR("mirror"),
		DEVICE_NAMES_TO_IGNORE("deviceNamesToIgnore"),
		CLOUD_SYNC_OWNERSHIP("cloudSyncObjectOwnership"),
		IGNORE_ORDER_AND_DELAY("ignoreDeviceOrderAndDelay"),
		FORCE_PASSWORD_RESET("forceNewPasswordReset"),
		DEFAULT_SUPERVISOR("defaultSupervisor"),
		PRESERVE_DEVICE_STATUS("preserveDeviceStatus");

		private final String property;

		Property(String property) {
			// Lowercased so the names match the lowercased keys; toString returns this form, for
			// example autodatasyncversion for VERSION.
			this.property = property.toLowerCase();
		}

		@Override
		public String toString() {
			return property;
		}
	}



	public Manifest() {

	}

	public Manifest(Map<String, Object> map) {
		for (Map.Entry<String, Object> e : map.entrySet()) {
			// Each value is stored through its toString, and setProperty lowercases the key.
			this.setProperty(e.getKey(), e.getValue().toString());
		}
	}

	public Manifest(InputStream is) throws IOException {

		LOGGER.debug("Parsing manifest file");

		/* Copy the whole input into memory before parsing it */
		ByteArrayOutputStream pos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1000];
		int count;

		// Reads in chunks of up to 1000 bytes until end of stream; the input stream itself is not
		// closed here and stays the caller's to close.
		while((count = is.read(buffer, 0, 1000)) != -1){
			pos.write(buffer, 0, count);
		}
		pos.close();
		ByteArrayInputStream pis = new ByteArrayInputStream(pos.toByteArray());
		this.loadFromXML(pis);
		pis.close();

	}

	/**
	 * @return Version found in manifest.xml, defaults to null if version not set.
	 * @throws IllegalArgumentException if not a valid version
	 */
	public Version getVersion() {
		return Version.getVersionFromString(this.getProperty(Property.VERSION.toString()));
	}

	/**
	 * @return Set of Device Names to ignore, never null.
	 */
	public Set<String> getDeviceNamesToIgnore() {
		String deviceNamesAsString = getProperty(Property.DEVICE_NAMES_TO_IGNORE.toString());
		String propertyDelimiter = "\\|";
		Set<String> deviceNamesToIgnore = new HashSet<>();
		if (deviceNamesAsString != null) {
			// The delimiter is a regex, so the pipe is escaped; "a|b|a" yields the set {a, b}, and
			// a missing property gives an empty set.
			Collections.addAll(deviceNamesToIgnore, deviceNamesAsString.split(propertyDelimiter));
		}
		return deviceNamesToIgnore;
	}

	/**
	 * @return true if configured "Y"
	 */
	public boolean ignoreOrderAndDelay() {
		final String ignoreOrderAndDelayValue = this.getProperty(Manifest.Property.IGNORE_ORDER_AND_DELAY.toString());
		return "Y".equalsIgnoreCase(ignoreOrderAndDelayValue);
	}

	/**
	 * @return default supervisor, can be null
	 */
	public String getDefaultSupervisor() {
		return this.getProperty(Property.DEFAULT_SUPERVISOR.toString());
	}

	/**
	 * @return true if configured and set to "Y"
	 */
	public boolean isMirrorMode() {
		// containsKey is the Hashtable method and does not lowercase its argument; the argument
		// still matches because Property names are already lowercase, the form setProperty stores.
		return this.containsKey(Property.MIRROR.toString()) && this.getProperty(Property.MIRROR.toString()).equalsIgnoreCase("Y");
	}

	/**
	 * @return true if configured and set to "Y"
	 */
	public boolean isPreserveDeviceStatus() {
		return this.containsKey(Property.PRESERVE_DEVICE_STATUS.toString()) && this.getProperty(Property.PRESERVE_DEVICE_STATUS.toString()).equalsIgnoreCase("Y");
	}

	@Override
	public String getProperty(String key) {
		return super.getProperty(key.toLowerCase());
	}

	@Override
	public Object setProperty(String key, String value) {
		return super.setProperty(key.toLowerCase(), value);
	}

	@Override
	public void loadFromXML(InputStream in) throws IOException {
		// Reads the input with InputStreamReader, which decodes it as UTF-8.
		super.loadFromXML(new StringInputStream(IOUtils.toString(new InputStreamReader(in, StandardCharsets.UTF_8))));
	}

	/**
	 * disable property loading
	 */
	@Override
	public void load(InputStream inStream) throws IOException {
		// Both load overloads throw, so content cannot enter through the plain properties format.
		throw new IOException("Manifest.class does not support adding properties via this method");
	}

	/**
	 * disable property loading
	 */
	@Override
	public void load(Reader reader) throws IOException {
		throw new IOException("Manifest.class does not support adding properties via this method");
	}

	/**
	 * Package-private; storeToXML writes with no comment and in UTF-8 by default, which is why the
	 * bytes are decoded as UTF-8.
	 */
	String getManifestAsString() throws IOException {
		String manifestString;

		try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
			this.storeToXML(outputStream, null );
			manifestString = outputStream.toString("UTF-8");
		}

		return manifestString;
	}
}
