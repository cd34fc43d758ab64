/*
 * Parses a purchase JSON string and keeps the raw text, its purchase token and its purchase state.
 * It checks a signature over that raw text with SignatureUtils, using a key decoded each time a
 * check is made.
 */
package com.pelsarix.clipkey.billing;

import android.util.Log;

import com.pelsarix.clipkey.Application;
import com.pelsarix.clipkey.util.SignatureUtils;

import org.json.JSONException;
import org.json.JSONObject;

class Purchase {

	private static final String BILLING_TAG = "BillingManager";
	private static final int PURCHASED_STATE = 0;
	/**
	 * The exact text given to the constructor; verifySignature checks the signature against this
	 * string, not against the parsed object.
	 */
	private final String json;
	private final String token;
	private final int state;

	/**
	 * Throws JSONException if the text is not valid JSON, lacks purchaseToken, or lacks an integer
	 * purchaseState.
	 */
	Purchase(String json) throws JSONException {
		this.json = json;
		JSONObject object = new JSONObject(json);
		token = object.getString("purchaseToken");
		state = object.getInt("purchaseState");
	}

	private static String getLicenseKey() {
		String enc = "LiYkbCoFNSsmDgpfCwcAN1ISSSEuPGslLjUqJygwFiIhIDkpJh4oLCx/Ji4EEypZDXsNVS0pGwQqNQoMWzQhDRwhURB+JictF1MDFQ0+A38FHzxWMCsJdDkBXABAEyBQAkJcBAAnUC9cAmUkGF07ESE1JDscRVVZEQQcRilIBwUECiQQEwtcGRoPIFsEIxpVe1IoKAMIXBwTJD5ANgsXNw0CFkEJBhgzCBADGxUIHgwnIDcTIQVcKEMwHCkiH1slCmIKHAQEDFwiBSEHUR4lKxQgCh9JGl0tHCAmUFQJCSIlBgsfNB40WVs2JVUUXQxCJzoHBhMMFikjKQEMISAoBlgLAQpDLiAkBhEsJlh2EVYnNiErBho7ChEVHyZBEiQkXBEKEwwcJ1UFDzgqQV0dNCkcA35VLEFQCB4ESwcjLyoNDUAEIwlATDkDPzwbDlsEXQ80QDJKJzhZTAVaDQgPADdNORgRNVgfPgQZIFxXOBcRADpYVlYWGBEKMhEyHyleIT49ISU4IGw=";
		// The stored string is decoded with the app's package name as input, so the result depends
		// on the package the app runs under.
		return SignatureUtils.decodeXor(enc, Application.getInstance().getPackageName());
	}

	String getToken() {
		return token;
	}

	/**
	 * Returns false instead of throwing when reading the key fails, and logs the cause under
	 * BILLING_TAG.
	 */
	boolean verifySignature(String signature) {
		String key;
		try {
			key = getLicenseKey();
		} catch (Exception e) {
			Log.e(BILLING_TAG, "Could not read licence key. Cause: " + e.getMessage() + ".", e);
			return false;
		}
		return SignatureUtils.verifySignature(key, json, signature);
	}

	/**
	 * True only when purchaseState is 0; any other value counts as not purchased.
	 */
	boolean isPurchased() {
		return state == PURCHASED_STATE;
	}
}
