/*
 * Hands a request to an AsynchronousSender with a Handler created on the calling thread, so that
 * thread must have a Looper.
 */
package fr.seldavia.android.net;

import android.os.Handler;

import org.apache.http.HttpRequest;

public class HttpClient {

	public static void sendRequest(HttpRequest request, ResponseListener callback) {
		AsynchronousSender sender = new AsynchronousSender(request, new Handler(), new CallbackWrapper(callback));
		sender.start();
	}
}
