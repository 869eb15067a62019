package com.cyveto.mojing.input;

import android.content.Context;

/**
 * Receives the translated input of the devices. Implemented by the caller of the library.
 */
public abstract class MojingInputManagerBaseClass {

    public abstract void onKeyDown(String keyName, int code);

    public abstract void onKeyUp(String keyName, int code);

    public abstract void onKeyLongPress(String keyName, int code);

    public abstract void onMove(String deviceName, int code, float value);

    public abstract void onMove(String deviceName, int code, float x, float y, float z);

    /** The context that a Bluetooth device opens its GATT connection with. */
    public abstract Context getCurrentContext();
}
