package de.fennenex.request;

public class RequestStatus {

	public boolean isSuccess() {
		return false;
	}

	public boolean isFailure() {
		return true;
	}
}
