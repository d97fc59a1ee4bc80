/*
 * Bundles an input stream, an output stream and a mutable property map behind IAccessory,
 * returning the same objects it was built with on every call.
 */
package com.renvetro.jkpp;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class Accessory implements IAccessory {
	
	private final Map<String, Object> _map = new HashMap<String, Object>();
	private final InputStream _in;
	private final OutputStream _out;

	public Accessory(InputStream in, OutputStream out) {
		_in = in;
		_out = out;
	}

	@Override
	public Map<String, Object> getProperties() {
		return _map;
	}

	@Override
	public InputStream getInputStream() {
		return _in;
	}

	@Override
	public OutputStream getOutputStream() {
		return _out;
	}

}
