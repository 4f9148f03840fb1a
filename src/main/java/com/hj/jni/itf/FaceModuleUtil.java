/*
 * Manages pools of native detection and feature engines and turns a Base64 image into a face
 * feature. initDetectEngine and initFeatureEngine must run first to fill the shared queues.
 * buildFaceModel then decodes the image, flattens it to a BGR byte array, borrows a detection
 * engine to find faces, then a feature engine to extract a feature from the first face. Each
 * borrowed engine goes back to its queue in a finally block, and callers block in takeEngine while
 * a queue is empty.
 */
package com.hj.jni.itf;

import com.hj.biz.bean.RetMsg;
import com.hj.jni.bean.HJFaceFeature;
import com.hj.jni.bean.HJFaceModel;
import com.hj.jni.utils.HJFaceDrive;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

/**
 * 引擎池与人脸特征生成
 */
public class FaceModuleUtil {

    private static final HJFaceDrive hjFaceDrive = new HJFaceDrive();

    /**
     * 创建 engineNum 个检测引擎，放入 FaceDetectEngineList
     */
    public static void initDetectEngine(int engineNum, int nEyeDis, int nRollAng, int nConf) {
        for (int i = 0; i < engineNum; i++) {
            long engineId = hjFaceDrive.HJDetectEngineIntial(nEyeDis, nRollAng, nConf);
            // The id is added both to getEngineIdList() and to the queue itself, which takeEngine
            // drains while engines are busy.
            FaceDetectEngineList.getInstance().getEngineIdList().add(engineId);
            FaceDetectEngineList.getInstance().add(engineId);
        }
    }

    /**
     * 创建 engineNum 个特征引擎，放入 FaceFeatureEngineList
     */
    public static void initFeatureEngine(int engineNum) {
        for (int i = 0; i < engineNum; i++) {
            FaceFeatureEngineList.getInstance().add(hjFaceDrive.HJRecognizeEngineIntial());
        }
    }

    /**
     * Base64 图片解码，不是图片时返回 null
     */
    public static BufferedImage GetBufferedImage(String base64) {
        try {
            // The MIME decoder skips line breaks and other characters outside the Base64 alphabet,
            // and ImageIO.read returns null when no reader recognises the bytes, so bad input and
            // non-image data both give null.
            return ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)));
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * 图片转 BGR 矩阵，逐行从上到下
     */
    public static byte[] getMatrixBGR(BufferedImage image) {
        int width = image.getWidth();
        int height = image.getHeight();
        // Three bytes per pixel, row after row: a 40×40 image gives 4800 bytes.
        byte[] bgr = new byte[width * height * 3];
        int i = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int rgb = image.getRGB(x, y);
                // getRGB packs 0xAARRGGBB, so the low byte is blue, then green, then red; alpha is
                // dropped, and pixel 0x010203 becomes 3, 2, 1.
                bgr[i++] = (byte) rgb;
                bgr[i++] = (byte) (rgb >> 8);
                bgr[i++] = (byte) (rgb >> 16);
            }
        }
        return bgr;
    }

    /**
     * 由 Base64 图片生成人脸特征 HJFaceFeature
     */
    public static RetMsg buildFaceModel(String base64) {
        RetMsg retMsg = new RetMsg();
        BufferedImage image = GetBufferedImage(base64);
        // Stays the result when the image cannot be decoded.
        int code = -6;
        if (image != null) {
            byte[] bgr = getMatrixBGR(image);
            ArrayList<HJFaceModel> faceModels = new ArrayList<HJFaceModel>();
            // Taken before the try, so the finally only ever returns an engine that was actually
            // borrowed.
            Long engineId = takeEngine(FaceDetectEngineList::getInstance);
            try {
                code = hjFaceDrive.HJDetectFace(engineId, bgr, image.getWidth(), image.getHeight(), 0,
                        Constant.TEMPLATE_CONFIDENCE, faceModels);
            } finally {
                // Returned even if detection throws; otherwise the pool would shrink and later
                // callers would wait forever.
                FaceDetectEngineList.getInstance().add(engineId);
            }
            if (code == 0) {
                HJFaceFeature faceFeature = new HJFaceFeature();
                engineId = takeEngine(FaceFeatureEngineList::getInstance);
                try {
                    // Only the first detected model is used; any other faces in the image are
                    // ignored.
                    code = hjFaceDrive.HJFaceFeaturePick(engineId, bgr, image.getWidth(), image.getHeight(),
                            faceModels.get(0).getpFaceModel(), faceFeature);
                } finally {
                    FaceFeatureEngineList.getInstance().add(engineId);
                }
                // Content is set only on success; on a non-zero code it stays null and the code
                // tells why, e.g. -2 when no face is found.
                if (code == 0) {
                    retMsg.setContent(faceFeature);
                }
            }
        }
        retMsg.setResult_code(code);
        retMsg.setResult_msg(Constant.resultCodeMap.get(code));
        return retMsg;
    }

    /**
     * 从队列取一个引擎，队列为空时等待
     */
    private static Long takeEngine(Supplier<? extends ConcurrentLinkedQueue<Long>> queue) {
        Long engineId;
        // The supplier is called again on every poll. Each empty poll sleeps
        // REQUEST_THREAD_WAIT_TIME before retrying, so a caller waits without limit while all
        // engines are busy.
        while ((engineId = queue.get().poll()) == null) {
            try {
                Thread.sleep(Constant.REQUEST_THREAD_WAIT_TIME);
            } catch (InterruptedException e) {
                // Interruption becomes an unchecked exception, so buildFaceModel ends without
                // holding an engine it must return.
                throw new IllegalStateException(e);
            }
        }
        return engineId;
    }
}
