/*
 * Integer status codes for SDK calls: zero means success, negative values mean failure.
 */
package com.pi.pipanosdk;

public class ErrCode {
	public static final int SUCCESS = 0;
	public static final int UNKNOWN_ERROR = -1;
	public static final int TIMEOUT = -2;
	public static final int VIEW_INIT_FAIL = -1000;
	public static final int VIEW_INSTANTIATION_FAIL = -1001;
}
