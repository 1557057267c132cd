// Stand-in for App Inventor's runtime, which loads this extension and is not served here.
package com.google.appinventor.components.common;

public class PropertyTypeConstants {
  public static final String PROPERTY_TYPE_STRING = "string";
}
