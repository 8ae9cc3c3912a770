/*
 * Runs the game under Robolectric so its screens can be inspected from the command line. It starts
 * a GameDriver, lets it settle and prints the screen. It then either signs in and prints the main
 * menu, or runs each ';'-separated step from the steps property and prints the screen after each
 * one. The finally block always stops the driver, even when a step throws.
 */
package com.pridevex.roadofkings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the game (mvn -q test -Dtest=Launch -Dsteps="..."), performs the steps (separated by ';')
 * and prints the screen after each: tap:TEXT (a control showing TEXT or named TEXT, e.g. the logo "title"),
 * fill:NAME:PASSWORD, press:CAPTION, login:NAME:PASSWORD,
 * back, wait:MS. Without steps it signs in as the stand-in server's account and stops at the main menu. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void run() throws Exception {
		final GameDriver game = new GameDriver();
		try {
			game.start();
			game.settle();
			System.out.println("== start\n" + game.describe());
			final String steps = System.getProperty("steps", "");
			if (steps.isEmpty()) {
				game.login(GameDriver.NAME, GameDriver.PASSWORD);
				game.waitFor(() -> game.texts().contains(Strings.get("PLAY")));
				game.settle();
				System.out.println("== main menu\n" + game.describe());
			}
			// With no steps the loop runs zero times, because splitting an empty string would give
			// one empty step that the default case rejects.
			for (String step : steps.isEmpty() ? new String[0] : steps.split(";")) {
				// The limit of 2 keeps later colons inside the argument, so "fill:NAME:PASSWORD"
				// gives "fill" and "NAME:PASSWORD". A step with no colon gets an empty argument.
				final String[] parts = step.trim().split(":", 2);
				final String arg = parts.length > 1 ? parts[1] : "";
				switch (parts[0]) {
					case "tap": game.tap(arg); break;
					// A limit of -1 keeps trailing empty strings, so "fill:NAME:" passes two
					// values, the second one empty.
					case "fill": game.fill(arg.split(":", -1)); break;
					case "press": game.press(arg); break;
					case "login": game.fill(arg.split(":", 2)); game.press("Login"); break;
					case "back": game.back(); break;
					// Milliseconds become whole frames by integer division, so a wait shorter than
					// FRAME_MS runs zero frames.
					case "wait": game.frames(Integer.parseInt(arg) / GameDriver.FRAME_MS); break;
					default: throw new IllegalArgumentException("Unknown step: " + step);
				}
				game.settle();
				System.out.println("== " + step.trim() + "\n" + game.describe());
			}
		} finally {
			game.stop();
		}
	}
}
