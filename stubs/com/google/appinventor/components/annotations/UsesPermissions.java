// Stand-in for App Inventor's runtime, which loads this extension and is not served here.
package com.google.appinventor.components.annotations;

public @interface UsesPermissions {
  String permissionNames();
}
