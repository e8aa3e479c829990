/*
 * Six recipient kinds. toString returns the raw constant name, and getFormattedName builds a
 * display form from it.
 */
package com.quabelor.domain.recipient;

public enum RecipientCategory {
		PERSON,DEVICE,TEAM,GROUP,DYNAMIC_TEAM, WEB_SERVICE_USER;
		
	   public String getName(){
	        return name();
	    }
	
	   public String getFormattedName() {
		    StringBuffer buf = new StringBuffer(getName());
		    boolean seenUnderscore = false;
		    // The first character keeps its case. Underscores become spaces, the letter after each
		    // space is uppercased and the rest are lowercased. For example, DYNAMIC_TEAM becomes
		    // "Dynamic Team" and WEB_SERVICE_USER becomes "Web Service User".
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

	   @Override
	   public String toString() {
	       return getName();
	   }
}
