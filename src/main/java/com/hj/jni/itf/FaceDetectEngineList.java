/*
 * Singleton FIFO of detect-engine ids built on ConcurrentLinkedQueue. It also keeps a separate
 * ArrayList of every known id, from which resetQueue rebuilds the queue.
 */
package com.hj.jni.itf;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 排队保证一个引擎只被一个线程使用
 *
 */
public class FaceDetectEngineList extends ConcurrentLinkedQueue<Long> {

    private static FaceDetectEngineList faceDetectEngineList;

    /**
     * 引擎id list
     */
    private ArrayList<Long> engineIdList = new ArrayList<Long>();

    private FaceDetectEngineList() {

    }

    public static FaceDetectEngineList getInstance() {
        if (faceDetectEngineList == null) {
            faceDetectEngineList = new FaceDetectEngineList();
        }
        return faceDetectEngineList;
    }

    /**
     * Replaces the static instance with a fresh queue that shares the same engineIdList and holds
     * each listed id once. Callers still holding the old reference keep seeing the old queue.
     */
    public void resetQueue() {
        faceDetectEngineList = new FaceDetectEngineList();
        faceDetectEngineList.engineIdList = engineIdList;
        for (long engineId : engineIdList) {
            faceDetectEngineList.add(engineId);
        }
    }

    public ArrayList<Long> getEngineIdList() {
        return engineIdList;
    }

    public void setEngineIdList(ArrayList<Long> engineIdList) {
        this.engineIdList = engineIdList;
    }

}
