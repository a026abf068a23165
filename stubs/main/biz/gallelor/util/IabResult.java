// Stand-in for the in-app billing helper and the Play Store behind it, which are not rebuilt here.
package biz.gallelor.util;

public class IabResult {
	static final int OK = 0;
	static final int UNPAID = 1;
	static final int NOT_OWNED = 8;

	final int response;

	/**
	 * Takes only the response code, whereas the real IabResult also carries a message text.
	 */
	IabResult(int response) {
		this.response = response;
	}

	public boolean isSuccess() {
		return response == OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}
