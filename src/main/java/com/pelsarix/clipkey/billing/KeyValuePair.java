/*
 * Immutable holder that pairs a key string with a value string, both set once in the constructor.
 */
package com.pelsarix.clipkey.billing;

class KeyValuePair {

	private final String key;
	private final String value;

	KeyValuePair(String key, String value) {
		this.key = key;
		this.value = value;
	}

	String getKey() {
		return key;
	}

	String getValue() {
		return value;
	}
}
