/*
 * Callback interface with one method, secondAction(), whose body the implementer supplies.
 */
package com.syrezo.wedding.interf;

public interface HeadRightSecondAction {
	void secondAction();
}
