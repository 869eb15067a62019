package com.cyveto.mojing.input.base;

import android.util.Log;
import android.view.MotionEvent;

import com.cyveto.mojing.input.MojingInputManagerBaseClass;

public class AxisTranslationGamepad extends AxisTranslation
{
	public int mDPAD_CENTER_DesCode;
    public int mDPAD_DOWN;
    public float mOriginalCenterRange;
    public int mDPAD_KEYTYPE;
    
    public int mDPAD_LEFT;
    public int mDPAD_LEFT_DOWN;
    public int mDPAD_LEFT_UP;
    public int mDPAD_RIGHT;
    public int mDPAD_RIGHT_DOWN;
    public int mDPAD_RIGHT_UP;
    public int mDPAD_UP;
    
    public int mIS_USE_DPAD_CENTER;
    public int mAxisXSrcCode;
    public int mAxisYSrcCode;
    public float mYOriginalRangeMax;
    public float mYOriginalRangeMin;
    
    
    public long mlongPressTime=-1;

    public long mRepeatInterval = -1;
	public boolean mIsRepeat = false;
    
    int mKeyDownNow = -1;
    int mKeyDownLast = -1;
    long mDownTimeLast = -1;
    long mEventTimeLast = -1;
	protected float mxOldValuef = 0;
	protected float myOldValuef = 0;
	
	public AxisTranslationGamepad()
	{
	}
	
	/**
	 * Key state machine. A new direction sends up for the previous key, then down for the new one.
	 * An unchanged direction sends long press or repeat instead. The center key is silent unless
	 * USEDPAD_CENTER is set.
	 */
	boolean checkAndInitKeyState(long now, MojingInputManagerBaseClass manager, String deviceName)
	{
		 boolean ifChanged = false;
		
		// Down, up and long press all use this device/destination name, so a listener can pair
		// them.
		String strkeyName = deviceName + "/" + mDesCode;

        // Process the event along to our current keystate, but only if it's actually a different key.
        // (as far as we're concerned anyways, that is, because trigger values etc can duplicate)
        if (mKeyDownNow != mKeyDownLast) {
            // Send a KeyUp event for our last state (if any)
            if (mKeyDownLast != -1)
            {
                // The center key is only reported when dpad center is in use
                if (mIS_USE_DPAD_CENTER == AxisSet.USEDPAD_CENTER || mKeyDownLast != mDPAD_CENTER_DesCode){
                	Log.d("onKeyUp", deviceName + " " + mKeyDownLast);
                    manager.onKeyUp(strkeyName, mKeyDownLast);
                    ifChanged = true;
                }
            }
            
             // The center key is only reported when dpad center is in use
            if (mIS_USE_DPAD_CENTER == AxisSet.USEDPAD_CENTER || mKeyDownNow != mDPAD_CENTER_DesCode){
            	Log.d("onKeyDown", deviceName + " " + mKeyDownNow);
            	manager.onKeyDown(strkeyName, mKeyDownNow);
                ifChanged = true;
            }
            
            // Update our current keystate
            mKeyDownLast = mKeyDownNow;
            // A change restarts both the long-press and repeat clocks from this event.
            mDownTimeLast = now;
            mEventTimeLast = now;
        }
        // In this case the keystate has not changed, so we only send updates, and via the ACTION_DOWN event.
        else {
            // A held center key is not reported unless dpad center is in use
            if (mIS_USE_DPAD_CENTER != AxisSet.USEDPAD_CENTER && mKeyDownNow == mDPAD_CENTER_DesCode)
            {
                // Returns true although nothing was sent, so callers cannot use this as a "sent"
                // flag.
                return true;
            }
            // Should a LONGPRESS be raised?
            if (now - mDownTimeLast > mlongPressTime)
            {
            	manager.onKeyLongPress(strkeyName, mKeyDownLast);
                ifChanged = true;
                
                // Update our downtime for the next LONGPRESS (if desired)
                mDownTimeLast = now;
                mEventTimeLast = now;
            }
            // Otherwise, if desired, raise another ACTION_DOWN event when the key is pressed for a certain timeout
            else if (mIsRepeat)
            {
                // Time to get clocking!
                long currentTime = System.currentTimeMillis();

                // If the timeout has been exceeded, mark it so and set a new timeout
                if (currentTime - mEventTimeLast >= mRepeatInterval)
                {
                	manager.onKeyDown(strkeyName, mKeyDownLast);
                    ifChanged = true;
                    
                	mEventTimeLast = currentTime;
                }
            }
        }
		return ifChanged;
	}

	@Override
	public boolean dispatchGenericMotionEvent(int srcCode, float x, float y, float z, MojingInputManagerBaseClass manager, String deviceName)
	{
		if (srcCode != mAxisXSrcCode && srcCode != mAxisYSrcCode) {
			return false;
		}
		
		long timeNow = System.currentTimeMillis();

		// Unchanged x and y return false before any key mapping, so long press and repeat only
		// fire on events whose values moved.
		boolean ifChanged = (Math.abs(x - mxOldValuef) > FLOAT_PRECISION || Math.abs(y - myOldValuef) > FLOAT_PRECISION) ? true
				: false;
		
		if (ifChanged)
		{
			mxOldValuef = x;
			myOldValuef = y;
		} else {
			return false;
		}

		// The dead zone is an open square of half-width mOriginalCenterRange. Its default of 0
		// leaves the zone empty.
		if ((x > -mOriginalCenterRange && x < mOriginalCenterRange) 
				&& (y > -mOriginalCenterRange && y < mOriginalCenterRange))
		{
			mKeyDownNow = mDPAD_CENTER_DesCode;
		}
		else {
			
			if (DPAD_KEYTYPE_8_KEY == mDPAD_KEYTYPE) {
				// x of 0 gives Infinity (vertical). x and y both 0 give NaN, which fails every
				// comparison and falls to the up/down branch.
				float slope = Math.abs(y / x);
				// These bounds are tan(22.5°) and tan(67.5°). They split the plane into eight 45°
				// sectors centred on the axes and diagonals.
				if(slope < 0.41421357f)
				{
					// x at or just above 0 (within FLOAT_PRECISION) counts as left. Positive y
					// maps to down.
					if (x - 0.0f > FLOAT_PRECISION){
						mKeyDownNow = mDPAD_RIGHT;
					}
					else{
						mKeyDownNow = mDPAD_LEFT;
					}
				}
				else if(slope < 2.4142137f)
				{
					if (x - 0.0f > FLOAT_PRECISION){
						if(y - 0.0f > FLOAT_PRECISION){
							mKeyDownNow = mDPAD_RIGHT_DOWN;
						}
						else{
							mKeyDownNow = mDPAD_RIGHT_UP;
						}
					}
					else{
						if(y - 0.0f > FLOAT_PRECISION){
							mKeyDownNow = mDPAD_LEFT_DOWN;
						}
						else{
							mKeyDownNow = mDPAD_LEFT_UP;
						}
					}
				}
				
				else{
					if(y - 0.0f > FLOAT_PRECISION){
						mKeyDownNow = mDPAD_DOWN;
					}
					else{
						mKeyDownNow = mDPAD_UP;
					}
				}
			}
			else
			{
				// Four-key mode: an exact diagonal (|y/x| = 1) is resolved as vertical.
				if(Math.abs(y / x)>= 1.0f)
				{
					if(y - 0.0f > FLOAT_PRECISION){
						mKeyDownNow = mDPAD_DOWN;
					}
					else{
						mKeyDownNow = mDPAD_UP;
					}
				}
				else{
					if (x - 0.0f > FLOAT_PRECISION){
						mKeyDownNow = mDPAD_RIGHT;
					}
					else{
						mKeyDownNow = mDPAD_LEFT;
					}
				}
			}
		}

		// The result is ignored. Any moved x or y reports the event as handled.
		checkAndInitKeyState(timeNow, manager, deviceName);
		return true;
	}
	
	@Override
    public boolean dispatchGenericMotionEvent(MotionEvent e, MojingInputManagerBaseClass manager, String deviceName)
	{
		if (mAxisXSrcCode < 0 && mAxisYSrcCode < 0) {
			return false;
		}
		
		float x = e.getAxisValue(mAxisXSrcCode);
		float y = e.getAxisValue(mAxisYSrcCode);
		float z = 0.0f;
		
		// Passes the X code as srcCode so the source check accepts it. z is unused here.
		return dispatchGenericMotionEvent(mAxisXSrcCode, x, y, z, manager, deviceName);
	}
	
	@Override
	public boolean isUsedAxis(int srcCode)
	{
		return (mAxisXSrcCode == srcCode || mAxisYSrcCode == srcCode) ? true : false;
	}
	
	@Override
    public void setOriginalRangeForAxis(int iXorY, float originalRangeMax, float originalRangeMin)
    {
		if (mAxisXSrcCode == iXorY) 
		{
			mXOriginalRangeMax = originalRangeMax;
			mXOriginalRangeMin = originalRangeMin;
			// The dead zone comes from the X span only: a quarter of it. For example, -1..1 gives
			// 0.5. The Y range is stored but does not affect the dead zone.
			mOriginalCenterRange = 0.25f * (originalRangeMax - originalRangeMin);
		}
		else if (mAxisYSrcCode == iXorY)
		{
			mYOriginalRangeMax = originalRangeMax;
			mYOriginalRangeMin = originalRangeMin;
		}
    }
}
