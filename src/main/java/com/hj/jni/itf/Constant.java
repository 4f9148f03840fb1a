/*
 * Shared settings for the face engines: three template thresholds, a request wait time, liveness
 * action codes 1 to 5 in DetectCode, and resultCodeMap. A static initializer fills the map with a
 * Chinese message for each negative result code.
 */
package com.hj.jni.itf;

import java.util.HashMap;

public class Constant {

    /**
     * These are non-final statics, so any caller can change them. HJFaceCompareTest passes all
     * three to initDetectEngine in the order eye cross, roll angle, confidence.
     */
    public static int TEMPLATE_EYE_CROSS = 20;
    public static int TEMPLATE_ROLL_ANGL = 35;
    public static int TEMPLATE_CONFIDENCE = 50;

    /**
     * 请求包，线程等待时间
     */
    public static final int REQUEST_THREAD_WAIT_TIME = 100;

    /**
     * Plain HashMap that the static block fills once. Codes it does not hold, including 0, return
     * null from get.
     */
    public static HashMap<Integer, String> resultCodeMap = new HashMap<Integer, String>();

    /**
     * 活体检测代码
     */
    public static class DetectCode {

        /**
         * 点头
         */
        public static final int IS_NOD = 1;

        /**
         * 摇头
         */
        public static final int IS_YAW = 2;

        /**
         * 歪头
         */
        public static final int IS_ROLL = 3;

        /**
         * 眨眼睛
         */
        public static final int IS_BLINK = 4;

        /**
         * 张嘴
         */
        public static final int IS_OPEN_MOUTH = 5;
    }

    static {
        resultCodeMap.put(-1, "图片数据为空");
        resultCodeMap.put(-2, "图片检测不到人脸");
        resultCodeMap.put(-3, "图片人脸质量太低");
        resultCodeMap.put(-4, "图片特征值提取失败");
        resultCodeMap.put(-5, "内存分配错误");
        resultCodeMap.put(-6, "无效图片数据");
        resultCodeMap.put(-7, "无效内存指针");
        resultCodeMap.put(-8, "无效参数");
        resultCodeMap.put(-9, "无效引擎类型");
        resultCodeMap.put(-10, "一般错误");
        resultCodeMap.put(-80, "授权过期");
        resultCodeMap.put(-81, "机器码不匹配");
        resultCodeMap.put(-88, "未找到授权文件");
        resultCodeMap.put(-100, "系统内部异常");
        resultCodeMap.put(-101, "剩余引擎数量不足");
    }
}
