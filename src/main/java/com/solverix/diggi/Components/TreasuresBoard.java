/*
 * Builds a scene2d board with one icon and one count label per collectible type and updates them
 * as items are collected. The constructor fixes which types appear and in what order.
 * createTreasuresBoard builds the widgets and records a TreasureBoardItem for each type, so it
 * must run before any update. updateTreasureItemByType then finds the matching item, steps its
 * icon stage and raises its count. getItemImageByType links the two by turning a type and a stage
 * into a skin drawable name.
 */
package com.solverix.diggi.Components;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.solverix.diggi.Helpers.Assets;
import com.solverix.diggi.Helpers.Constants;

import java.util.ArrayList;

/**
 * Responsible to react for collected treasure items on playout.
 *
 **/

public class TreasuresBoard {

    /**
     * Shared UI skin from the Assets singleton, which supplies every drawable and the "brown-40"
     * label style used here.
     */
    Skin gameUISkin;
    /**
     * Holds one entry per cell built; it is filled only by createTreasuresBoard, and each call
     * adds another full set.
     */
    private ArrayList<TreasureBoardItem> treasureBoardItems = new ArrayList<TreasureBoardItem>();
    /**
     * The order of this list sets the left-to-right order of the cells on the board.
     */
    private ArrayList<Constants.COLLECTIBLE_TYPE> treasureBoardTypes = new ArrayList<Constants.COLLECTIBLE_TYPE>();

    public TreasuresBoard() {
        gameUISkin = Assets.instance.skinGameUI;

        treasureBoardTypes.add(Constants.COLLECTIBLE_TYPE.AMETHYST);
        treasureBoardTypes.add(Constants.COLLECTIBLE_TYPE.RUBY);
        treasureBoardTypes.add(Constants.COLLECTIBLE_TYPE.SAPPHIRE);
        treasureBoardTypes.add(Constants.COLLECTIBLE_TYPE.EMERALD);
        treasureBoardTypes.add(Constants.COLLECTIBLE_TYPE.DIAMOND);
    }

    /**
     * Builds an outer table with a background and a 10 px left pad, holding an inner table with
     * one vertical cell (icon above count) per listed type.
     */
    public Table createTreasuresBoard() {
        Table boardTable = new Table();
        boardTable.setBackground(gameUISkin.getDrawable("mission_background"));
        boardTable.padLeft(10);

        Table collectedItemsTable = new Table();
        collectedItemsTable.setBackground(gameUISkin.getDrawable("bgr_mision_play"));

        for (Constants.COLLECTIBLE_TYPE type : treasureBoardTypes) {
            Table itemTable = new Table();
            // Every cell starts at the CLEAR stage icon, stretched to fill its cell.
            Image treasureItemImage = new Image(gameUISkin.getDrawable(getItemImageByType(type, COUNT_STATUS.CLEAR)), Scaling.stretch);
            // The origin is centred, using the size taken from the initial drawable, so the scale
            // bounce in improveImageStatus grows from the middle.
            treasureItemImage.setOrigin(treasureItemImage.getWidth() / 2,
                    treasureItemImage.getHeight() / 2);
            // The label starts at "0" to match the item's count, which defaults to 0.
            Label itemLabel = new Label("0", gameUISkin, "brown-40");

            itemTable.add(treasureItemImage);
            itemTable.row();
            itemTable.add(itemLabel).padTop(10);

            collectedItemsTable.add(itemTable).padRight(5).center().align(Align.center);
            // The item keeps the label and image, so later updates change these widgets in place.
            treasureBoardItems.add(new TreasureBoardItem(itemLabel, treasureItemImage, type, COUNT_STATUS.CLEAR));
        }
        boardTable.add(collectedItemsTable).pad(5, 10, 0, 5);

        return boardTable;
    }

    /**
     * Maps a type and a stage to a drawable name: CLEAR uses the "board3" name, HALF "board2" and
     * FULL "board1". Types not listed fall to the outer default.
     */
    private String getItemImageByType(Constants.COLLECTIBLE_TYPE type, COUNT_STATUS status) {
        switch (type) {
            case AMETHYST:
                switch (status) {
                    case CLEAR:
                        return "amethyst_board3";
                    case HALF:
                        return "amethyst_board2";
                    case FULL:
                        return "amethyst_board1";
                    default:
                        return "";
                }
            case RUBY:
                switch (status) {
                    case CLEAR:
                        return "ruby_board3";
                    case HALF:
                        return "ruby_board2";
                    case FULL:
                        return "ruby_board1";
                    default:
                        return "";
                }
            case SAPPHIRE:
                switch (status) {
                    case CLEAR:
                        return "sapphire_board3";
                    case HALF:
                        return "sapphire_board2";
                    case FULL:
                        return "sapphire_board1";
                    default:
                        return "";
                }
            case EMERALD:
                switch (status) {
                    case CLEAR:
                        return "emerald_board3";
                    case HALF:
                        return "emerald_board2";
                    case FULL:
                        return "emerald_board1";
                    default:
                        return "";
                }

            case DIAMOND:
                switch (status) {
                    case CLEAR:
                        return "diamond_board3";
                    case HALF:
                        return "diamond_board2";
                    case FULL:
                        return "diamond_board1";
                    default:
                        return "";
                }
            default:
                return "";
        }
    }

    /**
     * Nothing happens until createTreasuresBoard has filled treasureBoardItems. Each type appears
     * once in the list, so normally a single item matches. Each call counts one more collected.
     */
    public void updateTreasureItemByType(Constants.COLLECTIBLE_TYPE type) {
        for (TreasureBoardItem treasureBoardItem : treasureBoardItems) {
            if (treasureBoardItem.type == type) {
                treasureBoardItem.improveImageStatus();
                // The pre-increment puts the new total on the label; with a count of 2 the label
                // shows "3".
                treasureBoardItem.treasureItemLabel.setText(Integer.toString(++treasureBoardItem.count));
            }
        }
    }

    /**
     * Icon stages. In practice the item cycles between CLEAR and HALF, and FULL is only shown
     * briefly.
     */
    public enum COUNT_STATUS {
        CLEAR, HALF, FULL
    }

    /**
     * A non-static inner class, so it can use the outer gameUISkin and getItemImageByType.
     */
    public class TreasureBoardItem {
        Label treasureItemLabel;
        Constants.COLLECTIBLE_TYPE type;
        Image treasureItemImage;
        COUNT_STATUS status;
        int count;

        public TreasureBoardItem(Label treasureItemLabel, Image treasureItemImage, Constants.COLLECTIBLE_TYPE type, COUNT_STATUS status) {
            this.treasureItemLabel = treasureItemLabel;
            this.type = type;
            this.treasureItemImage = treasureItemImage;
            this.status = status;
        }

        /**
         * Each collection alternates the stage. First: CLEAR becomes HALF. Second: the FULL icon
         * is shown with a bounce, then the icon returns to CLEAR. The third collection starts
         * again at HALF.
         */
        public void improveImageStatus() {
            switch (status) {
                case CLEAR:
                    status = COUNT_STATUS.HALF;
                    treasureItemImage.setDrawable(gameUISkin.getDrawable(getItemImageByType(type, status)));
                    break;
                case HALF:
                    status = COUNT_STATUS.FULL;
                    treasureItemImage.setDrawable(gameUISkin.getDrawable(getItemImageByType(type, status)));
                    // Resetting status here, before the delayed action, makes the next collection
                    // start the CLEAR to HALF step.
                    status = COUNT_STATUS.CLEAR;
                    // Scale goes from 1 to 2 over 0.15 s, back to 1 over 0.15 s, and holds for 1 s
                    // before the image is swapped.
                    treasureItemImage.addAction(Actions.sequence(
                            Actions.scaleBy(1f, 1f, 0.15f, Interpolation.bounceIn),
                            Actions.scaleBy(-1f, -1f, 0.15f, Interpolation.bounceOut),
                            Actions.delay(1f),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    // status is read when this runs, not when it is queued. If
                                    // another collection happens within about 1.3 s, the image
                                    // shows the HALF stage rather than CLEAR.
                                    treasureItemImage.setDrawable(gameUISkin.getDrawable(getItemImageByType(type, status)));
                                }
                            })
                    ));
                    break;
                // status is never left at FULL, because the HALF branch overwrites it, so this
                // case does nothing.
                case FULL:

                    break;
            }
        }

    }
}
