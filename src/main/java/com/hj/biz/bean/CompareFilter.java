/*
 * Carries the limits for a face-set search: the lowest similarity score a match must reach and the
 * most matches to return; unset fields stay 0.
 */
package com.hj.biz.bean;

/**
 * 人脸库比对条件
 */
public class CompareFilter {

    /**
     * 最低相似度（0-100）
     */
    private int threshold;

    /**
     * 最多返回条数
     */
    private int max_num;

    public int getThreshold() {
        return threshold;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public int getMax_num() {
        return max_num;
    }

    public void setMax_num(int max_num) {
        this.max_num = max_num;
    }
}
