/*
 * Carries the atlas name and scale to the asset loader for a skeleton load; both fields are public
 * and can still be changed after construction.
 */
package com.solverix.diggi.Helpers;

import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.esotericsoftware.spine.SkeletonData;

/**
 * Names the atlas a skeleton's attachments come from and the scale it is read at.
 */
public class SkeletonDataLoaderParameter extends AssetLoaderParameters<SkeletonData> {
    public String atlasName;
    public float scale;

    public SkeletonDataLoaderParameter(String atlasName, float scale) {
        this.atlasName = atlasName;
        this.scale = scale;
    }
}
