/*
 * Callback that CallbackWrapper.run calls with its stored HttpResponse.
 */
package fr.seldavia.android.net;

import org.apache.http.HttpResponse;

public interface ResponseListener {
	public void onResponseReceived(HttpResponse response);
}
