/*
 * Stand-in for the store's in-app billing service. Nothing is owned and nothing can be bought:
 * getPurchases answers OK with empty lists, and every buy request answers "user cancelled" with
 * no buy intent. Only a test's own reportOwnedItem call makes it list an item, and the app still
 * verifies that item's signature itself.
 */
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

public class StandInBillingService extends IInAppBillingService.Stub {

	private final ArrayList<String> items = new ArrayList<>();
	private final ArrayList<String> signatures = new ArrayList<>();
	private String lastRequestedSku;

	/**
	 * For tests: lists the item, as given, in later getPurchases answers.
	 */
	public synchronized void reportOwnedItem(String purchaseJson, String signature) {
		items.add(purchaseJson);
		signatures.add(signature);
	}

	/**
	 * The SKU of the last buy request, or null if none came.
	 */
	public synchronized String getLastRequestedSku() {
		return lastRequestedSku;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		final Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(items));
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(signatures));
		return bundle;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		lastRequestedSku = sku;
		final Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 1);
		return bundle;
	}
}
