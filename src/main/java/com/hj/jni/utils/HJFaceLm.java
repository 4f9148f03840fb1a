/*
 * Native binding: HJFaceLmInit returns a long handle that HJDetectFaceLm and HJFaceLmRelease take;
 * detection returns a String.
 */
package com.hj.jni.utils;

import com.hj.jni.bean.HJFaceModel;

public class HJFaceLm {
    public native long HJFaceLmInit();

    public native String HJDetectFaceLm(long lscLmID, byte[] nImage, int nWidth, int nHeight,
            int ePixFmt, HJFaceModel faceModel);

    public native void HJFaceLmRelease(long lscLmID);
}
