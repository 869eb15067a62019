/*
 * Passes axes through unscaled under their own codes. The MotionEvent path reports each registered
 * axis whose raw value moved by more than FLOAT_PRECISION and stores the new value, while the
 * pre-split path reports z under the given code.
 */
package com.cyveto.mojing.input.base;

import android.util.SparseArray;
import android.view.MotionEvent;

import com.cyveto.mojing.input.MojingInputManagerBaseClass;

public class AxisTranslationOriginal extends AxisTranslation {
	
	/**
	 * Keyed by axis code; each value is the last raw value reported for it.
	 */
	SparseArray<Float> axisArray = new SparseArray<Float>();
	
	/**
	 * Adding a code that is already present replaces its stored value.
	 */
	public void addAxisAndAxisValue(int iMojingKey, float oldValue){
		axisArray.put(iMojingKey, oldValue);
	}
	
	@Override
	public boolean isUsedAxis(int srcCode) {
		// Never claims a code, so lookups by source code always pass over it.
		return false;
	}

	@Override
	public void setOriginalRangeForAxis(int iXorY, float originalRangeMax,
			float originalRangeMin) {
	}

	@Override
	public boolean dispatchGenericMotionEvent(int srcCode, float x, float y,
			float z, MojingInputManagerBaseClass manager, String deviceName) {
		manager.onMove(deviceName, srcCode, z);
		return true;
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent e,
			MojingInputManagerBaseClass manager, String deviceName) {
		for(int i=0;i<axisArray.size();i++){
			int key=axisArray.keyAt(i);
			float oldValue=axisArray.valueAt(i);
			float newValue=e.getAxisValue(key);
			
			if(Math.abs(newValue-oldValue)>FLOAT_PRECISION){
				manager.onMove(deviceName, key, newValue);
				axisArray.setValueAt(i, newValue);
			}
		}
		// Returns true even when no axis moved.
		return true;
	}

}
