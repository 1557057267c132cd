// Stand-in for App Inventor's runtime, which loads this extension and is not served here.
package com.google.appinventor.components.runtime;

/** A component that shows nothing on its Form. */
public abstract class AndroidNonvisibleComponent implements Component {
  protected final Form form;

  protected AndroidNonvisibleComponent(Form form) {
    this.form = form;
  }
}
