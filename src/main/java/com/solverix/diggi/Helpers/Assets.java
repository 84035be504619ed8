/*
 * Loads every texture atlas, UI skin, Spine skeleton, sound, music track, particle effect, locale
 * bundle and font the game uses through one libGDX AssetManager, then exposes them as public
 * fields on a single shared instance. initQueue() must come first: it registers the custom loaders
 * and queues every file but loads nothing itself. The caller then drives the manager until loading
 * is done, and only then calls get() to read the loaded objects into fields. get() also builds the
 * AssetPlayItems, AssetMusic and AssetSounds holders from those objects. dispose() releases
 * everything through the manager.
 */
package com.solverix.diggi.Helpers;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetErrorListener;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.I18NBundleLoader;
import com.badlogic.gdx.assets.loaders.ParticleEffectLoader;
import com.badlogic.gdx.assets.loaders.SkinLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.ObjectSet;
import com.esotericsoftware.spine.SkeletonData;

/**
 * Acts as its own AssetErrorListener, so a failed load reaches error() below with the descriptor
 * of the file that failed.
 */
public class Assets implements Disposable, AssetErrorListener {
    /**
     * Created eagerly when the class loads. Every asset field stays null until initQueue() has
     * run, the manager has finished loading, and get() has been called.
     */
    public static final Assets instance = new Assets();

    /**
     * Owns every loaded object. The fields below only hold references into it, so unloading or
     * disposing the manager invalidates them.
     */
    public AssetManager assetManager;

    //skins
    public Skin skinHomeUI;
    public Skin skinGameUI;
    public Skin skinLevelsUI;
    public Skin skinDialogsUI;
    public Skin skinNewItems;
    public Skin skinTransitionsUI;

    public Skin storySkin;

    //items
    public AssetPlayItems playItems;

    public SkeletonData skeletonDataDiggi;
    public SkeletonData skeletonDataDiggsy;
    public SkeletonData skeletonDataFury;
    public SkeletonData skeletonDataCyclop;
    public SkeletonData skeletonDataJunior;
    public SkeletonData skeletonDataHand;
    public SkeletonData skeletonDataTreasure;
    public SkeletonData skeletonDataEnemies;
    public SkeletonData skeletonDataMissionItems;

    //fonts
    public BitmapFont fontWhite;

    //audio
    public AssetSounds sounds;
    public AssetMusic music;

    //particles
    public ParticleEffect particleTreasureBonus;
    public ParticleEffect particleEnergyBonus;

    /**
     * Queues the full asset list on the given manager and keeps it as assetManager for get() and
     * dispose(). Nothing is read from disk here; AssetManager.update() or finishLoading() does the
     * actual loading later. Each path queued here must match, character for character, the path
     * used to fetch it in get(), AssetMusic or AssetSounds.
     */
    public void initQueue(final AssetManager newAssetManager) {
        assetManager = newAssetManager;
        final InternalFileHandleResolver resolver = new InternalFileHandleResolver();

        // Must come before any SkeletonData load() call, because AssetManager.load throws when no
        // loader is registered for the requested type.
        assetManager.setLoader(SkeletonData.class, new SkeletonDataLoader());
        assetManager.setLoader(I18NBundle.class, new I18NBundleLoader(resolver));
        // Once a listener is set, a failed asset is passed to error() instead of being thrown from
        // update(). error() throws it on with the asset's name, so update() still fails there.
        assetManager.setErrorListener(this);

        // Atlases queued by themselves. Several are also named as the atlas of a skin further
        // down; AssetManager reference-counts by file name, so such a skin and the direct load
        // share one TextureAtlas instance.
        assetManager.load("graphics/play_ui.pack", TextureAtlas.class);
        assetManager.load("graphics/home_ui.pack", TextureAtlas.class);
        assetManager.load("graphics/levels_ui.pack", TextureAtlas.class);
        assetManager.load("graphics/dialogs_ui.pack", TextureAtlas.class);
        assetManager.load("graphics/transitions_ui.pack", TextureAtlas.class);
        assetManager.load("graphics/new_items.pack", TextureAtlas.class);
        assetManager.load("graphics/story_ui.pack", TextureAtlas.class);

        // The three music tracks are fetched by exact path in AssetMusic.
        assetManager.load("audio/Exploring_Underworld_02_mix_01_FULL_LOOP.mp3", Music.class);
        assetManager.load("audio/Exploring_Underworld_02_mix_01_THEME1A_LOOP_02.mp3", Music.class);
        assetManager.load("audio/Exploring_Underworld_02_mix_01_THEME2A_LOOP_02.mp3", Music.class);

        // Sounds are queued in one long list. AssetSounds fetches each one by the same path,
        // though not always in this order.
        assetManager.load("audio/button_click.mp3", Sound.class);
        assetManager.load("audio/Coin_Collect_02.mp3", Sound.class);
        assetManager.load("audio/Treasure_collect_03.mp3", Sound.class);
        assetManager.load("audio/Energy_Lost_01.mp3", Sound.class);
        assetManager.load("audio/All_Lives_Lost_01.mp3", Sound.class);
        assetManager.load("audio/Switch_On_01.mp3", Sound.class);
        assetManager.load("audio/Switch_Off_01.mp3", Sound.class);
        assetManager.load("audio/Mounting_Hand_01.mp3", Sound.class);
        assetManager.load("audio/Select_Robot_03.mp3", Sound.class);
        assetManager.load("audio/Treasure_morphing_03.mp3", Sound.class);
        assetManager.load("audio/Purchase_coins_in_shop_01.mp3", Sound.class);
        assetManager.load("audio/Purchase_Diamonds_in_shop_01.mp3", Sound.class);
        assetManager.load("audio/Summary_dialog_star_sound_04a.mp3", Sound.class);
        assetManager.load("audio/Summary_dialog_star_sound_04b.mp3", Sound.class);
        assetManager.load("audio/Summary_dialog_star_sound_04c.mp3", Sound.class);
        assetManager.load("audio/Eat_Treasure_01.mp3", Sound.class);
        assetManager.load("audio/Enemy_Killed_02.mp3", Sound.class);
        assetManager.load("audio/Enemy_start_appear_02.mp3", Sound.class);
        // The space before "_01" is part of the file name and must appear exactly the same way in
        // AssetSounds.
        assetManager.load("audio/Zombie_explode _01.mp3", Sound.class);
        assetManager.load("audio/Freeze_Screen_01.mp3", Sound.class);
        assetManager.load("audio/Poisoned_Screen_01.mp3", Sound.class);
        assetManager.load("audio/Power_Up_Full_01.mp3", Sound.class);
        assetManager.load("audio/Power_Up_Use_01.mp3", Sound.class);
        assetManager.load("audio/Panic_Hand_moving_backward_04.mp3", Sound.class);
        assetManager.load("audio/Blue_Badge_star_sound_01.mp3", Sound.class);
        assetManager.load("audio/Bulb_Lighted_01.mp3", Sound.class);
        assetManager.load("audio/Mission_passed_check_sound_01.mp3", Sound.class);
        assetManager.load("audio/Snitch_Flying_01.mp3", Sound.class);
        assetManager.load("audio/Snitch_collected.mp3", Sound.class);
        assetManager.load("audio/Timer_Last_Seconds_Beeps_one_01.mp3", Sound.class);
        assetManager.load("audio/Added_time_energy_snitch_sound_01.mp3", Sound.class);
        assetManager.load("audio/Locked_Treasure_01.mp3", Sound.class);
        assetManager.load("audio/Infected_treasure_create.mp3", Sound.class);
        assetManager.load("audio/Frost_treasure_create.mp3", Sound.class);
        assetManager.load("audio/Dialog_appear_slide_in_01.mp3", Sound.class);
        assetManager.load("audio/Dialog_appear_slide_out_01.mp3", Sound.class);
        assetManager.load("audio/Stage_Complete_02.mp3", Sound.class);
        assetManager.load("audio/Stage_Failed_01.mp3", Sound.class);
        assetManager.load("audio/Treasure_bonus.mp3", Sound.class);
        assetManager.load("audio/Energy_bonus.mp3", Sound.class);
        assetManager.load("audio/New_Item_Unlocked.mp3", Sound.class);
        assetManager.load("audio/Level_lost_rain.mp3", Sound.class);
        assetManager.load("audio/Unlocking_treasure.mp3", Sound.class);

        // SkinLoader loads the named atlas as a dependency before it parses the JSON, and the skin
        // resolves its drawables from that atlas. This game skin uses play_stage_ui.pack. The
        // play_ui.pack queued above is read separately in get() for AssetPlayItems.
        assetManager.load("ui/game_ui_skin.json", Skin.class,
                new SkinLoader.SkinParameter("graphics/play_stage_ui.pack"));
        assetManager.load("ui/home_ui_skin.json", Skin.class, new SkinLoader.SkinParameter("graphics/home_ui.pack"));
        assetManager.load("ui/levels_ui_skin.json", Skin.class,
                new SkinLoader.SkinParameter("graphics/levels_ui.pack"));
        assetManager.load("ui/dialogs_ui_skin.json", Skin.class,
                new SkinLoader.SkinParameter("graphics/dialogs_ui.pack"));
        assetManager.load("ui/transitions_ui_skin.json", Skin.class,
                new SkinLoader.SkinParameter("graphics/transitions_ui.pack"));
        assetManager.load("ui/new_items_skin.json", Skin.class,
                new SkinLoader.SkinParameter("graphics/new_items.pack"));
        assetManager.load("ui/story_ui.json", Skin.class,
                new SkinLoader.SkinParameter("graphics/story_ui.pack"));

        // The four CJK skins are queued along with the regular ones, whatever the locale. This
        // lets get() choose either variant with no further loading, at the cost of keeping both
        // sets in memory. The home, new-items and story skins have no CJK variant.
        assetManager.load("ui/dialogs_ui_skin_cjk.json", Skin.class,
                new SkinLoader.SkinParameter("graphics/dialogs_ui.pack"));
        assetManager.load("ui/transitions_ui_skin_cjk.json", Skin.class,
                new SkinLoader.SkinParameter("graphics/transitions_ui.pack"));
        assetManager.load("ui/game_ui_skin_cjk.json", Skin.class,
                new SkinLoader.SkinParameter("graphics/play_stage_ui.pack"));
        assetManager.load("ui/levels_ui_skin_cjk.json", Skin.class,
                new SkinLoader.SkinParameter("graphics/levels_ui.pack"));

        // Each skeleton JSON is paired with the atlas that has the same base name, through a
        // SkeletonDataLoaderParameter. All nine pass the same 1.0f value.
        assetManager.load("graphics/diggi.json", SkeletonData.class,
                new SkeletonDataLoaderParameter("graphics/diggi.atlas", 1.0f));
        assetManager.load("graphics/diggsy.json", SkeletonData.class,
                new SkeletonDataLoaderParameter("graphics/diggsy.atlas", 1.0f));
        assetManager.load("graphics/fury.json", SkeletonData.class,
                new SkeletonDataLoaderParameter("graphics/fury.atlas", 1.0f));
        assetManager.load("graphics/cyclop.json", SkeletonData.class,
                new SkeletonDataLoaderParameter("graphics/cyclop.atlas", 1.0f));
        assetManager.load("graphics/junior.json", SkeletonData.class,
                new SkeletonDataLoaderParameter("graphics/junior.atlas", 1.0f));
        assetManager.load("graphics/hand.json", SkeletonData.class,
                new SkeletonDataLoaderParameter("graphics/hand.atlas", 1.0f));
        assetManager.load("graphics/treasure.json", SkeletonData.class,
                new SkeletonDataLoaderParameter("graphics/treasure.atlas", 1.0f));
        assetManager.load("graphics/enemies.json", SkeletonData.class,
                new SkeletonDataLoaderParameter("graphics/enemies.atlas", 1.0f));
        assetManager.load("graphics/missions.json", SkeletonData.class,
                new SkeletonDataLoaderParameter("graphics/missions.atlas", 1.0f));

        // These effects are loaded with default ParticleEffectParameter settings, so no atlas is
        // given for their images.
        assetManager.load("effects/treasures_bonus", ParticleEffect.class, new ParticleEffectLoader.ParticleEffectParameter());
        assetManager.load("effects/energy_bonus", ParticleEffect.class, new ParticleEffectLoader.ParticleEffectParameter());

        // Six bundles are queued under separate asset names, one per supported language file. None
        // of them is read back into a field in this class.
        assetManager.load("i18n/locale", I18NBundle.class);
        assetManager.load("i18n/locale_es_ES", I18NBundle.class);
        assetManager.load("i18n/locale_fr_FR", I18NBundle.class);
        assetManager.load("i18n/locale_de_DE", I18NBundle.class);
        assetManager.load("i18n/locale_ja_JP", I18NBundle.class);
        assetManager.load("i18n/locale_ko_KR", I18NBundle.class);

        // BitmapFont loading also pulls in the font's page textures as dependencies. get() keeps
        // only the font.
        assetManager.load("graphics/font_72.fnt", BitmapFont.class);
    }

    /**
     * Reads the finished assets into the public fields. Every asset fetched here must already be
     * loaded, or AssetManager.get throws. The return type of the single-argument get is inferred
     * from the field it is assigned to, so a field whose type does not match the queued class
     * fails with a ClassCastException. Calling this again, for example after a language change,
     * reassigns the skins and builds fresh holder objects. Nothing is reloaded, because every
     * variant is already in the manager.
     */
    public void get(final LanguageManager.LOCALE currentLocale) {
        // Fetched first because it feeds two later steps: the texture filter loop and
        // AssetPlayItems.
        final TextureAtlas playUiAtlas = assetManager.get("graphics/play_ui.pack");

        // These three skins are the same for every locale.
        skinHomeUI = assetManager.get("ui/home_ui_skin.json");
        skinNewItems = assetManager.get("ui/new_items_skin.json");
        storySkin = assetManager.get("ui/story_ui.json");

        // Korean and Japanese get the CJK skin variants; every other locale, including any value
        // added later to LOCALE, gets the regular ones. For example, KOREA puts
        // game_ui_skin_cjk.json into skinGameUI, while any non-CJK locale puts game_ui_skin.json
        // there.
        if (currentLocale == LanguageManager.LOCALE.KOREA || currentLocale == LanguageManager.LOCALE.JAPAN) {
            skinGameUI = assetManager.get("ui/game_ui_skin_cjk.json");
            skinLevelsUI = assetManager.get("ui/levels_ui_skin_cjk.json");
            skinDialogsUI = assetManager.get("ui/dialogs_ui_skin_cjk.json");
            skinTransitionsUI = assetManager.get("ui/transitions_ui_skin_cjk.json");
        } else {
            skinGameUI = assetManager.get("ui/game_ui_skin.json");
            skinLevelsUI = assetManager.get("ui/levels_ui_skin.json");
            skinDialogsUI = assetManager.get("ui/dialogs_ui_skin.json");
            skinTransitionsUI = assetManager.get("ui/transitions_ui_skin.json");
        }

        skeletonDataDiggi = assetManager.get("graphics/diggi.json");
        skeletonDataDiggsy = assetManager.get("graphics/diggsy.json");
        skeletonDataFury = assetManager.get("graphics/fury.json");
        skeletonDataCyclop = assetManager.get("graphics/cyclop.json");
        skeletonDataJunior = assetManager.get("graphics/junior.json");
        skeletonDataHand = assetManager.get("graphics/hand.json");
        skeletonDataTreasure = assetManager.get("graphics/treasure.json");
        skeletonDataEnemies = assetManager.get("graphics/enemies.json");
        skeletonDataMissionItems = assetManager.get("graphics/missions.json");

        particleTreasureBonus = assetManager.get("effects/treasures_bonus");
        particleEnergyBonus = assetManager.get("effects/energy_bonus");

        fontWhite = assetManager.get("graphics/font_72.fnt");

        // Linear filtering is set only on the textures of play_ui.pack. These textures belong to
        // the manager, so the change also affects anything else that draws from that atlas.
        ObjectSet<Texture> textures = playUiAtlas.getTextures();
        for (Texture texture : textures) {
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }

        // The region lookups happen once, here, so later drawing code reads fields instead of
        // searching the atlas by name each frame.
        playItems = new AssetPlayItems(playUiAtlas);

        // Both holders read from the manager passed in at this point, which is the same one stored
        // by initQueue().
        music = new AssetMusic(assetManager);
        sounds = new AssetSounds(assetManager);
    }

    /**
     * An inner class, so each instance is tied to an Assets instance; get() creates it. Its three
     * final fields point at manager-owned Music objects, so this class neither disposes nor
     * unloads them.
     */
    public class AssetMusic {
        public final Music backgroundFull;
        public final Music backgroundHome;
        public final Music backgroundLevels;

        /**
         * Uses the two-argument get, which checks the stored type as well as the name. A path that
         * was not queued as Music in initQueue() makes the call throw.
         */
        public AssetMusic(final AssetManager assetManager) {
            backgroundFull = assetManager.get("audio/Exploring_Underworld_02_mix_01_FULL_LOOP.mp3", Music.class);
            backgroundHome = assetManager.get("audio/Exploring_Underworld_02_mix_01_THEME1A_LOOP_02.mp3", Music.class);
            backgroundLevels = assetManager.get("audio/Exploring_Underworld_02_mix_01_THEME2A_LOOP_02.mp3", Music.class);
        }
    }

    /**
     * Gives each queued sound effect a named final field, so callers can play one without knowing
     * its file path. All fields are set once in the constructor from loaded assets, and the
     * manager remains their owner.
     */
    public class AssetSounds {
        public final Sound buttonClick;
        public final Sound coinCollect;
        public final Sound treasureCollect;

        public final Sound oneEnergyLost;
        public final Sound allEnergyLost;

        public final Sound switchOn;
        public final Sound switchOff;

        public final Sound mountHand;

        public final Sound selectRobot;
        public final Sound treasureMorphing;

        public final Sound purchaseCoins;
        public final Sound purchaseDiamonds;

        public final Sound summaryStar1;
        public final Sound summaryStar2;
        public final Sound summaryStar3;

        public final Sound enemyEatTreasure;
        public final Sound enemyKilled;
        public final Sound enemyAppear;
        public final Sound zombieExplode;

        public final Sound screenFreezed;
        public final Sound screenPoisoned;

        public final Sound powerupFull;
        public final Sound poweruUse;
        public final Sound panic;

        public final Sound newHighScoreBadge;
        public final Sound bulbOn;
        public final Sound missionChecked;

        public final Sound snitchAppear1;
        public final Sound snitchCollect;
        public final Sound timerSec;
        public final Sound extraAdded;

        public final Sound treasureJailed;
        public final Sound treasureFrozen;
        public final Sound treasurePoisoned;

        public final Sound dialogIn;
        public final Sound dialogOut;

        public final Sound stageComplete;
        public final Sound stageFailed;

        public final Sound bonusTreasure;
        public final Sound bonusEnergy;

        public final Sound newItemUnlocked;

        public final Sound unlockingTreasure;
        public final Sound levelLostRain;

        /**
         * Each assignment must name a path queued as Sound in initQueue(), or AssetManager.get
         * throws on the first unknown path and no holder is created.
         */
        public AssetSounds(final AssetManager assetManager) {
            buttonClick = assetManager.get("audio/button_click.mp3", Sound.class);
            coinCollect = assetManager.get("audio/Coin_Collect_02.mp3", Sound.class);
            treasureCollect = assetManager.get("audio/Treasure_collect_03.mp3", Sound.class);
            oneEnergyLost = assetManager.get("audio/Energy_Lost_01.mp3", Sound.class);
            allEnergyLost = assetManager.get("audio/All_Lives_Lost_01.mp3", Sound.class);
            switchOn = assetManager.get("audio/Switch_On_01.mp3", Sound.class);
            switchOff = assetManager.get("audio/Switch_Off_01.mp3", Sound.class);
            mountHand = assetManager.get("audio/Mounting_Hand_01.mp3", Sound.class);
            selectRobot = assetManager.get("audio/Select_Robot_03.mp3", Sound.class);
            treasureMorphing = assetManager.get("audio/Treasure_morphing_03.mp3", Sound.class);
            purchaseCoins = assetManager.get("audio/Purchase_coins_in_shop_01.mp3", Sound.class);
            purchaseDiamonds = assetManager.get("audio/Purchase_Diamonds_in_shop_01.mp3", Sound.class);
            summaryStar1 = assetManager.get("audio/Summary_dialog_star_sound_04a.mp3", Sound.class);
            summaryStar2 = assetManager.get("audio/Summary_dialog_star_sound_04b.mp3", Sound.class);
            summaryStar3 = assetManager.get("audio/Summary_dialog_star_sound_04c.mp3", Sound.class);
            enemyEatTreasure = assetManager.get("audio/Eat_Treasure_01.mp3", Sound.class);
            enemyKilled = assetManager.get("audio/Enemy_Killed_02.mp3", Sound.class);
            enemyAppear = assetManager.get("audio/Enemy_start_appear_02.mp3", Sound.class);
            zombieExplode = assetManager.get("audio/Zombie_explode _01.mp3", Sound.class);
            screenFreezed = assetManager.get("audio/Freeze_Screen_01.mp3", Sound.class);
            screenPoisoned = assetManager.get("audio/Poisoned_Screen_01.mp3", Sound.class);
            powerupFull = assetManager.get("audio/Power_Up_Full_01.mp3", Sound.class);
            poweruUse = assetManager.get("audio/Power_Up_Use_01.mp3", Sound.class);
            panic = assetManager.get("audio/Panic_Hand_moving_backward_04.mp3", Sound.class);
            newHighScoreBadge = assetManager.get("audio/Blue_Badge_star_sound_01.mp3", Sound.class);
            bulbOn = assetManager.get("audio/Bulb_Lighted_01.mp3", Sound.class);
            missionChecked = assetManager.get("audio/Mission_passed_check_sound_01.mp3", Sound.class);
            snitchAppear1 = assetManager.get("audio/Snitch_Flying_01.mp3", Sound.class);
            snitchCollect = assetManager.get("audio/Snitch_collected.mp3", Sound.class);
            timerSec = assetManager.get("audio/Timer_Last_Seconds_Beeps_one_01.mp3", Sound.class);
            extraAdded = assetManager.get("audio/Added_time_energy_snitch_sound_01.mp3", Sound.class);
            treasureJailed = assetManager.get("audio/Locked_Treasure_01.mp3", Sound.class);
            // Frost_treasure_create feeds treasureFrozen and Infected_treasure_create feeds
            // treasurePoisoned, swapped relative to the queue order.
            treasureFrozen = assetManager.get("audio/Frost_treasure_create.mp3", Sound.class);
            treasurePoisoned = assetManager.get("audio/Infected_treasure_create.mp3", Sound.class);
            dialogIn = assetManager.get("audio/Dialog_appear_slide_in_01.mp3", Sound.class);
            dialogOut = assetManager.get("audio/Dialog_appear_slide_out_01.mp3", Sound.class);
            stageComplete = assetManager.get("audio/Stage_Complete_02.mp3", Sound.class);
            stageFailed = assetManager.get("audio/Stage_Failed_01.mp3", Sound.class);
            bonusTreasure = assetManager.get("audio/Treasure_bonus.mp3", Sound.class);
            bonusEnergy = assetManager.get("audio/Energy_bonus.mp3", Sound.class);
            newItemUnlocked = assetManager.get("audio/New_Item_Unlocked.mp3", Sound.class);
            unlockingTreasure = assetManager.get("audio/Unlocking_treasure.mp3", Sound.class);
            levelLostRain = assetManager.get("audio/Level_lost_rain.mp3", Sound.class);
        }
    }

    /**
     * Caches AtlasRegions from play_ui.pack by name. Each field holds a region of a texture the
     * manager owns.
     */
    public class AssetPlayItems {
        public final AtlasRegion diggiLineHorizontal;
        public final AtlasRegion diggiLineVertical;

        public final AtlasRegion diggsyLineHorizontal;
        public final AtlasRegion diggsyLineVertical;

        public final AtlasRegion furyLineVertical;
        public final AtlasRegion furyLineHorizontal;

        public final AtlasRegion cyclopLineVertical;
        public final AtlasRegion cyclopLineHorizontal;

        public final AtlasRegion juniorLineVertical;
        public final AtlasRegion juniorLineHorizontal;

        public final AtlasRegion backgroundDay;
        public final AtlasRegion backgroundNight;
        public final AtlasRegion backgroundSnow;
        public final AtlasRegion backgroundDesert;

        public final AtlasRegion switchOn;
        public final AtlasRegion switchOff;

        /**
         * TextureAtlas.findRegion returns null for a name that is not in the atlas, so a mistyped
         * or missing region yields a null field here rather than an exception. The failure shows
         * up later, when that field is drawn.
         */
        public AssetPlayItems(final TextureAtlas atlas) {
            diggiLineHorizontal = atlas.findRegion("diggi_line_horizontal");
            diggiLineVertical = atlas.findRegion("diggi_line_vertical");

            diggsyLineHorizontal = atlas.findRegion("diggsy_line_horizontal");
            diggsyLineVertical = atlas.findRegion("diggsy_line_vertical");

            furyLineVertical = atlas.findRegion("fury_line_vertical");
            furyLineHorizontal = atlas.findRegion("fury_line_horizontal");

            cyclopLineVertical = atlas.findRegion("cyclop_line_vertical");
            cyclopLineHorizontal = atlas.findRegion("cyclop_line_horizontal");

            juniorLineVertical = atlas.findRegion("junior_line_vertical");
            juniorLineHorizontal = atlas.findRegion("junior_line_horizontal");

            // The world numbers do not follow field order: world_1 is backgroundDay, world_2
            // backgroundSnow, world_3 backgroundDesert and world_4 backgroundNight.
            backgroundDay = atlas.findRegion("world_1_background");
            backgroundNight = atlas.findRegion("world_4_background");
            backgroundSnow = atlas.findRegion("world_2_background");
            backgroundDesert = atlas.findRegion("world_3_background");

            switchOn = atlas.findRegion("switch_on");
            switchOff = atlas.findRegion("switch_off");
        }
    }

    /**
     * Unlike the other holders, get() never builds this one; whoever constructs it supplies the
     * atlas.
     */
    public class AssetDialogItems {
        public final NinePatch greenButton;

        /**
         * createPatch builds a new NinePatch from the split values stored with the region, so each
         * instance of this class gets its own NinePatch object.
         */
        public AssetDialogItems(final TextureAtlas atlas) {
            greenButton = atlas.createPatch("button_green");
        }
    }

    /**
     * Assets has no resources of its own. Disposing the manager unloads every asset it loaded, but
     * the public fields still point at those disposed objects, so nothing may use them afterwards.
     */
    @Override
    public void dispose() {
        assetManager.dispose();
    }

    /**
     * Called by the manager when a file or one of its dependencies fails to load. Rethrowing wraps
     * the original cause with the failing file's name.
     */
    @Override
    public void error(AssetDescriptor asset, Throwable throwable) {
        throw new GdxRuntimeException("Couldn't load asset '" + asset.fileName + "'", throwable);
    }
}
