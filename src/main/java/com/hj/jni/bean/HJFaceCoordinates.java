/*
 * Holds one point as two package-private float fields, x and y, with no accessors.
 */
package com.hj.jni.bean;

/**
 * 关键点坐标
 */
public class HJFaceCoordinates {

    float x;
    float y;
}
