/*
 * Exercises the face-engine JNI bindings and FaceModuleUtil end to end against native libraries
 * loaded once when the class loads. Small 40×40 images drawn with AWT serve as faces: a dark box
 * or oval on white, or a layered gray square. Helpers turn these images into Base64 PNGs or BGR
 * matrices and run detection on them. The tests cover image decoding, the pooled feature path,
 * detection and comparison, face flags, landmarks and properties, raw file reads and face-set
 * storage. The engine pools are process-wide singletons, so their size checks rely on
 * buildFaceFeature being the only test that fills them.
 */
package com.hj.jni;

import static org.junit.jupiter.api.Assertions.*;

import com.hj.biz.bean.BizFaceBean;
import com.hj.biz.bean.CompareFilter;
import com.hj.biz.bean.RetMsg;
import com.hj.jni.bean.HJFaceFeature;
import com.hj.jni.bean.HJFaceModel;
import com.hj.jni.itf.*;
import com.hj.jni.test.BufferImageTest;
import com.hj.jni.utils.*;

import java.awt.*;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.*;
import java.nio.file.*;
import java.util.*;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 每项功能一个测试，用 stubs/ 中的替身库
 */
class FaceJobsTest {

    static {
        for (String lib : new String[] {"FreeImage", "HJFacePos", "HJFaceDetect", "HJFaceIdentify", "HJFaceEngine", "JavaJNI"}) {
            // The hj.lib.dir value is joined to each name with no separator, so it must end with
            // one; the libraries load in array order before any test runs.
            System.load(System.getProperty("hj.lib.dir") + lib + ".dll");
        }
    }

    static final HJFaceDrive drive = new HJFaceDrive();
    /**
     * OVAL is inscribed in BOX, so both have the bounds 8, 6, 24 × 30.
     */
    static final Rectangle BOX = new Rectangle(8, 6, 24, 30);
    static final Shape OVAL = new Ellipse2D.Float(8, 6, 24, 30);

    /**
     * Static, so one directory is shared by the whole class and is usable from the static base64
     * helper.
     */
    @TempDir
    static Path tmp;

    /** 40×40 白底图片，shape 处为深灰色 */
    static BufferedImage face(Shape shape) {
        // Fixed at 40×40 because the drive calls below pass 40, 40 as width and height.
        BufferedImage img = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 40, 40);
        g.setColor(Color.DARK_GRAY);
        g.fill(shape);
        return img;
    }

    static String base64(BufferedImage img) throws IOException {
        // nanoTime keeps file names apart across calls. PNG is lossless, so decoded pixels equal
        // the drawn ones, which the exact byte check in base64ImageToBgrMatrix needs.
        File file = tmp.resolve(System.nanoTime() + ".png").toFile();
        ImageIO.write(img, "png", file);
        return BufferImageTest.ImageToBase64ByLocal(file.getPath());
    }

    static HJFaceModel detect(long detector, BufferedImage img) {
        ArrayList<HJFaceModel> models = new ArrayList<HJFaceModel>();
        // Fails the test unless detection returns 0, then hands back the first model.
        assertEquals(0, drive.HJDetectFace(detector, FaceModuleUtil.getMatrixBGR(img), 40, 40, 0, 50, models));
        return models.get(0);
    }

    @Test
    void base64ImageToBgrMatrix() throws IOException {
        BufferedImage img = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, 0x010203);
        img.setRGB(1, 0, 0x040506);
        img.setRGB(0, 1, 0x070809);
        img.setRGB(1, 1, 0x0a0b0c);
        // Pixels come out as (0,0), (1,0), (0,1), (1,1), each as blue, green, red, so 0x0a0b0c
        // gives 12, 11, 10.
        assertArrayEquals(new byte[] {3, 2, 1, 6, 5, 4, 9, 8, 7, 12, 11, 10},
                FaceModuleUtil.getMatrixBGR(FaceModuleUtil.GetBufferedImage(base64(img))));
        // A Base64 string whose bytes are no image yields null rather than an exception.
        assertNull(FaceModuleUtil.GetBufferedImage("bm90IGFuIGltYWdl"));
    }

    @Test
    void buildFaceFeature() throws IOException {
        // Two engines per pool, so the final size checks show that every borrowed engine came
        // back.
        FaceModuleUtil.initDetectEngine(2, Constant.TEMPLATE_EYE_CROSS, Constant.TEMPLATE_ROLL_ANGL, Constant.TEMPLATE_CONFIDENCE);
        FaceModuleUtil.initFeatureEngine(2);
        RetMsg box = FaceModuleUtil.buildFaceModel(base64(face(BOX)));
        assertEquals(0, box.getResult_code());
        HJFaceFeature feature = (HJFaceFeature) box.getContent();
        assertEquals(256, feature.getpFeature().length);
        RetMsg oval = FaceModuleUtil.buildFaceModel(base64(face(OVAL)));
        assertFalse(Arrays.equals(feature.getpFeature(), ((HJFaceFeature) oval.getContent()).getpFeature()));

        // An empty Rectangle paints nothing, leaving a plain white image with no face.
        RetMsg plain = FaceModuleUtil.buildFaceModel(base64(face(new Rectangle())));
        assertEquals(-2, plain.getResult_code());
        assertEquals("图片检测不到人脸", plain.getResult_msg());
        // Three calls, one of them failed, leave both detection engines queued. The feature queue
        // stays at 2 because the failed call never reached extraction.
        assertEquals(2, FaceDetectEngineList.getInstance().size());
        // Calling resetQueue twice must not duplicate or lose engines.
        FaceDetectEngineList.getInstance().resetQueue();
        FaceDetectEngineList.getInstance().resetQueue();
        assertEquals(2, FaceDetectEngineList.getInstance().size());
        assertEquals(2, FaceFeatureEngineList.getInstance().size());
    }

    @Test
    void detectAndCompare() {
        long detector = drive.HJDetectEngineIntial(20, 35, 50);
        long extractor = drive.HJRecognizeEngineIntial();
        long comparer = drive.HJCompareEngineIntial();
        byte[] model = detect(detector, face(BOX)).getpFaceModel();
        // The model starts with left, top, width and height as native-order ints, checked against
        // BOX.
        ByteBuffer ints = ByteBuffer.wrap(model).order(ByteOrder.nativeOrder());
        assertEquals(BOX, new Rectangle(ints.getInt(), ints.getInt(), ints.getInt(), ints.getInt()));

        // OVAL 的外框即 BOX
        HJFaceFeature box = new HJFaceFeature(), oval = new HJFaceFeature();
        // Both extractions reuse the BOX model, which fits OVAL because its bounds match.
        drive.HJFaceFeaturePick(extractor, FaceModuleUtil.getMatrixBGR(face(BOX)), 40, 40, model, box);
        drive.HJFaceFeaturePick(extractor, FaceModuleUtil.getMatrixBGR(face(OVAL)), 40, 40, model, oval);
        // A feature compared with itself scores 100; box against oval scores lower.
        assertEquals(100, drive.HJFaceFeatureCompare(comparer, box.getpFeature(), box.getpFeature()));
        assertTrue(drive.HJFaceFeatureCompare(comparer, box.getpFeature(), oval.getpFeature()) < 100);

        assertEquals(0, drive.HJReleaseDetector(detector));
        // After release the id is rejected with -7, here with a null output list.
        assertEquals(-7, drive.HJDetectFace(detector, FaceModuleUtil.getMatrixBGR(face(BOX)), 40, 40, 0, 50, null));
    }

    @Test
    void flagsLandmarksAndProperties() {
        // 黑底灰脸，第二个四分之一为深色眼镜带，下三分之一为白色
        BufferedImage img = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.GRAY);
        // With a 24-pixel face from row 8, the second quarter is rows 14–19 (6 rows) and the lower
        // third is rows 24–31 (8 rows).
        g.fillRect(8, 8, 24, 24);
        g.setColor(new Color(40, 40, 40));
        g.fillRect(8, 14, 24, 6);
        g.setColor(Color.WHITE);
        g.fillRect(8, 24, 24, 8);
        byte[] bgr = FaceModuleUtil.getMatrixBGR(img);
        long detector = drive.HJDetectEngineIntial(20, 35, 50);
        HJFaceModel model = detect(detector, img);

        HJFaceFlag flag = new HJFaceFlag();
        long flagId = flag.HJFaceFlagInit();
        // All three flags are set for this image, and all three are clear for the plain BOX face
        // below.
        assertEquals("{\"glasses\":1,\"drak_glasses\":1,\"mask\":1}", flag.HJDetectFaceFlag(flagId, bgr, 40, 40, 0, model));
        assertEquals("{\"glasses\":0,\"drak_glasses\":0,\"mask\":0}",
                flag.HJDetectFaceFlag(flagId, FaceModuleUtil.getMatrixBGR(face(BOX)), 40, 40, 0, detect(detector, face(BOX))));

        HJFaceLm lm = new HJFaceLm();
        long lmId = lm.HJFaceLmInit();
        // The expected points sit at fixed fractions of the 24-pixel box at (8, 8): 15.2 = 8 + 0.3
        // × 24, 17.6 = 8 + 0.4 × 24, 27.2 = 8 + 0.8 × 24.
        assertEquals("[{\"x\":15.2,\"y\":17.6},{\"x\":24.8,\"y\":17.6},{\"x\":20.0,\"y\":22.4},{\"x\":16.4,\"y\":27.2},"
                + "{\"x\":23.6,\"y\":27.2}]", lm.HJDetectFaceLm(lmId, bgr, 40, 40, 0, model));
        // A model with no bytes yields a JSON error code -8 instead of points.
        assertEquals("{\"result_code\":-8}", lm.HJDetectFaceLm(lmId, bgr, 40, 40, 0, new HJFaceModel()));

        HJFaceProperty property = new HJFaceProperty();
        // 148 equals the truncated mean grey of the 576 box pixels: (240 × 128 + 144 × 40 + 192 ×
        // 255) / 576 ≈ 148.3.
        assertEquals("{\"left\":8,\"top\":8,\"width\":24,\"height\":24,\"brightness\":148}",
                property.HJDetectFaceProperty(property.HJFacePropertyInit(), bgr, 40, 40, 0, model));
    }

    @Test
    void readImageFile() throws IOException {
        Path file = Files.write(tmp.resolve("face.jpg"), new byte[] {1, 2, 3});
        // The bytes come back unchanged even though they are no real JPEG; a missing file gives
        // null.
        assertArrayEquals(new byte[] {1, 2, 3}, new HJImageUtils().HJImageRead(file.toString()));
        assertNull(new HJImageUtils().HJImageRead(tmp.resolve("missing.jpg").toString()));
    }

    static BizFaceBean bean(String faceId, int grey) {
        BizFaceBean bean = new BizFaceBean();
        bean.setFace_id(faceId);
        // The feature is two copies of one grey value, so faces differ only in that value.
        bean.setFeature(new byte[] {(byte) grey, (byte) grey});
        return bean;
    }

    @Test
    void faceSets() {
        FaceBiz biz = new FaceBiz();
        assertEquals("{\"result_code\":0}", biz.HJFaceSetBuild("staff"));
        // Building a set whose name already exists returns -10.
        assertEquals("{\"result_code\":-10}", biz.HJFaceSetBuild("staff"));
        biz.HJInsertFaceToSet("staff", bean("a", 10));
        biz.HJInsertFaceToSet("staff", bean("b", 200));
        assertEquals("{\"result_code\":0,\"content\":2}", biz.HJQryFaceNum("staff"));
        // Calls (0, 1) and (1, 1) return a and b one each, in insertion order.
        assertEquals("{\"result_code\":0,\"content\":[\"a\"]}", biz.HJQryFaceFromSet(0, 1, "staff", new BizFaceBean()));
        assertEquals("{\"result_code\":0,\"content\":[\"b\"]}", biz.HJQryFaceFromSet(1, 1, "staff", new BizFaceBean()));

        CompareFilter filter = new CompareFilter();
        filter.setThreshold(50);
        filter.setMax_num(5);
        // With threshold 50 and at most 5 results, only b (grey 200) matches the probe (grey 195),
        // scoring 99; a (grey 10) is left out.
        assertEquals("{\"result_code\":0,\"content\":[{\"face_id\":\"b\",\"score\":99}]}",
                biz.HJQryFaceFromSet("staff", filter, bean("probe", 195)));
        assertEquals(0, biz.HJDelFaceFromSet("staff", "a"));
        // The drop reports the 1 face left after a was deleted; afterwards the set no longer
        // exists, so the count query gives -8.
        assertEquals("{\"result_code\":0,\"content\":1}", biz.HJDropFaceSet("staff"));
        assertEquals("{\"result_code\":-8}", biz.HJQryFaceNum("staff"));
    }
}
