/*
 * Holds a single public field, AXIS_TYPE, and has no behaviour.
 */
package com.cyveto.mojing.input.base;

public class AxisBase {
    public int AXIS_TYPE;
}
