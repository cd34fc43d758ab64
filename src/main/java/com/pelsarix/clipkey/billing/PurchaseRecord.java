package com.pelsarix.clipkey.billing;

/**
 * Immutable pairing of a purchase with the response it arrived with; neither field is checked for
 * null.
 */
class PurchaseRecord {

	private final PurchaseManager.Response response;
	private final Purchase purchase;

	PurchaseRecord(PurchaseManager.Response response, Purchase purchase) {
		this.response = response;
		this.purchase = purchase;
	}

	PurchaseManager.Response getResponse() {
		return response;
	}

	Purchase getPurchase() {
		return purchase;
	}
}
