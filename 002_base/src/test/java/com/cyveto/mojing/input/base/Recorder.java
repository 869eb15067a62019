/*
 * Implements the library's callback class for the tests by writing each event as one text line:
 * kind, name, code and values. Tests drain these lines with take() and compare them with the
 * expected sequence. It also builds joystick MotionEvents for the translations' MotionEvent path,
 * and it returns the Robolectric application as the context that the Bluetooth code uses to open
 * its GATT connection.
 */
package com.cyveto.mojing.input.base;

import android.content.Context;
import android.view.MotionEvent;

import com.cyveto.mojing.input.MojingInputManagerBaseClass;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The caller's manager in the tests: records each event it receives as one line. */
class Recorder extends MojingInputManagerBaseClass {
    /**
     * Lines are kept in arrival order and cleared only by take().
     */
    final List<String> events = new ArrayList<String>();

    @Override
    public void onKeyDown(String keyName, int code) {
        events.add("down " + keyName + " " + code);
    }

    @Override
    public void onKeyUp(String keyName, int code) {
        events.add("up " + keyName + " " + code);
    }

    @Override
    public void onKeyLongPress(String keyName, int code) {
        events.add("long " + keyName + " " + code);
    }

    @Override
    public void onMove(String deviceName, int code, float value) {
        // String concatenation prints floats such as 0.5f as "0.5" and 1f as "1.0", and the
        // expected strings in the tests rely on this.
        events.add("move " + deviceName + " " + code + " " + value);
    }

    @Override
    public void onMove(String deviceName, int code, float x, float y, float z) {
        events.add("move " + deviceName + " " + code + " " + x + " " + y + " " + z);
    }

    @Override
    public Context getCurrentContext() {
        // The Robolectric application serves as a real Context for opening the GATT connection.
        return RuntimeEnvironment.getApplication();
    }

    /** Returns the events recorded since the last call. */
    List<String> take() {
        // The lines are copied before clearing so that the returned list keeps them.
        List<String> taken = new ArrayList<String>(events);
        events.clear();
        return taken;
    }

    /** A joystick event carrying the given x, y and z axis values. */
    static MotionEvent motion(float x, float y, float z) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.toolType = MotionEvent.TOOL_TYPE_UNKNOWN;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_X, x);
        coords.setAxisValue(MotionEvent.AXIS_Y, y);
        coords.setAxisValue(MotionEvent.AXIS_Z, z);
        // Builds a single-pointer ACTION_MOVE from a joystick source with scales of 1 and every
        // flag, state and id set to 0; only the X, Y and Z axes carry values.
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[] {properties},
                new MotionEvent.PointerCoords[] {coords}, 0, 0, 1f, 1f, 0, 0,
                android.view.InputDevice.SOURCE_JOYSTICK, 0);
    }
}
