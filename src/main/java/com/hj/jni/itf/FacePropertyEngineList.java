/*
 * Lazily created singleton ConcurrentLinkedQueue of long property-engine ids with no other state;
 * getInstance builds it on the first call.
 */
package com.hj.jni.itf;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 排队保证一个引擎只被一个线程使用
 *
 */
public class FacePropertyEngineList extends ConcurrentLinkedQueue<Long> {

    private static FacePropertyEngineList facePropertyEngineList;

    private FacePropertyEngineList() {

    }

    public static FacePropertyEngineList getInstance() {
        if (facePropertyEngineList == null) {
            facePropertyEngineList = new FacePropertyEngineList();
        }
        return facePropertyEngineList;
    }

}
