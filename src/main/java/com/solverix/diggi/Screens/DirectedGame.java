/*
 * Runs whichever screen is current and plays a transition when setScreen is called. While a switch
 * runs, each frame renders the outgoing screen into one frame buffer and the incoming screen into
 * another, and the ScreenTransition blends the two textures by the elapsed share of its duration.
 * Input is withheld during the blend; finishTransition hides the old screen and hands input to the
 * new one. Store results are posted to the render thread and delivered to the purchase listeners
 * registered since the last switch. The public bridge fields are how game code reaches platform
 * services.
 */
package com.solverix.diggi.Screens;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.utils.Array;
import com.solverix.diggi.Helpers.FullScreenRequestHandler;
import com.solverix.diggi.Helpers.InAppPurchaseSystem;
import com.solverix.diggi.Helpers.VideoAdsRequest;
import com.solverix.diggi.Screens.Transitions.ScreenTransition;

/**
 * The game's ApplicationListener: holds the platform requests, switches screens through a
 * transition that blends the current and the next screen, and hands purchase results to the
 * listeners of the current screen.
 */
public abstract class DirectedGame implements ApplicationListener {

    public interface ShareLikeEmailGameRequests {
        void onShareGame();
        void onFacebookLike();
        void onEmailClient();
    }

    public interface FirebaseRequests {
        void onFirebaseLevelEvent(int levelNumber, Boolean result, int levelDiff);
        void onFirebaseBuyLevelEvent(int levelNumber);
    }

    public interface BranchRequests {
        void onCreteAndShareRewardLink();
        void checkForReferralRewards(BranchCallback branchCallBack);
        void redeemRewards(int coins);
        void setIdentity(String userId);
    }

    public interface BranchCallback {
        void rewardUserForReferralCallback(int referrals);
    }

    public interface PurchaseListener {
        void onPurchase(InAppPurchaseSystem.PURCHASE_TYPE type);
    }

    public FullScreenRequestHandler myAdsHandler;
    public VideoAdsRequest rewardedVideoAd;
    public ShareLikeEmailGameRequests shareLikeEmailGameRequests;
    public FirebaseRequests firebaseRequests;
    public BranchRequests branchRequests;

    private AbstractGameScreen currScreen;
    /**
     * Non-null exactly while a switch runs; render and resize both branch on it.
     */
    private AbstractGameScreen nextScreen;
    private ScreenTransition screenTransition;
    /**
     * Seconds since the switch began, capped at the transition's duration.
     */
    private float t;
    /**
     * True only while setScreen is inside screen.show(), so a nested setScreen can tell that it
     * was called from there.
     */
    private boolean switching;
    /**
     * Both buffers are made together at the window size and are rebuilt only when that size
     * changes, so nextFbo is set whenever currFbo is.
     */
    private FrameBuffer currFbo;
    private FrameBuffer nextFbo;
    private SpriteBatch batch;

    private final InAppPurchaseSystem inAppPurchaseSystem = new InAppPurchaseSystem();
    /**
     * Emptied at the start of every setScreen, before the new screen's show(), so listeners added
     * in show() or later last until the next switch.
     */
    private final Array<PurchaseListener> purchaseListeners = new Array<PurchaseListener>();

    public void setScreen(AbstractGameScreen screen, ScreenTransition screenTransition) {
        // A screen may switch on from its own show(); that screen is then never shown in full.
        boolean fromShow = switching;
        if (nextScreen != null && !fromShow) {
            // A switch is still running: it ends at once, so its screen becomes the current one.
            finishTransition();
        }
        // Sizes are read from the window at each switch, so the frame buffers match the screen
        // being shown.
        int w = Gdx.graphics.getWidth();
        int h = Gdx.graphics.getHeight();
        // The batch is made on the first switch and reused for every later one.
        if (batch == null) {
            batch = new SpriteBatch();
        }
        createFrameBuffers(w, h);
        // Purchase listeners belong to the screen that added them.
        purchaseListeners.clear();
        nextScreen = screen;
        this.screenTransition = screenTransition;
        // Restarting t at 0 starts the blend from the old screen's picture.
        t = 0;
        // Neither screen gets input while the blend runs; finishTransition hands input to the new
        // screen.
        Gdx.input.setInputProcessor(null);
        switching = true;
        screen.show();
        switching = fromShow;
        // Skipped when show() started another switch, because this screen will then not be shown.
        if (nextScreen == screen) {
            screen.resize(w, h);
        }
    }

    private void createFrameBuffers(int w, int h) {
        // A zero or negative size keeps the old buffers, and so does an unchanged size, so
        // repeated switches do not reallocate.
        if (w <= 0 || h <= 0 || (currFbo != null && currFbo.getWidth() == w && currFbo.getHeight() == h)) {
            return;
        }
        if (currFbo != null) {
            currFbo.dispose();
            nextFbo.dispose();
        }
        // RGB888 has no alpha channel, so each buffer holds an opaque snapshot of its screen.
        currFbo = new FrameBuffer(Pixmap.Format.RGB888, w, h, false);
        nextFbo = new FrameBuffer(Pixmap.Format.RGB888, w, h, false);
    }

    private void finishTransition() {
        // Null on the first switch, when there is no old screen to hide.
        if (currScreen != null) {
            currScreen.hide();
        }
        currScreen = nextScreen;
        nextScreen = null;
        screenTransition = null;
        // The processor is asked for only after the screen's show() has run, so a screen may
        // create it there.
        Gdx.input.setInputProcessor(currScreen.getInputProcessor());
    }

    @Override
    public void render() {
        // Capping at 1/60 s keeps one long frame, say 0.5 s after a stall, from moving a
        // transition or the game by more than about 0.0167 s.
        float deltaTime = Math.min(Gdx.graphics.getDeltaTime(), 1.0f / 60.0f);
        if (nextScreen == null) {
            if (currScreen != null) {
                currScreen.render(deltaTime);
            }
            return;
        }
        // A null transition gives a duration of 0, so the next frame ends the switch at once. A
        // 0.5 s fade at capped 1/60 s steps takes about 30 frames.
        float duration = screenTransition != null ? screenTransition.getDuration() : 0;
        t = Math.min(t + deltaTime, duration);
        if (t >= duration) {
            finishTransition();
            // The new screen draws this frame directly, so no blank frame falls between the blend
            // and normal play.
            currScreen.render(deltaTime);
            return;
        }
        // Kept aside because either render below may call setScreen and replace nextScreen.
        AbstractGameScreen next = nextScreen;
        currFbo.begin();
        if (currScreen != null) {
            currScreen.render(deltaTime);
        } else {
            Gdx.gl.glClearColor(0, 0, 0, 1);
            Gdx.gl.glClear(Gdx.gl.GL_COLOR_BUFFER_BIT);
        }
        currFbo.end();
        nextFbo.begin();
        next.render(deltaTime);
        nextFbo.end();
        // If a render above started another switch, nextFbo does not hold the screen now coming
        // in, so the blend is skipped for this frame.
        if (next == nextScreen) {
            // Maps one unit to one buffer pixel, with the origin at the bottom left.
            batch.getProjectionMatrix().setToOrtho2D(0, 0, currFbo.getWidth(), currFbo.getHeight());
            // t / duration runs from 0 toward 1. Duration is above 0 here, because t starts at 0
            // and this line is reached only while t < duration.
            screenTransition.render(batch, currFbo.getColorBufferTexture(), nextFbo.getColorBufferTexture(), t / duration);
        }
    }

    @Override
    public void resize(int width, int height) {
        if (currScreen != null) {
            currScreen.resize(width, height);
        }
        // Buffers are resized only during a switch; otherwise the next setScreen rebuilds them at
        // the window size of that moment.
        if (nextScreen != null) {
            nextScreen.resize(width, height);
            createFrameBuffers(width, height);
        }
    }

    @Override
    public void pause() {
        // Only the current screen is paused; a screen still coming in is not told.
        if (currScreen != null) {
            currScreen.pause();
        }
    }

    @Override
    public void resume() {
        if (currScreen != null) {
            currScreen.resume();
        }
    }

    @Override
    public void dispose() {
        // Both screens are hidden; neither screen's dispose is called here.
        if (currScreen != null) {
            currScreen.hide();
        }
        if (nextScreen != null) {
            nextScreen.hide();
        }
        // The batch is made in setScreen; this guard covers a game disposed before any switch.
        if (batch != null) {
            batch.dispose();
            currFbo.dispose();
            nextFbo.dispose();
        }
    }

    public InAppPurchaseSystem getInAppPurchaseSystem() {
        return inAppPurchaseSystem;
    }

    /**
     * Listeners are cleared at the start of the next setScreen, so a screen adds its own from its
     * show() onward.
     */
    public void addPurchaseListener(PurchaseListener purchaseListener) {
        purchaseListeners.add(purchaseListener);
    }

    public void initializeInAppBillingForAndroid() {
        // The observer turns every store outcome into one PURCHASE_TYPE for the listeners;
        // restores are ignored and install results are only logged.
        inAppPurchaseSystem.initializeIAPForAndroid(new PurchaseObserver() {
            @Override
            public void handleInstall() {
                Gdx.app.log("IAP", "installed");
            }

            @Override
            public void handleInstallError(Throwable e) {
                Gdx.app.error("IAP", "install error", e);
            }

            @Override
            public void handleRestore(Transaction[] transactions) {
            }

            @Override
            public void handleRestoreError(Throwable e) {
            }

            @Override
            public void handlePurchase(Transaction transaction) {
                // Stays ERROR when no type's value equals the transaction's identifier; if several
                // types matched, the last in declaration order would win.
                InAppPurchaseSystem.PURCHASE_TYPE type = InAppPurchaseSystem.PURCHASE_TYPE.ERROR;
                for (InAppPurchaseSystem.PURCHASE_TYPE purchaseType : InAppPurchaseSystem.PURCHASE_TYPE.values()) {
                    if (purchaseType.value.equals(transaction.getIdentifier())) {
                        type = purchaseType;
                    }
                }
                notifyPurchaseListeners(type);
            }

            @Override
            public void handlePurchaseError(Throwable e) {
                // Failures and cancels both reach listeners as ERROR, so a screen cannot tell them
                // apart.
                notifyPurchaseListeners(InAppPurchaseSystem.PURCHASE_TYPE.ERROR);
            }

            @Override
            public void handlePurchaseCanceled() {
                notifyPurchaseListeners(InAppPurchaseSystem.PURCHASE_TYPE.ERROR);
            }
        });
    }

    /**
     * Store results may come from another thread; the listeners run on the render thread.
     */
    private void notifyPurchaseListeners(final InAppPurchaseSystem.PURCHASE_TYPE type) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // Iterates over a copy, so a listener that adds listeners, or starts a switch that
                // clears the list, does not disturb this loop; each listener present when the
                // runnable runs gets the result once.
                for (PurchaseListener purchaseListener : new Array<PurchaseListener>(purchaseListeners)) {
                    purchaseListener.onPurchase(type);
                }
            }
        });
    }
}
