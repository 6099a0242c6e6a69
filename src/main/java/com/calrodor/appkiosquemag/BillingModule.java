/*
 * Connects the Play Billing client to React Native JavaScript. initializeBilling builds a
 * BillingClient, then opens its connection. Two listeners turn billing callbacks into events on
 * the device event emitter: "billingInitialized" after a successful setup, and "purchaseUpdated"
 * with no payload on every purchase update. Because the event carries no data, JavaScript must
 * fetch purchase details itself. The client field is set only by initializeBilling, so it is null
 * until JavaScript has called it.
 */
package com.calrodor.appkiosquemag;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.List;

public class BillingModule extends ReactContextBaseJavaModule {
    /**
     * Each initializeBilling call replaces this field, and the reconnect handler reads the field
     * rather than a captured client, so a reconnect always targets the most recently built client.
     */
    private BillingClient billingClient;

    public BillingModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "BillingModule";
    }

    /**
     * The bodies are empty, so events are emitted whether or not JavaScript has registered
     * listeners.
     */
    @ReactMethod
    public void addListener(String eventName) {
        // À implementer
    }

    @ReactMethod
    public void removeListeners(Integer count) {
        // À implementer
    }

    // fonction d'initialisation de Google Billing
    @ReactMethod
    public void initializeBilling() {
        Log.d("BillingModule", "initializeBilling called");

        billingClient = BillingClient.newBuilder(getReactApplicationContext())
                .setListener(new PurchasesUpdatedListener() {
                    // Both billingResult and purchases are ignored, so successes, cancellations
                    // and errors all produce the same payload-free event.
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        // Signaler la mise a jour d'achat a React Native (sans donnees)
                        getReactApplicationContext()
                                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit("purchaseUpdated", null);

                    }
                })
                .enablePendingPurchases()
                .build();


        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // A non-OK response emits nothing, so JavaScript gets no signal that setup failed.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Connexion reussie
                    getReactApplicationContext()
                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("billingInitialized", null);
                }
            }

            // Passing this listener again means a later successful reconnection emits
            // "billingInitialized" once more.
            @Override
            public void onBillingServiceDisconnected() {
                // On relance la connexion en cas de deconnexion
                billingClient.startConnection(this);
            }
        });
    }
}
