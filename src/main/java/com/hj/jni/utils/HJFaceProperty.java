/*
 * Native binding: HJFacePropertyInit returns a long handle that HJDetectFaceProperty and
 * HJFacePropertyRelease take; detection returns a String.
 */
package com.hj.jni.utils;

import com.hj.jni.bean.HJFaceModel;

public class HJFaceProperty {
    public native long HJFacePropertyInit();

    public native String HJDetectFaceProperty(long lscPropID, byte[] nImage, int nWidth, int nHeight,
            int ePixFmt, HJFaceModel faceModel);

    public native void HJFacePropertyRelease(long lscPropID);
}
