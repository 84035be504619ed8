// Stand-in for gdx-pay's Android store (billing service, not rebuilt). PurchaseSystem calls IAP.setup() by
// reflection on Android; the manager set here answers every purchase unpaid (cancelled). Only a test's own call to
// setPurchasesSucceed(true) lets a purchase succeed.
package com.badlogic.gdx.pay.android;

import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.PurchaseSystem;
import com.badlogic.gdx.pay.Transaction;

public class IAP implements PurchaseManager {

    private static boolean purchasesSucceed;

    private PurchaseObserver observer;
    private PurchaseManagerConfig config;

    public static void setup() {
        PurchaseSystem.setManager(new IAP());
    }

    public static void setPurchasesSucceed(boolean succeed) {
        purchasesSucceed = succeed;
    }

    @Override
    public String storeName() {
        return PurchaseManagerConfig.STORE_NAME_ANDROID_GOOGLE;
    }

    @Override
    public void install(PurchaseObserver observer, PurchaseManagerConfig config, boolean autoFetchInformation) {
        this.observer = observer;
        this.config = config;
        observer.handleInstall();
    }

    @Override
    public boolean installed() {
        return observer != null;
    }

    @Override
    public void dispose() {
        observer = null;
    }

    @Override
    public void purchase(String identifier) {
        if (!purchasesSucceed || config.getOffer(identifier) == null) {
            observer.handlePurchaseCanceled();
            return;
        }
        Transaction transaction = new Transaction();
        transaction.setIdentifier(identifier);
        transaction.setStoreName(storeName());
        observer.handlePurchase(transaction);
    }

    @Override
    public void purchaseRestore() {
        // A restore always reports no transactions here, unlike the store, which returns owned
        // purchases.
        observer.handleRestore(new Transaction[0]);
    }

    @Override
    public Information getInformation(String identifier) {
        // Every product is reported unavailable here, where the real store answers with the
        // details it fetched.
        return Information.UNAVAILABLE;
    }
}
