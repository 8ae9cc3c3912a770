/*
 * Describes a group of identical creatures met on the road and exposes it to scripts as the
 * JavaScript class Encounter, using Rhino's jsConstructor, jsGet_, jsSet_ and jsFunction_ naming.
 * Scripts set the count, stats, names, gender and abilities. They can then have it fill text
 * templates with the right name, pronouns and plural forms, or turn it into that many numbered
 * characters. Allies and party members come out as PlayerCharacter objects with the abilities
 * attached, and enemies as Combatant objects without them. Joining the party also registers each
 * new member with the sim.
 */
package com.pridevex.roadofkings.sim;

import com.badlogic.gdx.utils.Array;
import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.util.NameFormatter;

import java.util.regex.Pattern;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;

public class Encounter extends ScriptableObject {
	private static final long serialVersionUID = 2034139158635989095L;
	/**
	 * The bracket tokens below match case-sensitively: [name] gets the plain form and [Name] the
	 * capitalized one, and any other casing is left untouched.
	 */
	private static final Pattern nameLowerPattern = Pattern.compile("\\[name\\]");
	private static final Pattern nameUpperPattern = Pattern.compile("\\[Name\\]");
	private static final Pattern pronounLowerPattern = Pattern.compile("\\[pronoun\\]");
	private static final Pattern pronounUpperPattern = Pattern.compile("\\[Pronoun\\]");
	private static final Pattern possessiveLowerPattern = Pattern.compile("\\[possessive\\]");
	private static final Pattern possessiveUpperPattern = Pattern.compile("\\[Possessive\\]");
	/**
	 * Matches [left:right] choices made only of letters, digits and spaces, either side possibly
	 * empty; e.g. "attack[s:]" gives "attacks" for one creature and "attack" for several.
	 */
	private static final Pattern placeholderPattern = Pattern.compile("\\[([A-Za-z0-9 ]*):([A-Za-z0-9 ]*)\\]");

	@Override
	public String getClassName() {
		return "Encounter";
	}

	/**
	 * A count above one switches templates to plural forms and numbers the created characters;
	 * zero yields empty arrays, and a negative count makes the array allocation throw.
	 */
	private int _number = 0;
	private int _combatSkill = 0;
	private int _endurance = 0;
	private int _minDamage = 0;
	private int _maxDamage = 0;
	private String _wealth = "0";
	private String _nameSingular = "";
	private String _namePlural = "";
	private Gender _gender = Gender.NEUTER;
	/**
	 * Optional; when null, the singular name stands in for it in getIconSlug.
	 */
	private String _iconName;
	/**
	 * Holds ability paths already prefixed by jsFunction_setAbilities, copied onto each ally or
	 * party member.
	 */
	private Array _abilities = new Array();
	/**
	 * -1 means not set, so jsGet_routChance falls back to the sim's base rout chance.
	 */
	private int _routChance = -1;
	private String _attackSound = null;
	private boolean _alignTop;

	/**
	 * Lowercases the name and turns each space into a hyphen, e.g. "Giant Spider" becomes
	 * "giant-spider".
	 */
	public String getIconSlug() {
		String name = _iconName == null ? _nameSingular : _iconName;
		return name.toLowerCase().replace(" ", "-");
	}

	/**
	 * The count decides plural forms ahead of gender, so a group of males still reads "they" and
	 * "their".
	 */
	public String expandTemplate(String text) {
		text = new String(text);
		// Counts of 0 and 1 both take the singular branch.
		if (_number > 1) {
			text = nameLowerPattern.matcher(text).replaceAll(_namePlural);
			text = nameUpperPattern.matcher(text).replaceAll(NameFormatter.capitalize(_namePlural));
			text = pronounLowerPattern.matcher(text).replaceAll("they");
			text = pronounUpperPattern.matcher(text).replaceAll("They");
			text = possessiveLowerPattern.matcher(text).replaceAll("their");
			text = possessiveUpperPattern.matcher(text).replaceAll("Their");
			// Named tokens are replaced first; the choice pattern needs a colon, so it never
			// consumes [name] or [pronoun] tokens.
			text = placeholderPattern.matcher(text).replaceAll("$2");
		} else {
			text = nameLowerPattern.matcher(text).replaceAll(_nameSingular);
			text = nameUpperPattern.matcher(text).replaceAll(NameFormatter.capitalize(_nameSingular));
			// Gender picks the pronoun set only for a single creature; with NEUTER, "[Pronoun]
			// bites" becomes "It bites".
			switch (_gender) {
			case MALE:
				text = pronounLowerPattern.matcher(text).replaceAll("he");
				text = pronounUpperPattern.matcher(text).replaceAll("He");
				text = possessiveLowerPattern.matcher(text).replaceAll("his");
				text = possessiveUpperPattern.matcher(text).replaceAll("His");
				break;
			case FEMALE:
				text = pronounLowerPattern.matcher(text).replaceAll("she");
				text = pronounUpperPattern.matcher(text).replaceAll("She");
				text = possessiveLowerPattern.matcher(text).replaceAll("her");
				text = possessiveUpperPattern.matcher(text).replaceAll("Her");
				break;
			case NEUTER:
				text = pronounLowerPattern.matcher(text).replaceAll("it");
				text = pronounUpperPattern.matcher(text).replaceAll("It");
				text = possessiveLowerPattern.matcher(text).replaceAll("its");
				text = possessiveUpperPattern.matcher(text).replaceAll("Its");
				break;
			}
			// Keeps the left side of each choice, e.g. "[is:are]" becomes "is".
			text = placeholderPattern.matcher(text).replaceAll("$1");
		}
		return text;
	}

	/**
	 * Builds one ally per creature, all with the same stats and every ability. With a count of 3
	 * the names end in " 1", " 2" and " 3"; a single creature keeps the bare capitalized name.
	 */
	public Object[] createPlayerCharacters() {
		Object[] array = new Object[_number];
		for (int i = 0; i < _number; i++) {
			String name = NameFormatter.capitalize(_nameSingular);
			if (_number > 1) {
				name = String.format("%s %d", name, i+1);
			}
			// The object comes from the sim's newObject with the class name and constructor
			// arguments, so the cast holds only if that call yields a PlayerCharacter.
			PlayerCharacter pc = (PlayerCharacter) RoadOfKings.instance.sim.newObject("PlayerCharacter", name, _combatSkill, _endurance, _minDamage, _maxDamage, _wealth);
			pc.jsSet_iconName(_iconName);
			// Passes the raw value, so an unset -1 reaches the character instead of the resolved
			// base chance.
			pc.jsSet_routChance(_routChance);
			pc.jsSet_attackSound(_attackSound);
			pc.jsSet_alignTop(_alignTop);
			for (String ability: (Iterable<String>) _abilities) {
				pc.addAbility(ability);
			}
			array[i] = pc;
		}
		return array;
	}

	/**
	 * Uses the same naming and stat copying as createPlayerCharacters, but builds Combatant
	 * objects and attaches no abilities.
	 */
	public Object[] createCombatants() {
		Object[] array = new Object[_number];
		for (int i = 0; i < _number; i++) {
			String name = NameFormatter.capitalize(_nameSingular);
			if (_number > 1) {
				name = String.format("%s %d", name, i+1);
			}
			Combatant c = (Combatant) RoadOfKings.instance.sim.newObject("Combatant", name, _combatSkill, _endurance, _minDamage, _maxDamage, _wealth);
			c.jsSet_iconName(_iconName);
			c.jsSet_routChance(_routChance);
			c.jsSet_attackSound(_attackSound);
			c.jsSet_alignTop(_alignTop);
			array[i] = c;
		}
		return array;
	}

	/**
	 * Like createPlayerCharacters, but adds each character to the sim's party as soon as it is
	 * made, so members created before a failure are already in the party.
	 */
	public Object[] createPartyMembers() {
		Object[] array = new Object[_number];
		for (int i = 0; i < _number; i++) {
			String name = NameFormatter.capitalize(_nameSingular);
			if (_number > 1) {
				name = String.format("%s %d", name, i+1);
			}
			PlayerCharacter pc = (PlayerCharacter) RoadOfKings.instance.sim.newObject("PlayerCharacter", name, _combatSkill, _endurance, _minDamage, _maxDamage, _wealth);
			pc.jsSet_iconName(_iconName);
			pc.jsSet_routChance(_routChance);
			pc.jsSet_attackSound(_attackSound);
			pc.jsSet_alignTop(_alignTop);
			for (String ability: (Iterable<String>) _abilities) {
				pc.addAbility(ability);
			}
			RoadOfKings.instance.sim.addPartyMember(pc);
			array[i] = pc;
		}
		return array;
	}

	/*
	 * Constructor
	 */
	public void jsConstructor(int number, int combat_skill, int endurance, int min_damage, int max_damage, String wealth, String nameSingular, String namePlural, String gender) {
		// Gender must be an exact constant name such as "MALE", since Gender.valueOf throws on any
		// other string; icon, sound, alignment and abilities are set through properties
		// afterwards.
		_number = number;
		_combatSkill = combat_skill;
		_endurance = endurance;
		_minDamage = min_damage;
		_maxDamage = max_damage;
		_wealth = wealth;
		_nameSingular = nameSingular;
		_namePlural = namePlural;
		_gender = Gender.valueOf(gender);
		_routChance = -1;
	}

	/*
	 * Setters and getters
	 */
	public int jsGet_number() { return _number; }
	public void jsSet_number(int number) { _number = number; }
	public int jsGet_combatSkill() { return _combatSkill; }
	public void jsSet_combatSkill(int skill) { _combatSkill = skill; }
	public int jsGet_endurance() { return _endurance; }
	public void jsSet_endurance(int endurance) { _endurance = endurance; }
	public int jsGet_minDamage() { return _minDamage; }
	public void jsSet_minDamage(int damage) { _minDamage = damage; }
	public int jsGet_maxDamage() { return _maxDamage; }
	public void jsSet_maxDamage(int damage) { _maxDamage = damage; }
	public String jsGet_wealth() { return _wealth; }
	public void jsSet_wealth(String wealth) { _wealth = wealth; }
	public String jsGet_nameSingular() { return _nameSingular; }
	public void jsSet_nameSingular(String name) { _nameSingular = name; }
	public String jsGet_namePlural() { return _namePlural; }
	public void jsSet_namePlural(String name) { _namePlural = name; }
	public String jsGet_gender() { return _gender.toString(); }
	public void jsSet_gender(String gender) { _gender = Gender.valueOf(gender); }
	/**
	 * Returns the slug rather than the stored name, so a property set to "Giant Spider" reads back
	 * as "giant-spider".
	 */
	public String jsGet_iconName() { return getIconSlug(); }
	public void jsSet_iconName(String name) { _iconName = name; }
	public String jsGet_attackSound() { return _attackSound; }
	public void jsSet_attackSound(String sound) { _attackSound = sound; }
	public boolean jsGet_alignTop() { return _alignTop; }
	public void jsSet_alignTop(boolean alignTop) { _alignTop = alignTop; }
	public int jsGet_routChance() {
		// Any negative value, not only -1, falls through to the sim's base chance.
		return _routChance > -1 ? _routChance : RoadOfKings.instance.sim.baseRoutChance;
	}
	public void jsSet_routChance(int rout) { _routChance = rout; }

	/*
	 * Methods to set Abilities
	 */
	public void jsFunction_setAbilities(NativeArray abilities) {
		// Replaces instead of appending, so each call sets the complete list.
		_abilities.clear();
		for (int i = 0; i < abilities.size(); i++) {
			// Each element must be a JavaScript string, or the cast throws.
			String ability = (String) abilities.get(i);
			// For example, "poison" is stored as "abilities/poison".
			_abilities.add(String.format("abilities/%s", ability));
		}
	}

	/*
	 * Properly expand the template with proper pronouns
	 */
	public String jsFunction_pluralize(String input) {
		// For one male, "[Pronoun] draw[s:] [possessive] blade" becomes "He draws his blade"; for
		// a group it becomes "They draw their blade".
		return expandTemplate(input);
	}

	/*
	 * Create Allies
	 */
	public NativeArray jsFunction_createAllies() {
		// The allies come back in a script array and are not added to the party.
		return RoadOfKings.instance.sim.newArray(createPlayerCharacters());
	}

	/*
	 * Create Enemies
	 */
	public NativeArray jsFunction_createEnemies() {
		return RoadOfKings.instance.sim.newArray(createCombatants());
	}

	/*
	 * Join the whole party: creates the members and adds each of them to the party
	 */
	public NativeArray jsFunction_joinParty() {
		return RoadOfKings.instance.sim.newArray(createPartyMembers());
	}
}
