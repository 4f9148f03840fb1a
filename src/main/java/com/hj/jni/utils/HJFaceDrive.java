/*
 * Declares native entry points for the face engines. Each initializer returns a long engine
 * handle, which detection, feature extraction, modeling and comparison take as their first
 * argument, and the HJRelease* calls take it back. Detection fills the ArrayList passed in, and
 * extraction fills the given HJFaceFeature. Both return an int code whose messages are listed in
 * Constant.resultCodeMap.
 */
package com.hj.jni.utils;

import com.hj.jni.bean.HJFaceDetail;
import com.hj.jni.bean.HJFaceFeature;
import com.hj.jni.bean.HJFaceModel;

import java.util.ArrayList;

public class HJFaceDrive {

    public native long HJDetectEngineIntial(int nEyeDis, int nRollAng, int nConf);

    public native long HJDetectEngineIntialEx(int detectTime, int nEyeDis, int nRollAng, int nConf);

    public native long HJRecognizeEngineIntial();

    public native long HJRecognizeEngineIntialEx(int threadNum);

    public native long HJCompareEngineIntial();

    public native int HJDetectFace(long encodeID, byte[] pImgData, int nWidth, int nHeight, int eType, int nConf,
            ArrayList<HJFaceModel> faceModels);

    public native int HJDetectFacesDetail(long encodeID, byte[] pImgData, int nWidth, int nHeight, int eType, int nConf,
            ArrayList<HJFaceDetail> FaceDetailes);

    public native int HJFaceFeaturePick(long encodeID, byte[] pImgData, int nWidth, int nHeight, byte[] faceModel,
            HJFaceFeature faceFeature);

    public native int HJFaceModel(long encodeID, long regionID, String faceId, HJFaceFeature faceFeature);

    public native int HJFaceFeatureCompare(long engineId, byte[] pFeatureA, byte[] pFeatureB);

    public native int HJReleaseExtractor(long encodeID);

    public native int HJReleaseDetector(long encodeID);

    public native int HJReleaseCompare(long encodeID);
}
