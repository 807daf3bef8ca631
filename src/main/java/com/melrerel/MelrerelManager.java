/*
 * Holds the global debug switch that Utils.Debug checks before logging.
 */
package com.melrerel;

public class MelrerelManager {

	/** While on, Utils.Debug writes the SDK's log. */
	public static boolean debug = false;

	public static void setDebug(boolean d){
		debug = d;
	}
}
