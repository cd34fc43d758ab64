package com.pelsarix.clipkey.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.pelsarix.clipkey.Application;

import org.json.JSONException;

import java.util.List;

/**
 * Talks to the store's in-app billing service (API 3). The result of each check is kept in shared
 * preferences, so every instance answers isPurchased alike, connected or not.
 */
public class PurchaseManager {

	/**
	 * Request code of the buy screen; its result goes to handleActivityResult.
	 */
	public static final int REQUEST_CODE = 1001;
	private static final String TAG = "BillingManager";
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE = "inapp";
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String KEY_PURCHASED = "purchased";

	private PurchaseListener listener;
	private ServiceConnection connection;
	private IInAppBillingService service;

	/**
	 * Told after each completed check, whether or not the state changed.
	 */
	public interface PurchaseListener {
		void onPurchaseStateChanged();
	}

	private static SharedPreferences getPreferences() {
		return Application.getContext().getSharedPreferences("purchaseManager", Context.MODE_PRIVATE);
	}

	/**
	 * A missing code reads as OK, as the store may leave it out; a missing bundle as unknown.
	 */
	private static BillingResponse getResponse(Bundle bundle) {
		final Object code = bundle == null ? Integer.valueOf(-1) : bundle.get(RESPONSE_CODE);
		return BillingResponse.fromCode(code == null ? 0 : code instanceof Number ? ((Number) code).intValue() : -1);
	}

	/**
	 * An item counts only with an OK response, purchaseState 0 and a signature that verifies. Items
	 * whose JSON is missing or not a purchase are skipped.
	 */
	private static boolean isVerified(BillingResponse response, KeyValuePair item) {
		if (item.getKey() == null) {
			return false;
		}
		final PurchaseRecord record;
		try {
			record = new PurchaseRecord(response, new Purchase(item.getKey()));
		} catch (JSONException e) {
			Log.e(TAG, "Skipped an item that is not a purchase. Cause: " + e.getMessage() + ".", e);
			return false;
		}
		return record.getResponse().isSuccess() && record.getPurchase().isPurchased() && record.getPurchase().verifySignature(item.getValue());
	}

	public boolean isPurchased() {
		return getPreferences().getBoolean(KEY_PURCHASED, false);
	}

	public void setPurchaseListener(PurchaseListener listener) {
		this.listener = listener;
	}

	/**
	 * Saves the result of a completed check and tells the listener.
	 */
	private void setPurchased(boolean purchased) {
		getPreferences().edit().putBoolean(KEY_PURCHASED, purchased).apply();
		if (listener != null) {
			listener.onPurchaseStateChanged();
		}
	}

	/**
	 * Binds to the billing service; once connected, the owned items are checked. Does nothing while
	 * already bound.
	 */
	public void connect(Activity activity) {
		if (connection != null) {
			return;
		}
		final String packageName = activity.getPackageName();
		connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = IInAppBillingService.Stub.asInterface(binder);
				checkOwnedItems(packageName);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				service = null;
			}
		};
		final Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		try {
			if (!activity.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
				Log.e(TAG, "Billing service not available.");
			}
		} catch (SecurityException e) {
			Log.e(TAG, "Could not bind the billing service. Cause: " + e.getMessage() + ".", e);
			connection = null;
		}
	}

	/**
	 * Unbinds if connect bound; the listener is told nothing more after this.
	 */
	public void disconnect(Activity activity) {
		if (connection == null || activity == null) {
			return;
		}
		try {
			activity.unbindService(connection);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Billing service was not bound.", e);
		}
		connection = null;
		service = null;
	}

	/**
	 * A list that answers OK counts as the state; a failed one leaves the state as it was.
	 */
	private void checkOwnedItems(String packageName) {
		if (service == null) {
			Log.e(TAG, "No billing service behind the binder.");
			return;
		}
		final Bundle owned;
		try {
			owned = service.getPurchases(API_VERSION, packageName, ITEM_TYPE, null);
		} catch (RemoteException e) {
			Log.e(TAG, "Could not list owned items. Cause: " + e.getMessage() + ".", e);
			return;
		}
		final BillingResponse response = getResponse(owned);
		if (!response.isSuccess()) {
			Log.e(TAG, "Could not list owned items: " + response + ".");
			return;
		}
		final List<String> items = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		final List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
		boolean purchased = false;
		for (int i = 0; items != null && signatures != null && i < Math.min(items.size(), signatures.size()); i++) {
			purchased |= isVerified(response, new KeyValuePair(items.get(i), signatures.get(i)));
		}
		setPurchased(purchased);
	}

	/**
	 * Asks the service for a buy intent for the SKU and starts it; the result comes back through
	 * handleActivityResult.
	 *
	 * @return Whether the buy screen started.
	 */
	public boolean purchase(Activity activity, String sku) {
		if (service == null) {
			Log.e(TAG, "Billing service not connected.");
			return false;
		}
		try {
			final Bundle buy = service.getBuyIntent(API_VERSION, activity.getPackageName(), sku, ITEM_TYPE, "");
			final BillingResponse response = getResponse(buy);
			final PendingIntent intent = buy == null ? null : (PendingIntent) buy.getParcelable("BUY_INTENT");
			if (!response.isSuccess() || intent == null) {
				Log.e(TAG, "No buy intent for " + sku + ": " + response + ".");
				return false;
			}
			activity.startIntentSenderForResult(intent.getIntentSender(), REQUEST_CODE, new Intent(), 0, 0, 0);
			return true;
		} catch (RemoteException | IntentSender.SendIntentException e) {
			Log.e(TAG, "Could not start the purchase. Cause: " + e.getMessage() + ".", e);
			return false;
		}
	}

	/**
	 * Checks the buy screen's result like an owned item. A verified item unlocks; a cancelled or
	 * unverified one leaves the state as it was.
	 *
	 * @return Whether the request code was the buy screen's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE) {
			return false;
		}
		final Bundle extras = data == null ? null : data.getExtras();
		final boolean verified = resultCode == Activity.RESULT_OK && extras != null
				&& isVerified(getResponse(extras), new KeyValuePair(extras.getString("INAPP_PURCHASE_DATA"), extras.getString("INAPP_DATA_SIGNATURE")));
		setPurchased(verified || isPurchased());
		return true;
	}
}
