package com.rennelor.falconry.network;

/** Shared network hook; currently does nothing. */
public final class FalconryNetwork {

	/**
	 * Static-only holder; the private constructor prevents instances.
	 */
	private FalconryNetwork() { }

	public static void init() {
	}
}
