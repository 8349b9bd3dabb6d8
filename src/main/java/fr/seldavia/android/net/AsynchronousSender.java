package fr.seldavia.android.net;

import android.os.Handler;

import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Envoie la requete hors du thread appelant, puis poste la reponse sur le handler de ce thread.
 * La reponse est null quand la requete echoue.
 */
public class AsynchronousSender extends Thread {

	private final HttpRequest request;
	private final Handler handler;
	private final CallbackWrapper wrapper;

	public AsynchronousSender(HttpRequest request, Handler handler, CallbackWrapper wrapper) {
		this.request = request;
		this.handler = handler;
		this.wrapper = wrapper;
	}

	@Override
	public void run() {
		final DefaultHttpClient client = new DefaultHttpClient();
		HttpResponse response = null;
		try {
			final URI uri = URI.create(request.getRequestLine().getUri());
			response = client.execute(new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme()), request);
			// Le corps est lu ici, car la connexion est fermee avant que l'ecouteur ne le lise.
			if (response.getEntity() != null) {
				response.setEntity(new BufferedHttpEntity(response.getEntity()));
			}
		} catch (final IOException e) {
			response = null;
		} finally {
			client.getConnectionManager().shutdown();
		}
		wrapper.setResponse(response);
		handler.post(wrapper);
	}
}
