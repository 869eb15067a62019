/*
 * Tests three translations against a recording manager. AxisTranslationNormal scales three axes
 * into one move, AxisTranslationAxisToAxis scales one axis into one value, and
 * AxisTranslationOriginal reports the raw values of the axes registered with it; each one raises
 * an event only when the values it reads change.
 */
package com.cyveto.mojing.input.base;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AxisTranslationTest {
    private final Recorder manager = new Recorder();

    @Test
    public void normalGivesOneScaledMoveOnChange() {
        AxisTranslationNormal normal = new AxisTranslationNormal();
        normal.mDesCode = 4;
        normal.mAxisXSrcCode = MotionEvent.AXIS_X;
        normal.mAxisYSrcCode = MotionEvent.AXIS_Y;
        normal.mAxisZSrcCode = MotionEvent.AXIS_Z;
        normal.mRangeMax = 1f;
        normal.mRangeMin = -1f;

        // With no original range set, x=50 becomes 0.5 and y=-100 becomes -1.0 in the target range
        // of 1 to -1.
        assertTrue(normal.dispatchGenericMotionEvent(Recorder.motion(50f, -100f, 0f), manager, "pad"));
        // The same values a second time return false and raise no event.
        assertFalse(normal.dispatchGenericMotionEvent(Recorder.motion(50f, -100f, 0f), manager, "pad"));
        assertTrue(normal.dispatchGenericMotionEvent(Recorder.motion(50f, -100f, 20f), manager, "pad"));
        assertEquals(asList("move pad 4 0.5 -1.0 0.0", "move pad 4 0.5 -1.0 0.2"), manager.take());

        // Y and Z are scaled by their own original ranges, on both dispatch paths.
        normal.setOriginalRangeForAxis(MotionEvent.AXIS_Z, 40f, 0f);
        // The expected z fits a scaling of the target span over the original span: 40 times 2 over
        // 40 gives 2.0.
        assertTrue(normal.dispatchGenericMotionEvent(Recorder.motion(50f, -100f, 40f), manager, "pad"));
        assertTrue(normal.dispatchGenericMotionEvent(MotionEvent.AXIS_Y, 50f, -100f, 40f, manager, "pad"));
        assertEquals(asList("move pad 4 0.5 -1.0 2.0", "move pad 4 0.5 -1.0 2.0"), manager.take());
    }

    @Test
    public void axisToAxisGivesOneScaledMoveOnChange() {
        AxisTranslationAxisToAxis axis = new AxisTranslationAxisToAxis();
        axis.mDesCode = 5;
        axis.mSrcCode = MotionEvent.AXIS_Z;
        axis.mRangeMax = 2f;
        axis.setOriginalRangeForAxis(MotionEvent.AXIS_Z, 10f, 0f);

        // Only z is read here: 5 from an original range of 10 to 0, with mRangeMax 2, gives 1.0.
        assertTrue(axis.dispatchGenericMotionEvent(Recorder.motion(3f, 3f, 5f), manager, "pad"));
        // x and y change but z does not, so nothing is raised.
        assertFalse(axis.dispatchGenericMotionEvent(Recorder.motion(4f, 4f, 5f), manager, "pad"));
        assertEquals(asList("move pad 5 1.0"), manager.take());
    }

    @Test
    public void originalReportsRawValuesOfRegisteredAxesOnChange() {
        AxisTranslationOriginal original = new AxisTranslationOriginal();
        // Registers AXIS_X (code 0) and AXIS_Z (code 11) with starting values of 0 and 5.
        original.addAxisAndAxisValue(MotionEvent.AXIS_X, 0f);
        original.addAxisAndAxisValue(MotionEvent.AXIS_Z, 5f);

        // x moves from 0 to 3 and is reported; z still equals its registered 5, and y is not
        // registered, so neither of them is reported.
        original.dispatchGenericMotionEvent(Recorder.motion(3f, 9f, 5f), manager, "pad");
        original.dispatchGenericMotionEvent(Recorder.motion(3f, 8f, 5f), manager, "pad");
        // Only z changes, to -1, so the move is reported under code 11.
        original.dispatchGenericMotionEvent(Recorder.motion(3f, 8f, -1f), manager, "pad");

        assertEquals(asList("move pad 0 3.0", "move pad 11 -1.0"), manager.take());
        // The previous take() emptied the recorder.
        assertEquals(Collections.emptyList(), manager.take());
    }
}
