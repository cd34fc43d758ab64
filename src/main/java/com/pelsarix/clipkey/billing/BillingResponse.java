/*
 * Maps integer codes from the billing service to named constants, each tagged with a coarse
 * ResultCategory. fromCode looks up a constant by its code, and isSuccess checks the category.
 */
package com.pelsarix.clipkey.billing;

/**
 * Google billing response codes.
 */
enum BillingResponse {

	BILLING_RESPONSE_RESULT_OK(0, ResultCategory.SUCCESS),

	BILLING_RESPONSE_RESULT_USER_CANCELED(1, ResultCategory.CANCELED),

	BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE(2, ResultCategory.NETWORK_ERROR),

	BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE(3, ResultCategory.FATAL_ERROR),

	BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE(4, ResultCategory.FATAL_ERROR),

	BILLING_RESPONSE_RESULT_DEVELOPER_ERROR(5, ResultCategory.FATAL_ERROR),

	BILLING_RESPONSE_RESULT_ERROR(6, ResultCategory.FATAL_ERROR),

	BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED(7, ResultCategory.FATAL_ERROR),

	BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED(8, ResultCategory.FATAL_ERROR),

	UNKNOWN_RESPONSE(-1, ResultCategory.FATAL_ERROR);

	public enum ResultCategory {
		SUCCESS,
		CANCELED,
		NETWORK_ERROR,
		FATAL_ERROR
	}

	private final int code;
	private final ResultCategory category;

	BillingResponse(int code, ResultCategory category) {
		this.code = code;
		this.category = category;
	}

	/**
	 * Scans values() in order and returns the first constant whose code matches. Any code not in
	 * the table, such as 9 or -5, yields UNKNOWN_RESPONSE, and -1 also yields it because that
	 * constant holds -1.
	 */
	public static BillingResponse fromCode(int code) {
		for (BillingResponse response : values()) {
			if (response.code == code) {
				return response;
			}
		}
		return UNKNOWN_RESPONSE;
	}

	/**
	 * Only BILLING_RESPONSE_RESULT_OK has category SUCCESS, so this is true for code 0 alone.
	 */
	public boolean isSuccess() {
		return category == ResultCategory.SUCCESS;
	}

}
