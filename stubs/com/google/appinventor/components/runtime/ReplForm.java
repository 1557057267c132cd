// Stand-in for App Inventor's runtime, which loads this extension and is not served here.
package com.google.appinventor.components.runtime;

/** The Form of the Companion app, which runs the blocks live. */
public class ReplForm extends Form {
}
