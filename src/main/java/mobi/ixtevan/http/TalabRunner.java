/*
 * Contract for running a Talab request off the caller's thread with its handler, parser, HTTP
 * client and optional upload and download progress listeners.
 */
package mobi.ixtevan.http;

import java.io.Serializable;

import org.apache.http.impl.client.AbstractHttpClient;

/**
 * Runs a Talab asynchronously (see Talab.executeAsync).
 */
public interface TalabRunner<T extends Serializable> {
	public void run(Talab<T> talab, TalabHandler<T> handler, TalabParser<T> parser, AbstractHttpClient provider, Talab.ProgressListener uploadListener, Talab.ProgressListener downloadListener);
}
