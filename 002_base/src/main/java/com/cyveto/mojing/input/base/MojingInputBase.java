package com.cyveto.mojing.input.base;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.mojing.input.MojingInputManagerBaseClass;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of an input device: its translations turn its axis values into events for mManager.
 */
public abstract class MojingInputBase {
    protected int mType;
    protected boolean mbIsDeviceConnect = false;
    /// the device's name, sent with every event that its translations raise
    protected String mUniqueName;
    /// set by the caller before the device raises events
    public MojingInputManagerBaseClass mManager;
    /// filled by the device in _initAxes()
    protected List<AxisTranslation> mAxisTranslationList = new ArrayList<AxisTranslation>();

    public void Init(String device_name, String identifier, String location, Object userdata)
    {
        mUniqueName = device_name;
        _initAxes();
    }

    public boolean Connect()
    {
        return _Connect();
    }

    public boolean Disconnect()
    {
        return _Disconnect();
    }

    protected abstract void _initAxes();

    protected abstract boolean _Connect();

    protected abstract boolean _Disconnect();

    public abstract boolean dispatchGenericMotionEvent(MotionEvent e);

    public abstract boolean dispatchKeyEvent(KeyEvent e);

    public abstract boolean dispatchGenericMotionEvent(int srcCode, float x, float y, float z);
}
