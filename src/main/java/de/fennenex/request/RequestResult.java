package de.fennenex.request;

public class RequestResult {

	public BillingResult getPurchase(String sku) {
		return null;
	}
}
