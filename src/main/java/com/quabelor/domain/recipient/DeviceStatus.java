package com.quabelor.domain.recipient;

import org.apache.commons.lang3.text.WordUtils;

/**
 * Status types for Devices 
 * 
 */
public enum DeviceStatus {
    ACTIVE,INACTIVE;
    
    public boolean isActive(){
        return this.equals(ACTIVE);
    }
    
    /**
     * Converts the given string to the enum type. If the string
     * is null or empty the default device status type (ACTIVE) is returned.
     * 
     *
     * @return the matching device status
     */
    public static DeviceStatus convertToEnumType(String typeStr){
        // ACTIVE is the default for null, empty or whitespace-only input.
        DeviceStatus ret = ACTIVE;
        if(typeStr == null){
            return ret;
        }else{
            typeStr = typeStr.trim();
            if(typeStr.length() > 0){
                // Matching ignores case and surrounding spaces: " inactive " gives INACTIVE. Any
                // other text throws IllegalArgumentException from valueOf.
                typeStr = typeStr.toUpperCase();
                ret = Enum.valueOf(DeviceStatus.class,typeStr);
            }else{
                return ret;
            }
        }
        return ret;
    }

	/**
	 * Return a formatted representation of this device status
	 * @return a formatted representation of this device status.
	 */	
	public String getFormattedName(){
		// WordUtils.capitalize only upper-cases first letters, so this returns the name unchanged,
		// such as "ACTIVE". It does not give "Active".
		return WordUtils.capitalize(this.toString());
	}
}
