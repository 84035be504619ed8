/*
 * Callback for shop buy clicks, with one method per item kind, each given that item's
 * DefaultGameData shop entry.
 */
package com.solverix.diggi.Helpers;

import com.solverix.diggi.data.DefaultGameData;

public interface ShopDialogClicks {
	public void onDiamondsBuyClick(DefaultGameData.DiamondsShopData diamondsShopData);
	public void onCoinsBuyClick(DefaultGameData.CoinsShopData coinsShopData);
}
