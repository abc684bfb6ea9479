package de.fennenex;

public class Holder {
		String label = null;
		int retryCount = 0;		
		int errorCount = 0;
		int flagBits = 0;
		int limit = 0;
		int offset = 0;
		int rangeEnd, rangeStart;
		
		public Holder(int start, int end) {
			rangeStart = start;
			rangeEnd = end;
		}

		public void setLabel( String json_label) {
			label = json_label;
		}
}
