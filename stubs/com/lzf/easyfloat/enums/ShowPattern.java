// Stand-in for the EasyFloat library, which no registry here serves: a small working replacement
// with only what WindowFloatManger calls.
package com.lzf.easyfloat.enums;

/** CURRENT_ACTIVITY shows the float inside the activity's window; the others as an overlay. */
public enum ShowPattern {
    CURRENT_ACTIVITY, FOREGROUND, BACKGROUND, ALL_TIME
}
