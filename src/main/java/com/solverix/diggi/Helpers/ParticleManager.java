/*
 * Lazily created singleton that hands out pooled treasure and energy bonus particle effects and
 * tracks each one it issues. The new methods register effects for drawing, and renderEffects draws
 * every tracked effect each frame and returns finished ones to their pools. The pools are built
 * from Assets.instance effects on first access, so assets must be loaded before instance() is
 * first called.
 */
package com.solverix.diggi.Helpers;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool.PooledEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;

public class ParticleManager {
	
	Array<PooledEffect> treasureBonusEffects = new Array<PooledEffect>();
	Array<PooledEffect> energyBonusEffects = new Array<PooledEffect>();
	ParticleEffectPool treasureBonusPool;
	ParticleEffectPool energyBonusPool;

	//singleton
	private static ParticleManager instance;
	private ParticleManager(){
		ParticleEffect particleTreasureBonus = Assets.instance.particleTreasureBonus;
		// The pool starts empty and keeps at most 5 freed treasure effects, and the energy pool
		// below keeps 2. More can be active at once; extras are not kept after free.
		treasureBonusPool = new ParticleEffectPool(particleTreasureBonus,0,5);
		ParticleEffect particleEnergyBonus = Assets.instance.particleEnergyBonus;
		energyBonusPool = new ParticleEffectPool(particleEnergyBonus, 0, 2);
	}
	
	public static ParticleManager instance(){
		if(instance == null){
			instance = new ParticleManager();
		}
		return instance;
	}
	
	/**
	 * Returns every active treasure effect to its pool at once, even unfinished ones. Energy
	 * effects are left untouched.
	 */
	public void freeTreasureBonusEffects(){
		if(treasureBonusEffects == null) return;
		for(int i = treasureBonusEffects.size-1; i >= 0 ; i--){
	
			PooledEffect effect = treasureBonusEffects.get(i);
			effect.free();
		}
		treasureBonusEffects.clear();
	}
	
	public void renderEffects(SpriteBatch batch, float dt){
		// Iterates backwards so that removeIndex does not shift entries still to be visited.
		for(int i = treasureBonusEffects.size-1; i >= 0 ; i--){
			PooledEffect effect = treasureBonusEffects.get(i);
			
			effect.draw(batch, dt);
			// A completed effect is freed and untracked in the same frame it was last drawn.
			if(effect.isComplete()){
				effect.free();
				treasureBonusEffects.removeIndex(i);
			}
		}
		
		for(int i = energyBonusEffects.size-1; i >= 0 ; i--){
			PooledEffect effect = energyBonusEffects.get(i);
			effect.draw(batch, dt);
			if(effect.isComplete()){
				effect.free();
				energyBonusEffects.removeIndex(i);
			}
		}
	}
	
	/**
	 * The returned effect stays tracked until it completes or freeTreasureBonusEffects runs.
	 */
	public PooledEffect newTreasureBonusEffect(){
		PooledEffect effect = treasureBonusPool.obtain();
		treasureBonusEffects.add(effect);
		return effect;
	}
	
	/**
	 * Energy effects leave the list only through renderEffects, once they complete.
	 */
	public PooledEffect newEnergyBonusEffect(){
		PooledEffect effect = energyBonusPool.obtain();
		energyBonusEffects.add(effect);
		return effect;
	}
	

}
