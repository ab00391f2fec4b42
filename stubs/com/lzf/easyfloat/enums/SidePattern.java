// Stand-in for the EasyFloat library, which no registry here serves: a small working replacement
// with only what WindowFloatManger calls.
package com.lzf.easyfloat.enums;

/**
 * The edge of the border that a float moves to when a drag ends: LEFT, RIGHT, TOP, BOTTOM, the
 * nearer of left and right (HORIZONTAL), of top and bottom (VERTICAL), or the nearest (SIDE).
 */
public enum SidePattern {
    DEFAULT, LEFT, RIGHT, TOP, BOTTOM, AUTO_HORIZONTAL, AUTO_VERTICAL, AUTO_SIDE,
    RESULT_LEFT, RESULT_RIGHT, RESULT_TOP, RESULT_BOTTOM, RESULT_HORIZONTAL, RESULT_VERTICAL, RESULT_SIDE
}
