/*
 * Builds an endless credits roll. Lines from a credits text file rise from below the stage at 30
 * units per second and push the title image off the top, then the title drops back with a bounce
 * and the cycle repeats. A full-stage image on top turns any click into a back action.
 */
package com.pridevex.roadofkings.ui.screens;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.pridevex.roadofkings.RoadOfKings;
import com.pridevex.roadofkings.RoadOfKings.LogLevel;
import com.pridevex.roadofkings.ui.AtlasSkin;

import java.io.BufferedReader;
import java.io.IOException;

public class CreditsScreen extends BaseScreen {
    public CreditsScreen() {
        AtlasSkin ui = getUi();
        Table overlayTable = getOverlayTable();
        overlayTable.clear();
        overlayTable.setBackground(ui.getTiledDrawable("title-bg-texture"));
        Drawable imageBg = ui.getDrawable("title-bg");
        Image tableImage = new Image(imageBg);
        tableImage.setWidth(stage.getWidth());
        tableImage.setHeight(stage.getHeight());
        tableImage.setTouchable(Touchable.enabled);
        tableImage.addListener(new CreditsBackListener(this));
        Image titleImage = new Image(ui.getDrawable("title"), Scaling.fill);

        // The title's top touches the stage top, e.g. stage height 480 and title height 100 give
        // 380.
        float startY = stage.getHeight() - titleImage.getHeight();
        titleImage.setX((stage.getWidth() - titleImage.getWidth()) / 2.0f);
        titleImage.setY(startY);
        stage.addActor(titleImage);

        Table creditsTable = buildCreditsTable(RoadOfKings.instance.getAsset("data/credits.txt"), ui);
        // The table sits straight on the stage with no laid-out parent, so it is given its
        // preferred size here; the position math below needs its real height.
        creditsTable.setWidth(creditsTable.getPrefWidth());
        creditsTable.setHeight(creditsTable.getPrefHeight());
        stage.addActor(creditsTable);
        creditsTable.setX((stage.getWidth() - creditsTable.getWidth()) / 2.0f);
        creditsTable.setY(-creditsTable.getHeight());

        // endY is where the credits' top meets the title's bottom, e.g. startY 380 and height 600
        // give -220: a 380 rise (about 12.7 s), then 700 more (about 23.3 s) until the credits
        // clear the stage top.
        float endY = startY - creditsTable.getHeight();
        float downMoveAmount = endY - creditsTable.getY();
        float upMoveAmount = stage.getHeight() - endY;
        float downMoveDuration = downMoveAmount / 30.0f;
        float upMoveDuration = upMoveAmount / 30.0f;

        // The title waits while the credits rise to it, then moves the same distance over the same
        // time, so it travels with them; it then snaps just above the stage and bounces back in
        // 1.5 s.
        RepeatAction titleLoop = Actions.forever(Actions.sequence(Actions.delay(downMoveDuration), Actions.moveTo(titleImage.getX(), stage.getHeight() + creditsTable.getHeight(), upMoveDuration), Actions.moveTo(titleImage.getX(), stage.getHeight() + 20.0f), Actions.moveTo(titleImage.getX(), startY, 1.5f, Interpolation.bounce)));
        // The closing 1.5 s delay matches the title's bounce, so both loops last equally long and
        // stay in step.
        RepeatAction creditsLoop = Actions.forever(Actions.sequence(Actions.moveTo(creditsTable.getX(), -creditsTable.getHeight()), Actions.moveTo(creditsTable.getX(), endY, downMoveDuration), Actions.moveTo(creditsTable.getX(), stage.getHeight(), upMoveDuration), Actions.delay(1.5f)));

        titleImage.addAction(titleLoop);
        creditsTable.addAction(creditsLoop);

        // Stage-sized and added last, so it is the top-most actor and takes clicks anywhere on the
        // screen.
        stage.addActor(tableImage);
    }

    private Table buildCreditsTable(FileHandle file, Skin ui) {
        // Used as a minimum row height, so an empty line in the file still takes one line of
        // space.
        float fontSize = ui.getFont("small-font").getLineHeight();
        Table creditsTable = new Table();
        try {
            BufferedReader reader = new BufferedReader(file.reader());
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                String style = "credits-item";
                // A leading + marks a title line and ! a byline, and the marker is stripped; any
                // other line keeps the item style unchanged.
                if (line.startsWith("+")) {
                    style = "credits-title";
                    line = line.substring(1);
                } else if (line.startsWith("!")) {
                    style = "credits-byline";
                    line = line.substring(1);
                }
                creditsTable.row();
                Label lineLabel = new Label(line, ui, style);
                lineLabel.setAlignment(Align.center);
                creditsTable.add(lineLabel).align(Align.center).minHeight(fontSize);
            }
            reader.close();
        } catch (IOException e) {
            RoadOfKings.instance.log(LogLevel.WARNING, "Unable to read credits file.");
        }
        return creditsTable;
    }

    @Override
    public String getScreenName() {
        return "CreditsScreen";
    }

    @Override
    public boolean handlesBack() {
        RoadOfKings.instance.handleBack();
        return true;
    }
}
