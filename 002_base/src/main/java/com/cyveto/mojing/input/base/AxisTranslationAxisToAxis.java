/*
 * Forwards one source axis to one destination code, scaled by the X original range. From a
 * MotionEvent it reports only when the value moved by more than FLOAT_PRECISION, while the
 * pre-split call reports on every matching code.
 */
package com.cyveto.mojing.input.base;

import android.view.MotionEvent;

import com.cyveto.mojing.input.MojingInputManagerBaseClass;

public class AxisTranslationAxisToAxis extends AxisTranslation 
{
	public int mSrcCode;
	private float mAxisOrginalValue = -1.0f;
	/**
	 * Starts at 0, so a first reading of 0 is not reported.
	 */
	private float mAxisOldValue;
	
	@Override
    public boolean dispatchGenericMotionEvent(int srcCode, float x, float y, float z, MojingInputManagerBaseClass manager, String deviceName)
	{
    	if (srcCode == mSrcCode) 
    	{
    		// Only z is used here; x and y are ignored.
    		manager.onMove(deviceName, mDesCode, getDesRange(z));
			return true;
    	}
    	return false;
	}
	
	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent e, MojingInputManagerBaseClass manager, String deviceName)
	{
		boolean ifChanged = false;
        if(mSrcCode>=0){
        	mAxisOrginalValue = e.getAxisValue(mSrcCode);
        	if(Math.abs(mAxisOrginalValue - mAxisOldValue) > FLOAT_PRECISION)
        	{
        		mAxisOldValue = mAxisOrginalValue;
        		manager.onMove(deviceName, mDesCode, getDesRange(mAxisOrginalValue));
        		ifChanged = true;
        	}
        }
        return ifChanged;
	}

	public boolean isUsedAxis(int srcCode)
    {
    	return (mSrcCode == srcCode) ? true : false;
    }

	@Override
    public void setOriginalRangeForAxis(int iXorY, float originalRangeMax, float originalRangeMin)
    {
    	// The axis argument is ignored, so any code sets the single range that getDesRange uses.
    	mXOriginalRangeMax = originalRangeMax;
		mXOriginalRangeMin = originalRangeMin;
    }
}
