/*
 * Manual timing run for image decoding. It loads the native libraries from hj.lib.dir and
 * Base64-encodes two JPEGs from hj.img.dir. It then times FaceModuleUtil.GetBufferedImage followed
 * by getMatrixBGR for each image and prints the elapsed milliseconds. The first image goes through
 * this twice, giving cost1 and cost11 for the same input. ImageToBase64ByLocal reads a whole file
 * and returns MIME Base64 text.
 */
package com.hj.jni.test;

import com.hj.jni.itf.FaceModuleUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

import java.util.Base64;

public class BufferImageTest {

    public static void main(String[] args) {
        // Paths are joined by plain concatenation, so each property value needs its trailing
        // separator.
        String libDir = System.getProperty("hj.lib.dir", "D://VS_WorkHome/JNI/JavaJNI/x64/Release/");
        String imgDir = System.getProperty("hj.img.dir", "F://");

        // System.load takes a full file path and throws UnsatisfiedLinkError when the library
        // cannot be loaded. JavaJNI.dll is loaded after the other libraries.
        System.load(libDir + "HJFacePos.dll");
        System.load(libDir + "HJFaceDetect.dll");
        System.load(libDir + "HJFaceIdentify.dll");
        System.load(libDir + "HJFaceEngine.dll");
        
        System.load(libDir + "JavaJNI.dll");
        

        String pic64_1 = ImageToBase64ByLocal(imgDir + "test.jpg");
        String pic64_2 = ImageToBase64ByLocal(imgDir + "test2.jpg");

        try {
            // The result is discarded; this only checks that ImageIO can read test2.jpg, and an
            // IOException just prints its stack trace.
            ImageIO.read(new File(imgDir + "test2.jpg"));
        } catch (IOException e) {
            e.printStackTrace();
        }

        long start1 = System.currentTimeMillis();

        // cost1 covers the decode of pic64_1 plus building the BGR matrix.
        BufferedImage sourceImg = FaceModuleUtil.GetBufferedImage(pic64_1);
        FaceModuleUtil.getMatrixBGR(sourceImg);

        System.out.println("cost1:" + (System.currentTimeMillis() - start1));
        start1 = System.currentTimeMillis();
        BufferedImage sourceImg11 = FaceModuleUtil.GetBufferedImage(pic64_1);
        FaceModuleUtil.getMatrixBGR(sourceImg11);

        System.out.println("cost11:" + (System.currentTimeMillis() - start1));
        long start2 = System.currentTimeMillis();

        BufferedImage sourceImg2 = FaceModuleUtil.GetBufferedImage(pic64_2);
        FaceModuleUtil.getMatrixBGR(sourceImg2);
        System.out.println("cost2:" + (System.currentTimeMillis() - start2));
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
            // The buffer is sized from available(), which for a FileInputStream is the bytes left
            // in the file.
            data = new byte[in.available()];
            in.read(data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }

        // 对字节数组Base64编码
        return Base64.getMimeEncoder().encodeToString(data);// 返回Base64编码过的字节数组字符串
    }

}
