/*
 * Pins the rules that PurchaseManager's checks rest on: which response codes map to which
 * BillingResponse, that only purchaseState 0 counts as purchased, and that a purchase without a
 * signature never verifies.
 */
package com.pelsarix.clipkey.billing;

import com.pelsarix.clipkey.FreshProcessRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import static com.pelsarix.clipkey.billing.BillingResponse.*;
import static org.junit.Assert.*;

@RunWith(FreshProcessRunner.class)
public class BillingRulesTest {

	/**
	 * Smallest purchase JSON for a state; for example, 1 gives
	 * {"purchaseToken":"t","purchaseState":1}.
	 */
	private static Purchase purchase(int state) throws Exception {
		return new Purchase("{\"purchaseToken\":\"t\",\"purchaseState\":" + state + "}");
	}

	@Test
	public void responseCodesMapAndOnlyOkSucceeds() {
		assertTrue(fromCode(0).isSuccess());
		assertSame(BILLING_RESPONSE_RESULT_USER_CANCELED, fromCode(1));
		assertFalse(fromCode(1).isSuccess());
		assertSame(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, fromCode(7));
		assertSame(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, fromCode(8));
		// Codes 9 and -2 fall outside the mapped ones, so both become UNKNOWN_RESPONSE, which does
		// not succeed.
		assertSame(UNKNOWN_RESPONSE, fromCode(9));
		assertSame(UNKNOWN_RESPONSE, fromCode(-2));
		assertFalse(UNKNOWN_RESPONSE.isSuccess());
	}

	@Test
	public void onlyPurchaseStateZeroIsPurchased() throws Exception {
		assertTrue(purchase(0).isPurchased());
		assertFalse(purchase(1).isPurchased());
		assertFalse(purchase(2).isPurchased());
	}

	@Test
	public void missingSignatureDoesNotVerify() throws Exception {
		assertFalse(purchase(0).verifySignature(null));
		assertFalse(purchase(0).verifySignature(""));
	}
}
