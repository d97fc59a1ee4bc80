/*
 * Connection abstraction exposing a property map and a pair of input and output streams.
 */
package com.renvetro.jkpp;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public interface IAccessory {
	Map<String, Object> getProperties();
	InputStream getInputStream();
	OutputStream getOutputStream();
}
