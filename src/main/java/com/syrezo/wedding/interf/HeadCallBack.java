/*
 * Single-method callback interface; implementers supply the code run when callback() is invoked.
 */
package com.syrezo.wedding.interf;

public interface HeadCallBack {
	void callback();
}
