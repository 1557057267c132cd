/*
 * A test Form that records each event as its name followed by Arrays.toString of its values, such
 * as "TimerNow [3000, true]", and also prints it.
 */
package com.CyneVex;

import android.os.Bundle;

import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.Form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The example app's Screen1, as App Inventor would build it: it makes its CyneVex when it is
 * created, and its event handlers print each event's name and values.
 */
public class Screen1 extends Form {

	/**
	 * Stays null until onCreate runs, so tests read it only after setup().
	 */
	CyneVex cyneVex;
	final List<String> events = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cyneVex = new CyneVex(this);
	}

	@Override
	public void dispatchEvent(Component component, String eventName, Object... args) {
		String event = eventName + " " + Arrays.toString(args);
		events.add(event);
		System.out.println(event);
	}
}
