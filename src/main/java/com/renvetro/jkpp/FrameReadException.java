/*
 * Base IOException type for the framing errors FrameReader raises while parsing a frame.
 */
package com.renvetro.jkpp;

import java.io.IOException;

public class FrameReadException extends IOException {
	private static final long serialVersionUID = 1L;
}
