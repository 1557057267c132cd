// Stand-in for App Inventor's runtime, which loads this extension and is not served here.
package com.google.appinventor.components.runtime;

import android.app.Activity;
import android.content.Context;

/** A screen of the app: the container of its components and the receiver of their events. */
public class Form extends Activity implements ComponentContainer {
  @Override
  public Form $form() {
    return this;
  }

  @Override
  public Context $context() {
    return this;
  }

  /** The app's event handlers; a screen with none ignores the event. */
  public void dispatchEvent(Component component, String eventName, Object... args) {
  }
}
