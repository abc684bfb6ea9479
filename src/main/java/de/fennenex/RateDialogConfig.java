/*
 * Holds settings for a rating prompt. The constructor puts start into daysUntilPrompt and end into
 * launchesUntilPrompt.
 */
package de.fennenex;

public class RateDialogConfig {
		String storeUrl = null;
		int retryCount = 0;		
		int errorCount = 0;
		int flagBits = 0;
		int limit = 0;
		int offset = 0;
		int launchesUntilPrompt, daysUntilPrompt;
		
		public RateDialogConfig(int start, int end) {
			daysUntilPrompt = start;
			launchesUntilPrompt = end;
		}

		public void setStoreUrl( String url) {
			storeUrl = url;
		}
}
