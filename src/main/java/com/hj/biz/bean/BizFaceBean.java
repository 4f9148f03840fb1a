/*
 * Holds one stored face of a face set as a mutable bean: its face_id and the raw feature bytes
 * that face-set calls store and compare.
 */
package com.hj.biz.bean;

/**
 * 人脸库中的一张人脸
 */
public class BizFaceBean {

    private String face_id;

    /**
     * 脸部特征数据
     */
    private byte[] feature;

    public String getFace_id() {
        return face_id;
    }

    public void setFace_id(String face_id) {
        this.face_id = face_id;
    }

    public byte[] getFeature() {
        return feature;
    }

    public void setFeature(byte[] feature) {
        this.feature = feature;
    }
}
