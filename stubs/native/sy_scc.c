/*
 * Stand-in for the vendor's native library libsy_scc.so (the native half of
 * com.view.ppcs.api.DeviceAPI), which cannot be had. It undoes the framing the simulated camera
 * (stubs/java/com/p2p/pppp_api) uses on the three channels and calls DeviceAPI back:
 *   channel 1  "CMD:" len json                       -> CallbackcmdParam
 *   channel 0  "FRM0" type size fps time allTime uid -> CallbackFunForVideoData
 *   channel 3  "DWN0" uid mark size                  -> CallbackFunForDownVideoData
 * (big-endian ints). Bytes of a frame that is not complete yet wait in a cache per device id.
 * sccBroadcastIp sends the LAN search probe to the address given and reports each answering id;
 * G711XDecode and PCM2G711a are G.711 A-law.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <sys/socket.h>
#include <sys/time.h>

#define LAN_PORT 32108
#define SLOTS 32

enum { CH_CMD, CH_VIDEO, CH_DOWN };

typedef struct {
    char did[64];
    int channel;
    unsigned char *data;
    int len, cap;
} cache_t;

static cache_t caches[SLOTS];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static jobject api;

static cache_t *cache_for(const char *did, int channel) {
    cache_t *free_slot = NULL;
    for (int i = 0; i < SLOTS; i++) {
        if (caches[i].did[0] && caches[i].channel == channel && strcmp(caches[i].did, did) == 0) return &caches[i];
        if (!caches[i].did[0] && !free_slot) free_slot = &caches[i];
    }
    if (free_slot) {
        strncpy(free_slot->did, did, sizeof(free_slot->did) - 1);
        free_slot->channel = channel;
        free_slot->len = 0;
    }
    return free_slot;
}

static void append(cache_t *c, const jbyte *data, int len) {
    if (c->len + len > c->cap) {
        c->cap = (c->len + len) * 2;
        c->data = realloc(c->data, c->cap);
    }
    memcpy(c->data + c->len, data, len);
    c->len += len;
}

static int be32(const unsigned char *p) {
    return (int) ((unsigned) p[0] << 24 | (unsigned) p[1] << 16 | (unsigned) p[2] << 8 | p[3]);
}

static jbyteArray bytes(JNIEnv *env, const unsigned char *p, int len) {
    jbyteArray a = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, a, 0, len, (const jbyte *) p);
    return a;
}

/* Takes the complete frames out of the cache; returns how many. A frame is copied out, so the
 * callbacks run without the lock. */
typedef struct { unsigned char *data; int len; } frame_t;

static int take_frames(cache_t *c, const char *magic, int header, int size_at, frame_t *out, int max) {
    int pos = 0, n = 0;
    while (n < max && c->len - pos >= header) {
        unsigned char *p = c->data + pos;
        if (memcmp(p, magic, 4) != 0) { pos = c->len; break; } /* lost sync: drop the rest */
        int size = be32(p + size_at);
        if (size < 0 || c->len - pos < header + size) break;
        out[n].len = header + size;
        out[n].data = malloc(out[n].len);
        memcpy(out[n].data, p, out[n].len);
        n++;
        pos += header + size;
    }
    memmove(c->data, c->data + pos, c->len - pos);
    c->len -= pos;
    return n;
}

static int collect(JNIEnv *env, jstring jdid, jbyteArray jdata, jint length, int channel,
                   const char *magic, int header, int size_at, frame_t *out, int max) {
    const char *did = (*env)->GetStringUTFChars(env, jdid, NULL);
    jbyte *data = (*env)->GetByteArrayElements(env, jdata, NULL);
    pthread_mutex_lock(&lock);
    int n = 0;
    cache_t *c = cache_for(did, channel);
    if (c) {
        append(c, data, length);
        n = take_frames(c, magic, header, size_at, out, max);
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseByteArrayElements(env, jdata, data, JNI_ABORT);
    (*env)->ReleaseStringUTFChars(env, jdid, did);
    return n;
}

static void call(JNIEnv *env, const char *name, const char *sig, ...) {
    va_list args;
    va_start(args, sig);
    jclass cls = (*env)->GetObjectClass(env, api);
    jmethodID m = (*env)->GetMethodID(env, cls, name, sig);
    (*env)->CallVoidMethodV(env, api, m, args);
    va_end(args);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    (*env)->DeleteLocalRef(env, cls);
}

JNIEXPORT jint JNICALL Java_com_view_ppcs_api_DeviceAPI_sccInitSystem(JNIEnv *env, jobject self) {
    if (api) (*env)->DeleteGlobalRef(env, api);
    api = (*env)->NewGlobalRef(env, self);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_view_ppcs_api_DeviceAPI_sccInitCmdParam(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jint JNICALL Java_com_view_ppcs_api_DeviceAPI_sccInitVideoCallback(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jint JNICALL Java_com_view_ppcs_api_DeviceAPI_sccInitIdCallback(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jint JNICALL Java_com_view_ppcs_api_DeviceAPI_sccInitDownVideoCallback(JNIEnv *env, jobject self) { return 0; }

JNIEXPORT jint JNICALL Java_com_view_ppcs_api_DeviceAPI_sccSetCmdParam(JNIEnv *env, jobject self, jstring did,
        jbyteArray data, jint length, jint type, jint mode, jint channel) {
    frame_t frames[64];
    int n = collect(env, did, data, length, CH_CMD, "CMD:", 8, 4, frames, 64);
    for (int i = 0; i < n; i++) {
        char *json = malloc(frames[i].len - 8 + 1);
        memcpy(json, frames[i].data + 8, frames[i].len - 8);
        json[frames[i].len - 8] = 0;
        jstring jjson = (*env)->NewStringUTF(env, json);
        call(env, "CallbackcmdParam", "(Ljava/lang/String;Ljava/lang/String;IIII)V", did, jjson, 0, 0, 0, channel);
        (*env)->DeleteLocalRef(env, jjson);
        free(json);
        free(frames[i].data);
    }
    return n;
}

JNIEXPORT jint JNICALL Java_com_view_ppcs_api_DeviceAPI_sccSendVideoData(JNIEnv *env, jobject self, jstring did,
        jbyteArray data, jint length, jint session) {
    frame_t frames[64];
    int n = collect(env, did, data, length, CH_VIDEO, "FRM0", 28, 8, frames, 64);
    for (int i = 0; i < n; i++) {
        unsigned char *p = frames[i].data;
        int size = be32(p + 8);
        jbyteArray payload = bytes(env, p + 28, size);
        /* did, data, size, frame type, fps, time, allTime, userid: the order onVideoData takes */
        call(env, "CallbackFunForVideoData", "(Ljava/lang/String;[BIIIIII)V", did, payload, size,
             be32(p + 4), be32(p + 12), be32(p + 16), be32(p + 20), be32(p + 24));
        (*env)->DeleteLocalRef(env, payload);
        free(p);
    }
    return n;
}

JNIEXPORT jint JNICALL Java_com_view_ppcs_api_DeviceAPI_sccDownVideoData(JNIEnv *env, jobject self, jstring did,
        jbyteArray data, jint length, jint type) {
    frame_t frames[64];
    int n = collect(env, did, data, length, CH_DOWN, "DWN0", 16, 12, frames, 64);
    for (int i = 0; i < n; i++) {
        unsigned char *p = frames[i].data;
        int size = be32(p + 12);
        jbyteArray payload = bytes(env, p + 16, size);
        /* frame count carries the mark (-1000 at the end), mode the request's userid */
        call(env, "CallbackFunForDownVideoData", "(Ljava/lang/String;[BIIIIII)V", did, payload, size,
             be32(p + 8), 3, 0, be32(p + 4), 0);
        (*env)->DeleteLocalRef(env, payload);
        free(p);
    }
    return n;
}

JNIEXPORT jint JNICALL Java_com_view_ppcs_api_DeviceAPI_sccCleanVideoCach(JNIEnv *env, jobject self, jstring jdid) {
    const char *did = (*env)->GetStringUTFChars(env, jdid, NULL);
    pthread_mutex_lock(&lock);
    for (int i = 0; i < SLOTS; i++) {
        if (caches[i].channel != CH_CMD && strcmp(caches[i].did, did) == 0) caches[i].len = 0;
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, jdid, did);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_view_ppcs_api_DeviceAPI_sccBroadcastIp(JNIEnv *env, jobject self, jstring jip) {
    const char *ip = (*env)->GetStringUTFChars(env, jip, NULL);
    struct sockaddr_in to = { .sin_family = AF_INET, .sin_port = htons(LAN_PORT) };
    int ok = inet_pton(AF_INET, ip, &to.sin_addr);
    (*env)->ReleaseStringUTFChars(env, jip, ip);
    int s = socket(AF_INET, SOCK_DGRAM, 0);
    if (ok != 1 || s < 0) {
        if (s >= 0) close(s);
        return -1;
    }
    int on = 1;
    struct timeval wait = { 0, 200000 };
    setsockopt(s, SOL_SOCKET, SO_BROADCAST, &on, sizeof on);
    setsockopt(s, SOL_SOCKET, SO_RCVTIMEO, &wait, sizeof wait);
    int found = 0;
    if (sendto(s, "LAN_SEARCH", 10, 0, (struct sockaddr *) &to, sizeof to) == 10) {
        char id[128];
        ssize_t n;
        while ((n = recv(s, id, sizeof id - 1, 0)) > 0) {
            id[n] = 0;
            jstring jid = (*env)->NewStringUTF(env, id);
            call(env, "CallbackFunForIdData", "(Ljava/lang/String;II)V", jid, 0, 0);
            (*env)->DeleteLocalRef(env, jid);
            found++;
        }
    }
    close(s);
    return found;
}

static short alaw_to_pcm(unsigned char a) {
    a ^= 0x55;
    int exponent = (a >> 4) & 7, mantissa = a & 0x0f;
    int v = exponent == 0 ? (mantissa << 4) + 8 : ((mantissa << 4) + 0x108) << (exponent - 1);
    return (short) ((a & 0x80) ? v : -v);
}

static unsigned char pcm_to_alaw(short pcm) {
    int sign = pcm >= 0 ? 0x80 : 0;
    int v = pcm >= 0 ? pcm : -pcm;
    if (v > 32635) v = 32635;
    int exponent = 7;
    for (int mask = 0x4000; (v & mask) == 0 && exponent > 0; mask >>= 1) exponent--;
    int mantissa = (v >> (exponent == 0 ? 4 : exponent + 3)) & 0x0f;
    return (unsigned char) ((sign | (exponent << 4) | mantissa) ^ 0x55);
}

/* A-law in src to 16-bit little-endian PCM in dst; returns the PCM byte count. */
JNIEXPORT jint JNICALL Java_com_view_ppcs_api_DeviceAPI_G711XDecode(JNIEnv *env, jobject self, jbyteArray jsrc,
        jint srcLen, jbyteArray jdst, jint dstLen) {
    int room = (*env)->GetArrayLength(env, jdst) / 2;
    int n = srcLen < room ? srcLen : room;
    jbyte *src = (*env)->GetByteArrayElements(env, jsrc, NULL);
    jbyte *dst = (*env)->GetByteArrayElements(env, jdst, NULL);
    for (int i = 0; i < n; i++) {
        short v = alaw_to_pcm((unsigned char) src[i]);
        dst[2 * i] = (jbyte) (v & 0xff);
        dst[2 * i + 1] = (jbyte) ((v >> 8) & 0xff);
    }
    (*env)->ReleaseByteArrayElements(env, jsrc, src, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, jdst, dst, 0);
    return n * 2;
}

/* 16-bit little-endian PCM to A-law; returns the A-law byte count. */
JNIEXPORT jint JNICALL Java_com_view_ppcs_api_DeviceAPI_PCM2G711a(JNIEnv *env, jobject self, jbyteArray jpcm,
        jint len, jbyteArray jout, jint outLen, jint type) {
    int n = len / 2;
    if (n > outLen) n = outLen;
    jbyte *pcm = (*env)->GetByteArrayElements(env, jpcm, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, jout, NULL);
    for (int i = 0; i < n; i++) {
        short v = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
        out[i] = (jbyte) pcm_to_alaw(v);
    }
    (*env)->ReleaseByteArrayElements(env, jpcm, pcm, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, jout, out, 0);
    return n;
}
