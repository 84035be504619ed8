/*
 * Sets up and drives gdx-pay in-app purchases for Android and iOS. Each platform entry point
 * resets PurchaseSystem state, builds a config listing the same five consumable offers from
 * PURCHASE_TYPE, and installs it with the caller's observer. Purchase results reach that observer,
 * not the return values of these methods. requestPurchase and requestPurchaseRestore forward to
 * PurchaseSystem only when a manager is reported and non-null.
 */
package com.solverix.diggi.Helpers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.PurchaseSystem;

public class InAppPurchaseSystem{
	
	/**
	 * Numeric amount for each of the four diamond tiers; nothing in this class maps a
	 * PURCHASE_TYPE to these, so callers must pair them.
	 */
	public enum DIAMONDS_VALUE{
		DIAMONDS_1(10),
		DIAMONDS_2(53),
		DIAMONDS_3(110),
		DIAMONDS_4(230);
		
		public final int value;
		DIAMONDS_VALUE(int value){
			this.value = value;
		}
	}

	public enum PURCHASE_TYPE{
		//names of products in stores
		SKU_DIGGI_DIAMONDS_1("sku_diggi_diamonds_1"),
		SKU_DIGGI_DIAMONDS_2("sku_diggi_diamonds_2"),
		SKU_DIGGI_DIAMONDS_3("sku_diggi_diamonds_3"),
		SKU_DIGGI_DIAMONDS_4("sku_diggi_diamonds_4"),
		SKU_DIGGI_UNLOCK_LEVEL("sku_diggi_unlock_level"),
		/**
		 * ERROR is never added as an offer in either config, so it cannot be bought through this
		 * class.
		 */
		ERROR("error");
		
		
		public final String value;
		
		private PURCHASE_TYPE(String value){
			this.value = value;
		}
	}

	/**
	 * onAppRestarted runs first to reset the library's state before the iOS config is installed.
	 */
	public void initializeIAPForIOS(PurchaseObserver observer){
		PurchaseSystem.onAppRestarted();
		installIAP(observer, getConfigForIOS());	
	}
	
	public void initializeIAPForAndroid(PurchaseObserver observer){
		PurchaseSystem.onAppRestarted();
		installIAP(observer, getConfigForAndroid());
	}
	
	/**
	 * Registers the five store identifiers as consumable offers, which can be bought again after
	 * each purchase, and attaches the Google Play store parameter.
	 */
	private PurchaseManagerConfig getConfigForAndroid(){
		PurchaseManagerConfig config = new PurchaseManagerConfig();
		config.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier(PURCHASE_TYPE.SKU_DIGGI_DIAMONDS_1.value));
		config.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier(PURCHASE_TYPE.SKU_DIGGI_DIAMONDS_2.value));
		config.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier(PURCHASE_TYPE.SKU_DIGGI_DIAMONDS_3.value));
		config.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier(PURCHASE_TYPE.SKU_DIGGI_DIAMONDS_4.value));
		config.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier(PURCHASE_TYPE.SKU_DIGGI_UNLOCK_LEVEL.value));
		config.addStoreParam(PurchaseManagerConfig.STORE_NAME_ANDROID_GOOGLE, "YOUR_GOOGLE_PLAY_LICENSE_KEY");
		return config;
		
	}
	
	/**
	 * Same five consumable offers as the Android config; only the store parameter differs.
	 */
	private PurchaseManagerConfig getConfigForIOS(){
		PurchaseManagerConfig config = new PurchaseManagerConfig();
		config.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier(PURCHASE_TYPE.SKU_DIGGI_DIAMONDS_1.value));
		config.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier(PURCHASE_TYPE.SKU_DIGGI_DIAMONDS_2.value));
		config.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier(PURCHASE_TYPE.SKU_DIGGI_DIAMONDS_3.value));
		config.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier(PURCHASE_TYPE.SKU_DIGGI_DIAMONDS_4.value));
		config.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier(PURCHASE_TYPE.SKU_DIGGI_UNLOCK_LEVEL.value));
		config.addStoreParam(PurchaseManagerConfig.STORE_NAME_IOS_APPLE, "NoKeyNeeded");
		return config;		
	}
	
	/**
	 * Does nothing unless PurchaseSystem reports a manager. The manager reference is read before
	 * install, so the logged value describes that earlier reference. Any exception from install is
	 * caught and logged, so purchases stay unavailable but the caller carries on.
	 */
	private void installIAP(PurchaseObserver observer, PurchaseManagerConfig config){
		//if PurchaseSystem can produce a purchase manager
		Gdx.app.log("", "gdx-pay: initializeIAP(): purchaseManager == null => call PurchaseSystem.hasManager()");
		if (PurchaseSystem.hasManager()) {
			try{
				PurchaseManager pm = PurchaseSystem.getManager();
				// pass the PurchaseManagerConfig instance along with the observer
				PurchaseSystem.install(observer, config, false);
				String out = pm != null ? pm.toString() : "";
				Gdx.app.log("IN APP LOG - mojot", "gdx-pay: installed manager: " + out);
			}
			catch (Exception e) {
				Gdx.app.error("IN APP LOG - mojot", "There was an exception while installing purchase system " + e.getMessage());
			}

		}
	}
	
	/**
	 * sku should be one of the PURCHASE_TYPE values registered in the config, and the outcome goes
	 * to the observer given at install. If no manager is available the request is dropped, and it
	 * is logged only when hasManager is true but getManager returns null.
	 */
	public void requestPurchase(String sku) {
		if (PurchaseSystem.hasManager()) {
			if (PurchaseSystem.getManager() != null) {
				// request a purchase
				PurchaseSystem.purchase(sku);
				Gdx.app.log("gdx-pay", "PurchaseSystem.purchase");
			}
			else
				Gdx.app.log("ERROR", "gdx-pay: requestPurchase(): purchaseManager == null");
		}
	}	
	
	/**
	 * Asks the store to report earlier purchases again through the install observer; it is skipped
	 * without a log when hasManager is false.
	 */
	public void requestPurchaseRestore(){
		if(PurchaseSystem.hasManager()){
			if(PurchaseSystem.getManager() != null){
				PurchaseSystem.purchaseRestore();
			}
			else
				Gdx.app.log("ERROR", "gdx-pay: requestPurchaseRestore(): purchaseManager == null");
		}	
	}
	
}
