package com.hj.jni.itf;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 排队保证一个引擎只被一个线程使用
 *
 */
public class FaceFeatureEngineList extends ConcurrentLinkedQueue<Long> {

    /**
     * The field name is kept as it stands.
     */
    private static FaceFeatureEngineList faceDetectEnginList;

    private FaceFeatureEngineList() {

    }

    public static FaceFeatureEngineList getInstance() {
        if (faceDetectEnginList == null) {
            faceDetectEnginList = new FaceFeatureEngineList();
        }
        return faceDetectEnginList;
    }

}
