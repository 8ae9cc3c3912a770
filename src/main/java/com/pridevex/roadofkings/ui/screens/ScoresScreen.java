/*
 * Shows saved high scores per difficulty: a heading, a row of difficulty toggles, a frame with a
 * fixed header over a vertically scrolling list of score rows, and an exit button. The constructor
 * computes shared column widths once, and buildHeader and buildScoreRow both size their cells from
 * them so header and rows line up. refreshScores, called at the end of construction and by the
 * toggle listener, checks the chosen toggle and rebuilds the rows from that difficulty's saved
 * scores.
 */
package com.pridevex.roadofkings.ui.screens;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.Strings;
import com.pridevex.roadofkings.sim.HighScore;
import com.pridevex.roadofkings.sim.Sim.Difficulty;
import com.pridevex.roadofkings.ui.AtlasSkin;
import com.pridevex.roadofkings.ui.CompositeDrawable;
import com.pridevex.roadofkings.ui.ROKButton;
import com.pridevex.roadofkings.ui.SoundManager;
import com.pridevex.roadofkings.ui.UiFactory;
import com.pridevex.roadofkings.util.NameFormatter;

import java.util.Iterator;

public class ScoresScreen extends BaseScreen {
    /**
     * Six widths, in order: crown mark, rank, name, days, gold, fate; set once by
     * computeColumnWidths and read by the header and every row.
     */
    private float[] columnWidths;
    private Array<ROKButton> difficultyButtons;
    /**
     * Holds one inner table per score; cleared and refilled on each refresh.
     */
    private Table scoresTable;
    private ScrollPane scrollPane;

    public ScoresScreen() {
        difficultyButtons = new Array<>();
        AtlasSkin ui = getUi();
        Table overlayTable = getOverlayTable();
        overlayTable.clear();
        CompositeDrawable background = new CompositeDrawable(ui.getTiledDrawable("title-bg-texture"), ui.getDrawable("title-bg"));
        overlayTable.setBackground(background);
        overlayTable.setWidth(stage.getWidth());
        overlayTable.setHeight(stage.getHeight());

        overlayTable.row();
        overlayTable.add(new Label("Scores", ui)).expandX();
        overlayTable.row();

        Table diffTable = new Table();
        Difficulty lastDiff = null;
        for (Difficulty difficulty : Difficulty.values()) {
            ROKButton button = UiFactory.createButton(difficulty, ui, new ScoresDifficultyListener(this), "toggle-small");
            difficultyButtons.add(button);
            // Keeps the first declared difficulty, which is the one shown when the screen opens.
            if (lastDiff == null) {
                lastDiff = difficulty;
            }
            diffTable.add(button).align(Align.center).expandX();
        }
        overlayTable.add(diffTable).expandX().fillX();
        Drawable headerBg = ui.getDrawable("scores-frame");
        // Width left after the background's and the frame's side borders, e.g. an 800-wide stage
        // with borders of 40 and 20 leaves 740.
        float availableWidth = (stage.getWidth() - (background.getLeftWidth() + background.getRightWidth())) - (headerBg.getLeftWidth() + headerBg.getRightWidth());
        // Must run before buildHeader, which reads columnWidths.
        computeColumnWidths(availableWidth);
        overlayTable.row();
        Table scoresFrame = new Table();
        scoresFrame.setBackground(headerBg);
        scoresFrame.row();
        scoresFrame.add(buildHeader(ui));
        scoresTable = new Table();
        scoresFrame.row();
        scrollPane = new ScrollPane(scoresTable);
        // Horizontal scrolling is off and vertical is on, so long lists scroll up and down while
        // column widths stay fixed.
        scrollPane.setScrollingDisabled(true, false);
        scoresFrame.add(scrollPane).expand().fill();
        overlayTable.add(scoresFrame).expand().align(Align.top).fill();
        overlayTable.row();
        overlayTable.add(UiFactory.createButton(Strings.get("EXIT"), ui, new BackListener(this))).align(Align.right);
        SoundManager.getInstance().preloadMenuSounds();
        // Runs last because refreshScores uses scoresTable and difficultyButtons, both created
        // above.
        if (lastDiff != null) {
            refreshScores(lastDiff);
        }
    }

    @Override
    public String getScreenName() {
        return "ScoresScreen";
    }

    @Override
    public boolean handlesBack() {
        RoadOfKings.instance.handleBack();
        return true;
    }

    /**
     * Rows are rebuilt from scratch on every call, so repeated clicks on a difficulty never stack
     * duplicate rows.
     */
    void refreshScores(Difficulty difficulty) {
        Iterator<ROKButton> it = difficultyButtons.iterator();
        while (it.hasNext()) {
            ROKButton button = it.next();
            button.setChecked(difficulty.equals(button.getData()));
        }
        scoresTable.clear();
        // Packs rows at the top when there are too few to fill the scroll area.
        scoresTable.top();
        AtlasSkin ui = getUi();
        // Ranks start at 1 and follow the order getScores returns; row 0 is kept for header
        // styling in buildCell.
        int i = 1;
        Iterator scoreIt = RoadOfKings.instance.gameData.getScores(difficulty).iterator();
        while (scoreIt.hasNext()) {
            HighScore score = (HighScore) scoreIt.next();
            Table scoreRow = buildScoreRow(ui, score, i);
            scoresTable.row();
            scoresTable.add(scoreRow);
            i++;
        }
    }

    private Table buildHeader(Skin ui) {
        Table table = new Table();
        table.add().width(columnWidths[0]);
        table.add(buildCell("#", ui, 0, Align.center)).width(columnWidths[1]);
        table.add(buildCell(Strings.get("NAME"), ui, 0, Align.center)).width(columnWidths[2]);
        table.add(buildCell(Strings.get("DAYS"), ui, 0, Align.center)).width(columnWidths[3]);
        table.add(buildCell(Strings.get("GOLD"), ui, 0, Align.center)).width(columnWidths[4]);
        table.add(buildCell(Strings.get("FATE"), ui, 0, Align.center)).width(columnWidths[5]);
        return table;
    }

    /**
     * Builds one score row in the header's column order and widths: a crown image for won games,
     * then rank, name, days, gold and the formatted fate.
     */
    private Table buildScoreRow(Skin ui, HighScore score, int row) {
        Table table = new Table();
        // Row 1 is odd, row 2 even, and so on, so backgrounds alternate down the list.
        if (row % 2 == 0) {
            table.setBackground(ui.getDrawable("scoresrow-even"));
        } else {
            table.setBackground(ui.getDrawable("scoresrow-odd"));
        }
        if (score.won) {
            table.add(new Image(ui.getDrawable("scoresrow-king"))).width(columnWidths[0]);
        } else {
            table.add().width(columnWidths[0]);
        }
        table.add(buildCell(String.format("%d.", row), ui, row, Align.right)).width(columnWidths[1]);
        table.add(buildCell(score.name, ui, row, Align.left)).width(columnWidths[2]);
        table.add(buildCell(Integer.toString(score.days), ui, row, Align.center)).width(columnWidths[3]);
        table.add(buildCell(Integer.toString(score.gold), ui, row, Align.center)).width(columnWidths[4]);
        Label fateLabel = buildCell(NameFormatter.formatFate(score.fate), ui, row, Align.left);

        // Fate is the only wrapping cell: its width is set first so a long fate breaks into
        // several lines inside its column instead of widening the row.
        fateLabel.setWidth(columnWidths[5]);
        fateLabel.setWrap(true);
        table.add(fateLabel).width(columnWidths[5]);
        return table;
    }

    /**
     * Row 0 means the header style, and other rows alternate even and odd styles. align is a
     * libGDX Align flag.
     */
    private Label buildCell(String value, Skin ui, int row, int align) {
        String style;
        if (row == 0) {
            style = "scores-header";
        } else if (row % 2 == 0) {
            style = "scores-evenrow";
        } else {
            style = "scores-oddrow";
        }
        Label label = new Label(value, ui, style);
        label.setFillParent(false);
        label.setAlignment(align);
        return label;
    }

    /**
     * Column 0 is a fixed 32; columns 1 to 4 take the preferred width of sample text (a four-digit
     * rank, a long sample name, the DAYS and GOLD headings) plus a quarter-line pad on each side;
     * column 5 gets what is left.
     */
    private void computeColumnWidths(float tableWidth) {
        int col;
        AtlasSkin ui = getUi();
        Label label = new Label("", ui, "small");
        float pad = label.getPrefHeight() / 4.0f;
        columnWidths = new float[6];
        columnWidths[0] = 32.0f;
        label.setText("0000.");
        columnWidths[1] = label.getPrefWidth() + (pad * 2.0f);
        label.setText("Melchior the Wanderer");
        columnWidths[2] = label.getPrefWidth() + (pad * 2.0f);
        label.setText(Strings.get("DAYS"));
        columnWidths[3] = label.getPrefWidth() + (pad * 2.0f);
        label.setText(Strings.get("GOLD"));
        columnWidths[4] = label.getPrefWidth() + (pad * 2.0f);
        float total = 0.0f;
        col = 0;
        while (col < 5) {
            total += columnWidths[col];
            col++;
        }
        // E.g. a tableWidth of 740 with the first five widths summing to 400 leaves 340 for the
        // fate column.
        columnWidths[5] = tableWidth - total;
    }
}
