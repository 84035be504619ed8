/*
 * Maps the supported locales to i18n bundle paths and loads bundles and skins through a libGDX
 * AssetManager. Both loaders block in finishLoadingAsset until the asset is ready, so the asset
 * must already be queued on the manager.
 */
package com.solverix.diggi.Helpers;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.I18NBundle;
import com.solverix.diggi.GameObjects.RobotHand;

public class LanguageManager {
	
	public enum LOCALE{
		ENGLISH("en_GB"),
		SPAIN("es_ES"),
		FRANCE("fr_FR"),
		RUSSIA("ru_RU"),
		GERMANY("de_DE"),
		JAPAN("ja_JP"),
		KOREA("ko_KR");
		
		
		public final String localeString;
		
		private LOCALE(String localeString){
			this.localeString = localeString;
		}
		
		/**
		 * Linear scan over RobotHand.TYPE that returns the first constant whose value equals the
		 * given string, or null when none match.
		 */
		public static RobotHand.TYPE getNameByNumber(String number){
			RobotHand.TYPE[] numbers = RobotHand.TYPE.values();
			for(RobotHand.TYPE num : numbers){
				if(num.value.equals(number)){
					return num;
				}
			}
			return null;
		}
	}
	
	public static I18NBundle getI18NBundle(AssetManager manager, LanguageManager.LOCALE locale){
		// English uses the base path with no suffix; for example, LOCALE.SPAIN gives
		// i18n/locale_es_ES.
		String language = locale == LOCALE.ENGLISH ? "i18n/locale" : "i18n/locale_" + locale.localeString;
		// This is a static setting, so from here on a missing key in any bundle returns a string
		// instead of throwing.
		I18NBundle.setExceptionOnMissingKey(false);
		manager.finishLoadingAsset(language);
		return manager.get(language, I18NBundle.class);
	}
	
	public static Skin getLanguageSkin(AssetManager manager, String skinPath){
		manager.finishLoadingAsset(skinPath);
		return manager.get(skinPath, Skin.class);
	}
}
