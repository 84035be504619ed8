/*
 * A collectible on the playfield whose Spine skeleton shows its gem type and its status (normal,
 * frozen, poisoned, jailed, unlocking or a letter). The constructor builds the skeleton and an
 * AnimationState looping the coin on track 0. Each frame update must run before render so the
 * drawn pose is current. Type upgrades and state changes swap the looping animation on track 0,
 * while the collected and jail-unlocking one-shots run on their own tracks. A completion listener
 * turns those one-shots into follow-ups: marking the treasure free, or moving from unlocking to
 * unlocked.
 */
package com.solverix.diggi.GameObjects;

import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.solverix.diggi.Helpers.Assets;
import com.solverix.diggi.Helpers.AudioManager;
import com.solverix.diggi.Helpers.Constants.COLLECTIBLE_TYPE;
import com.solverix.diggi.Helpers.ParticleManager;

public class Treasure {

    public enum TREASURE_STATE {
        NORMAL, FROZEN, POISONED, JAILED, JAILED_UNLOCKING, JAILED_UNLOCKED, LETTER
    }

    /**
     * The one-shot animations play on these tracks, and the end listener only reacts to these
     * indices.
     */
    private final static int BONUS_TRACK_ID = 2;
    private final static int COLLECTED_TRACK_ID = 1;
    private final static int JAIL_UNLOCKING_TRACK_ID = 3;

    /**
     * Hit box of 5 by 5 units at the start position; the skeleton is placed at its corner.
     */
    public Rectangle bounds = new Rectangle();
    /**
     * startX and startY give the bounds origin and the position of the bonus particle effect.
     */
    public int startX;
    public int startY;
    /**
     * Set by both setCollected and startBonus, before any sound or animation.
     */
    public boolean collected;
    /**
     * True once the treasure has finished its collect or bonus sequence. It is set either directly
     * or by the completion listener.
     */
    public boolean free;
    public COLLECTIBLE_TYPE type;

    public boolean frozen;
    /**
     * Sound handle returned by loopPlay for the unlocking loop. Zero means no loop was started,
     * which guards both stopLoop calls.
     */
    private long unlockingTreasureID;

    public Skeleton skeleton;
    public Animation coinNormalAnimation;
    public Animation treasureCollectedAnimation;
    public AnimationState animationState;
    public TREASURE_STATE state;

    /**
     * A new treasure is a GOLD_COIN in the NORMAL state, looping the coin animation, with
     * collected and free both false.
     */
    public Treasure(int startX, int startY) {
        this.startX = startX;
        this.startY = startY;
        this.collected = false;
        this.free = false;
        this.type = COLLECTIBLE_TYPE.GOLD_COIN;
        this.unlockingTreasureID = 0;
        bounds.set(this.startX, this.startY, 5f, 5f);

        SkeletonData data = Assets.instance.skeletonDataTreasure;
        skeleton = new Skeleton(data);
        skeleton.setPosition(bounds.x, bounds.y);
        // Every treasure starts with this skin. The POISONED and JAILED states switch it, FROZEN
        // switches back to it.
        skeleton.setSkin("ice_cube");

        AnimationStateData stateData = new AnimationStateData(data);

        coinNormalAnimation = data.findAnimation("coin");
        treasureCollectedAnimation = data.findAnimation("collected");

        // A zero default mix makes every animation switch cut over at once instead of crossfading.
        stateData.setDefaultMix(0);

        animationState = new AnimationState(stateData);
        animationState.setAnimation(0, coinNormalAnimation, true);
        state = TREASURE_STATE.NORMAL;

        // Only complete does work; the other callbacks are empty overrides.
        animationState.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void start(AnimationState.TrackEntry entry) {

            }

            @Override
            public void end(AnimationState.TrackEntry entry) {

            }

            @Override
            public void complete(AnimationState.TrackEntry entry) {
                // complete fires when an entry finishes a cycle; for the non-looping one-shots set
                // in this class that is when they end.
                int trackIndex = entry.getTrackIndex();
                // collected or bonus animation finished: the treasure can be released
                if (trackIndex == COLLECTED_TRACK_ID || trackIndex == BONUS_TRACK_ID) {
                    free = true;
                }
                else if (trackIndex == JAIL_UNLOCKING_TRACK_ID) {
                    // Runs setState from inside the callback, which plays enemies_p_start on track
                    // 0 and stops the unlocking sound loop.
                    setState(TREASURE_STATE.JAILED_UNLOCKED, true);
                }
            }

            @Override
            public void event(AnimationState.TrackEntry entry, Event event) {

            }
        });
    }

    /**
     * Draws the pose computed by the last update; the batch must already be begun, as SpriteBatch
     * requires.
     */
    public void render(SpriteBatch batch, SkeletonRenderer renderer) {
        renderer.draw(batch, skeleton);
    }

    /**
     * The order matters: advance track times, write the animated values into the skeleton, then
     * compute bone world transforms. Without the last step render would draw bones at stale
     * positions.
     */
    public void update(float delta) {
        animationState.update(delta);
        animationState.apply(skeleton);
        skeleton.updateWorldTransform();
    }

    /**
     * The sound is chosen before the animation. The state check comes first, so a frozen treasure
     * eaten by an enemy still plays treasureCollect. In NORMAL, a player taking a coin hears
     * coinCollect, a player taking a ruby hears treasureCollect, and an enemy hears
     * enemyEatTreasure.
     */
    public void setCollected(boolean withAnimation, boolean byPlayer) {
        collected = true;
        if (state == TREASURE_STATE.JAILED || state == TREASURE_STATE.POISONED || state == TREASURE_STATE.FROZEN) {
            AudioManager.instance.play(Assets.instance.sounds.treasureCollect);
        }
        else if (byPlayer) {
            if (getType() == COLLECTIBLE_TYPE.GOLD_COIN) {
                AudioManager.instance.play(Assets.instance.sounds.coinCollect);
            }
            else {
                AudioManager.instance.play(Assets.instance.sounds.treasureCollect);
            }
        }
        else {
            AudioManager.instance.play(Assets.instance.sounds.enemyEatTreasure);
        }
        if (withAnimation) {
            // The end of COLLECTED_TRACK_ID sets free. On any other track, free would never be set.
            animationState.setAnimation(COLLECTED_TRACK_ID, treasureCollectedAnimation, false);
        } else {
            // Without the animation nothing would ever fire the listener, so the treasure is
            // released at once.
            free = true;
        }
    }

    /**
     * Marks the treasure collected and free in one step with no skeleton animation; the visible
     * feedback is a particle burst tinted by the current type.
     */
    public void startBonus() {
        collected = true;
        free = true;
        treasureBonusEffect();
    }

    public boolean isCollected() {
        return collected;
    }

    /**
     * Each case sets the new type, plays the morph into it once, and queues that gem's loop with
     * zero delay so it starts when the morph ends. setToSetupPose clears values keyed by the old
     * animation. The morph names follow the fixed chain coin, amethyst, ruby, sapphire, emerald,
     * diamond. For example, improveType(RUBY) always plays amethysttoruby. GOLD_COIN plays only
     * the morphing sound, and only the AMETHYST case resets the bounds.
     */
    public void improveType(COLLECTIBLE_TYPE improvedType) {
        AudioManager.instance.play(Assets.instance.sounds.treasureMorphing, 0.4f);
        switch (improvedType) {
            case GOLD_COIN:
                break;
            case AMETHYST:
                setType(COLLECTIBLE_TYPE.AMETHYST);
                bounds.set(this.startX, this.startY, 5f, 5f);
                animationState.setAnimation(0, "cointoamethyst", false);
                animationState.addAnimation(0, "amethyst", true, 0);
                skeleton.setToSetupPose();
                break;
            case RUBY:
                setType(COLLECTIBLE_TYPE.RUBY);
                animationState.setAnimation(0, "amethysttoruby", false);
                animationState.addAnimation(0, "ruby", true, 0);
                skeleton.setToSetupPose();
                break;
            case SAPPHIRE:
                setType(COLLECTIBLE_TYPE.SAPPHIRE);
                animationState.setAnimation(0, "rubytosapphire", false);
                animationState.addAnimation(0, "sapphire", true, 0);
                skeleton.setToSetupPose();
                break;
            case EMERALD:
                setType(COLLECTIBLE_TYPE.EMERALD);
                animationState.setAnimation(0, "sapphiretoemerald", false);
                animationState.addAnimation(0, "emerald", true, 0);
                skeleton.setToSetupPose();
                break;
            case DIAMOND:
                setType(COLLECTIBLE_TYPE.DIAMOND);
                animationState.setAnimation(0, "emeraldtodiamond", false);
                animationState.addAnimation(0, "diamond", true, 0);
                skeleton.setToSetupPose();
                break;
        }

    }

    /**
     * The pooled effect is placed at the start coordinates, and every emitter gets the same tint.
     * For a SAPPHIRE this gives each emitter the colour from getColorByType(SAPPHIRE).
     */
    private void treasureBonusEffect() {
        ParticleEffectPool.PooledEffect effect = ParticleManager.instance().newTreasureBonusEffect();
        effect.setPosition(this.startX, this.startY);
        for (ParticleEmitter emitter : effect.getEmitters()) {
            emitter.getTint().setColors(getColorByType(type));
        }

        AudioManager.instance.play(Assets.instance.sounds.bonusTreasure);
    }

    /**
     * Returns a fresh RGB array with components in 0 to 1, as ParticleEmitter tints expect.
     * GOLD_COIN and any other value share the same yellow.
     */
    private float[] getColorByType(COLLECTIBLE_TYPE type) {
        switch (type) {
            case AMETHYST:
                return new float[]{0.784f, 0.533f, 0.976f};
            case RUBY:
                return new float[]{0.992f, 0.235f, 0.31f};
            case SAPPHIRE:
                return new float[]{0.137f, 0.643f, 0.91f};
            case EMERALD:
                return new float[]{0.275f, 0.91f, 0.106f};
            case DIAMOND:
                return new float[]{0.741f, 0.894f, 0.965f};
            case GOLD_COIN:
                return new float[]{1f, 0.886f, 0f};
            default:
                return new float[]{1f, 0.886f, 0f};
        }
    }

    /**
     * Points for collecting: 10, 20, 40 and 80 double from coin to sapphire, then 150 for emerald
     * and 200 for diamond. Any other value falls back to the coin's 10.
     */
    public int getScore() {
        switch (type) {
            case GOLD_COIN:
                return 10;
            case AMETHYST:
                return 20;
            case RUBY:
                return 40;
            case SAPPHIRE:
                return 80;
            case EMERALD:
                return 150;
            case DIAMOND:
                return 200;
            default:
                return 10;

        }
    }

    public TREASURE_STATE getState() {
        return state;
    }

    /**
     * The state is stored before any animation change, so LETTER or any unhandled value only
     * updates the field. When playTransition is true, the enter or exit transition plays first and
     * the loop is queued after it. When false, the loop starts directly.
     */
    public void setState(TREASURE_STATE state, boolean playTransition) {
        this.state = state;
        switch (state) {
            case NORMAL:
                // NORMAL keeps the current skin and picks the loop by type. With a transition,
                // enemies_p_end plays first. For example, a RUBY plays enemies_p_end and then
                // loops ruby.
                switch (type) {
                    case GOLD_COIN:
                        if (playTransition) {
                            animationState.setAnimation(0, "enemies_p_end", false);
                            animationState.addAnimation(0, "coin", true, 0);
                        } else {
                            animationState.setAnimation(0, "coin", true);
                        }
                        skeleton.setToSetupPose();
                        break;
                    case AMETHYST:
                        if (playTransition) {
                            animationState.setAnimation(0, "enemies_p_end", false);
                            animationState.addAnimation(0, "amethyst", true, 0);
                        } else {
                            animationState.setAnimation(0, "amethyst", true);
                        }
                        skeleton.setToSetupPose();
                        break;
                    case RUBY:
                        if (playTransition) {
                            animationState.setAnimation(0, "enemies_p_end", false);
                            animationState.addAnimation(0, "ruby", true, 0);
                        } else {
                            animationState.setAnimation(0, "ruby", true);
                        }
                        skeleton.setToSetupPose();
                        break;
                    case SAPPHIRE:
                        if (playTransition) {
                            animationState.setAnimation(0, "enemies_p_end", false);
                            animationState.addAnimation(0, "sapphire", true, 0);
                        } else {
                            animationState.setAnimation(0, "sapphire", true);
                        }
                        skeleton.setToSetupPose();
                        break;
                    case EMERALD:
                        if (playTransition) {
                            animationState.setAnimation(0, "enemies_p_end", false);
                            animationState.addAnimation(0, "emerald", true, 0);
                        } else {
                            animationState.setAnimation(0, "emerald", true);
                        }
                        skeleton.setToSetupPose();
                        break;
                    case DIAMOND:
                        if (playTransition) {
                            animationState.setAnimation(0, "enemies_p_end", false);
                            animationState.addAnimation(0, "diamond", true, 0);
                        } else {
                            animationState.setAnimation(0, "diamond", true);
                        }
                        skeleton.setToSetupPose();
                        break;
                }
                break;
            // The three effect states share the enemies_p_start and enemies_p_active pair on track
            // 0 and differ only in the skin they set.
            case FROZEN:
                skeleton.setSkin("ice_cube");
                if (playTransition) {
                    animationState.setAnimation(0, "enemies_p_start", false);
                    animationState.addAnimation(0, "enemies_p_active", true, 0);
                } else {
                    animationState.setAnimation(0, "enemies_p_active", true);
                }
                break;
            case POISONED:
                skeleton.setSkin("zombie_slime");
                if (playTransition) {
                    animationState.setAnimation(0, "enemies_p_start", false);
                    animationState.addAnimation(0, "enemies_p_active", true, 0);
                } else {
                    animationState.setAnimation(0, "enemies_p_active", true);
                }
                break;
            case JAILED:
                skeleton.setSkin("jail");
                if (playTransition) {
                    animationState.setAnimation(0, "enemies_p_start", false);
                    animationState.addAnimation(0, "enemies_p_active", true, 0);
                } else {
                    animationState.setAnimation(0, "enemies_p_active", true);
                }
                // Going back to JAILED, for example after an interrupted unlock, stops any
                // unlocking loop started earlier.
                if (unlockingTreasureID != 0) {
                    AudioManager.instance.stopLoop(Assets.instance.sounds.unlockingTreasure, unlockingTreasureID);
                }
                break;
            case JAILED_UNLOCKING:
                // Plays on its own track above track 0's active loop, so the jail animation keeps
                // running underneath. When it completes, the listener moves the treasure to
                // JAILED_UNLOCKED.
                animationState.setAnimation(JAIL_UNLOCKING_TRACK_ID, "jail_unlocking", false);
                // The handle is kept so JAILED or JAILED_UNLOCKED can stop this loop later.
                unlockingTreasureID = AudioManager.instance.loopPlay(Assets.instance.sounds.unlockingTreasure, 0.9f);
                break;
            case JAILED_UNLOCKED:
                // Plays enemies_p_start once with no loop queued after it.
                animationState.setAnimation(0, "enemies_p_start", false);
                if (unlockingTreasureID != 0) {
                    AudioManager.instance.stopLoop(Assets.instance.sounds.unlockingTreasure, unlockingTreasureID);
                }
                break;

        }
    }

    /**
     * The Character is unboxed by the switch, so a null letter throws NullPointerException. Any
     * letter other than d, i or g still sets the LETTER state but leaves the animations unchanged.
     * The state is set directly, so setState and its sound handling are skipped.
     */
    public void setCoinToLetterState(Character letter) {
        state = TREASURE_STATE.LETTER;
        switch(letter) {
            case 'd':
                animationState.setAnimation(0, "cointoletter_d", false);
                animationState.addAnimation(0, "letter_d", true, 0);
                break;
            case 'i':
                animationState.setAnimation(0, "cointoletter_i", false);
                animationState.addAnimation(0, "letter_i", true, 0);
                break;
            case 'g':
                animationState.setAnimation(0, "cointoletter_g", false);
                animationState.addAnimation(0, "letter_g", true, 0);
                break;
        }
    }

    public COLLECTIBLE_TYPE getType() {
        return type;
    }

    public void setType(COLLECTIBLE_TYPE type) {
        this.type = type;
    }

    public int getStartX() {
        return startX;
    }

    public void setStartX(int startX) {
        this.startX = startX;
    }

    public int getStartY() {
        return startY;
    }

    public void setStartY(int startY) {
        this.startY = startY;
    }
}
