/*
 * Checks that every asset queued by Assets loads without error in a headless libGDX run. It then
 * checks that Assets.get fills every public holder field for English, and that Japanese switches
 * the UI skins to the CJK files. It also checks that a hand type lookup works with a string built
 * at run time.
 */
package com.solverix.diggi.Helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.badlogic.gdx.assets.AssetManager;
import com.solverix.diggi.GameObjects.RobotHand;
import com.solverix.diggi.HeadlessGame;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class AssetsTest {

    @Test
    public void everyQueuedAssetLoadsAndGetGivesItForEnglishAndJapanese() throws Exception {
        // The headless game is started before the AssetManager is built, so that the loaders have
        // the libGDX backends to read and decode files with.
        HeadlessGame.start();
        AssetManager manager = new AssetManager();
        Assets.instance.initQueue(manager);
        List<String> errors = new ArrayList<>();
        // With a listener set, each load failure is passed to the listener instead of being thrown
        // at once, so a single run can report every broken file.
        manager.setErrorListener((asset, throwable) -> errors.add(asset.fileName + ": " + throwable));
        manager.finishLoading();
        // Comparing with an empty list makes a failure print every collected "file: error" string
        // at once.
        assertEquals(List.of(), errors);

        Assets.instance.get(LanguageManager.LOCALE.ENGLISH);
        assertAllSet(Assets.instance);
        assertAllSet(Assets.instance.sounds);
        assertAllSet(Assets.instance.music);
        assertAllSet(Assets.instance.playItems);
        // English resolves to the plain skin file, which is checked by identity against the
        // instance the manager holds.
        assertSame(manager.get("ui/dialogs_ui_skin.json"), Assets.instance.skinDialogsUI);

        Assets.instance.get(LanguageManager.LOCALE.JAPAN);
        assertAllSet(Assets.instance);
        assertSame(manager.get("ui/dialogs_ui_skin_cjk.json"), Assets.instance.skinDialogsUI);
        assertSame(manager.get("ui/game_ui_skin_cjk.json"), Assets.instance.skinGameUI);
        assertSame(manager.get("ui/levels_ui_skin_cjk.json"), Assets.instance.skinLevelsUI);
        assertSame(manager.get("ui/transitions_ui_skin_cjk.json"), Assets.instance.skinTransitionsUI);
    }

    @Test
    public void aHandTypeIsFoundByAValueBuiltAtRunTime() {
        // StringBuilder.toString returns a new String that is not the interned literal, so this
        // passes only if the lookup compares string contents rather than references.
        assertEquals(RobotHand.TYPE.MACE, LanguageManager.LOCALE.getNameByNumber(new StringBuilder("ma").append("ce").toString()));
    }

    /**
     * Reflection is used so that a field added later is covered without editing the test;
     * getFields sees only public fields, and static ones such as the singleton itself are skipped.
     */
    private static void assertAllSet(Object holder) throws IllegalAccessException {
        for (Field field : holder.getClass().getFields()) {
            if (!java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                assertNotNull(field.getName(), field.get(holder));
            }
        }
    }
}
