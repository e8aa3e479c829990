package com.quabelor.epic.util;

import com.mitebex.foundation.log.VersionInformation;

/**
 * Utility to get the Epic version number
 * 
 */
public class EpicVersionUtil {
   
   /**
    * Version information instance
    */
   private static final VersionInformation VERSION_INFO = new VersionInformation();
   
   /**
    * Private constructor, Utilities are not instance-able
    */
   private EpicVersionUtil() {}

   /**
    * Get the Epic version number as a String that can be compared with
    * other Epic versions.
    * 
    * @return Version of Epic as a String
    */
   public static String getEpicVersion() {
      // Everything after the last space is dropped, so "1.2.3 build" gives "1.2.3". A string with
      // no space is returned whole.
      String version = VERSION_INFO.getVersionString();
      int space = version.lastIndexOf(' ');
      return version.substring(0, space >= 0 ? space : version.length());
   }
}
