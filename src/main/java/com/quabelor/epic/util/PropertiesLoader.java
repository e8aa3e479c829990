package com.quabelor.epic.util;

import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.security.AES;
import com.mitebex.foundation.security.SymmetricCipherException;
import com.mitebex.foundation.security.TamperedOrInvalidException;
import com.mitebex.foundation.security.UniversalTripleDES;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Utility to load properties files. Knows how to load encrypted properties files, including properties
 * files that may be using a deprecated encryption scheme. It will give the user a warning if it is
 * using a deprecated scheme. 
 * 
 */
public class PropertiesLoader {
   
   /**
    * Logger instance
    */
   private static final FormattedLogging LOGGER = FormattedLogging.getLogger(PropertiesLoader.class);
   
   /**
    * Private constructor, Utilities are not instance-able
    */
   private PropertiesLoader() {}
   
   /**
    * Load properties from a properties file. Does its best to deal with corruption or issues with
    * encrypted properties files
    * 
    * @param configFileName
    *           properties file to load
    * @return Properties loaded, will use the first one that works from either property file readable
    *         as not-encrypted properties, or attempting to use AES to decrypt and then Triple DES
    * @throws IOException
    *            Throws if it cannot load the properties via any means necessary
    */
   public static Properties loadProperties(String configFileName) throws IOException {
      Properties props = new Properties(); 
      
      // The first pass reads the file as plain properties. Encrypted content loads without error
      // but yields no recognised keys, so it fails the check below.
      try (InputStream streamToRead = loadResource(configFileName)){
         props.load(streamToRead);
      }
      
      if(isValidProperties(props)) {
         return props;
      }
      
      // Each attempt opens a fresh stream, because the one before has already been read and
      // closed.
      try (InputStream streamToRead = loadResource(configFileName)){
         // If AES decrypts the data but the result lacks expected keys, control falls through to
         // the final IOException and Triple DES is never tried. Only a TamperedOrInvalidException
         // leads to the Triple DES attempt.
         props = new AES().loadProperties(streamToRead);
         if(isValidProperties(props)) {
            return props;
         }
      } catch (TamperedOrInvalidException ex) {
         // AES handler failed, the properties file was likely encrypted with 3Des instead
         LOGGER.warn("The encrypted file '" + configFileName + 
        		 "' appears to use an encryption algorithm that has since been updated. "
        		 + "Run the APSecureClient utility using the 'migrate' option to re-encrypt "
        		 + "this file using the updated algorithm.");
         try (InputStream streamToRead = loadResource(configFileName)) {
            UniversalTripleDES tripleDES = new UniversalTripleDES();
            tripleDES.initialize();
            // A new Properties object is used so that nothing left from the AES attempt is mixed
            // into the Triple DES result.
            props = new Properties();
            props.load(tripleDES.load(streamToRead));
            if(isValidProperties(props)) {
               return props;
            }
         } catch (SymmetricCipherException e) {
            throw new IOException("Could not read " + configFileName, e);
         }
      } catch (SymmetricCipherException e) {
         throw new IOException("Could not read " + configFileName, e);
      }
      
      // This is reached when some scheme reads the file but none of them produces a recognised
      // key.
      throw new IOException("Could not read " + configFileName);
   }

   /**
    * Method to get a mandatory property 
    * @param props
    *           Properties to get property from
    * @param name
    *           Name of the property
    * @return String value of the property
    * @throws IOException if not found 
    */
   public static String getMandatoryProperty(Properties props, String name) throws IOException {
      // This checks for presence, not content, so a key given with an empty value is returned as
      // an empty string rather than rejected.
      if (props.containsKey(name)) {
         return props.getProperty(name);
      }
      throw new IOException("Could not find " + name + " in properties file");
   }
   
   /**
    * Method to get a mandatory property trimmed
    * @param props
    *           Properties to get the property from
    * @param name
    *           Name of the property
    * @return String value trimmed
    * @throws IOException if not found
    */
   public static String getTrimmedMandatoryProperty(Properties props, String name) throws IOException {
      String propertyValue = getMandatoryProperty(props, name);
      // The value is never null once getMandatoryProperty returns, because Properties keeps only
      // string values here. The check is defensive.
      if (propertyValue != null) {
         propertyValue = propertyValue.trim();
      }
      
      return propertyValue;
   }
   
   /**
    * Method to get a potentially missing property trimmed
    * @param props
    *           Properties to get the property from
    * @param name
    *           Name of the property
    * @return String value trimmed, or null if property not found
    */
   public static String getTrimmedProperty(Properties props, String name) {
      String propertyValue = props.getProperty(name);
      if (propertyValue != null) {
         propertyValue = propertyValue.trim();
      }
      
      return propertyValue;
   }
   
   
   /**
    * Helper method to verify the properties file that was loaded has the expected properties in it.
    * 
    * @param properties Properties instance that was created.
    * @return True if the webservice or data base properties were found
    */
   protected static boolean isValidProperties(Properties properties) {
      // stringPropertyNames() skips entries whose key or value is not a String.
      for (String key : properties.stringPropertyNames()) {
         // A single key containing "jdbc" or "ws_user" in any case, such as "JDBC_URL", is enough
         // to accept the whole set. This is how the loader tells plain text apart from undecrypted
         // bytes.
         if ( key.toLowerCase().contains("jdbc") || key.toLowerCase().contains("ws_user")) {
            return true;
         }
      }
      return false;
   }
   
   /**
    * Reads the requested properties file from the classpath, or otherwise uses the
    * resource name as a direct path to the file to try to load
    * 
    * @param resource 
    *           Name of the configuration file to load
    * @return InputStream for the configuration file
    * @throws FileNotFoundException 
    *           When file is not found
    */
   private static InputStream loadResource(String resource) throws FileNotFoundException {
      // The classpath is searched first, so a resource with the same name wins over a file on
      // disk.
      InputStream resourceAsStream = PropertiesLoader.class.getClassLoader().getResourceAsStream(resource);
      if (resourceAsStream == null) {
         // This is the fallback when nothing is found on the classpath. The name is treated as a
         // filesystem path, and a missing file throws FileNotFoundException.
         resourceAsStream = new FileInputStream(resource);
      }
      return resourceAsStream;
   }
}
