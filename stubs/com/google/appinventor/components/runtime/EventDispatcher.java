// Stand-in for App Inventor's runtime, which loads this extension and is not served here.
package com.google.appinventor.components.runtime;

/** Hands a component's events to the Form that it was made on. */
public final class EventDispatcher {
  private EventDispatcher() {
  }

  /**
   * This returns void; App Inventor's version returns whether the event was handled.
   */
  public static void dispatchEvent(AndroidNonvisibleComponent component, String eventName, Object... args) {
    component.form.dispatchEvent(component, eventName, args);
  }
}
