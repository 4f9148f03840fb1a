/*
 * Plain mutable holder for three int flags (glasses, drak_glasses, mask), each with a getter and
 * setter; nothing here limits or checks their values.
 */
package com.hj.jni.bean;

public class HJDetectFlagResult {

    int glasses;
    int drak_glasses;
    int mask;

    public int getGlasses() {
        return glasses;
    }

    public void setGlasses(int glasses) {
        this.glasses = glasses;
    }

    public int getDrak_glasses() {
        return drak_glasses;
    }

    public void setDrak_glasses(int drak_glasses) {
        this.drak_glasses = drak_glasses;
    }

    public int getMask() {
        return mask;
    }

    public void setMask(int mask) {
        this.mask = mask;
    }
}
