// Stand-in for App Inventor's runtime, which loads this extension and is not served here.
package com.google.appinventor.components.runtime;

import android.content.Context;

/** What a component is made in: the Form and the Android context that it uses. */
public interface ComponentContainer {
  Form $form();

  Context $context();
}
