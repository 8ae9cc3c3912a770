/*
 * Holds the mutable state of one fight between an attacker and a defender: three outcome texts,
 * the round counter and two flags. The constructor leaves all three texts null, so callers must
 * set them.
 */
package com.pridevex.roadofkings.sim;

public class BattleState {
	// --------------------------------------------------------
	// Instance fields
	// --------------------------------------------------------

	public String introText;

	public String victoryText;

	public String defeatText;

	public Combatant attacker;

	public Combatant defender;

	/** The current round number, starting at zero. */
	public int round;

	public boolean ended;

	public boolean surprised;

	// --------------------------------------------------------
	// Constructors
	// --------------------------------------------------------
	public BattleState(Combatant attacker, Combatant defender) {
		this.attacker = attacker;
		this.defender = defender;
		this.round = 0;
		// Both flags start false here, and nothing in this class changes them afterwards.
		this.ended = false;
		this.surprised = false;
	}
}
