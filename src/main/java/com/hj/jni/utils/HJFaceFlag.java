/*
 * Native binding: HJFaceFlagInit returns a long handle that HJDetectFaceFlag and HJFaceFlagRelease
 * take; detection returns a String.
 */
package com.hj.jni.utils;

import com.hj.jni.bean.HJFaceModel;

public class HJFaceFlag {
    public native long HJFaceFlagInit();

    public native String HJDetectFaceFlag(long lscFlagID, byte[] nImage, int nWidth, int nHeight,
            int ePixFmt, HJFaceModel faceModel);

    public native void HJFaceFlagRelease(long lscFlagID);
}
