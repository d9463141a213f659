/*
 * A mutable reference that lets TokenAuthenticator be built before the HttpApi it calls exists.
 * get returns null until set is called.
 */
package com.callelia.cycliqplus2.data.remote;

public class TokenServiceHolder {
	private HttpApi httpApi = null;
	public HttpApi get() {
		return httpApi;
	}
	public void set(HttpApi httpApi) {
		this.httpApi = httpApi;
	}
}
