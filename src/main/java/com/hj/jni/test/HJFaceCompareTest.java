/*
 * Load test for feature modeling. After loading the native libraries, it creates a FaceBiz, whose
 * constructor calls the native BizDataInit. It then initializes one detect engine with the
 * Constant thresholds and one feature engine. A pool task then calls FaceModuleUtil.buildFaceModel
 * on the same Base64 image in an endless loop, printing each result code and, on code 0, the
 * feature byte length. Engine setup finishes before any buildFaceModel call.
 */
package com.hj.jni.test;

import com.hj.biz.bean.RetMsg;
import com.hj.jni.bean.HJFaceFeature;
import com.hj.jni.itf.Constant;
import com.hj.jni.itf.FaceModuleUtil;
import com.hj.jni.utils.FaceBiz;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import java.util.Base64;

public class HJFaceCompareTest {

    public static void main(String[] args) throws IOException {
        String libDir = System.getProperty("hj.lib.dir", "D://VS_WorkHome/JNI/JavaJNI/x64/Release/");
        String imgDir = System.getProperty("hj.img.dir", "F://");

        System.load(libDir + "FreeImage.dll");
        System.load(libDir + "HJFacePos.dll");
        System.load(libDir + "HJFaceDetect.dll");
        System.load(libDir + "HJFaceIdentify.dll");
        System.load(libDir + "HJFaceEngine.dll");
        
        System.load(libDir + "JavaJNI.dll");

        // The instance is discarded; its effect here is the constructor's native BizDataInit call.
        new FaceBiz();
        // Engine count 1 followed by the three template thresholds from Constant.
        FaceModuleUtil.initDetectEngine(1, Constant.TEMPLATE_EYE_CROSS, Constant.TEMPLATE_ROLL_ANGL,
                Constant.TEMPLATE_CONFIDENCE);
        FaceModuleUtil.initFeatureEngine(1);

        long start = System.currentTimeMillis();

        String pic64_1 = ImageToBase64ByLocal(imgDir + "test4.jpg");
        // The result is not kept; encoding it only makes the tranf timing cover two files.
        ImageToBase64ByLocal(imgDir + "test3.jpg");

        System.out.println("tranf:" + (System.currentTimeMillis() - start));

        start = System.currentTimeMillis();
        // The loop below submits a single task to this four-thread pool, and that task loops
        // forever, so the program runs until stopped.
        ExecutorService pool = Executors.newFixedThreadPool(4);

        for (int i = 0; i < 1; i++) {
            pool.execute(() -> {
                for (;;) {

                    RetMsg retMsg = FaceModuleUtil.buildFaceModel(pic64_1);
                    System.out.println("result_code:" + retMsg.getResult_code());

                    // The content is cast to HJFaceFeature only when the result code is 0; the
                    // printed size is the feature array's byte count.
                    if (0 == retMsg.getResult_code()) {
                        System.out.println("face mode size:" + ((HJFaceFeature) retMsg.getContent()).getpFeature().length);
                    }

                }

            });

        }

    }

    /**
     * 将本地图片进行Base64位编码
     *
     * @param imgFile
     *            图片本地路径
     * @return Base64编码
     */
    public static String ImageToBase64ByLocal(String imgFile) {
        byte[] data = null;
        // 读取图片字节数组
        try (InputStream in = new FileInputStream(imgFile)) {
            // available() gives the bytes left in the file, so one read of this buffer covers the
            // whole image.
            data = new byte[in.available()];
            in.read(data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }

        // 对字节数组Base64编码
        return Base64.getMimeEncoder().encodeToString(data);// 返回Base64编码过的字节数组字符串
    }

}
