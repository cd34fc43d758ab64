/*
 * Immutable pairing of a BillingResponse with a Purchase; the constructor checks neither value, so
 * either may be null.
 */
package com.pelsarix.clipkey.billing;

class PurchaseRecord {

	private final BillingResponse response;
	private final Purchase purchase;

	PurchaseRecord(BillingResponse response, Purchase purchase) {
		this.response = response;
		this.purchase = purchase;
	}

	BillingResponse getResponse() {
		return response;
	}

	Purchase getPurchase() {
		return purchase;
	}
}
