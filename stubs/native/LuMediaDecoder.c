/*
 * Stand-in for the vendor's native decoder and recorder libLuMediaDecoder.so
 * (mykj.ppcstool.com.LuMediaDecoder), which cannot be had. A real H.264 codec is not rebuilt: the
 * simulated camera's video is this stand-in's own codec, a frame being big-endian width and height
 * followed by an I420 picture. Decoding hands back that picture and its size; recording writes the
 * frames it is given to the file at the path given ("LUREC1", then per frame: kind 'V' or 'A',
 * frame type, 8-byte time, 4-byte length, data).
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define SLOTS 16

typedef struct {
    char id[64];
    unsigned char *picture;
    int width, height, frames;
    FILE *record;
} stream_t;

static stream_t streams[SLOTS];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static stream_t *find(JNIEnv *env, jstring jid, int create) {
    const char *id = (*env)->GetStringUTFChars(env, jid, NULL);
    stream_t *found = NULL, *free_slot = NULL;
    for (int i = 0; i < SLOTS && !found; i++) {
        if (streams[i].id[0] && strcmp(streams[i].id, id) == 0) found = &streams[i];
        else if (!streams[i].id[0] && !free_slot) free_slot = &streams[i];
    }
    if (!found && create && free_slot) {
        found = free_slot;
        strncpy(found->id, id, sizeof(found->id) - 1);
    }
    (*env)->ReleaseStringUTFChars(env, jid, id);
    return found;
}

static int be32(const unsigned char *p) {
    return (int) ((unsigned) p[0] << 24 | (unsigned) p[1] << 16 | (unsigned) p[2] << 8 | p[3]);
}

JNIEXPORT jint JNICALL Java_mykj_ppcstool_com_LuMediaDecoder_initDecoder(JNIEnv *env, jclass cls, jstring id, jint channel) {
    pthread_mutex_lock(&lock);
    stream_t *s = find(env, id, 1);
    pthread_mutex_unlock(&lock);
    return s ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_mykj_ppcstool_com_LuMediaDecoder_decodeVideo(JNIEnv *env, jclass cls, jstring id,
        jbyteArray jdata, jint len, jint frameNo) {
    if (len < 8) return -1;
    jbyte *data = (*env)->GetByteArrayElements(env, jdata, NULL);
    int w = be32((unsigned char *) data), h = be32((unsigned char *) data + 4);
    int size = w * h * 3 / 2, ret = -1;
    if (w > 0 && h > 0 && w <= 4096 && h <= 4096 && len >= 8 + size) {
        pthread_mutex_lock(&lock);
        stream_t *s = find(env, id, 1);
        if (s) {
            s->picture = realloc(s->picture, size);
            memcpy(s->picture, data + 8, size);
            s->width = w;
            s->height = h;
            s->frames++;
            ret = 0;
        }
        pthread_mutex_unlock(&lock);
    }
    (*env)->ReleaseByteArrayElements(env, jdata, data, JNI_ABORT);
    return ret;
}

/* The latest picture; params[0] and params[1] get its width and height, frameNo[0] its number. */
JNIEXPORT jbyteArray JNICALL Java_mykj_ppcstool_com_LuMediaDecoder_getYUVBuffer(JNIEnv *env, jclass cls, jstring id,
        jintArray params, jintArray frameNo) {
    jbyteArray out = NULL;
    pthread_mutex_lock(&lock);
    stream_t *s = find(env, id, 0);
    if (s && s->picture) {
        int size = s->width * s->height * 3 / 2;
        jint wh[2] = { s->width, s->height }, n = s->frames;
        out = (*env)->NewByteArray(env, size);
        (*env)->SetByteArrayRegion(env, out, 0, size, (jbyte *) s->picture);
        (*env)->SetIntArrayRegion(env, params, 0, 2, wh);
        (*env)->SetIntArrayRegion(env, frameNo, 0, 1, &n);
    }
    pthread_mutex_unlock(&lock);
    return out;
}

JNIEXPORT void JNICALL Java_mykj_ppcstool_com_LuMediaDecoder_deinitDecoder(JNIEnv *env, jclass cls, jstring id) {
    pthread_mutex_lock(&lock);
    stream_t *s = find(env, id, 0);
    if (s) {
        free(s->picture);
        s->picture = NULL;
        s->width = s->height = s->frames = 0;
    }
    pthread_mutex_unlock(&lock);
}

/* The second argument carries the file's path (Device passes it there). */
JNIEXPORT jint JNICALL Java_mykj_ppcstool_com_LuMediaDecoder_initVideoRecord(JNIEnv *env, jclass cls, jstring id,
        jstring jpath, jint chn, jint width, jint fps, jint bitRate, jbyteArray ext, jint extSize, jint audioChn, jint audioSample) {
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    int ret = -1;
    pthread_mutex_lock(&lock);
    stream_t *s = find(env, id, 1);
    if (s) {
        if (s->record) fclose(s->record);
        s->record = fopen(path, "wb");
        if (s->record) {
            fwrite("LUREC1", 1, 6, s->record);
            ret = 0;
        }
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return ret;
}

static jint write_frame(JNIEnv *env, jstring id, char kind, jbyteArray jdata, jint len, jlong time, jint type) {
    int ret = -1;
    pthread_mutex_lock(&lock);
    stream_t *s = find(env, id, 0);
    if (s && s->record && len >= 0 && len <= (*env)->GetArrayLength(env, jdata)) {
        jbyte *data = (*env)->GetByteArrayElements(env, jdata, NULL);
        unsigned char head[14] = { (unsigned char) kind, (unsigned char) type };
        for (int i = 0; i < 8; i++) head[2 + i] = (unsigned char) (time >> (56 - 8 * i));
        for (int i = 0; i < 4; i++) head[10 + i] = (unsigned char) (len >> (24 - 8 * i));
        fwrite(head, 1, sizeof head, s->record);
        fwrite(data, 1, len, s->record);
        (*env)->ReleaseByteArrayElements(env, jdata, data, JNI_ABORT);
        ret = 0;
    }
    pthread_mutex_unlock(&lock);
    return ret;
}

JNIEXPORT jint JNICALL Java_mykj_ppcstool_com_LuMediaDecoder_writeVideoData(JNIEnv *env, jclass cls, jstring id,
        jbyteArray data, jint len, jlong time, jint type) {
    return write_frame(env, id, 'V', data, len, time, type);
}

JNIEXPORT jint JNICALL Java_mykj_ppcstool_com_LuMediaDecoder_writeAudioData(JNIEnv *env, jclass cls, jstring id,
        jbyteArray data, jint len, jlong time) {
    return write_frame(env, id, 'A', data, len, time, 10);
}

JNIEXPORT jint JNICALL Java_mykj_ppcstool_com_LuMediaDecoder_closeVideoRecorder(JNIEnv *env, jclass cls, jstring id) {
    pthread_mutex_lock(&lock);
    stream_t *s = find(env, id, 0);
    int ret = -1;
    if (s && s->record) {
        fclose(s->record);
        s->record = NULL;
        ret = 0;
    }
    pthread_mutex_unlock(&lock);
    return ret;
}
