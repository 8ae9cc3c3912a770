/*
 * Builds the new-game setup screen: a title that opens the credits when clicked, a column of
 * difficulty toggles beside a wrapped intro text for the chosen difficulty, and a name row with
 * random, custom and play buttons. The listener classes call back into selectDifficulty or write
 * settings.name and nameLabel directly. The shared GameSettings collects the choices, and callback
 * is resolved with those settings on play or with null on back.
 */
package com.pridevex.roadofkings.ui.screens;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.pridevex.roadofkings.GameSettings;
import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.Strings;
import com.pridevex.roadofkings.sim.Sim.Difficulty;
import com.pridevex.roadofkings.ui.AtlasSkin;
import com.pridevex.roadofkings.ui.CompositeDrawable;
import com.pridevex.roadofkings.ui.ROKButton;
import com.pridevex.roadofkings.ui.SoundManager;
import com.pridevex.roadofkings.ui.UiFactory;
import com.pridevex.roadofkings.util.IniFile;
import com.pridevex.roadofkings.util.Promise;

import java.util.Iterator;
import java.util.Objects;

public class DifficultyScreen extends BaseScreen {
    Label nameLabel;
    private ClickListener customListener;
    private ClickListener randomListener;
    /**
     * The code that opened this screen waits on this promise to learn the player's choice.
     */
    public Promise callback;
    private Array<ROKButton> difficultyButtons;
    /**
     * Parsed intro files per difficulty, so each file is read from assets at most once.
     */
    private ObjectMap<Difficulty, IniFile> introCache;
    private Label introLabel;
    GameSettings settings;

    public DifficultyScreen() {
        callback = null;
        // Must exist before buildDifficultyTable and buildNameRow run, since both write into it.
        settings = new GameSettings(Objects.requireNonNull(RoadOfKings.instance));
        difficultyButtons = new Array<>();
        introCache = new ObjectMap<>();
        // Created before buildNameRow, which attaches them to the random and custom buttons.
        randomListener = new RandomNameListener(this);
        customListener = new EnterNameListener(this);
        AtlasSkin ui = getUi();
        callback = new Promise();
        Table overlayTable = getOverlayTable();
        overlayTable.clear();
        CompositeDrawable compositeDrawable = new CompositeDrawable(ui.getTiledDrawable("title-bg-texture"), ui.getDrawable("title-bg"));
        overlayTable.setBackground(compositeDrawable);
        overlayTable.setWidth(stage.getWidth());
        overlayTable.setHeight(stage.getHeight());

        Table titleTable = new Table();
        Image titleImage = new Image(ui.getDrawable("title"), Scaling.fit);
        titleImage.addListener(new OpenCreditsListener(this));
        titleTable.add(titleImage).align(Align.top);
        overlayTable.row();
        overlayTable.add(titleTable).expandX().align(Align.top);

        Table detailsTable = new Table();
        // Created before buildDifficultyTable, whose initial selectDifficulty call sets this
        // label's text.
        introLabel = new Label("", ui);
        introLabel.setWrap(true);
        introLabel.setAlignment(Align.center);
        Table difficultyTable = buildDifficultyTable(ui);
        float prefWidth = difficultyTable.getPrefWidth();
        // The gap is a tenth of the button column's width, e.g. 20 for a 200-wide column.
        detailsTable.add(difficultyTable).padRight(prefWidth / 10.0f);
        detailsTable.add(introLabel).fill().expand().align(Align.center);
        overlayTable.row();
        overlayTable.add(detailsTable).fill().expand().align(Align.center);

        Table nameTable = new Table();
        nameTable.add(buildNameRow(ui)).align(Align.left);
        // An empty expanding cell pushes the play button to the right edge.
        nameTable.add().expandX();
        nameTable.add(UiFactory.createButton(Strings.get("PLAY"), ui, new StartGameListener(this))).align(Align.right);
        overlayTable.row();
        overlayTable.add(nameTable).expandX().fill();
        SoundManager.getInstance().preloadMenuSounds();
    }

    @Override
    public String getScreenName() {
        return "DifficultysScreen";
    }

    @Override
    public boolean handlesBack() {
        // Back resolves the same promise with null instead of settings; returning true reports the
        // press as handled.
        callback.resolve(null);
        return true;
    }

    /**
     * Adds one toggle per Difficulty value in declaration order, each carrying its difficulty as
     * data, stacked with a fifth of a button's height between them, then selects the first value
     * so a difficulty is set before any click.
     */
    private Table buildDifficultyTable(Skin ui) {
        Table table = new Table(ui);
        Difficulty lastDiff = null;
        for (Difficulty difficulty : Difficulty.values()) {
            ROKButton button = UiFactory.createButton(difficulty, ui, new DifficultySelectListener(this), "toggle-small");
            difficultyButtons.add(button);
            if (lastDiff == null) {
                lastDiff = difficulty;
            }
            table.row();
            table.add(button).align(Align.center).space(button.getPrefHeight() / 5.0f);
        }
        if (lastDiff != null) {
            selectDifficulty(lastDiff);
        }
        return table;
    }

    private Table buildNameRow(Skin ui) {
        // Seeds the name so settings hold one before the player touches the row.
        settings.name = RoadOfKings.instance.sim.generateName();
        nameLabel = new Label(settings.name, ui, "small");
        // Spacing between the row's cells is a quarter of the name text's height.
        float pad = nameLabel.getPrefHeight() / 4.0f;
        Table nameTable = new Table();
        nameTable.add(UiFactory.createButton(Strings.get("RANDOM"), ui, randomListener, "small")).space(pad).align(Align.bottom);
        nameTable.add(UiFactory.createButton(Strings.get("CUSTOM"), ui, customListener, "small")).space(pad).align(Align.bottom);
        nameTable.add(new Label(Strings.get("NAME") + ":", ui, "small")).space(pad).align(Align.bottom);
        nameTable.add(nameLabel).space(pad).align(Align.bottom);
        return nameTable;
    }

    /**
     * Shows the intro for the given difficulty, checks only its toggle and records it in settings;
     * runs once while building and again on each toggle click.
     */
    void selectDifficulty(Difficulty difficulty) {
        IniFile intro;
        if (introCache.containsKey(difficulty)) {
            intro = introCache.get(difficulty);
        } else {
            intro = new IniFile(RoadOfKings.instance.getAsset(difficulty.getPath()));
            introCache.put(difficulty, intro);
        }
        // The INTRO text gets maxDays and goldRequired from the difficulty's ini file, in that
        // order.
        introLabel.setText(Strings.format("INTRO", intro.getInt("maxDays"), intro.getInt("goldRequired")));
        Iterator<ROKButton> it = difficultyButtons.iterator();
        while (it.hasNext()) {
            ROKButton button = it.next();
            // Checking only the matching button makes the toggles act as one exclusive group.
            button.setChecked(difficulty.equals(button.getData()));
        }
        settings.difficulty = difficulty;
    }
}
