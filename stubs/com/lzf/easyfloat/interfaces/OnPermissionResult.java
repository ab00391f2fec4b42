// Stand-in for the EasyFloat library, which no registry here serves: a small working replacement
// with only what WindowFloatManger calls.
package com.lzf.easyfloat.interfaces;

public interface OnPermissionResult {
    void permissionResult(boolean isOpen);
}
