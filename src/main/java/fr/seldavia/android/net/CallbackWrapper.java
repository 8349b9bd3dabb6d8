/*
 * Wraps a ResponseListener as a Runnable: setResponse stores the response and run passes it to the
 * listener, so setResponse must come first or the listener receives null.
 */
package fr.seldavia.android.net;

import org.apache.http.HttpResponse;

public class CallbackWrapper implements Runnable {
	private ResponseListener callbackActivity;
	private HttpResponse response;

	public CallbackWrapper(final ResponseListener callbackActivity) {
		this.callbackActivity = callbackActivity;
	}

	@Override
	public void run() {
		callbackActivity.onResponseReceived(response);
	}

	public void setResponse(final HttpResponse response) {
		this.response = response;
	}
}
