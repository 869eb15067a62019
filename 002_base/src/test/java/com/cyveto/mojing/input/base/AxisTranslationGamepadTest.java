/*
 * Tests how AxisTranslationGamepad turns an X/Y stick position into direction key events on a
 * recording manager. When the direction changes, it sends key-up for the old direction and then
 * key-down for the new one, in both four-key and eight-key modes. The tests also cover long press
 * and repeat on a held direction, the optional center key, input that is not taken, and the
 * MotionEvent path.
 */
package com.cyveto.mojing.input.base;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AxisTranslationGamepadTest {
    private static final int X = MotionEvent.AXIS_X;
    private static final int Y = MotionEvent.AXIS_Y;

    private final Recorder manager = new Recorder();
    private final AxisTranslationGamepad gamepad = new AxisTranslationGamepad();

    @Before
    public void setUp() {
        // The key codes are distinct so each recorded line shows which direction fired; a key name
        // is recorded as "pad/7", the device name and mDesCode joined by a slash.
        gamepad.mDesCode = 7;
        gamepad.mAxisXSrcCode = X;
        gamepad.mAxisYSrcCode = Y;
        gamepad.mDPAD_UP = 19;
        gamepad.mDPAD_DOWN = 20;
        gamepad.mDPAD_LEFT = 21;
        gamepad.mDPAD_RIGHT = 22;
        gamepad.mDPAD_CENTER_DesCode = 23;
        gamepad.mDPAD_RIGHT_UP = 31;
        gamepad.mDPAD_RIGHT_DOWN = 32;
        gamepad.mDPAD_LEFT_UP = 33;
        gamepad.mDPAD_LEFT_DOWN = 34;
        gamepad.mDPAD_KEYTYPE = AxisTranslation.DPAD_KEYTYPE_4_KEY;
        // A one-minute long-press time keeps long presses out of every test that does not lower
        // it.
        gamepad.mlongPressTime = 60000;
        gamepad.setOriginalRangeForAxis(X, 1f, -1f);
    }

    private void move(float x, float y) {
        // X is passed as the source code, and the translation reads both x and y from this single
        // call.
        gamepad.dispatchGenericMotionEvent(X, x, y, 0f, manager, "pad");
    }

    @Test
    public void directionsBecomeKeys() {
        move(1f, 0.2f);
        assertEquals(asList("down pad/7 22"), manager.take());
        // In four-key mode the larger component wins, and a negative y counts as up: right is
        // released and then up (19) is pressed.
        move(-0.3f, -1f);
        assertEquals(asList("up pad/7 22", "down pad/7 19"), manager.take());

        gamepad.mDPAD_KEYTYPE = AxisTranslation.DPAD_KEYTYPE_8_KEY;
        // In eight-key mode, x=1 and y=1 give right-down (32), and x=-1 with y=-0.9 gives left-up
        // (33).
        move(1f, 1f);
        assertEquals(asList("up pad/7 19", "down pad/7 32"), manager.take());
        move(-1f, -0.9f);
        assertEquals(asList("up pad/7 32", "down pad/7 33"), manager.take());
        // Even in eight-key mode, a small off-axis component such as 0.1 still gives a straight
        // direction.
        move(-1f, 0.1f);
        assertEquals(asList("up pad/7 33", "down pad/7 21"), manager.take());
        move(0.1f, 1f);
        assertEquals(asList("up pad/7 21", "down pad/7 20"), manager.take());
    }

    @Test
    public void heldDirectionGivesLongPressOrRepeat() throws Exception {
        move(1f, 0f);
        manager.take();
        move(0.9f, 0f);
        // Holding the same direction within the long-press time raises nothing.
        assertEquals(Collections.emptyList(), manager.take());

        gamepad.mlongPressTime = 10;
        Thread.sleep(20);
        move(1f, 0f);
        // After sleeping 20 ms with a 10 ms limit, the held direction raises one long press and no
        // key-down.
        assertEquals(asList("long pad/7 22"), manager.take());

        gamepad.mlongPressTime = 60000;
        gamepad.mIsRepeat = true;
        gamepad.mRepeatInterval = 0;
        move(0.9f, 0f);
        // With repeat on and an interval of 0, the held direction raises key-down again.
        assertEquals(asList("down pad/7 22"), manager.take());
    }

    @Test
    public void centerIsSilentUnlessEnabled() {
        move(1f, 0f);
        manager.take();
        move(0.1f, -0.1f);
        // x=0.1 and y=-0.1 count as center, which releases right; x=0.2 is still center and raises
        // nothing.
        assertEquals(asList("up pad/7 22"), manager.take());
        move(0.2f, 0f);
        assertEquals(Collections.emptyList(), manager.take());

        gamepad.mIS_USE_DPAD_CENTER = AxisSet.USEDPAD_CENTER;
        move(1f, 0f);
        move(0f, 0.1f);
        // With the center key enabled, leaving the earlier center position releases key 23 before
        // right is pressed, and returning to center presses 23 again.
        assertEquals(asList("up pad/7 23", "down pad/7 22", "up pad/7 22", "down pad/7 23"), manager.take());
    }

    @Test
    public void unchangedOrForeignAxesAreNotTaken() {
        // The Z axis is not one of this translation's sources, so it is refused and raises
        // nothing.
        assertFalse(gamepad.dispatchGenericMotionEvent(MotionEvent.AXIS_Z, 1f, 0f, 0f, manager, "pad"));
        move(1f, 0f);
        // Dispatching with Y as the source at the same position changes nothing, so it returns
        // false and raises no second event.
        assertFalse(gamepad.dispatchGenericMotionEvent(Y, 1f, 0f, 0f, manager, "pad"));
        assertEquals(asList("down pad/7 22"), manager.take());
    }

    @Test
    public void motionEventGivesTheSameKeys() {
        // The MotionEvent path reads X and Y from the event: y=1 gives down (20).
        assertTrue(gamepad.dispatchGenericMotionEvent(Recorder.motion(0f, 1f, 0f), manager, "pad"));
        assertEquals(asList("down pad/7 20"), manager.take());
    }
}
