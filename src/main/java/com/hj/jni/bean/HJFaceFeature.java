/*
 * Carries the outcome of a feature extraction: an int result code, the feature bytes, and a
 * separate size field. Nothing here ties nSize to pFeature.length, so each setter must be called
 * on its own.
 */
package com.hj.jni.bean;

public class HJFaceFeature {
    /**
     * 结果码，含义见 Constant.resultCodeMap（0 表示成功）
     */
    private int resultCode;

    /**
     * 成员pFeature的指向的内存大小。
     */
    private int nSize;

    /**
     * 返回的脸部特征数据。
     */
    private byte[] pFeature;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getnSize() {
        return nSize;
    }

    public void setnSize(int nSize) {
        this.nSize = nSize;
    }

    public byte[] getpFeature() {
        return pFeature;
    }

    public void setpFeature(byte[] pFeature) {
        this.pFeature = pFeature;
    }
}
