package com.pridevex.roadofkings.sim.script;

/**
 * The same mapping for the options of a dialog with a header icon.
 */
public class DialogOptionCallback extends OptionCallback {
}
