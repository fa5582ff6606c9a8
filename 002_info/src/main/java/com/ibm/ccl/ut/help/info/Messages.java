/*
 * Looks up text by key in a resource bundle loaded once when the class initializes. A missing key
 * returns the key wrapped as "!key!".
 */
package com.ibm.ccl.ut.help.info;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	   private static final String BUNDLE_NAME = "com.ibm.ccl.feedgenerator.Messages"; //$NON-NLS-1$

	   private static final ResourceBundle RESOURCE_BUNDLE =
	      ResourceBundle.getBundle(BUNDLE_NAME);

	   private Messages()
	   {
	   }

	   public static String getString(String key)
	   {
	      try
	      {
	         return RESOURCE_BUNDLE.getString(key);
	      }
	      catch (MissingResourceException e)
	      {
	         return '!' + key + '!';
	      }
	   }
}
