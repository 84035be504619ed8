/*
 * A two-state switch sprite: changeSwitchState sets the flag and picks the on or off texture, and
 * render draws that texture. A new switch starts off.
 */
package com.solverix.diggi.GameObjects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.solverix.diggi.Helpers.Assets;

public class SwitchOnOff extends AbstractGameObject {

	private TextureRegion switchTexture;
	public boolean isSwitchOn = false;

	public SwitchOnOff(int x, int y) {
		dimension.set(55f, 55f);
		position.set(x - 17, y);
		// The hit area is 15 wide, from x to x+15, while the sprite is drawn from x-17 to x+38, so
		// only a strip inside the image collides.
		bounds.set(x, y, dimension.x - 40, dimension.y);
		changeSwitchState(isSwitchOn);

	}

	@Override
	public void render(SpriteBatch batch) {
		batch.draw(switchTexture.getTexture(), position.x, position.y, origin.x, origin.y, dimension.x, dimension.y,
				scale.x, scale.y, rotation, switchTexture.getRegionX(), switchTexture.getRegionY(),
				switchTexture.getRegionWidth(), switchTexture.getRegionHeight(), false, false);
	}

	public void changeSwitchState(boolean isOn) {
		if (isOn) {
			isSwitchOn = true;
			switchTexture = Assets.instance.playItems.switchOn;
		} else {
			switchTexture = Assets.instance.playItems.switchOff;
			isSwitchOn = false;
		}
		// Logs every state change, including the first one from the constructor.
		Gdx.app.log("changeSwitchState", "se promena Switch");

	}

}
