/*
 * Waits, polling up to 1500 times at 10 ms each, for OpenUDID to report that it is initialized,
 * then reads its identifier and returns "unknown" in place of null.
 */
package com.zalvera.android.internal;

import org.OpenUDID.OpenUDID_manager;

public class OpenUDIDProxy {
	// Polls OpenUDID for up to ~15 seconds until it reports being initialized
	public static boolean waitOpenUDIDInitialized() {
		int max_retries = 15 * 100;
		boolean ret;
		while (!(ret = OpenUDID_manager.isInitialized()) && max_retries > 0) {
			max_retries--;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		}
		return ret;
	}
	
	public static String getOpenUDID() {
		// The returned flag is ignored, so after a timeout the identifier is still read.
		waitOpenUDIDInitialized();
		String ret = OpenUDID_manager.getOpenUDID();
		if (ret == null) {
			ret="unknown";
		}
		return ret;
	}
}
