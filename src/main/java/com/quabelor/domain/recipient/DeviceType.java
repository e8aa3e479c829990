package com.quabelor.domain.recipient;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

/**
 * The number given to each constant is stored as a short and returned by getValue. It is a
 * separate value from ordinal().
 */
public enum DeviceType implements Serializable {
	/**
	 * Each constant overrides getDescription. A new constant that does not override it gets the
	 * base text "Description Needed".
	 */
	EMAIL (0) {
		@Override
		public String getDescription() { return EMAIL_DESCRIPTION;}
	},
	VOICE (1) {
		@Override
		public String getDescription() { return VOICE_DESCRIPTION;}
	},
	TEXT_PHONE (2) {
		@Override
		public String getDescription() { return TEXT_PHONE_DESCRIPTION;}
	},
	TEXT_PAGER (3) {
		@Override
		public String getDescription() { return TEXT_PAGER_DESCRIPTION;}
	},
	NUMERIC_PAGER (4) {
		@Override
		public String getDescription() { return NUMERIC_PAGER_DESCRIPTION;}
	},
	VIRTUAL (5) {
		@Override
		public String getDescription() { return VIRTUAL_DESCRIPTION;}
	},
	/**
	 * These constants override getFormattedName because the generic casing would give "Bes", "Im"
	 * and "Voice ivr".
	 */
	BES (6) {
		@Override
		public String getDescription() { return BES_DESCRIPTION;}
		
		@Override
		public String getFormattedName() { return "BES";}
	},
	IM (7) {
		@Override
		public String getDescription() { return IM_DESCRIPTION;}
		
		@Override
		public String getFormattedName() { return "Instant Messager";}
	},
	BROWSER (8) {
		@Override
		public String getDescription() { return BROWSER_DESCRIPTION;}
	},
	GENERIC (9) {
		@Override
		public String getDescription() { return GENERIC_DESCRIPTION;}
	},
	APPLE_PUSH (10) {
		@Override
		public String getDescription() { return APPLE_PUSH_DESCRIPTION;}
	},
	FAX (11) {
			@Override
			public String getDescription() { return FAX_DESCRIPTION;}
	},
	ANDROID_PUSH (12) {
			@Override
			public String getDescription() { return ANDROID_PUSH_DESCRIPTION;}
	},
	BLACKBERRY_PUSH (13) {
	    	@Override
	    	public String getDescription() { return BLACKBERRY_PUSH_DESCRIPTION;}
	},
	VOICE_IVR (14) {
	    	@Override
	    	public String getDescription() { return VOICE_IVR_DESCRIPTION;}
	    	
		    @Override
		    public String getFormattedName() { return "Voice IVR";}
	};
	
	private final short value;
	
	/**
	 * This is a public, non-final mutable array, so any code can reassign it or change its
	 * entries. It leaves out VIRTUAL and BROWSER.
	 */
	public static DeviceType[] VIEWABLE_DEVICE_TYPES = {EMAIL, VOICE, TEXT_PHONE, TEXT_PAGER, NUMERIC_PAGER, IM, BES, GENERIC, APPLE_PUSH, FAX, ANDROID_PUSH, BLACKBERRY_PUSH, VOICE_IVR };
	
	/**
	 * These static fields are set only after all constants are built. This is safe only because
	 * they are read inside methods at call time.
	 */
	protected static String VOICE_DESCRIPTION = "Voice (Phone) Device";
	protected static String EMAIL_DESCRIPTION = "Email Device";
	protected static String TEXT_PAGER_DESCRIPTION = "Text Pager Device";
	protected static String NUMERIC_PAGER_DESCRIPTION = "Numeric Pager Device";
	protected static String TEXT_PHONE_DESCRIPTION = "Text Phone Device";
	protected static String IM_DESCRIPTION = "Instant Messaging Device";
	protected static String BES_DESCRIPTION = "BlackBerry Device";
	protected static String BROWSER_DESCRIPTION = "Browsing Device";
	protected static String VIRTUAL_DESCRIPTION = "Virtual Device";
	protected static String GENERIC_DESCRIPTION = "Generic Device";
	protected static String APPLE_PUSH_DESCRIPTION = "Apple Device";
	protected static String FAX_DESCRIPTION = "Fax Device";
	protected static String ANDROID_PUSH_DESCRIPTION = "Android Push Device";
	protected static String BLACKBERRY_PUSH_DESCRIPTION = "BlackBerry Push Device";
	protected static String VOICE_IVR_DESCRIPTION = "Voice (IVR) Device";
	
	/**
	 * Each int is narrowed to a short, so a value above 32767 would wrap around.
	 */
	private DeviceType (int intValue) {
        value = (short)intValue;
    }
	
	/**
	 * <pre>
	 * @return String
	 * </pre>
	 */
	@Override
	public String toString() {
		return getName();
	}
	
	/**
	 * Get the name of the device type
	 *
	 * @return String name of the enum
	 */
	public String getName() {
		return name();
	}
	
	/**
	 * <pre>
	 * Get the names of all viewable device types.
	 * 
	 * @return a Collection of DeviceType names (String)
	 * </pre>
	 */
	public static Collection<String> getViewableDeviceTypeNames() {
		// The result is a HashSet, so its iteration order does not follow the order of
		// VIEWABLE_DEVICE_TYPES.
		Collection<String> deviceTypeNames = new HashSet<String>();
		for (int i=0; i<VIEWABLE_DEVICE_TYPES.length; i++) {
			deviceTypeNames.add(VIEWABLE_DEVICE_TYPES[i].getName());
		}
		
		return deviceTypeNames;
	}
	
	/**
	 * <pre>
	 * Get all device types that are tied to a text device hardware type.
	 * 
	 * @return a Collection of DeviceType names (String)
	 * </pre>
	 */
	public static Collection<String> getTextDeviceTypeNames() {
		Collection<String> deviceTypeNames = new HashSet<String>();
		deviceTypeNames.add(TEXT_PAGER.getName());		
		deviceTypeNames.add(TEXT_PHONE.getName());
		return deviceTypeNames;
	}
	
	/**
	 * <pre>
	 * Convert the given <code>String</code> to a <code>DeviceType</code> object.
	 * Return <code>null</code> if the <code>String</code> is not a valid 
	 * <code>DeviceType</code> name.
	 * 
	 * @param value a String representing a <code>DeviceType</code>
	 * 
	 * @return the <code>DeviceType</code> object with the same value of the 
	 * 		given <code>String</code> or <code>null</code> if there was no 
	 * 		<code>DeviceType</code> value that matched the given String
	 * </pre>
	 */
	public static DeviceType convertToDeviceType(String value) {
		DeviceType deviceType = null;
		if (value != null) {
			try {
				// The match is exact and case-sensitive, so "email" returns null. Compare
				// get(String), which upper-cases its input first.
				deviceType = DeviceType.valueOf(value);
				
			} catch (IllegalArgumentException ex) {
				//not a valid DeviceType String so return null.
			}
		}
		return deviceType;
	}

    /**
     * @return a description of this device type.
     */
    public String getDescription() {
        return "Description Needed";
    }
    
    /**
     * <pre>
     * Get the pretty form of the constant name String
     * 
     * @return String
     * </pre>
     */
	public String getFormattedName() {
		// The first character is kept, the rest are lower-cased, and each underscore becomes a
		// space with the next letter upper-cased: TEXT_PHONE gives "Text Phone".
		StringBuffer buf = new StringBuffer(getName());
		boolean seenUnderscore = false;
		for (int i=1; i<buf.length(); i++) {
			char ch = buf.charAt(i);
			if (ch == '_') {
				buf.setCharAt(i, ' ');
				seenUnderscore = true;
			} else {
				if (seenUnderscore) {
					buf.setCharAt(i, Character.toUpperCase(ch));
					seenUnderscore = false;
				} else {
					buf.setCharAt(i, Character.toLowerCase(ch));
				}
			}
		}
		return buf.toString();
	}
	
	public static boolean isVoice(DeviceType type) {
		return type == DeviceType.VOICE || type == DeviceType.VOICE_IVR;
	}

	/**
	 * TEXT_PHONE uses a phone number but is not a voice type, so this set is wider than isVoice.
	 */
	public static boolean usePhoneNumber(DeviceType type) {
		return Arrays.asList(new DeviceType[] { VOICE, VOICE_IVR, TEXT_PHONE }).contains(type);
	}

	/**
	 * Is this Device type Cns supported?.
	 *
	 * @return true if Cns supported.
	 */
	public boolean isCnsSupported() {
		return this == TEXT_PHONE || this == EMAIL || this == TEXT_PAGER;
	}

	/**
	 * Matching ignores case. Null input throws inside the try, so null, like any unknown name,
	 * returns null.
	 */
	public static DeviceType get(String s) {
		try {
			return valueOf(s.toUpperCase());
		} catch (Exception ignored) {}
		return null;
	}

	public short getValue() {
		return value;
	}
}
