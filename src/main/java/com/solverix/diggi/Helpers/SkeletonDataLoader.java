/*
 * AssetManager loader that reads Spine skeleton data from binary .skel files or from JSON files.
 * getDependencies makes the manager load the named texture atlas first. loadAsync then parses the
 * file using that atlas and the requested scale, and loadSync hands back the parsed result, which
 * passes between the two phases through one instance field.
 */
package com.solverix.diggi.Helpers;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

public class SkeletonDataLoader extends AsynchronousAssetLoader<SkeletonData, SkeletonDataLoaderParameter>{
	
	/**
	 * Holds a single result: it is reset to null at the start of each loadAsync and read back by
	 * loadSync.
	 */
	SkeletonData skeletonData;

	public SkeletonDataLoader(){
		this(new InternalFileHandleResolver());
	}
	
	public SkeletonDataLoader(FileHandleResolver resolver) {
		super(resolver);
		
	}

	@Override
	public void loadAsync(AssetManager manager, String fileName,
			FileHandle file, SkeletonDataLoaderParameter parameter) {
		skeletonData = null;
		// This lookup succeeds because getDependencies declared the atlas, so the manager has it
		// loaded before this runs.
		TextureAtlas atlas = manager.get(parameter.atlasName, TextureAtlas.class);
		
		// The extension check ignores case, so .SKEL also uses the binary reader; any other
		// extension is read as JSON.
		if(file.extension().toLowerCase().equals("skel")){
			SkeletonBinary binary = new SkeletonBinary(atlas);
				binary.setScale(parameter.scale);
				skeletonData = binary.readSkeletonData(file);
			}
		else {
			SkeletonJson json = new SkeletonJson(atlas);
			json.setScale(parameter.scale);
			skeletonData = json.readSkeletonData(file);	
		}
		
	}

	@Override
	public SkeletonData loadSync(AssetManager manager, String fileName,
			FileHandle file, SkeletonDataLoaderParameter parameter) {
		return skeletonData;
	}

	@Override
	public Array<AssetDescriptor> getDependencies(String fileName,
			FileHandle file, SkeletonDataLoaderParameter parameter) {
		Array<AssetDescriptor> assets = new Array<AssetDescriptor>();
		assets.add(new AssetDescriptor<TextureAtlas>(parameter.atlasName, TextureAtlas.class));
		return assets;
	}

}
