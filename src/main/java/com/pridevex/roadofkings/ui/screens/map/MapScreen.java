/*
 * Drives the map view during play. The sim calls it to move the party marker and the camera, place
 * stamps and titles, show popups and offer the day's choices; the buttons answer back through a
 * single pending Promise. Marker moves and camera scrolls run as actor actions, and their returned
 * promises resolve when the action finishes, unless instant updates are on. Stamps and titles are
 * kept in maps keyed by hex, so each hex holds at most one of each, and both can be saved to and
 * loaded from XML. The camera is the map layer's offset: centring a hex sets that offset to half
 * the stage size minus the hex centre.
 */
package com.pridevex.roadofkings.ui.screens.map;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectMap.Entry;
import com.badlogic.gdx.utils.XmlReader.Element;
import com.badlogic.gdx.utils.XmlWriter;
import com.pridevex.roadofkings.Strings;
import com.pridevex.roadofkings.sim.Direction;
import com.pridevex.roadofkings.sim.Item;
import com.pridevex.roadofkings.sim.PlayerCharacter;
import com.pridevex.roadofkings.sim.Sim;
import com.pridevex.roadofkings.sim.Sim.SimEvent;
import com.pridevex.roadofkings.ui.ActorActionSequence;
import com.pridevex.roadofkings.ui.AtlasSkin;
import com.pridevex.roadofkings.ui.MapRenderer;
import com.pridevex.roadofkings.ui.ROKButton;
import com.pridevex.roadofkings.ui.SoundFiles;
import com.pridevex.roadofkings.ui.SoundManager;
import com.pridevex.roadofkings.ui.SoundManager.ROKMusic;
import com.pridevex.roadofkings.ui.UiFactory;
import com.pridevex.roadofkings.ui.actions.ActionFactory;
import com.pridevex.roadofkings.ui.popups.CharacterPopup;
import com.pridevex.roadofkings.ui.popups.InventoryPopup;
import com.pridevex.roadofkings.ui.popups.TreasurePopup;
import com.pridevex.roadofkings.ui.screens.BaseScreen;
import com.pridevex.roadofkings.util.NullSafePair;
import com.pridevex.roadofkings.util.Promise;

import java.io.IOException;
import java.util.EnumSet;

/**
 * The play screen: the map drawn by MapRenderer with the party marker, stamps and titles on it,
 * the status, the party portraits and the day's choices. Map actors are groups placed at a hex
 * centre, since the renderer draws each child with the hex its position lies in.
 */
public class MapScreen extends BaseScreen {
	/**
	 * Seconds taken by a marker move and by each camera scroll. A duration of zero is used instead
	 * while instant updates are on.
	 */
	private static final float MOVE_DURATION = 0.5f;

	private Sim sim;
	private MapRenderer renderer;
	/**
	 * Holds the renderer at its origin; its position is the camera.
	 */
	private Group mapLayer;
	private Group marker;
	/**
	 * Keyed by hex (x, y). Each value is the stamp's group, whose name is the drawable name that
	 * gets saved.
	 */
	private ObjectMap<NullSafePair<Integer, Integer>, Group> stamps = new ObjectMap<NullSafePair<Integer, Integer>, Group>();
	/**
	 * Keyed like stamps. Each MapTitle keeps its icon, side and text so it can be written back
	 * out.
	 */
	private ObjectMap<NullSafePair<Integer, Integer>, MapTitle> titles = new ObjectMap<NullSafePair<Integer, Integer>, MapTitle>();
	/**
	 * Filled once in the constructor with all six directions. Which exits are offered is tracked
	 * by visibility, not by membership in this map.
	 */
	private ObjectMap<Direction, ROKButton> directionButtons = new ObjectMap<Direction, ROKButton>();
	private Table actionTable;
	private Label statusLabel;
	private PartyPanel partyPanel;
	private ParticleLayer particles;
	/**
	 * The turn choice waiting for a direction, an action or a command; null while none is asked.
	 */
	private Promise pendingResult = null;
	/**
	 * When true, moveToHex jumps straight to the hex and every camera scroll uses a zero duration.
	 */
	private boolean instantUpdates = false;

	public MapScreen(Sim sim) {
		this.sim = sim;
		AtlasSkin ui = getUi();
		renderer = new MapRenderer(ui.getFont("small-font"));
		mapLayer = new Group();
		mapLayer.addActor(renderer);
		stage.addActor(mapLayer);
		// The marker is a child of the renderer, so it is drawn in map coordinates and scrolls
		// with the map layer.
		marker = createMapActor("marker");
		marker.setName("marker");
		renderer.addActor(marker);
		particles = new ParticleLayer(renderer);

		statusLabel = new Label("", ui, "small");
		statusLabel.setName("status");
		partyPanel = new PartyPanel(this, ui);
		partyPanel.setName("party");
		actionTable = new Table();
		// The north side's three exits above the south side's.
		Table directionTable = new Table();
		// Cells fill left to right. The row break just before SW is what splits the six buttons
		// into two rows of three.
		for (Direction d : new Direction[] { Direction.NW, Direction.N, Direction.NE, Direction.SW, Direction.S, Direction.SE }) {
			ROKButton button = UiFactory.createButton(d, ui, new ChoiceClickListener(this), "small");
			// Hidden until updateDirectionButtons shows the current exits.
			button.setVisible(false);
			directionButtons.put(d, button);
			if (d == Direction.SW)
				directionTable.row();
			// uniform keeps all six cells the same size, whatever the widths of their labels.
			directionTable.add(button).fill().uniform();
		}

		// Over the map: the status and the inventory at the top, the party, the actions and the
		// directions at the bottom.
		Table t = getOverlayTable();
		// The status label spans two of the three columns, which leaves the third column for the
		// inventory button, above the direction buttons.
		t.add(statusLabel).colspan(2).expandX().align(Align.left);
		t.add(UiFactory.createButton(Strings.get("INVENTORY"), ui, new InventoryClickListener(this), "small")).align(Align.right);
		t.row();
		// An empty cell that expands across all three columns pushes the bottom row down to the
		// screen edge.
		t.add().colspan(3).expand();
		t.row();
		t.add(partyPanel).align(Align.bottomLeft);
		t.add(actionTable).expandX().align(Align.bottom);
		t.add(directionTable).align(Align.bottomRight);
		SoundManager.getInstance().preloadExploreSounds();
	}

	@Override
	public String getScreenName() {
		return "MapScreen";
	}

	@Override
	public void show() {
		super.show();
		SoundManager.getInstance().switchMusic(ROKMusic.EXPLORE, false);
	}

	@Override
	public void dispose() {
		super.dispose();
		renderer.dispose();
	}

	@Override
	public void onSimEvent(SimEvent event, Object... args) {
		// Party changes only rebuild the portraits. Every other event refreshes the status line,
		// which rebuilds the portraits as well.
		switch (event) {
		case COMBATANT_CHANGED:
		case PARTY_MEMBER_ADDED:
		case PARTY_MEMBER_REMOVED:
			partyPanel.refresh();
			break;
		default:
			refreshStatus();
			break;
		}
	}

	/**
	 * Shows the day, the gold and the food (every FOOD item's quantity), and rebuilds the party.
	 */
	public void refreshStatus() {
		// The rations shown are the sum over all FOOD items: two items with quantities 3 and 2
		// show as 5.
		int food = 0;
		for (Item item : sim.inventory.getItemsByArchetype(Item.Archetype.FOOD)) {
			food += item.jsGet_quantity();
		}
		statusLabel.setText(String.format("%s %d   %s %d   %s %d", Strings.get("DAYS"), sim.day,
				Strings.get("GOLD"), sim.getGold(), Strings.get("RATIONS"), food));
		partyPanel.refresh();
	}

	public PartyPanel getPartyPanel() {
		return partyPanel;
	}

	public ParticleLayer getParticles() {
		return particles;
	}

	public void updateDirectionButtons(EnumSet<Direction> exits) {
		// Every direction is set, so any exit missing from the set is hidden. An empty set hides
		// all six buttons, which is what choose does.
		for (Direction d : Direction.values()) {
			directionButtons.get(d).setVisible(exits.contains(d));
		}
	}

	/**
	 * One button per option (a String or a LockedOption); a click gives the option itself.
	 */
	public void showActionButtons(Object[] actions) {
		// Clearing first drops the previous choice's buttons. Each option gets its own row, so the
		// buttons stack vertically.
		actionTable.clear();
		for (Object action : actions) {
			actionTable.add(UiFactory.createButton(action, getUi(), new ChoiceClickListener(this), "small")).fillX().space(4);
			actionTable.row();
		}
	}

	public Promise newPendingResult() {
		// Replaces any earlier pending promise without resolving it. A button clicked before this
		// call does nothing.
		pendingResult = new Promise();
		return pendingResult;
	}

	/**
	 * A command such as "REMOVE_<id>" answers the pending choice like a button does.
	 */
	public void handleCommand(String command) {
		choose(command);
	}

	/**
	 * Takes the buttons away and resolves the pending choice; without one nothing happens.
	 */
	void choose(Object choice) {
		if (pendingResult != null) {
			// The field is cleared before resolve. If resolving leads to newPendingResult being
			// called, the new promise is not wiped out, and any further click before then is
			// ignored.
			Promise result = pendingResult;
			pendingResult = null;
			updateDirectionButtons(EnumSet.noneOf(Direction.class));
			actionTable.clear();
			result.resolve(choice);
		}
	}

	/**
	 * Moves the party marker to the hex while the camera follows; resolves on arrival.
	 */
	public Promise moveToHex(int x, int y) {
		// The hex click sound plays whether or not instant updates are on.
		SoundManager.getInstance().playSound(SoundFiles.clickHexSound);
		if (instantUpdates) {
			jumpToHex(x, y);
			// An already resolved promise lets callers chain on the result the same way as after
			// an animated move.
			return Promise.resolvedWith(null);
		}
		Vector2 pos = hexCenter(x, y);
		// The camera and the marker move over the same duration. The promise returned is the
		// marker's move.
		scrollTo(pos, MOVE_DURATION);
		ActorActionSequence move = new ActorActionSequence(marker, ActionFactory.moveTo(pos.x, pos.y, MOVE_DURATION));
		move.execute();
		return move;
	}

	public void jumpToHex(int x, int y) {
		Vector2 pos = hexCenter(x, y);
		marker.setPosition(pos.x, pos.y);
		// Example: with an 800x480 stage and a hex centre at (300, 500), the layer offset is (100,
		// -260), which puts the hex at the middle of the screen.
		mapLayer.setPosition(stage.getWidth() / 2 - pos.x, stage.getHeight() / 2 - pos.y);
	}

	public Promise centerOnHex(int x, int y) {
		return scrollTo(hexCenter(x, y), instantUpdates ? 0 : MOVE_DURATION);
	}

	/**
	 * The camera position, which moveToWorldPosition goes back to.
	 */
	public NullSafePair<Float, Float> getWorldPosition() {
		return new NullSafePair<Float, Float>(mapLayer.getX(), mapLayer.getY());
	}

	public Promise moveToWorldPosition(NullSafePair<Float, Float> position) {
		return moveCamera(position.first, position.second, instantUpdates ? 0 : MOVE_DURATION);
	}

	/**
	 * For a new game: drops the last game's titles and centres on the party.
	 */
	public void resetView() {
		clearTitles();
		jumpToHex(sim.curHex.getX(), sim.curHex.getY());
	}

	public void setInstantUpdates(boolean instantUpdates) {
		this.instantUpdates = instantUpdates;
	}

	private Promise scrollTo(Vector2 center, float duration) {
		return moveCamera(stage.getWidth() / 2 - center.x, stage.getHeight() / 2 - center.y, duration);
	}

	private Promise moveCamera(float x, float y, float duration) {
		// The ActorActionSequence is itself the returned promise. It resolves when the move action
		// on the map layer ends.
		ActorActionSequence move = new ActorActionSequence(mapLayer, ActionFactory.moveTo(x, y, duration));
		move.execute();
		return move;
	}

	/**
	 * The hex centre in the renderer's coordinates; hexToPixel counts y from the top.
	 */
	private Vector2 hexCenter(int x, int y) {
		NullSafePair pos = renderer.hexToPixel(x, y);
		// Example of the flip: with the renderer 1000 high, a hexToPixel y of 200 becomes 800 in
		// scene2d's bottom-up coordinates.
		return new Vector2((Float) pos.first, renderer.getHeight() - (Float) pos.second);
	}

	/**
	 * A group whose origin is the centre of the named drawable.
	 */
	Group createMapActor(String drawableName) {
		Group group = new Group();
		Actor actor = UiFactory.createActor(getUi(), drawableName, false, false);
		// Align.center puts the drawable's centre at (0, 0), so placing the group at a hex centre
		// centres the image on the hex.
		actor.setPosition(0, 0, Align.center);
		group.addActor(actor);
		return group;
	}

	public void addStamp(int x, int y, String name) {
		addStampMuted(x, y, name, false);
	}

	/**
	 * One stamp per hex: a new one replaces the old.
	 */
	public void addStampMuted(int x, int y, String name, boolean muted) {
		// Removing the old stamp first keeps the map and the renderer in step. Otherwise the old
		// group would stay drawn but no longer be tracked, and clearStamps could not remove it.
		removeStamp(x, y);
		Group stamp = createMapActor(name);
		stamp.setName(name);
		addToHex(x, y, stamp);
		stamps.put(new NullSafePair<Integer, Integer>(x, y), stamp);
		// Loading passes muted, so restoring a save does not play one stamp sound per hex.
		if (!muted)
			SoundManager.getInstance().playSound(SoundFiles.stampXSound);
	}

	public void removeStamp(int x, int y) {
		// Nothing happens when the hex has no stamp.
		Group stamp = stamps.remove(new NullSafePair<Integer, Integer>(x, y));
		if (stamp != null)
			stamp.remove();
	}

	public void clearStamps() {
		for (Group stamp : stamps.values()) {
			stamp.remove();
		}
		stamps.clear();
	}

	/**
	 * One title per hex: an icon on the hex and the text on the side given.
	 */
	public void addTitle(int x, int y, String icon, Direction textPosition, String text) {
		removeTitle(new NullSafePair<Integer, Integer>(x, y));
		// The hex size lets MapTitle place its text at the hex edge.
		MapTitle title = new MapTitle(this, icon, textPosition, text, renderer.getHexWidth(), renderer.getHexHeight());
		addToHex(x, y, title);
		titles.put(new NullSafePair<Integer, Integer>(x, y), title);
	}

	/**
	 * Removes the title on the hex.
	 */
	public void removeTitle(NullSafePair<Integer, Integer> hex) {
		MapTitle title = titles.remove(hex);
		if (title != null)
			title.remove();
	}

	private void clearTitles() {
		for (MapTitle title : titles.values()) {
			title.remove();
		}
		titles.clear();
	}

	private void addToHex(int x, int y, Group actor) {
		Vector2 pos = hexCenter(x, y);
		actor.setPosition(pos.x, pos.y);
		renderer.addActor(actor);
		// the party stays on top
		marker.toFront();
	}

	/**
	 * Writes a stamp and a title element per hex into the given element, which is left open.
	 */
	public void saveTitlesAndStamps(XmlWriter writer) throws IOException {
		// Each element is popped right after its attributes, so only the caller's element is left
		// open. The element order follows ObjectMap iteration, not the order of placing; loading
		// does not depend on it.
		for (Entry<NullSafePair<Integer, Integer>, Group> e : stamps) {
			writer.element("stamp").attribute("x", e.key.first).attribute("y", e.key.second)
				.attribute("name", e.value.getName()).pop();
		}
		for (Entry<NullSafePair<Integer, Integer>, MapTitle> e : titles) {
			writer.element("title").attribute("x", e.key.first).attribute("y", e.key.second)
				.attribute("icon", e.value.icon).attribute("direction", e.value.direction)
				.attribute("text", e.value.text).pop();
		}
	}

	public void loadTitlesAndStamps(Element map) {
		// Clearing first makes a load replace what is on the map rather than merge with it. The
		// marker is a separate actor and stays where it is.
		clearStamps();
		clearTitles();
		for (Element e : map.getChildrenByName("stamp")) {
			addStampMuted(e.getInt("x"), e.getInt("y"), e.get("name"), true);
		}
		for (Element e : map.getChildrenByName("title")) {
			addTitle(e.getInt("x"), e.getInt("y"), e.get("icon"), Direction.valueOf(e.get("direction")), e.get("text"));
		}
	}

	public Promise showGoldPopup(int gold) {
		// The coin sound plays as the popup is pushed, not when it closes.
		SoundManager.getInstance().playSound(SoundFiles.coinsSound);
		return pushPopup(new TreasurePopup(getUi(), gold, -1f));
	}

	public Promise showItemPopup(Item item) {
		return pushPopup(new TreasurePopup(getUi(), item, -1f));
	}

	Promise showInventory() {
		return pushPopup(new InventoryPopup(getUi()));
	}

	/**
	 * The card grows out of the portrait. Remove answers the pending choice, so it is offered only
	 * while one is asked (the popup never offers it for the player).
	 */
	Promise showCharacter(PlayerCharacter pc, Actor portrait) {
		// The portrait sits inside nested tables while the popup lives on the stage, so the
		// portrait's centre is converted to stage coordinates.
		Vector2 pos = portrait.localToStageCoordinates(new Vector2(portrait.getWidth() / 2, portrait.getHeight() / 2));
		// The last argument is true only while a choice is pending, which is the only time a
		// remove command can be answered.
		return pushPopup(new CharacterPopup(getUi(), pc, pos.x, pos.y, pendingResult != null));
	}
}
