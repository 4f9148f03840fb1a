/*
 * Lazily created singleton ConcurrentLinkedQueue of long feature-engine ids with no other state;
 * getInstance builds it on first call.
 */
package com.hj.jni.itf;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 排队保证一个引擎只被一个线程使用
 *
 */
public class FaceFeatureEngineList extends ConcurrentLinkedQueue<Long> {

    private static FaceFeatureEngineList faceFeatureEngineList;

    private FaceFeatureEngineList() {

    }

    public static FaceFeatureEngineList getInstance() {
        if (faceFeatureEngineList == null) {
            faceFeatureEngineList = new FaceFeatureEngineList();
        }
        return faceFeatureEngineList;
    }

}
