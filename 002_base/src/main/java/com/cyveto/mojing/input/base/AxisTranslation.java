/*
 * Base for mapping raw controller axis values onto the manager's destination codes. Each subclass
 * decides which source axis codes it claims and records their original ranges. It then forwards
 * scaled values through the manager, either read from a MotionEvent or passed in already split
 * into x, y and z. Scaling multiplies a value by the ratio of the target span to the original
 * span.
 */
package com.cyveto.mojing.input.base;

import android.view.MotionEvent;

import com.cyveto.mojing.input.MojingInputManagerBaseClass;

public abstract class AxisTranslation
{
	protected int mDesCode;
    public float mRangeMax;
    public float mRangeMin;
    
    public float mXOriginalRangeMax = 100.0f;
    public float mXOriginalRangeMin = -100.0f;
    
    public String mdeviceUniqueName;
    
    /**
     * Negative axis codes count as unassigned; subclasses skip reading them from a MotionEvent.
     */
    final public static int AXIS_UNKOWN = -1;
    final static public int DPAD_KEYTYPE_4_KEY = 1;
    final static public int DPAD_KEYTYPE_8_KEY = 2;
    /**
     * Subclasses treat a change at or below this amount as no movement.
     */
    final static public float FLOAT_PRECISION =1e-6f;
    
    abstract public boolean isUsedAxis(int srcCode);
    
    abstract public void setOriginalRangeForAxis(int iXorY, float originalRangeMax, float originalRangeMin);
    
    public boolean dispatchGenericMotionEvent(int srcCode, float x, float y, float z, MojingInputManagerBaseClass manager, String deviceName)
    {
    	return false;
    }
    
    abstract public boolean dispatchGenericMotionEvent(MotionEvent e, MojingInputManagerBaseClass manager, String deviceName);
    
    public float getDesRange(float value)
    {
    	return getDesRange(value, mXOriginalRangeMax, mXOriginalRangeMin);
    }
    
    protected float getDesRange(float value, float originalRangeMax, float originalRangeMin)
    {
    	// No offset is applied, so 0 always maps to 0; e.g. target 0..1 with original -100..100
    	// maps 50 to 1 * 50 / 200 = 0.25.
    	return (mRangeMax - mRangeMin) * value / (originalRangeMax - originalRangeMin);
    }
}
