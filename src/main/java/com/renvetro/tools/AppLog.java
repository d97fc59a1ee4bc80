/*
 * Static logging facade that forwards error, warning, info, debug and verbose calls, with or
 * without a Throwable, to a pluggable IImplement. Until setImplement installs one, every call logs
 * nothing and returns 0. The backend lives in a single static field, so it applies process-wide
 * and is swapped without synchronization.
 */
package com.renvetro.tools;

public class AppLog {

	/**
	 * Backend contract taking a tag, a message and an optional Throwable; its int result is passed
	 * straight back to AppLog's callers.
	 */
	public static interface IImplement {

		public int e(String tag, String message);
		public int w(String tag, String message);
		public int i(String tag, String message);
		public int d(String tag, String message);
		public int v(String tag, String message);

		public int e(String tag, String message, Throwable t);
		public int w(String tag, String message, Throwable t);
		public int i(String tag, String message, Throwable t);
		public int d(String tag, String message, Throwable t);
		public int v(String tag, String message, Throwable t);

	}

	private static IImplement _Implement;
	
	/**
	 * Replaces the backend and returns the previous one, possibly null, so a caller can restore it
	 * later.
	 */
	public static IImplement setImplement(IImplement impl) {
		IImplement prev = _Implement;
		_Implement = impl;
		return prev;
	}

	public static IImplement getImplement() {
		return _Implement;
	}
	
	/**
	 * Like every wrapper below, returns 0 without logging when no backend is set, and otherwise
	 * returns the backend's result.
	 */
	public static int e(String tag, String message) {
		if (_Implement == null) {
			return 0;
		}
		return _Implement.e(tag, message);
	}
	
	public static int w(String tag, String message) {
		if (_Implement == null) {
			return 0;
		}
		return _Implement.w(tag, message);
	}
	
	public static int i(String tag, String message) {
		if (_Implement == null) {
			return 0;
		}
		return _Implement.i(tag, message);
	}
	
	public static int d(String tag, String message) {
		if (_Implement == null) {
			return 0;
		}
		return _Implement.d(tag, message);
	}
	
	public static int v(String tag, String message) {
		if (_Implement == null) {
			return 0;
		}
		return _Implement.v(tag, message);
	}
	
	public static int e(String tag, String message, Throwable t) {
		if (_Implement == null) {
			return 0;
		}
		return _Implement.e(tag, message, t);
	}
	
	public static int w(String tag, String message, Throwable t) {
		if (_Implement == null) {
			return 0;
		}
		return _Implement.w(tag, message, t);
	}
	
	public static int i(String tag, String message, Throwable t) {
		if (_Implement == null) {
			return 0;
		}
		return _Implement.i(tag, message, t);
	}
	
	public static int d(String tag, String message, Throwable t) {
		if (_Implement == null) {
			return 0;
		}
		return _Implement.d(tag, message, t);
	}
	
	public static int v(String tag, String message, Throwable t) {
		if (_Implement == null) {
			return 0;
		}
		return _Implement.v(tag, message, t);
	}

}
