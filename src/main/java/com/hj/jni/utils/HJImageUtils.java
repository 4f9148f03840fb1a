/*
 * One native method that takes a file path and returns a byte array.
 */
package com.hj.jni.utils;

public class HJImageUtils {
    public native byte[] HJImageRead(String path);
}
