/*
 * Callback set for shop outcomes: mounting a hand or robot, and completing hand, robot, coin or
 * diamond orders. Every method except onDiamondsOrderCompleted receives the matching
 * DefaultGameData shop entry.
 */
package com.solverix.diggi.Helpers;

import com.solverix.diggi.data.DefaultGameData;

public interface ShopDialogOrders {
	
	public void onHandMounted(DefaultGameData.HandShopData handData);
	public void onRobotMounted(DefaultGameData.RobotShopData robotData);
	public void onHandOrderCompleted(DefaultGameData.HandShopData handData);
	public void onRobotOrderCompleted(DefaultGameData.RobotShopData robotData);
	public void onCoinsOrderCompleted(DefaultGameData.CoinsShopData coinsData);
	public void onDiamondsOrderCompleted();
}
