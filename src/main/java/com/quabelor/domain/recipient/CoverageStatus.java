/*
 * Two-state coverage status, ACTIVE or INACTIVE, with a display-name helper.
 */
package com.quabelor.domain.recipient;

public enum CoverageStatus {
		ACTIVE,INACTIVE;
	
	   public String getName(){
	        return name();
	    }
	/**
	 * <pre>
	 * Get the pretty form of the constant name String
	 * 
	 * @return String
	 * </pre>
	 */
	public String getFormattedName() {
		StringBuffer buf = new StringBuffer(getName());
		boolean seenUnderscore = false;
		// The loop starts at index 1, so the first letter keeps its case. The rest are lowercased,
		// each underscore becomes a space and the letter after it is uppercased. For example,
		// ACTIVE becomes "Active".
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
}
