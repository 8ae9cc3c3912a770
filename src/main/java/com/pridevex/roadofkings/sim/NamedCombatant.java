/*
 * Pairs a name string with a Combatant in one public, mutable holder.
 */
package com.pridevex.roadofkings.sim;

public class NamedCombatant {
	public String name;
	public Combatant combatant;
	
	public NamedCombatant(String name, Combatant combatant) {
		this.name = name;
		this.combatant = combatant;
	}
}
