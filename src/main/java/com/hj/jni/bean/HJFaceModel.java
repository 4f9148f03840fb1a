/*
 * Wraps a detected face's model bytes in a mutable holder; a new instance holds null until set.
 */
package com.hj.jni.bean;

/**
 * 检测到的一张人脸的模型，HJDetectFace 填写，HJFaceFeaturePick 使用
 */
public class HJFaceModel {

    private byte[] pFaceModel;

    public byte[] getpFaceModel() {
        return pFaceModel;
    }

    public void setpFaceModel(byte[] pFaceModel) {
        this.pFaceModel = pFaceModel;
    }
}
