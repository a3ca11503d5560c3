package com.bigkoo.pickerview.model;

/**
 * Stand-in for the Android-PickerView library (com.bigkoo.pickerview), a small replacement written
 * for this app: an item that tells the picker which text its wheel shows.
 */
public interface IPickerViewData {

	String getPickerViewText();
}
