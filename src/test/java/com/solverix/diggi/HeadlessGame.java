/*
 * Starts libGDX's headless backend once per JVM, with doubles for graphics, GL and input and real
 * OpenAL audio, then builds the single game instance all tests share. newPlayerAtHome resets save
 * files, preferences, timers and recorded platform calls, then brings the game to its home screen.
 * run and runUntil step frames by hand. Each frame sleeps 16 ms, forces the delta to 1/60 s,
 * drains posted runnables and renders the game. The other helpers read private fields by
 * reflection, find actors on the current screen's stage, fire taps and keys, save level progress
 * and fake the platform type.
 */
package com.solverix.diggi;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.backends.lwjgl3.audio.OpenALLwjgl3Audio;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Timer;
import com.solverix.diggi.Helpers.GamePreferences;
import com.solverix.diggi.Screens.AbstractGameScreen;
import com.solverix.diggi.Screens.DirectedGame;
import com.solverix.diggi.Screens.HomeScreen;
import com.solverix.diggi.Screens.LevelsScreen;
import com.solverix.diggi.Screens.Transitions.ScreenTransitionFade;
import com.solverix.diggi.data.JsonGameData;
import com.solverix.diggi.data.LevelsData;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * libGDX without a window for the game's own code: the test thread is the render thread of a 1080 x 1920 screen,
 * frames are stepped at 60 per second, a GL 2.0 double answers what libGDX checks (shaders compile and link, frame
 * buffers are complete), input goes to the processor the game sets and OpenAL plays on its null device (ALSOFT_DRIVERS=null). One game, loaded once, serves every test.
 */
public final class HeadlessGame {

    /**
     * Null until start runs; once set, later calls to start return at once.
     */
    private static HeadlessApplication app;
    /**
     * Passed as all five of the game's platform collaborators; its calls list records what the
     * game asks of them and is cleared for each test.
     */
    public static final RecordingPlatform platform = new RecordingPlatform();
    /**
     * Created by the first newPlayerAtHome and reused after that; frame skips rendering while it
     * is null.
     */
    private static DiggiAndTreasureFiverGame game;

    public static synchronized void start() {
        if (app != null) {
            return;
        }
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.updatesPerSecond = -1;
        // Keeps the tests' preferences under the build directory.
        config.preferencesDirectory = "target/test-prefs/";
        // An empty listener, because frames come from frame() on the test thread, not from the
        // backend's loop.
        app = new HeadlessApplication(new ApplicationAdapter() {
        }, config);
        // A dynamic proxy stands in for GL 2.0. Shader and program queries write 1 into the buffer
        // at index 0 only for compile and link status, and 0 for other parameters. Framebuffer
        // status is always complete, and created shaders and programs get the nonzero id 1.
        GL20 gl = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "glGetShaderiv":
                case "glGetProgramiv":
                    int pname = (Integer) args[1];
                    ((IntBuffer) args[2]).put(0, pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
                    return null;
                case "glCheckFramebufferStatus":
                    return GL20.GL_FRAMEBUFFER_COMPLETE;
                case "glCreateShader":
                case "glCreateProgram":
                    return 1;
                default:
                    Class<?> type = method.getReturnType();
                    // Every other call answers by return type: 0, false, 0f, an empty string, or
                    // null for void methods and objects.
                    return type == int.class ? 0 : type == boolean.class ? false : type == float.class ? 0f : type == String.class ? "" : null;
            }
        });
        // Reports a 1080 × 1920 screen and back buffer, so every size read agrees.
        MockGraphics graphics = new MockGraphics() {
            @Override
            public int getWidth() {
                return 1080;
            }

            @Override
            public int getHeight() {
                return 1920;
            }

            @Override
            public int getBackBufferWidth() {
                return 1080;
            }

            @Override
            public int getBackBufferHeight() {
                return 1920;
            }
        };
        graphics.setGL20(gl);
        Gdx.graphics = graphics;
        Gdx.gl = gl;
        Gdx.gl20 = gl;
        Gdx.audio = new OpenALLwjgl3Audio();
        // Keeps the processor the game sets so that getInputProcessor returns it; tests poll it to
        // tell who takes input, and key() sends to it.
        Gdx.input = new MockInput() {
            private InputProcessor processor;

            @Override
            public void setInputProcessor(InputProcessor processor) {
                this.processor = processor;
            }

            @Override
            public InputProcessor getInputProcessor() {
                return processor;
            }
        };
    }

    /**
     * The game, started once through its loading screen; each call starts a new player on the home screen.
     */
    public static DiggiAndTreasureFiverGame newPlayerAtHome() {
        start();
        // Drops timer tasks scheduled by the previous test so they cannot fire into this one.
        Timer.instance().clear();
        // Deleting the save files and clearing preferences gives a new player. isStoryShown is
        // then set and saved before the game reads preferences.
        Gdx.files.local("bin/game_data").delete();
        Gdx.files.local("bin/levels_data").delete();
        Gdx.app.getPreferences("diggi.prefs").clear();
        GamePreferences.instance.load();
        GamePreferences.instance.isStoryShown = true;
        GamePreferences.instance.save();
        platform.calls.clear();
        // Sets the backend's private running flag back to true, because exited() reads it.
        setField(app, "running", true);
        // The first call builds the game through create(); later calls switch to a new HomeScreen
        // with a fade.
        if (game == null) {
            game = new DiggiAndTreasureFiverGame(platform, platform, platform, platform, platform);
            game.create();
        } else {
            game.setScreen(new HomeScreen(game), ScreenTransitionFade.init(0.5f));
        }
        // Up to 20 s (1200 frames) for the home screen with no transition pending.
        runUntil("home screen", () -> screen() instanceof HomeScreen && !switching(), 20);
        return game;
    }

    /**
     * The game's private current screen; a transition replaces it only once nextScreen is taken
     * up.
     */
    public static AbstractGameScreen screen() {
        return field(game, "currScreen");
    }

    /**
     * A non-null private nextScreen means a transition is still in progress.
     */
    public static boolean switching() {
        return field(game, "nextScreen") != null;
    }

    public static Stage stage() {
        return field(screen(), "stage");
    }

    /**
     * Runs the render thread's work for about the given time: posted runnables (timers, threads) and frames.
     */
    public static void run(float seconds) {
        // Always at least one frame: 0.3 s gives round(18.0) = 18 frames, and 0.001 s rounds to 0
        // and is raised to 1.
        int frames = Math.max(1, Math.round(seconds * 60));
        for (int i = 0; i < frames; i++) {
            frame();
        }
    }

    public static void runUntil(String what, BooleanSupplier condition, float maxSeconds) {
        // The condition is checked before each frame, so one already true costs no frames.
        // maxSeconds 2 allows up to 120 frames, and the final assert names what was awaited.
        for (int i = 0; i < maxSeconds * 60 && !condition.getAsBoolean(); i++) {
            frame();
        }
        assertTrue(what, condition.getAsBoolean());
    }

    private static void frame() {
        try {
            // Sleeping about one frame of real time lets wall-clock tasks, such as libGDX Timer's,
            // come due in step with the frames.
            Thread.sleep(16);
            // MockGraphics keeps deltaTime private; forcing it to 1/60 s makes every frame advance
            // game time by exactly that, however long the frame really took.
            Field deltaTime = MockGraphics.class.getDeclaredField("deltaTime");
            deltaTime.setAccessible(true);
            deltaTime.setFloat(Gdx.graphics, 1 / 60f);
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // Posted runnables, including Timer tasks, run before the game renders, in the order the
        // render thread would take them.
        app.executeRunnables();
        if (game != null) {
            game.render();
        }
    }

    /**
     * A touch down and up in the middle of the actor, as a tap would give.
     */
    public static void click(Actor actor) {
        // The actor's centre is converted from its local coordinates to stage coordinates.
        // touchDown and then touchUp at the same point make the tap a ClickListener expects.
        Vector2 at = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        for (InputEvent.Type type : new InputEvent.Type[]{InputEvent.Type.touchDown, InputEvent.Type.touchUp}) {
            InputEvent event = new InputEvent();
            event.setType(type);
            event.setStage(actor.getStage());
            event.setStageX(at.x);
            event.setStageY(at.y);
            event.setPointer(0);
            event.setButton(0);
            actor.fire(event);
        }
    }

    /**
     * Needs a current input processor, such as the one the stage or a dialog has set.
     */
    public static void key(int keycode) {
        Gdx.input.getInputProcessor().keyDown(keycode);
        Gdx.input.getInputProcessor().keyUp(keycode);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Actor> T find(Group root, Class<T> type, Predicate<T> test) {
        for (Actor child : root.getChildren()) {
            if (type.isInstance(child) && test.test((T) child)) {
                return (T) child;
            }
            if (child instanceof Group) {
                T found = find((Group) child, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static Button button(Skin skin, String style) {
        // Looks the style up as a TextButton style when the skin has one of that name, otherwise
        // as an ImageButton style. The button is matched by identity of its style object.
        Object wanted = skin.has(style, TextButton.TextButtonStyle.class) ? skin.get(style, TextButton.TextButtonStyle.class)
                : skin.get(style, com.badlogic.gdx.scenes.scene2d.ui.ImageButton.ImageButtonStyle.class);
        return find(stage().getRoot(), Button.class, b -> b.getStyle() == wanted);
    }

    public static TextButton textButton(String text) {
        return find(stage().getRoot(), TextButton.class, b -> b.getText().toString().equals(text));
    }

    public static Label label(String text) {
        return find(stage().getRoot(), Label.class, l -> l.getText().toString().equals(text));
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        // Walks up the class chain so inherited private fields are found too; a name found nowhere
        // throws IllegalArgumentException, and the unchecked cast only fails where the caller uses
        // the value.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }

    /**
     * Only fields declared on the owner's own class are reachable.
     */
    private static void setField(Object owner, String name, Object value) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The level map for the player saved so far, as the game opens it (levelNumberFirstTimePassed as a stage pass gives it).
     */
    public static LevelsScreen openMap(int levelNumberFirstTimePassed) {
        // Takes the bundle from the current screen before replacing it, then waits up to 3 s for
        // the map with no transition pending.
        I18NBundle bundle = field(screen(), "bundle");
        game.setScreen(new LevelsScreen(game, levelNumberFirstTimePassed, bundle), ScreenTransitionFade.init(0.5f));
        runUntil("level map", () -> screen() instanceof LevelsScreen && !switching(), 3);
        return (LevelsScreen) screen();
    }

    /**
     * Saves these levels as passed, each {levelId, stars} pair in the given order.
     */
    public static void savePassed(int[]... levels) {
        LevelsData data = JsonGameData.instance.readLevelsDataFromFile();
        for (int[] level : levels) {
            LevelsData.LevelData passed = new LevelsData.LevelData();
            passed.setLevelId(level[0]);
            passed.setNumStars(level[1]);
            // The high score is stars × 100: {5, 3} saves level 5 with 3 stars and a high score of
            // 300.
            passed.setHighScore(level[1] * 100);
            data.getPassedLevelsData().add(passed);
        }
        JsonGameData.instance.writeLevelsDataToFile(data);
    }

    /**
     * Runs the action while the game sees itself on the given platform (the headless backend is none of the game's).
     */
    public static void as(Application.ApplicationType type, Runnable action) {
        Application real = Gdx.app;
        // getType answers with the given type and every other call goes to the real app; finally
        // restores the real app even when the action throws.
        Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[]{Application.class},
                (proxy, method, args) -> method.getName().equals("getType") ? type : method.invoke(real, args));
        try {
            action.run();
        } finally {
            Gdx.app = real;
        }
    }

    public static DirectedGame game() {
        return game;
    }

    /**
     * Reads the backend's private running flag, which newPlayerAtHome sets back to true.
     */
    public static boolean exited() {
        return !(Boolean) field(app, "running");
    }
}
