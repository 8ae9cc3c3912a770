package com.pridevex.roadofkings.ui.screens.combat;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.SerializationException;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlReader.Element;
import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.RoadOfKings.LogLevel;
import com.pridevex.roadofkings.sim.BattleState;
import com.pridevex.roadofkings.sim.Combatant;
import com.pridevex.roadofkings.sim.NamedCombatant;
import com.pridevex.roadofkings.sim.Sim.SimEvent;
import com.pridevex.roadofkings.sim.actions.StartScreen;
import com.pridevex.roadofkings.ui.AtlasSkin;
import com.pridevex.roadofkings.ui.ROKButton;
import com.pridevex.roadofkings.ui.SoundManager;
import com.pridevex.roadofkings.ui.SoundManager.ROKMusic;
import com.pridevex.roadofkings.ui.UiFactory;
import com.pridevex.roadofkings.ui.screens.BaseScreen;
import com.pridevex.roadofkings.util.MultiCallback;
import com.pridevex.roadofkings.util.NullSafePair;
import com.pridevex.roadofkings.util.Promise;
import com.pridevex.roadofkings.util.PromiseAll;

public class CombatScreen extends BaseScreen {
	/**
	 * Loaded once from art/characterfx.xml by the first startCombat and shared by every screen. If
	 * reading fails, the map stays empty and is not reloaded, so every lookup logs a warning.
	 */
	private static ObjectMap characterEffects;
	/**
	 * With no ability names, the first bottom panel holds only the Attack button.
	 */
	private static final String[] noAbilities = new String[] {};

	/**
	 * The outer-most Stack that blends together the background and the combatant
	 * sides.
	 */
	private Stack layers;

	/**
	 * Panel that is attached to the bottom of the screen. This is visible for the
	 * duration of the player's turn.
	 */
	private Table bottomPanel;

	/**
	 * Scrolling area showing the enemies the player can target.
	 */
	private MagnetScrollPane targetTray;

	/** Description of the current ally in combat. */
	private CombatantNameplate allyHeader;

	/** Description of the current enemy in combat. */
	private CombatantNameplate enemyHeader;

	private CombatantTray allySide;
	private CombatantTray enemySide;

	private Image mountainsImage;
	private Image groundImage;
	private float groundY;

	private boolean layoutPending = false;

	/**
	 * All the nameplates that represent the involved combatants.
	 */
	private ObjectMap actors = new ObjectMap();

	/**
	 * Pending choice that the player is making. This is resolved by the player
	 * clicking one of their abilities.
	 */
	private Promise pendingChoice = null;

	/**
	 * Combatant last targeted by the player. Reset when a combat starts.
	 */
	private Combatant selectedCombatant = null;

	/** Actual gap between target elements. This is a lazy-loaded value. */
	private float targetGap = 0;

	/**
	 * Current set of allies being shown with this combat screen.
	 */
	private Array allies;

	/**
	 * Current set of enemies being shown with this combat screen.
	 */
	private Array enemies;

	@Override
	public String getScreenName() {
		return "CombatScreen";
	}

	public void startCombat(Array allies, Array enemies) {
		if (characterEffects == null) {
			characterEffects = new ObjectMap();
			FileHandle file = RoadOfKings.instance.getAsset("art/characterfx.xml");
			XmlReader reader = new XmlReader();
			try {
				for (Element eff : reader.parse(file.read()).getChildrenByName("effect")) {
					VisualEffect effect = new VisualEffect(eff);
					characterEffects.put(effect.getEffectName(), effect);
				}
			} catch (SerializationException e) {
				RoadOfKings.instance.logError(e);
			}
		}
		SoundManager.getInstance().preloadCombatSounds();
		// This must be set before addCombatant runs, which checks allies to pick each nameplate's
		// side.
		this.allies = allies;
		this.enemies = enemies;
		// Nameplates are keyed by combatant, so entries from the previous combat are dropped.
		actors.clear();
		selectedCombatant = null;
		allySide = new CombatantTray(this, true);
		allySide.setName("allies");
		enemySide = new CombatantTray(this, false);
		enemySide.setName("enemies");
		for (Combatant c : (Iterable<Combatant>) this.allies) {
			addCombatant(c, true);
		}
		for (Combatant c : (Iterable<Combatant>) this.enemies) {
			addCombatant(c, false);
		}
		// Each tray merges heights with the other, in both directions. The offset uses the last
		// known ground Y, and updateGroundY corrects it after layout.
		this.allySide.mergeHeight(enemySide);
		this.enemySide.mergeHeight(allySide);
		this.allySide.setOffset(groundY);
		this.enemySide.setOffset(groundY);

		// Refresh the layout on the next update.
		layoutPending = true;
	}

	@Override
	public void resize(int w, int h) {
		super.resize(w, h);
		// A zero width is skipped, so nothing is laid out for a collapsed window.
		if (w > 0)
			layout(w, h);
	}

	/**
	 * Needs allies and enemies from startCombat: the target row and the headers read them. The
	 * stage is cleared, so every actor is rebuilt except the bottom panel.
	 */
	public void layout(int w, int h) {
		AtlasSkin skin = getUi();
		stage.clear();
		// Build the bottom panel once and re-attach it afterwards.
		if (bottomPanel == null) {
			bottomPanel = new Table();
			buildTargetTray(noAbilities);
			bottomPanel.setX(0);
			// Starts one full height below the screen, hidden until beginTurn slides it in.
			bottomPanel.setY(-bottomPanel.getPrefHeight());
		} else {
			bottomPanel.remove();
		}
		stage.addActor(bottomPanel);

		layers = new Stack();
		layers.add(buildBackground(skin));
		layers.add(buildVignette(skin, w, h));
		layers.add(buildBattlefield(skin));
		// Added last in the Stack, so it draws over the background, vignette and battlefield.
		layers.add(new Image(skin.getDrawable("combat-bg")));
		layers.setWidth(w);
		layers.setHeight(h);
		stage.addActor(layers);

		// Force the layout to happen so we can reference the Y position of the ground.
		layers.validate();

		updateGroundY();

		// Keep the bottom panel on top.
		bottomPanel.toFront();
	}

	/**
	 * @return the background for the scene underneath.
	 */
	private Table buildBackground(Skin skin) {
		Table bg = new Table();
		bg.setBackground(skin.getDrawable("combat-bg-texture"));

		mountainsImage = new Image(skin.getDrawable("feature_mountains"));
		groundImage = new Image(skin.getDrawable("ground"));

		bg.row();
		bg.add(mountainsImage).align(Align.center);
		bg.row();
		bg.add().expandY();
		bg.row();
		bg.add(groundImage).align(Align.center);
		bg.row();
		// The last row is sized from 10% of the ground image height, e.g. 12 for a 120 px image.
		bg.add().minHeight(groundImage.getHeight() * 0.1f);
		return bg;
	}

	/**
	 * Gives the vertical middle of the ground image in stage coordinates. For example, an image at
	 * stage y 40 with height 120 gives groundY 100. This is only valid after the layers have been
	 * validated.
	 */
	private void updateGroundY() {
		Vector2 pos = new Vector2(0, 0);
		groundImage.localToStageCoordinates(pos);
		groundY = pos.y + groundImage.getHeight() / 2;
		if (allySide != null)
			allySide.setOffset(groundY);
		if (enemySide != null)
			enemySide.setOffset(groundY);
	}

	/**
	 * @return image layer that has a vignette on the left and right, but a
	 *         transparent window in the middle.
	 */
	private Table buildVignette(Skin skin, final int w, final int h) {
		final Table vignette = new Table();
		final TextureRegion left = skin.getRegion("vignette");
		// A copy is flipped horizontally, so one atlas region serves both edges.
		final TextureRegion right = new TextureRegion(left);
		right.flip(true, false);
		vignette.add(new Image(left)).expand().fill().uniform();
		// The middle cell gets 20% of the width, e.g. 256 for w = 1280.
		vignette.add().width(w * .2f);
		vignette.add(new Image(right)).expand().fill().uniform();
		return vignette;
	}

	private Table buildBattlefield(final AtlasSkin skin) {
		Table table = new Table();
		table.row();
		Table headers = new Table(skin);
		allyHeader = new CombatantNameplate(skin);
		// Both arrays must be non-empty. The headers start on the first ally and the first enemy.
		allyHeader.setCombatant((Combatant) allies.get(0), true);
		headers.add(allyHeader).align(Align.topLeft);
		headers.add().expandX();
		enemyHeader = new CombatantNameplate(skin);
		enemyHeader.setCombatant((Combatant) enemies.get(0), false);
		headers.add(enemyHeader).align(Align.topRight);
		table.add(headers).expandX().fillX().minHeight(headers.getPrefHeight()).padTop(5);
		table.row();
		Table frame = new Table(skin);
		frame.add(allySide).fill().uniform().padRight(3);
		frame.add(enemySide).fill().uniform().padLeft(3);
		table.add(frame).expand().fill();

		// Keep the headers above the combatant sides.
		headers.toFront();

		return table;
	}

	public void onTurnStart() {
	}

	public Promise beginTurn(Combatant c, String[] actionNames) {
		// Every turn must be closed by chooseTarget, which clears pendingChoice, before the next
		// one begins.
		assert this.pendingChoice == null;

		resolveCombatantTurn(c);
		allySide.refreshCards();
		enemySide.refreshCards();

		// Rebuild the action buttons for this turn.
		buildTargetTray(actionNames);

		final PlayerTurnAction action = Actions.action(PlayerTurnAction.class);
		action.setCombatant(c);
		// The panel slides up over half a second, then the tips action runs once.
		bottomPanel.addAction(Actions.sequence(Actions.moveTo(0, 0, .5f), action));

		// Make it easy to attack the previous enemy.
		if (selectedCombatant != null) {
			// Auto-snap is off while the tray is scrolled from code, and turned back on
			// afterwards.
			targetTray.disableAutoSnap();
			CombatantNameplate np = (CombatantNameplate) actors.get(selectedCombatant);
			if (np != null) {
				float x = np.getX(), y = np.getY();
				float w = np.getWidth(), h = np.getHeight();
				// Widens the rect to the tray width so the nameplate ends up centred. For example,
				// x 600, w 100 and tray 800 give 250, and the rect's centre, 650, is the
				// nameplate's centre.
				x = x - (targetTray.getWidth() - w) / 2;
				targetTray.scrollTo(x, y, targetTray.getWidth(), h, true, true);
				// A 30 second delta lets any scroll animation settle within this frame.
				targetTray.act(30);
				targetTray.alignWidget();
			}
			targetTray.enableAutoSnap();
		}

		// Now prepare for the player making a choice.
		pendingChoice = new Promise();
		return pendingChoice;
	}

	/**
	 * Generates all the buttons for the list of possible actions. The results are
	 * stored in 'bottomPanel' and cleared if any buttons are present. After calling
	 * this method, 'targetTray' will be prepared to move.
	 *
	 * @param abilities - ordered list of action names.
	 */
	private void buildTargetTray(String[] abilities) {
		// A new MagnetScrollPane replaces targetTray on every call.
		bottomPanel.clear();

		final Skin skin = getUi();
		bottomPanel.row();
		Table buttons = buildActionButtons(skin, abilities);
		bottomPanel.add(buttons).fill().expandX();
		bottomPanel.row();
		Table targets = buildTargetRow();
		if (targetTray != null)
			targetTray.dispose();
		targetTray = new MagnetScrollPane(targets, getUi());
		targetTray.getStyle().background = skin.getDrawable("targettray-bg");
		targetTray.setName("TargetTray");
		bottomPanel.add(targetTray).fill().expandX();
		bottomPanel.setWidth(stage.getWidth());
		bottomPanel.setHeight(bottomPanel.getPrefHeight());
		// Validation must come before collecting magnets, which read the final nameplate
		// positions.
		bottomPanel.validate();
		// Finish by assigning valid magnet positions.
		targetTray.setMagnets(collectTargetPoints());
	}

	private Table buildActionButtons(final Skin skin, final String[] abilities) {
		// Define a bunch of abilities that the player may want to perform.
		Table buttons = new Table();
		ROKButton attack = UiFactory.createButton("Attack", skin, new AttackClickListener(this));
		// The left pad centres the Attack button, e.g. 1280 / 2 - 200 / 2 = 540.
		final float left = stage.getWidth() / 2 - attack.getPrefWidth() / 2;
		buttons.add(attack).padLeft(left);
		for (String attackType : abilities) {
			ROKButton ab = UiFactory.createButton(attackType, skin, new TargetClickListener(this), "small");
			// The gap is a quarter of the button height, truncated to an int.
			final int pad = (int) ab.getPrefHeight() / 4;
			buttons.add(ab).space(pad);
		}
		buttons.add().fill().expandX();
		return buttons;
	}

	/**
	 * Adds the nameplates of all living, visible enemies to a row. It is centered
	 * horizontally for optimal display of the available options.
	 *
	 * @return actor that holds all the visible nameplates.
	 */
	private Table buildTargetRow() {
		Table targets = new Table();
		boolean first = true;
		CombatantNameplate target = null;
		for (Combatant c : (Iterable<Combatant>) enemies) {
			if (c.isDead() || c.isHidden())
				continue;
			target = (CombatantNameplate) actors.get(c);
			if (first) {
				// The leading and trailing spacers let the first and last nameplates scroll to the
				// tray centre. At least one enemy must be living and visible, because the trailing
				// spacer uses the last nameplate's width.
				targets.add().minWidth(stage.getWidth() / 2 - target.getPrefWidth() / 2);
				first = false;
			}
			// Set from the first nameplate seen and kept for the life of the screen.
			if (targetGap == 0)
				targetGap = target.getPrefHeight() / 4;
			targets.add((Actor) actors.get(c)).space(targetGap);
		}
		targets.add().minWidth(stage.getWidth() / 2 - target.getPrefWidth() / 2);
		return targets;
	}

	/**
	 * Provides a list of all the magnetic points on the targeting tray where a
	 * combatant should snap to: the center of every nameplate in the target row.
	 */
	private Array collectTargetPoints() {
		Array magnets = new Array();
		for (Combatant c : (Iterable<Combatant>) enemies) {
			CombatantNameplate target = (CombatantNameplate) actors.get(c);
			// Only nameplates in the tray's row count; buildTargetRow leaves out the dead and hidden.
			if (target == null || target.getParent() != targetTray.getWidget())
				continue;
			// Magnets are nameplate centres, in the coordinates of the tray's content.
			float mx = target.getX() + target.getWidth() / 2;
			float my = target.getY() + target.getHeight() / 2;
			magnets.add(new NullSafePair(mx, my));
		}
		return magnets;
	}

	public Promise resolveEffects(final BattleState[] exchanges) {
		Promise promise;
		if (exchanges.length > 0) {
			// While popups are queued, the exchanges wait in the queue and run through
			// resolveEffects again later. An empty exchange list resolves true at once.
			if (popupQueue.size > 0) {
				// Yield until effects finish playing.
				promise = new MultiTargetEffect(this, exchanges);
				afterScreens((MultiTargetEffect) promise, popupQueue);
			} else {
				// Play the first animation immediately.
				promise = resolveExchange(exchanges[0]);

				MultiCallback callback = new MultiCallback();
				for (final BattleState exchange : exchanges) {
					addExchange(callback, exchange);
				}
				promise.then(callback);
			}
		} else {
			promise = Promise.resolvedWith(true);
		}
		return promise;
	}

	private Promise resolveExchange(final BattleState exchange) {
		final Array both = new Array();
		final Promise p1 = resolveCombatantTurn(exchange.attacker);
		both.add(p1);
		final Promise p2 = resolveCombatantTurn(exchange.defender);
		both.add(p2);
		// Resolves once both the attacker and the defender have been focused.
		return new PromiseAll(both);
	}

	private void addExchange(final MultiCallback callback, final BattleState exchange) {
		if (allies.contains(exchange.attacker, true)) {
			// Intro and victory text always go to the defender's side, whichever side attacks.
			callback.addCallback(new CombatEffectCallback(this, allySide, exchange.attacker, null, null));
			callback.addCallback(
					new CombatEffectCallback(this, enemySide, exchange.defender, exchange.introText, exchange.victoryText));
		} else {
			callback.addCallback(
					new CombatEffectCallback(this, allySide, exchange.defender, exchange.introText, exchange.victoryText));
			callback.addCallback(new CombatEffectCallback(this, enemySide, exchange.attacker, null, null));
		}
		// The two extras follow the order CombatSoundCallback reads: the round > 0 flag, then a
		// sound name.
		callback.addCallback(new CombatSoundCallback(this), exchange.round > 0, exchange.defeatText);
	}

	private Promise resolveCombatantTurn(final Combatant combatant) {
		Promise promise;
		// Sides are matched by identity. Binding the header's endurance bar is skipped when a tray
		// has no focused card.
		if (allies.contains(combatant, true)) {
			promise = allySide.focus(combatant);
			allyHeader.setCombatant(combatant, true);
			CombatantCard card = allySide.getFocusedCard();
			if (card != null)
				allyHeader.getEnduranceBar().copyFrom(card.getEnduranceBar());
		} else {
			promise = enemySide.focus(combatant);
			enemyHeader.setCombatant(combatant, false);
			CombatantCard card = enemySide.getFocusedCard();
			if (card != null)
				enemyHeader.getEnduranceBar().copyFrom(card.getEnduranceBar());
		}
		return promise;
	}

	Promise resolveAction(CombatantTray side, Combatant combatant, String effectName, String magicWordEffect) {
		final Promise p = side.showEffect(combatant, effectName, magicWordEffect);
		final CombatantNameplate np = (CombatantNameplate) actors.get(combatant);
		// Every combatant gets a nameplate in addCombatant, so np is present for combatants of
		// this combat.
		np.refresh();
		// Update Headers, which have the enduranceBar tied to them.
		if (allyHeader.combatant == combatant)
			allyHeader.refresh();
		if (enemyHeader.combatant == combatant)
			enemyHeader.refresh();
		return p;
	}

	private void addCombatant(final Combatant c, final boolean isAlly) {
		if (isAlly)
			allySide.addCombatant(c, getUi());
		else
			enemySide.addCombatant(c, getUi());

		// Create the nameplate used in the target tray.
		CombatantNameplate nameplate = new CombatantNameplate(getUi());
		nameplate.setCombatant(c, allies.contains(c, true));
		actors.put(c, nameplate);
	}

	private void refreshLayout() {
		// Invalidating first forces a full relayout. Dropping the layers to the back keeps the
		// bottom panel on top.
		layers.invalidate();
		layers.validate();
		// Keep the layers behind the bottom panel.
		layers.toBack();
		layoutPending = false;
	}

	public void onButtonClicked(Actor actor, float x, float y) {
		// Clicks are ignored while no choice is pending, e.g. as the panel slides away. If nothing
		// is centred, the previous target is kept, which may be null.
		if (pendingChoice != null) {
			String choice = null;
			if (actor instanceof ROKButton) {
				if (pendingChoice != null) {
					choice = (String) ((ROKButton) actor).getData();
					// Pick whoever is centered in the target tray.
					CombatantNameplate selected = findHoveredActor();
					if (selected != null)
						selectedCombatant = selected.combatant;
				}
			}
			if (choice != null)
				chooseTarget(choice, selectedCombatant);
		}
	}

	public void chooseTarget(String action, Combatant target) {
		bottomPanel.addAction(Actions.moveTo(0, -bottomPanel.getHeight(), .5f));
		final Promise temp = pendingChoice;
		// Cleared before resolving, so a callback that starts the next turn passes beginTurn's
		// assertion.
		pendingChoice = null;
		temp.resolve(new NamedCombatant(action, target));
	}

	@Override
	public void update(float deltaTime) {
		super.update(deltaTime);
		if (layoutPending)
			refreshLayout();

		// As the target tray scrolls over a character, then refocus the UI
		// onto that target.
		if (pendingChoice != null) {
			if (enemySide != null) {
				final CombatantNameplate hoverTarget = findHoveredActor();
				if (hoverTarget != null) {
					// The identity check stops the same target from being refocused every frame.
					if (enemySide.getFocusedCombatant() != hoverTarget.combatant)
						resolveCombatantTurn(hoverTarget.combatant);
				}
			}
		}
	}

	/**
	 * Finds a Nameplate actor at the center of the target tray, also trying a
	 * little left and right of the center.
	 *
	 * @return nameplate that is hovered or null
	 */
	private CombatantNameplate findHoveredActor() {
		float centerX = targetTray.getWidth() / 2;
		float centerY = targetTray.getHeight() / 2;
		CombatantNameplate target = actorAt(centerX, centerY);
		if (target == null) {
			// The centre may fall in the gap between nameplates, so points half a gap to each side
			// are probed. With targetGap 20 and centre 400, the probes are 400, 391 and 411.
			target = actorAt(centerX - targetGap / 2 + 1, centerY);
			if (target == null)
				target = actorAt(centerX + targetGap / 2 + 1, centerY);
		}
		return target;
	}

	private CombatantNameplate actorAt(float mx, float my) {
		// Hit testing ignores touchability. The deepest hit child is then walked up to its
		// enclosing nameplate.
		Actor hovered = targetTray.hit(mx, my, false);
		while (hovered != null) {
			if (hovered instanceof CombatantNameplate)
				return (CombatantNameplate) hovered;
			hovered = hovered.getParent();
		}
		return null;
	}

	@Override
	public boolean handlesBack() {
		// Saves before queuing the start screen. Returning true consumes the back action.
		RoadOfKings.instance.saveGame();
		RoadOfKings.instance.sim.pushState(new StartScreen(RoadOfKings.instance.sim));
		return true;
	}

	@Override
	public void onSimEvent(SimEvent event, Object... data) {
		switch (event) {
		case COMBATANT_CHANGED:
			// Only worry about this if replaying events.
			if (RoadOfKings.instance.isReplaying()) {
				Combatant c = (Combatant) data[0];
				if (allies.contains(c, true))
					allySide.showEffect(c, null, null);
				else
					enemySide.showEffect(c, null, null);
				CombatantNameplate np = (CombatantNameplate) actors.get(c);
				if (np != null)
					np.refresh();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void show() {
		super.show();
		SoundManager.getInstance().switchMusic(ROKMusic.COMBAT, false);
	}

	@Override
	public void dispose() {
		super.dispose();
		if (targetTray != null)
			targetTray.dispose();
	}

	@Override
	public void render() {
		super.render();
		// These draw after the stage, on top of it.
		if (targetTray != null)
			targetTray.drawMagnets();
		if (allySide != null)
			allySide.drawDebug();
		if (enemySide != null)
			enemySide.drawDebug();
	}

	public Promise playCharacterEffect(final CombatantCard card, final String effect, boolean flipped) {
		Promise promise;
		VisualEffect vfx = (VisualEffect) characterEffects.get(effect);
		// An unknown effect name logs a warning and returns a resolved promise, so the chain
		// continues.
		if (vfx != null) {
			promise = vfx.spawn(getUi(), card, flipped);
		} else {
			RoadOfKings.instance.log(LogLevel.WARNING, "Unable to find character effect: %s", effect);
			promise = Promise.resolvedWith(null);
		}
		return promise;
	}
}
