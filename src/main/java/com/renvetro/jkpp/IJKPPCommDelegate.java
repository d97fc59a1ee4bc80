/*
 * Callbacks through which a JKPPComm reports connects and disconnects with the accessory's
 * properties, received message bytes, and failures classified by TransportErrorType.
 */
package com.renvetro.jkpp;

import java.util.Map;

public interface IJKPPCommDelegate {

	public static enum TransportErrorType {
		None,
		TypeConnect,
		TypeTx,
		TypeSEQ,
		TypeFrame,
		TypeRx,
		Unknown,
	}

	void accessoryDidConnect(JKPPComm comm, Map<String, Object> props);
	void accessoryDidDisconnect(JKPPComm comm, Map<String, Object> props);
	void didReceiveMessage(JKPPComm comm, byte[] message);
	void didFailWithErrorType(JKPPComm comm, TransportErrorType type, Exception exception);

}
