package com.cyveto.mojing.input.base;

/// Axis settings that are set by the user of this class: the axis and key codes to translate.
///	A code of -1 means it is not defined by the user.
public class AxisSet extends AxisBase {
    
    /**
     * The "not used" flags share 0. AxisTranslationGamepad compares against USEDPAD_CENTER, so any
     * value other than 1 suppresses the center key.
     */
    static final int NOT_USEDPAD_CENTER = 0;
    static final int NOT_USE_JOYSTICK_TO_GAMEPAD = 0;
    static final int USEDPAD_CENTER = 1;
    
    public int mDPAD_DOWN;
    public int mDPAD_LEFT;
    
    /// use joystick to gamepad key: up, down, left, right, eight keys indictated by the next eight paramters
    public int mDPAD_LEFT_DOWN;
    public int mDPAD_LEFT_UP;
    public int mDPAD_RIGHT;
    public int mDPAD_RIGHT_DOWN;
    public int mDPAD_RIGHT_UP;
    
    /// use joystick to gamepad key: no one clicked, this can be appear when the joystick is not used
    /// just only used to an Int to indicate to use dpad center key
    public int mIS_USE_DPAD_CENTER;
    public String mAxisSetame;
    
    public int mAxisValueMax;
    public int mAxisValueMin;
    /// use joystick to gamepad key: for XYZ axis, the source indictator from the system and des indictor to the manager
    public int mAxisXSrcCode;
    public int mAxisYSrcCode;
    public int mAxisZSrcCode;
    
    /// "-1" means not user define
    
    public int mDPAD_CENTER_DesCode;
    public int mDPAD_UP;
    public int mIsJoystickToGamepad;
    
    /**
     * Every key code starts at -1 (not defined by the user), and joystick-to-gamepad and the
     * center key start off. The value range and name keep Java defaults.
     */
    public AxisSet()
    {
    	AXIS_TYPE=1;
    	
        mIsJoystickToGamepad = NOT_USE_JOYSTICK_TO_GAMEPAD;
        mDPAD_UP = -1;
        mDPAD_DOWN = -1;
        mDPAD_LEFT = -1;
        mDPAD_RIGHT = -1;
        mDPAD_RIGHT_UP = -1;
        mDPAD_RIGHT_DOWN = -1;
        mDPAD_LEFT_UP = -1;
        mDPAD_LEFT_DOWN = -1;
        mIS_USE_DPAD_CENTER = NOT_USEDPAD_CENTER;
        mDPAD_CENTER_DesCode = -1;
        mAxisXSrcCode = AxisTranslation.AXIS_UNKOWN;
        mAxisYSrcCode = AxisTranslation.AXIS_UNKOWN;
        mAxisZSrcCode = AxisTranslation.AXIS_UNKOWN;
        
    }
    

};
