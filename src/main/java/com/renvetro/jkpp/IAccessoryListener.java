/*
 * Waits for accessory connections: listen returns an IAccessory, cancelListen stops listening.
 */
package com.renvetro.jkpp;

import java.io.IOException;

public interface IAccessoryListener {
	void init() throws IOException;
	IAccessory listen() throws IOException;
	void cancelListen();
}
