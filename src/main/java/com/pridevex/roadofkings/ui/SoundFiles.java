/*
 * Asset paths of the game's sound effects, passed to SoundManager.playSound in the way
 * CheckboxClickListener passes clickSound. The fields are public static but not final, so
 * reassigning one changes the file that every later lookup plays.
 */
package com.pridevex.roadofkings.ui;

public class SoundFiles {
	public static String clickSound = "audio/click.mp3";
	/**
	 * The numbered variants are separate files, and nothing here chooses among them.
	 */
	public static String hit1Sound = "audio/hit1.mp3";
	public static String hit2Sound = "audio/hit2.mp3";
	public static String hit3Sound = "audio/hit3.mp3";
	public static String hit4Sound = "audio/hit4.mp3";
	public static String hit5Sound = "audio/hit5.mp3";
	public static String swish1Sound = "audio/swish1.mp3";
	public static String swish2Sound = "audio/swish2.mp3";
	public static String swish3Sound = "audio/swish3.mp3";
	public static String deathSound = "audio/death.mp3";
	public static String clickHexSound = "audio/click_hex.mp3";
	public static String huntSuccessSound = "audio/hunt_success.mp3";
	public static String huntFailureSound = "audio/hunt_failure.mp3";
	public static String eatSound = "audio/eat.mp3";
	public static String starveSound = "audio/starve.mp3";
	public static String coinsSound = "audio/coins.mp3";
	public static String stampXSound = "audio/stamp_x.mp3";
}
