package com.bigkoo.pickerview.listener;

/**
 * Stand-in for the Android-PickerView library (com.bigkoo.pickerview), a small replacement written
 * for this app: told when a picker closes, whichever way it closed.
 */
public interface OnDismissListener {

	/** {@code o} is the picker that closed. */
	void onDismiss(Object o);
}
