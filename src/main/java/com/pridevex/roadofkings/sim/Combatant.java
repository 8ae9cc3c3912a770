/*
 * A fighter in the simulation, built from Java or from JavaScript through Rhino, whose jsGet_,
 * jsSet_ and jsFunction_ methods become script properties and functions. Endurance measured
 * against fixed thresholds decides its state (wounded, seriously wounded, unconscious, dead) and
 * whether it can fight. attack rolls a hit and damage against _target and passes the result to the
 * target's applyDamage. applyDamage lowers endurance, fires a COMBATANT_CHANGED event, reports any
 * newly reached state and returns a BattleState describing the hit. writeXml and readXml save and
 * restore state, and a static counter shared by all instances supplies ids.
 */
package com.pridevex.roadofkings.sim;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlWriter;
import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.RoadOfKings.LogLevel;
import com.pridevex.roadofkings.sim.script.ScriptedCombat;
import com.pridevex.roadofkings.util.Promise;
import com.pridevex.roadofkings.util.SeededRandom;

import java.io.IOException;

import org.mozilla.javascript.ScriptableObject;

public class Combatant extends ScriptableObject {

    private static final long serialVersionUID = 6312159619806959337L;
    private static int nextId = 0;
    private static boolean verboseNames = false;

    protected String _iconName;

    /**
     * The combatant that attack strikes. Scripts set it through jsSet_target, and attack does
     * nothing while it is null.
     */
    protected Combatant _target;
    protected Array _abilities = new Array();
    protected boolean _hidden = false;
    protected boolean _nextAttackWillMiss = false;
    /**
     * While true, the combatant fights on until it falls unconscious; when false, it stops once
     * seriously wounded (see isAbleToFight).
     */
    protected boolean _takingLethalDamage = true;
    protected String _onDeathScript = null;
    protected String _attackSound = null;
    protected boolean _alignTop = false;
    /**
     * When set, every attack deals exactly the target's current endurance, even an attack that
     * would have missed.
     */
    public boolean superDamageCheat = false;

    /**
     * Taken from the shared counter when fields are initialised, so every instance uses up an id,
     * including one whose id readXml later overwrites.
     */
    protected int _id = nextId++;
    protected String _name;
    protected int _combatSkill;
    protected int _maxEndurance;
    protected int _curEndurance;
    protected int _minDamage;
    protected int _maxDamage;
    protected String _wealth;
    /**
     * -1 means unset: hasRoutChance is then false, and jsGet_routChance falls back to the sim's
     * baseRoutChance.
     */
    protected int _routChance;

    /**
     * Starts at full endurance with no rout chance set.
     */
    public Combatant(String name, int combatSkill, int maxEndurance, int minDamage, int maxDamage, String wealth) {
        _name = name;
        _combatSkill = combatSkill;
        _maxEndurance = maxEndurance;
        _curEndurance = maxEndurance;
        _minDamage = minDamage;
        _maxDamage = maxDamage;
        _wealth = wealth;
        _routChance = -1;
        RoadOfKings.instance.log(LogLevel.DEBUG,
                "Character %s constructed with %d/%d endurance.",
                _name, _curEndurance, _maxEndurance);
    }

    public Combatant() {
        this("", 0, 0, 0, 0, "0");
    }

    public int getId() {
        return _id;
    }

    @Override
    public String getClassName() {
        return "Combatant";
    }

    /**
     * Integer comparison: with maximum endurance 30, a combatant counts as wounded from 19 down.
     */
    public boolean isWounded() {
        return _curEndurance < _maxEndurance - 10;
    }

    /**
     * Uses integer division: with maximum 25, endurance of 12 or less is seriously wounded; with
     * maximum 30, 15 or less.
     */
    public boolean isSeriouslyWounded() {
        return _curEndurance <= _maxEndurance / 2;
    }

    /**
     * The threshold does not depend on maximum endurance, so a combatant whose maximum is below 10
     * counts as unconscious even at full health.
     */
    public boolean isUnconscious() {
        return _curEndurance < 10;
    }

    /**
     * Dead at 0, which is the lowest value applyDamage leaves.
     */
    public boolean isDead() {
        return _curEndurance < 1;
    }

    public boolean isHidden() {
        return _hidden;
    }

    /**
     * A downed target contributes 0, so in attack the attacker's full skill becomes the advantage.
     */
    public int getEffectiveCombatSkill() {
        return (isUnconscious() || isDead()) ? 0 : _combatSkill;
    }

    /**
     * Example: at 15/30, a combatant taking lethal damage can still fight, but one that is not
     * taking lethal damage is already seriously wounded and cannot.
     */
    public boolean isAbleToFight() {
        boolean able = true;

        if (_takingLethalDamage) {
            if (isUnconscious() || isDead()) {
                able = false;
            }

        } else {
            if (isUnconscious() || isDead() || isSeriouslyWounded()) {
                able = false;
            }
        }

        return able;
    }

    /**
     * Falls back to the name, then lowercases it and turns spaces into hyphens, so "Black Knight"
     * gives "black-knight".
     */
    public String getIconName() {
        String iconName = (_iconName != null) ? _iconName : _name;
        return iconName.toLowerCase().replace(" ", "-");
    }

    /**
     * Returns the full status description only when the static verboseNames flag is set; otherwise
     * returns just the name.
     */
    @Override
    public String toString() {
        return verboseNames ? getStatusDescription() : _name;
    }

    /**
     * Only the most severe state is shown, checked from dead downward; for example, 18/30 gives
     * "(WOUNDED) [CS: 10, E: 18/30]" after the name.
     */
    public String getStatusDescription() {
        String description = _name;

        if (isDead()) {
            description += " (DEAD)";

        } else if (isUnconscious()) {
            description += " (UNCONSCIOUS)";

        } else if (isSeriouslyWounded()) {
            description += " (SERIOUSLY WOUNDED)";

        } else if (isWounded()) {
            description += " (WOUNDED)";
        }

        return description + " [CS: " + _combatSkill + ", E: " +
                _curEndurance + "/" + _maxEndurance + "]";
    }

    /**
     * Returns null when there is no target or this combatant cannot fight. Otherwise it returns
     * the BattleState from the target's damage call, even on a miss.
     */
    public BattleState attack() {
        BattleState battle;

        // Returns before any random roll when there is no target or this combatant cannot fight.
        if (_target == null || !isAbleToFight()) {
            battle = null;

        } else if (isUnconscious() || isDead()) {
            RoadOfKings.instance.log(LogLevel.WARNING, "%s cannot attack!", _name);
            battle = null;

        } else {
            // Worked example: skill 12 against 10, with a seriously wounded target and a wounded
            // attacker, gives 2 + 2 - 1 = 3, so the chance is 50 + 15 = 65.
            int modifier = getEffectiveCombatSkill() - _target.getEffectiveCombatSkill();

            if (_target.isSeriouslyWounded()) {
                modifier += 2;
            }

            if (isWounded()) {
                modifier--;
            }

            // From a maximum endurance of 21 up, a seriously wounded attacker is also wounded, so
            // it loses 2 in total.
            if (isSeriouslyWounded()) {
                modifier--;
            }

            // chance is not clamped to any range.
            int chance = 50 + (modifier * 5);
            int attackRoll = SeededRandom.nextInRange(1, 100);
            int damage = 0;

            RoadOfKings.instance.log(LogLevel.DEBUG, "%s attack roll: %d, chance: %d",
                	_name, attackRoll, chance);

            // The attack roll is still drawn and logged while the miss flag is set; the flag only
            // blocks damage.
            if (!_nextAttackWillMiss) {
                if (attackRoll <= chance) {
                    damage = rollDamage(_minDamage, _maxDamage);

                } else {
                    // A failed roll gets a second chance, set by the sim config's
                    // minimalDamageChance, at light damage between 1 and half of minDamage. For
                    // example, minDamage 5 gives rollDamage(1, 2), and minDamage 0 or 1 gives
                    // rollDamage(1, 1).
                    int minimalChance = RoadOfKings.instance.sim.config.getInt("minimalDamageChance");
                    int minimalRoll = SeededRandom.nextInRange(1, 100);
                    RoadOfKings.instance.log(LogLevel.DEBUG, "%s minimal damge roll: %d, chance: %d",
		                	_name, minimalRoll, minimalChance);
                    if (minimalRoll <= minimalChance) {
                        damage = rollDamage(1, Math.max(1, _minDamage / 2));
                    }
                }
            }

            // The forced miss lasts for one attack only.
            _nextAttackWillMiss = false;

            if (superDamageCheat)
                damage = _target._curEndurance;

            if (damage != 0) {
                RoadOfKings.instance.log(LogLevel.INFO,
                        "%s hit %s for %d point of damage.", _name, _target._name, damage);
            } else {
                RoadOfKings.instance.log(LogLevel.INFO,
                        "%s missed %s.", _name, _target._name);
            }

            // The target is called even for 0 damage, so a miss still fires its change event and
            // yields a BattleState.
            battle = _target.damage(damage, this);
        }

        return battle;
    }

    /**
     * Maps a float f to |2f - 1| scaled over the range and truncated. With min 2, max 6 and f =
     * 0.75, |1.5 - 1| * 4 + 2 = 4; f = 0.5 gives min.
     */
    private int rollDamage(int min, int max) {
        return (int)(Math.abs(SeededRandom.nextAverageFloat(3, true) * 2 - 1) * (max - min)) + min;
    }

    /**
     * Uses the "slash"/"damage" verbs and discards the BattleState.
     */
    public void damage(int damage) {
        applyDamage(damage, null, "slash", "damage", null);
    }

    /**
     * Uses the same verbs as damage(int), but records the source, whose attackSound then fills the
     * sound field, and returns the BattleState.
     */
    public BattleState damage(int damage, Combatant source) {
        return applyDamage(damage, source, "slash", "damage", null);
    }

    /**
     * The BattleState carries this hit: round holds the damage, introText the attack verb, victoryText
     * the damage verb and defeatText the sound. Empty strings and the text "null" count as absent.
     */
    public BattleState applyDamage(int damage, Combatant source, String attackVerb, String damageVerb, String sound) {
        final BattleState battle = new BattleState(source, this);
        battle.round = damage;

        if (attackVerb != null && !"".equals(attackVerb) && !"null".equals(attackVerb)) {
            battle.introText = attackVerb;
        }

        if (damageVerb != null && !"".equals(damageVerb) && !"null".equals(damageVerb)) {
            battle.victoryText = damageVerb;
        }

        // An explicit sound takes priority; otherwise the source's attackSound is used when both
        // exist.
        if (sound != null && !"".equals(sound) && !"null".equals(sound)) {
            battle.defeatText = sound;

        } else if (source != null && source._attackSound != null) {
            battle.defeatText = source._attackSound;
        }

        // States are captured before the change so that only thresholds crossed by this hit are
        // reported.
        boolean wasDead = isDead();
        boolean wasUnconscious = isUnconscious();
        boolean wasSeriouslyWounded = isSeriouslyWounded();
        boolean wasWounded = isWounded();

        // Endurance never drops below 0, so any damage beyond that is discarded.
        _curEndurance = Math.max(0, _curEndurance - damage);

        RoadOfKings.instance.onSimEvent(Sim.SimEvent.COMBATANT_CHANGED, this);
        RoadOfKings.instance.log(LogLevel.INFO, "%s took %d damage.", _name, damage);

        // Only the most severe newly reached state is reported: 30/30 taking 25 damage logs only
        // the fall into unconsciousness.
        if (!wasDead && isDead()) {
            RoadOfKings.instance.log(LogLevel.INFO, "%s is dead!", _name);
            // ended marks a death and surprised marks a fall into unconsciousness, for whoever
            // handles the BattleState.
            battle.ended = true;

            // Execute onDeath script, if there is one.
            if (_onDeathScript != null) {
                // The death script is expected to finish synchronously; the assert checks this
                // only when assertions are enabled.
                Promise promise = RoadOfKings.instance.sim.runScriptFile(_onDeathScript, null);
                assert promise.resolved;
            }

        } else if (!wasUnconscious && isUnconscious()) {
            RoadOfKings.instance.log(LogLevel.INFO, "%s falls unconscious!", _name);
            battle.surprised = true;

        } else if (!wasSeriouslyWounded && isSeriouslyWounded()) {
            RoadOfKings.instance.log(LogLevel.INFO, "%s is seriously wounded.", _name);

        } else if (!wasWounded && isWounded()) {
            RoadOfKings.instance.log(LogLevel.INFO, "%s is now wounded.", _name);
        }

        return battle;
    }

    /**
     * Heals at most up to the maximum and returns the amount applied: 25/30 healed by 10 rises to
     * 30 and returns 5. At full endurance nothing changes, no event fires and 0 is returned.
     */
    public int heal(int amount) {
        int healed;

        if (_curEndurance < _maxEndurance) {
            boolean wasDead = isDead();
            boolean wasUnconscious = isUnconscious();
            boolean wasSeriouslyWounded = isSeriouslyWounded();
            boolean wasWounded = isWounded();

            healed = Math.min((_maxEndurance - _curEndurance), amount);
            _curEndurance += healed;

            RoadOfKings.instance.onSimEvent(Sim.SimEvent.COMBATANT_CHANGED, this);
            RoadOfKings.instance.log(LogLevel.INFO, "%s heals %d wounds.", this, healed);

            // As in applyDamage, only the most significant state left behind is reported.
            if (wasDead && !isDead()) {
                RoadOfKings.instance.log(LogLevel.INFO, "%s is no longer dead!", _name);

            } else if (wasUnconscious && !isUnconscious()) {
                RoadOfKings.instance.log(LogLevel.INFO, "%s regains consciousness!", _name);

            } else if (wasSeriouslyWounded && !isSeriouslyWounded()) {
                RoadOfKings.instance.log(LogLevel.INFO, "%s is no longer seriously wounded.", _name);

            } else if (wasWounded && !isWounded()) {
                RoadOfKings.instance.log(LogLevel.INFO, "%s is no longer wounded.", _name);
            }
        } else {
            healed = 0;
        }

        return healed;
    }

    /**
     * Raising the maximum heals by the same amount, so 20/30 raised to 40 becomes 30/40. Lowering
     * it clamps current endurance, so 25/30 lowered to 20 becomes 20/20.
     */
    protected void setMaxEndurance(int maxEndurance) {
        int diff = maxEndurance - _maxEndurance;

        _maxEndurance = maxEndurance;

        if (diff > 0) {
            heal(diff);

        } else {
            // Clamp current endurance to the new maximum.
            _curEndurance = Math.min(_curEndurance, _maxEndurance);

            RoadOfKings.instance.onSimEvent(Sim.SimEvent.COMBATANT_CHANGED, this);
        }
    }

    public Array<ScriptedCombat> getAbilities() {
        return _abilities;
    }

    /**
     * Runs the named script and wraps its result, which must be a ScriptableObject; script load
     * errors are rethrown with the ability name attached.
     */
    public void addAbility(String name) {
        try {
            Object o = RoadOfKings.instance.sim.runScript(name, null);
            _abilities.add(new ScriptedCombat(name, (ScriptableObject)o));

        } catch (GdxRuntimeException ex) {
            throw new RuntimeException("Error loading ability file: " + name, ex);
        }
    }

    public void removeAbility(String name) {
        try {
            Object o = RoadOfKings.instance.sim.runScript(name, null);
            // Runs the script again to build a matching ScriptedCombat, then removes it by equals
            // rather than by identity.
            _abilities.removeValue(new ScriptedCombat(name, (ScriptableObject)o), false);

        } catch (GdxRuntimeException ex) {
            throw new RuntimeException("Error loading ability file: " + name, ex);
        }
    }

    /**
     * Tells each ability that a new combat is starting, passing this combatant along with its
     * allies and enemies.
     */
    public void applyAbilities(Array allies, Array enemies) {
        for (ScriptedCombat ability : (Iterable<ScriptedCombat>)_abilities) {
            ability.notifyNewCombat(this, allies, enemies);
        }
    }

    public boolean hasRoutChance() {
        return _routChance > -1;
    }

    /**
     * Writes each field as a child of the writer's open element; attackSound, alignTop and
     * superDamageCheat are not saved.
     */
    public XmlWriter writeXml(XmlWriter writer) throws IOException {
        // Write character to XML
        writer.element("id").text(_id).pop();
        writer.element("name").text(_name).pop();
        writer.element("combatSkill").text(_combatSkill).pop();
        writer.element("maxEndurance").text(_maxEndurance).pop();
        writer.element("curEndurance").text(_curEndurance).pop();
        writer.element("minDamage").text(_minDamage).pop();
        writer.element("maxDamage").text(_maxDamage).pop();
        writer.element("wealth").text(_wealth).pop();
        if (_iconName != null) {
            writer.element("iconName").text(_iconName).pop();
        }
        writer.element("hidden").text(_hidden).pop();
        writer.element("nextAttackWillMiss").text(_nextAttackWillMiss).pop();
        writer.element("takingLethalDamage").text(_takingLethalDamage).pop();
        writer.element("routChance").text(_routChance).pop();

        if (_onDeathScript != null) {
            writer.element("onDeathScript").text(_onDeathScript).pop();
        }

        // The abilities element is always written, even when empty, because readXml requires it.
        XmlWriter abilitiesWriter = writer.element("abilities");
        for (ScriptedCombat ability : (Iterable<ScriptedCombat>)_abilities) {
            abilitiesWriter.element("ability").text(ability.getName()).pop();
        }

        // Closes the abilities element and returns the writer back at the caller's element.
        return abilitiesWriter.pop();
    }

    /**
     * Expects the layout writeXml produces: iconName and onDeathScript are optional, and
     * everything else, including the abilities element, must be present. Abilities are re-created
     * by running their scripts and are added to any abilities already held.
     */
    public void readXml(XmlReader.Element element) {
        // Read character from XML
        _id = element.getInt("id");
        _name = element.get("name");
        _combatSkill = element.getInt("combatSkill");
        _maxEndurance = element.getInt("maxEndurance");
        _curEndurance = element.getInt("curEndurance");
        _minDamage = element.getInt("minDamage");
        _maxDamage = element.getInt("maxDamage");
        _wealth = element.get("wealth");
        _iconName = element.get("iconName", null);
        _hidden = element.getBoolean("hidden");
        _nextAttackWillMiss = element.getBoolean("nextAttackWillMiss");
        _takingLethalDamage = element.getBoolean("takingLethalDamage");
        _routChance = element.getInt("routChance");

        for (XmlReader.Element ability : (Iterable<XmlReader.Element>)element.getChildByName("abilities").getChildrenByName("ability")) {
            addAbility(ability.getText());
        }

        XmlReader.Element onDeathElement = element.getChildByName("onDeathScript");
        if (onDeathElement != null) {
            _onDeathScript = onDeathElement.getText();
        }

        // Keeps the shared counter past every loaded id: loading id 7 while the counter is 3 moves
        // it to 8, so new combatants do not reuse that id.
        nextId = Math.max(nextId, (_id + 1));
    }
    
    /**
     * Together with setNextId, lets the id counter be saved and restored along with the
     * combatants.
     */
    public static int getNextId() {
    	return nextId;
    }
    
    public static void setNextId(int nextId) {
    	Combatant.nextId = nextId;
    }

    /***************
     ** JavaScript Properties
     **************/

    public void jsConstructor(String name, int combatSkill, int maxEndurance, int minDamage, int maxDamage, String wealth) {
        // Rhino's script-side constructor. It mirrors the Java constructor without logging, and
        // the id is already assigned when fields are initialised.
        _name = name;
        _combatSkill = combatSkill;
        _maxEndurance = maxEndurance;
        _curEndurance = maxEndurance;
        _minDamage = minDamage;
        _maxDamage = maxDamage;
        _wealth = wealth;
        _routChance = -1;
    }

    public int jsGet_id() {
        return _id;
    }

    public String jsGet_name() {
        return _name;
    }

    public void jsSet_name(String name) {
        _name = name;
    }

    public int jsGet_combatSkill() {
        return _combatSkill;
    }

    public void jsSet_combatSkill(int combatSkill) {
        _combatSkill = combatSkill;
    }

    public int jsGet_maxEndurance() {
        return _maxEndurance;
    }

    public void jsSet_maxEndurance(int maxEndurance) {
        // Goes through setMaxEndurance so that current endurance is healed or clamped to match.
        setMaxEndurance(maxEndurance);
    }

    public int jsGet_curEndurance() {
        return _curEndurance;
    }

    public void jsSet_curEndurance(int curEndurance) {
        // Sets endurance directly, with no clamping, change event or state messages, unlike heal
        // and applyDamage.
        _curEndurance = curEndurance;
    }

    public int jsGet_minDamage() {
        return _minDamage;
    }

    public void jsSet_minDamage(int minDamage) {
        _minDamage = minDamage;
    }

    public int jsGet_maxDamage() {
        return _maxDamage;
    }

    public void jsSet_maxDamage(int maxDamage) {
        _maxDamage = maxDamage;
    }

    public String jsGet_wealth() {
        return _wealth;
    }

    public void jsSet_wealth(String wealth) {
        _wealth = wealth;
    }

    public Combatant jsGet_target() {
        return _target;
    }

    public void jsSet_target(Combatant target) {
        _target = target;
    }

    public String jsGet_iconName() {
        // Returns the derived icon name, so a value set as "Black Knight" reads back as
        // "black-knight".
        return this.getIconName();
    }

    public void jsSet_iconName(String iconName) {
        _iconName = iconName;
    }

    public boolean jsGet_hidden() {
        return _hidden;
    }

    public void jsSet_hidden(boolean hidden) {
        _hidden = hidden;
    }

    public boolean jsGet_nextAttackWillMiss() {
        return _nextAttackWillMiss;
    }

    public void jsSet_nextAttackWillMiss(boolean nextAttackWillMiss) {
        _nextAttackWillMiss = nextAttackWillMiss;
    }

    public boolean jsGet_takingLethalDamage() {
        return _takingLethalDamage;
    }

    public void jsSet_takingLethalDamage(boolean takingLethalDamage) {
        _takingLethalDamage = takingLethalDamage;
    }

    /**
     * Reads the effective chance, falling back to the sim's base while unset, so scripts never see
     * the -1 marker.
     */
    public int jsGet_routChance() {
        return (_routChance > -1)
                ? _routChance
                : RoadOfKings.instance.sim.baseRoutChance;
    }

    public void jsSet_routChance(int routChance) {
        _routChance = routChance;
    }

    public String jsGet_onDeathScript() {
        return _onDeathScript;
    }

    public void jsSet_onDeathScript(String onDeathScript) {
        _onDeathScript = onDeathScript;
    }

    public String jsGet_attackSound() {
        return _attackSound;
    }

    public void jsSet_attackSound(String attackSound) {
        _attackSound = attackSound;
    }

    public boolean jsGet_alignTop(){
        return _alignTop;
    }

    public void jsSet_alignTop(boolean alignTop){
        _alignTop = alignTop;
    }

    /***************
     ** JavaScript Functions
     **************/

    public BattleState jsFunction_attackDamage(int damage, Combatant source, String attackVerb,String damageVerb, String sound) {
        // Lets scripts choose the verbs and sound; applyDamage treats empty or "null" strings as
        // absent.
        return this.applyDamage(damage, source, attackVerb, damageVerb, sound);
    }

    /**
     * Passes no verbs or sound, leaving those BattleState fields as constructed, unlike damage(int),
     * which uses "slash" and "damage".
     */
    public BattleState jsFunction_damage(int damage) {
        return this.applyDamage(damage, null, null, null, null);
    }

    public int jsFunction_heal(int amount) {
        return this.heal(amount);
    }

    public boolean jsFunction_isWounded() {
        return this.isWounded();
    }

    public boolean jsFunction_isSeriouslyWounded() {
        return this.isSeriouslyWounded();
    }

    public boolean jsFunction_isUnconscious() {
        return this.isUnconscious();
    }

    public boolean jsFunction_isDead() {
        return this.isDead();
    }

    public void jsFunction_addAbility(String ability) {
        // Scripts pass a bare ability name and the abilities/ prefix is added here, whereas Java
        // callers of addAbility pass the full path.
        this.addAbility(String.format("abilities/%s", ability));
    }

    public void jsFunction_removeAbility(String ability) {
        this.removeAbility(String.format("abilities/%s", ability));
    }
}
