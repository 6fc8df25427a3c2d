/*
 * Single-method interface; implementers supply the code run when action() is invoked.
 */
package com.syrezo.wedding.interf;

public interface HeadOtherAction {
	void action();
}
