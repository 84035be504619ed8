/*
 * Draws each frame in three passes through one camera: the tile map's first four layers, then the
 * level's sprites and Spine skeletons in a sprite batch, then the map's shadow layer on top. The
 * camera is driven by a fixed-size fit viewport centred on the virtual screen, and resize keeps
 * that centring. Dispose frees the batch and map renderer.
 */
package com.solverix.diggi.GameWorld;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.solverix.diggi.Helpers.Constants;

public class GameRenderer implements Disposable {

    private GameController gameController;
    private SpriteBatch batch;
    private OrthographicCamera camera;
    private Viewport viewport;

    private OrthogonalTiledMapRenderer tileMapRenderer;
    int[] layers, shadowLayers;

    private SkeletonRenderer skeletonRenderer;

    public GameRenderer(GameController gameController) {
        this.gameController = gameController;
        //Add base game components
        batch = new SpriteBatch();

        camera = new OrthographicCamera();
        camera.setToOrtho(true, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        //setup Custom camera
        camera = new OrthographicCamera();
        // The viewport and all drawing use this second camera, so the flipped setup above does not
        // carry over.
        viewport = new FitViewport(Constants.SCREEN_WIDTH, Constants.SCREEN_HEIGHT, camera);
        viewport.apply();
        // Centring on half the virtual size puts world origin at the viewport's lower-left corner.
        camera.position.set(Constants.SCREEN_WIDTH / 2, Constants.SCREEN_HEIGHT / 2, 0f);

        tileMapRenderer = new OrthogonalTiledMapRenderer(this.gameController.levelMap);
        int shadowLayerIndex = this.gameController.levelMap.getLayers().getIndex("shadow_layer");
        // Layers 0 to 3 are the ground drawn under the level.
        layers = new int[]{0, 1, 2, 3};
        shadowLayers = new int[]{shadowLayerIndex};


        skeletonRenderer = new SkeletonRenderer();
    }

    public void render() {
        camera.update();

        Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        //Draw tile Map Below platform
        tileMapRenderer.setView(camera);
        // Order sets depth: tiles first, level sprites over them, shadows last over both.
        tileMapRenderer.render(layers);

        // Sprites must share the tile renderer's projection so both line up in world units.
        batch.setProjectionMatrix(camera.combined);

        batch.begin();
        //Draw level
        gameController.level.render(batch, skeletonRenderer);
        batch.end();

        //Draw shadow layer above the level
        tileMapRenderer.render(shadowLayers);
    }

    public void resize(int width, int height) {
        viewport.update(width, height);
        // Recentres after the viewport update so the view stays fixed on the virtual screen.
        camera.position.set(Constants.SCREEN_WIDTH / 2, Constants.SCREEN_HEIGHT / 2, 0f);
    }

    @Override
    public void dispose() {
        batch.dispose();
        tileMapRenderer.dispose();
    }
}
