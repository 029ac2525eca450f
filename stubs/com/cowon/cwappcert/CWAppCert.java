package com.cowon.cwappcert;

/**
 * Stand-in for the maker's device-certification library, which is not to be had here. It
 * certifies no device: isCertifiedDevice() always answers false, so TaskManager's device check
 * refuses on every machine.
 */
public class CWAppCert {
	public static boolean isCertifiedDevice() {
		return false;
	}
}
