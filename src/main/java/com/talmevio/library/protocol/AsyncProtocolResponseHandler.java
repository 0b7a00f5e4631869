package com.talmevio.library.protocol;

/**
 * Receives the body of a ProtocolClient request on the request's own thread.
 */
public abstract class AsyncProtocolResponseHandler {
	/**
	 * Runs on the request's worker thread, not the UI thread, so post to the main looper before
	 * touching views.
	 */
	public abstract void onSuccess(String content);

	/**
	 * Called instead of onSuccess when the request fails or the server answers an error status.
	 */
	public void onFailure(Throwable error) {
	}
}
