// Stand-in for the vendor's native face library (JavaJNI.dll), which can't be had here: the face is
// the box of pixels that differ from the background (the top-left pixel); face sets live in memory.
#include "com_hj_jni_utils_FaceBiz.h"
#include "com_hj_jni_utils_HJFaceDrive.h"
#include "com_hj_jni_utils_HJFaceFlag.h"
#include "com_hj_jni_utils_HJFaceLm.h"
#include "com_hj_jni_utils_HJFaceProperty.h"
#include "com_hj_jni_utils_HJImageUtils.h"
#include <algorithm>
#include <cstdio>
#include <cstdlib>
#include <cstring>
#include <fstream>
#include <iterator>
#include <map>
#include <mutex>
#include <set>
#include <string>
#include <vector>

typedef std::vector<unsigned char> Bytes;
typedef std::vector<std::pair<std::string, Bytes> > FaceSet;  // face_id and feature, in insertion order

static std::mutex mu;
static std::set<jlong> live;  // live engine handles
static jlong lastHandle = 0;
static std::map<jlong, std::map<std::string, Bytes> > regions;  // HJFaceModel's features by region
static std::map<std::string, FaceSet> sets;  // FaceBiz's face sets
#define LOCK std::lock_guard<std::mutex> lock(mu)
// Checks the handle, the image and the face model of a Flag, Lm or Property call, and reads its box
#define FACE_BOX Image im; int b[4], r = faceBox(env, id, a, w, h, fieldBytes(env, model, "pFaceModel"), im, b); if (r) return code(env, r)
// Finds the face set that the name argument names, under the lock
#define FIND_SET LOCK; FaceSet* s = findSet(env, name)
#define F(cls, ret, name) JNIEXPORT ret JNICALL Java_com_hj_jni_utils_##cls##_##name
#define INIT(cls, name, ...) F(cls, jlong, name)(JNIEnv*, jobject, ##__VA_ARGS__) { return newHandle(); }
#define RELEASE(cls, ret, name) F(cls, ret, name)(JNIEnv*, jobject, jlong id) { return (ret) release(id); }

static jlong newHandle() { LOCK; live.insert(++lastHandle); return lastHandle; }
static jint release(jlong id) { LOCK; return live.erase(id) ? 0 : -7; }
static bool isLive(jlong id) { LOCK; return live.count(id) > 0; }

static Bytes bytes(JNIEnv* env, jbyteArray a) {
    Bytes b(a ? env->GetArrayLength(a) : 0);
    if (!b.empty()) env->GetByteArrayRegion(a, 0, b.size(), (jbyte*) b.data());
    return b;
}
static jbyteArray array(JNIEnv* env, const Bytes& b) {
    jbyteArray a = env->NewByteArray(b.size());
    env->SetByteArrayRegion(a, 0, b.size(), (const jbyte*) b.data());
    return a;
}
static std::string str(JNIEnv* env, jstring s) {
    if (!s) return "";
    const char* c = env->GetStringUTFChars(s, 0);
    std::string r(c);
    env->ReleaseStringUTFChars(s, c);
    return r;
}
static jobject field(JNIEnv* env, jobject o, const char* name, const char* sig) {
    return o ? env->GetObjectField(o, env->GetFieldID(env->GetObjectClass(o), name, sig)) : 0;
}
static Bytes fieldBytes(JNIEnv* env, jobject o, const char* name) { return bytes(env, (jbyteArray) field(env, o, name, "[B")); }
static std::string fieldStr(JNIEnv* env, jobject o, const char* name) { return str(env, (jstring) field(env, o, name, "Ljava/lang/String;")); }
static void setInt(JNIEnv* env, jobject o, const char* name, int v) { env->SetIntField(o, env->GetFieldID(env->GetObjectClass(o), name, "I"), v); }
static jobject newBean(JNIEnv* env, const char* cls, jobject list) {
    jclass c = env->FindClass(cls);
    jobject o = env->NewObject(c, env->GetMethodID(c, "<init>", "()V"));
    env->CallBooleanMethod(list, env->GetMethodID(env->GetObjectClass(list), "add", "(Ljava/lang/Object;)Z"), o);
    return o;
}
static jstring json(JNIEnv* env, const std::string& s) { return env->NewStringUTF(s.c_str()); }
static jstring code(JNIEnv* env, int r) { return json(env, "{\"result_code\":" + std::to_string(r) + "}"); }
static jstring content(JNIEnv* env, const std::string& c) { return json(env, "{\"result_code\":0,\"content\":" + c + "}"); }
static std::string quote(const std::string& s) {
    std::string r = "\"";
    for (char c : s) r += (c == '"' || c == '\\' ? "\\" : "") + std::string(1, c);
    return r + "\"";
}

// BGR image, 3 bytes a pixel
struct Image {
    Bytes d;
    int w, h;
    const unsigned char* at(int x, int y) const { return &d[(y * w + x) * 3]; }
    int grey(int x, int y) const { return (at(x, y)[0] * 114 + at(x, y)[1] * 587 + at(x, y)[2] * 299) / 1000; }
};
static int image(JNIEnv* env, jbyteArray a, jint w, jint h, Image& im) {
    im.d = bytes(env, a);
    im.w = w;
    im.h = h;
    if (im.d.empty()) return -1;
    return w <= 0 || h <= 0 || (long long) im.d.size() < 3LL * w * h ? -6 : 0;
}
// Box {left, top, width, height} of the pixels that differ from the top-left one by more than 32
static int detect(JNIEnv* env, jlong id, jbyteArray a, jint w, jint h, int b[4]) {
    if (!isLive(id)) return -7;
    Image im;
    int r = image(env, a, w, h, im), x0 = w, y0 = h, x1 = -1, y1 = -1;
    if (r) return r;
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++)
            for (int c = 0; c < 3; c++)
                if (abs(im.at(x, y)[c] - im.d[c]) > 32) {
                    x0 = std::min(x0, x), y0 = std::min(y0, y), x1 = std::max(x1, x), y1 = std::max(y1, y);
                }
    b[0] = x0, b[1] = y0, b[2] = x1 - x0 + 1, b[3] = y1 - y0 + 1;
    return x1 < 0 ? -2 : 0;
}
// Checks the handle and the image, and reads the box that the face model holds
static int faceBox(JNIEnv* env, jlong id, jbyteArray a, jint w, jint h, const Bytes& model, Image& im, int b[4]) {
    if (!isLive(id)) return -7;
    int r = image(env, a, w, h, im);
    if (r) return r;
    if (model.size() < 16) return -8;
    memcpy(b, model.data(), 16);
    return b[0] < 0 || b[1] < 0 || b[2] <= 0 || b[3] <= 0 || b[0] + b[2] > w || b[1] + b[3] > h ? -8 : 0;
}
static int meanGrey(const Image& im, const int b[4], int y0, int y1) {
    long long sum = 0;
    y1 = std::max(y1, y0 + 1);
    for (int y = y0; y < y1; y++)
        for (int x = b[0]; x < b[0] + b[2]; x++) sum += im.grey(x, y);
    return sum / ((long long) (y1 - y0) * b[2]);
}
static int score(const Bytes& a, const Bytes& b) {
    size_t n = std::min(a.size(), b.size());
    long long sum = 0;
    for (size_t i = 0; i < n; i++) sum += abs(a[i] - b[i]);
    return 100 - sum * 100 / (255LL * n);
}

extern "C" {

INIT(HJFaceDrive, HJDetectEngineIntial, jint, jint, jint)
INIT(HJFaceDrive, HJDetectEngineIntialEx, jint, jint, jint, jint)
INIT(HJFaceDrive, HJRecognizeEngineIntial)
INIT(HJFaceDrive, HJRecognizeEngineIntialEx, jint)
INIT(HJFaceDrive, HJCompareEngineIntial)
INIT(HJFaceFlag, HJFaceFlagInit)
INIT(HJFaceLm, HJFaceLmInit)
INIT(HJFaceProperty, HJFacePropertyInit)
RELEASE(HJFaceDrive, jint, HJReleaseExtractor)
RELEASE(HJFaceDrive, jint, HJReleaseDetector)
RELEASE(HJFaceDrive, jint, HJReleaseCompare)
RELEASE(HJFaceFlag, void, HJFaceFlagRelease)
RELEASE(HJFaceLm, void, HJFaceLmRelease)
RELEASE(HJFaceProperty, void, HJFacePropertyRelease)

F(HJFaceDrive, jint, HJDetectFace)(JNIEnv* env, jobject, jlong id, jbyteArray a, jint w, jint h, jint, jint, jobject list) {
    int b[4], r = detect(env, id, a, w, h, b);
    if (r) return r;
    jobject m = newBean(env, "com/hj/jni/bean/HJFaceModel", list);
    Bytes model((unsigned char*) b, (unsigned char*) (b + 4));
    env->SetObjectField(m, env->GetFieldID(env->GetObjectClass(m), "pFaceModel", "[B"), array(env, model));
    return 0;
}

F(HJFaceDrive, jint, HJDetectFacesDetail)(JNIEnv* env, jobject, jlong id, jbyteArray a, jint w, jint h, jint, jint, jobject list) {
    int b[4], r = detect(env, id, a, w, h, b);
    if (r) return r;
    jobject d = newBean(env, "com/hj/jni/bean/HJFaceDetail", list);
    const char* names[] = {"left", "top", "width", "height"};
    for (int i = 0; i < 4; i++) setInt(env, d, names[i], b[i]);
    return 0;
}

F(HJFaceDrive, jint, HJFaceFeaturePick)(JNIEnv* env, jobject, jlong id, jbyteArray a, jint w, jint h, jbyteArray model, jobject feature) {
    Image im;
    int b[4], r = faceBox(env, id, a, w, h, bytes(env, model), im, b);
    if (r) return r;
    Bytes f(256);  // the box scaled to 16x16 grey levels
    for (int i = 0; i < 256; i++) f[i] = im.grey(b[0] + (2 * (i % 16) + 1) * b[2] / 32, b[1] + (2 * (i / 16) + 1) * b[3] / 32);
    env->SetObjectField(feature, env->GetFieldID(env->GetObjectClass(feature), "pFeature", "[B"), array(env, f));
    setInt(env, feature, "nSize", 256);
    setInt(env, feature, "resultCode", 0);
    return 0;
}

F(HJFaceDrive, jint, HJFaceModel)(JNIEnv* env, jobject, jlong id, jlong region, jstring faceId, jobject feature) {
    if (!isLive(id)) return -7;
    std::string fid = str(env, faceId);
    Bytes f = fieldBytes(env, feature, "pFeature");
    if (fid.empty() || f.empty()) return -8;
    LOCK;
    regions[region][fid] = f;
    return 0;
}

F(HJFaceDrive, jint, HJFaceFeatureCompare)(JNIEnv* env, jobject, jlong id, jbyteArray a, jbyteArray b) {
    if (!isLive(id)) return -7;
    Bytes x = bytes(env, a), y = bytes(env, b);
    return x.empty() || y.empty() ? -8 : score(x, y);
}

F(HJFaceFlag, jstring, HJDetectFaceFlag)(JNIEnv* env, jobject, jlong id, jbyteArray a, jint w, jint h, jint, jobject model) {
    FACE_BOX;
    int g = meanGrey(im, b, b[1] + b[3] / 4, b[1] + b[3] / 2) < 64, m = meanGrey(im, b, b[1] + b[3] * 2 / 3, b[1] + b[3]) > 192;
    char s[64];
    snprintf(s, sizeof s, "{\"glasses\":%d,\"drak_glasses\":%d,\"mask\":%d}", g, g, m);
    return json(env, s);
}

F(HJFaceLm, jstring, HJDetectFaceLm)(JNIEnv* env, jobject, jlong id, jbyteArray a, jint w, jint h, jint, jobject model) {
    FACE_BOX;
    static const int px[] = {30, 70, 50, 35, 65}, py[] = {40, 40, 60, 80, 80};
    std::string s;
    for (int i = 0; i < 5; i++) {
        char p[64];
        snprintf(p, sizeof p, "%s{\"x\":%.1f,\"y\":%.1f}", i ? "," : "", b[0] + b[2] * px[i] / 100.0, b[1] + b[3] * py[i] / 100.0);
        s += p;
    }
    return json(env, "[" + s + "]");
}

F(HJFaceProperty, jstring, HJDetectFaceProperty)(JNIEnv* env, jobject, jlong id, jbyteArray a, jint w, jint h, jint, jobject model) {
    FACE_BOX;
    char s[128];
    snprintf(s, sizeof s, "{\"left\":%d,\"top\":%d,\"width\":%d,\"height\":%d,\"brightness\":%d}", b[0], b[1], b[2], b[3],
             meanGrey(im, b, b[1], b[1] + b[3]));
    return json(env, s);
}

F(HJImageUtils, jbyteArray, HJImageRead)(JNIEnv* env, jobject, jstring path) {
    std::ifstream in(str(env, path), std::ios::binary);
    if (!in) return 0;
    return array(env, Bytes((std::istreambuf_iterator<char>(in)), std::istreambuf_iterator<char>()));
}

static FaceSet* findSet(JNIEnv* env, jstring name) {
    std::map<std::string, FaceSet>::iterator i = sets.find(str(env, name));
    return i == sets.end() ? 0 : &i->second;
}
static FaceSet::iterator findFace(FaceSet& s, const std::string& id) {
    return std::find_if(s.begin(), s.end(), [&](const FaceSet::value_type& f) { return f.first == id; });
}

F(FaceBiz, jstring, BizDataInit)(JNIEnv* env, jobject) {
    LOCK;
    return content(env, std::to_string(sets.size()));
}

F(FaceBiz, jstring, HJFaceSetBuild)(JNIEnv* env, jobject, jstring name) {
    LOCK;
    std::string n = str(env, name);
    if (n.empty() || sets.count(n)) return code(env, n.empty() ? -8 : -10);
    sets[n];
    return code(env, 0);
}

F(FaceBiz, jstring, HJDropFaceSet)(JNIEnv* env, jobject, jstring name) {
    FIND_SET;
    if (!s) return code(env, -8);
    std::string n = std::to_string(s->size());
    sets.erase(str(env, name));
    return content(env, n);
}

F(FaceBiz, jint, HJDelFaceFromSet)(JNIEnv* env, jobject, jstring name, jstring faceId) {
    FIND_SET;
    if (!s) return -8;
    FaceSet::iterator i = findFace(*s, str(env, faceId));
    if (i == s->end()) return -8;
    s->erase(i);
    return 0;
}

F(FaceBiz, jstring, HJQryFaceNum)(JNIEnv* env, jobject, jstring name) {
    FIND_SET;
    return s ? content(env, std::to_string(s->size())) : code(env, -8);
}

F(FaceBiz, jstring, HJInsertFaceToSet)(JNIEnv* env, jobject, jstring name, jobject bean) {
    FIND_SET;
    std::string id = fieldStr(env, bean, "face_id");
    Bytes f = fieldBytes(env, bean, "feature");
    if (!s || id.empty() || f.empty()) return code(env, -8);
    FaceSet::iterator i = findFace(*s, id);
    if (i == s->end()) s->push_back(std::make_pair(id, f));
    else i->second = f;
    return content(env, std::to_string(s->size()));
}

F(FaceBiz, jstring, HJQryFaceFromSet__IILjava_lang_String_2Lcom_hj_biz_bean_BizFaceBean_2)(JNIEnv* env, jobject, jint offset, jint limit, jstring name, jobject bean) {
    FIND_SET;
    if (!s) return code(env, -8);
    std::string id = fieldStr(env, bean, "face_id"), r;
    int n = 0;
    for (auto& f : *s)
        if ((id.empty() || f.first == id) && offset-- <= 0 && n++ < limit) r += (r.empty() ? "" : ",") + quote(f.first);
    return content(env, "[" + r + "]");
}

F(FaceBiz, jstring, HJQryFaceFromSet__Ljava_lang_String_2Lcom_hj_biz_bean_CompareFilter_2Lcom_hj_biz_bean_BizFaceBean_2)(JNIEnv* env, jobject, jstring name, jobject filter, jobject face) {
    FIND_SET;
    Bytes f = fieldBytes(env, face, "feature");
    if (!s || !filter || f.empty()) return code(env, -8);
    jclass c = env->GetObjectClass(filter);
    int threshold = env->GetIntField(filter, env->GetFieldID(c, "threshold", "I")), max = env->GetIntField(filter, env->GetFieldID(c, "max_num", "I"));
    typedef std::pair<int, std::string> Hit;  // score and face_id
    std::vector<Hit> hits;
    for (auto& x : *s) {
        int sc = score(f, x.second);
        if (sc >= threshold) hits.push_back(Hit(sc, x.first));
    }
    std::stable_sort(hits.begin(), hits.end(), [](const Hit& x, const Hit& y) { return x.first > y.first; });
    std::string r;
    for (int i = 0; i < (int) hits.size() && i < max; i++)
        r += (i ? "," : "") + std::string("{\"face_id\":") + quote(hits[i].second) + ",\"score\":" + std::to_string(hits[i].first) + "}";
    return content(env, "[" + r + "]");
}

}
