package de.fennenex.request;

public class BillingResult {

	public String getPayload() {
		return null;
	}
}
