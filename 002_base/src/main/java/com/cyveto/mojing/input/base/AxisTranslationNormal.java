/*
 * Groups up to three source axes under one destination code and reports them together as an x, y,
 * z triple, each scaled by its own original span (X through the base fields). The MotionEvent path
 * keeps the last sent triple and reports only when at least one component moved by more than
 * FLOAT_PRECISION. The pre-split path reports on every call whose code matches any of the three
 * axes.
 */
package com.cyveto.mojing.input.base;

import android.view.MotionEvent;

import com.cyveto.mojing.input.MojingInputManagerBaseClass;

public class AxisTranslationNormal extends AxisTranslation {
	public int mAxisXSrcCode;
	public int mAxisYSrcCode;
	public int mAxisZSrcCode;

	public float mYOriginalRangeMax = 100.0f;
	public float mYOriginalRangeMin = -100.0f;

	public float mZOriginalRangeMax = 100.0f;
	public float mZOriginalRangeMin = -100.0f;

	/**
	 * Slots 0, 1 and 2 hold X, Y and Z; a slot whose code is negative is never read, so it keeps
	 * its last value, initially 0.
	 */
	private final float[] mAxisOrginalValues = new float[3];
	private final float[] mAxisOldValues = new float[3];

	@Override
	public boolean isUsedAxis(int srcCode) {
		return (mAxisXSrcCode == srcCode || mAxisYSrcCode == srcCode || mAxisZSrcCode == srcCode) ? true
				: false;
	}

	@Override
	public void setOriginalRangeForAxis(int iXorY, float originalRangeMax,
			float originalRangeMin) {
		// A code that matches several axes only sets the first match, checked X before Y before Z.
		if (mAxisXSrcCode == iXorY) {
			mXOriginalRangeMax = originalRangeMax;
			mXOriginalRangeMin = originalRangeMin;
		} else if (mAxisYSrcCode == iXorY) {
			mYOriginalRangeMax = originalRangeMax;
			mYOriginalRangeMin = originalRangeMin;
		} else if (mAxisZSrcCode == iXorY) {
			mZOriginalRangeMax = originalRangeMax;
			mZOriginalRangeMin = originalRangeMin;
		}
	}

	@Override
	public boolean dispatchGenericMotionEvent(int srcCode, float x, float y,
			float z, MojingInputManagerBaseClass manager, String deviceName) {
		// Any one of the three codes sends all three values at once, each scaled by its own
		// original span.
		if (srcCode == mAxisXSrcCode || srcCode == mAxisYSrcCode
				|| srcCode == mAxisZSrcCode) {
			{
				manager.onMove(deviceName, mDesCode, getDesRange(x),
						getDesRange(y, mYOriginalRangeMax, mYOriginalRangeMin),
						getDesRange(z, mZOriginalRangeMax, mZOriginalRangeMin));
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent e,
			MojingInputManagerBaseClass manager, String deviceName) {
		boolean ifChanged = false;

		if (mAxisXSrcCode >= 0) {
			mAxisOrginalValues[0] = e.getAxisValue(mAxisXSrcCode);
		}

		if (mAxisYSrcCode >= 0) {
			mAxisOrginalValues[1] = e.getAxisValue(mAxisYSrcCode);
		}

		if (mAxisZSrcCode >= 0) {
			mAxisOrginalValues[2] = e.getAxisValue(mAxisZSrcCode);
		}

		// One moved component is enough to resend all three, e.g. old (0, 0, 0) and new (0, 0.5,
		// 0) sends the whole new triple.
		if (Math.abs(mAxisOrginalValues[0] - mAxisOldValues[0]) > FLOAT_PRECISION
				|| Math.abs(mAxisOrginalValues[1] - mAxisOldValues[1]) > FLOAT_PRECISION
				|| Math.abs(mAxisOrginalValues[2] - mAxisOldValues[2]) > FLOAT_PRECISION) {
			// Stored before the callback, so the next event is compared against what was just
			// sent.
			mAxisOldValues[0] = mAxisOrginalValues[0];
			mAxisOldValues[1] = mAxisOrginalValues[1];
			mAxisOldValues[2] = mAxisOrginalValues[2];
			manager.onMove(deviceName, mDesCode,
					getDesRange(mAxisOrginalValues[0]),
					getDesRange(mAxisOrginalValues[1], mYOriginalRangeMax, mYOriginalRangeMin),
					getDesRange(mAxisOrginalValues[2], mZOriginalRangeMax, mZOriginalRangeMin));
			ifChanged = true;
		}
		return ifChanged;
	}

}
