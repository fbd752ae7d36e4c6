/*
 * The game's native library: the tunnel morph of FloatTunnelMesh and the setup that
 * SpeedxRenderer.initNative makes before a race.
 */
#include <jni.h>
#include <math.h>

#define TUBE_SIDES 12

/* Field ids of GLVector.x, .y and .z. */
static jfieldID vectorX, vectorY, vectorZ;

static void cacheVectorIds(JNIEnv *env)
{
    jclass vector = (*env)->FindClass(env, "com/soltenia/glu/GLVector");
    if (vector == NULL)
        return;
    vectorX = (*env)->GetFieldID(env, vector, "x", "F");
    vectorY = (*env)->GetFieldID(env, vector, "y", "F");
    vectorZ = (*env)->GetFieldID(env, vector, "z", "F");
    (*env)->DeleteLocalRef(env, vector);
}

static void readVector(JNIEnv *env, jobjectArray array, int i, float out[3])
{
    jobject v = (*env)->GetObjectArrayElement(env, array, i);
    out[0] = (*env)->GetFloatField(env, v, vectorX);
    out[1] = (*env)->GetFloatField(env, v, vectorY);
    out[2] = (*env)->GetFloatField(env, v, vectorZ);
    (*env)->DeleteLocalRef(env, v);
}

JNIEXPORT void JNICALL Java_com_soltenia_speedx_SpeedxRenderer_initNative(JNIEnv *env, jobject self,
        jobject activity)
{
    cacheVectorIds(env);
}

/*
 * ring holds the round tube, 13 points per ring (the 13th repeats the first). Each ring is
 * written to out blended with the flat strip that buildSegment lays for shape 1: centred one
 * normal below the ring's centre and spread along tangent x normal, one chord of the 12-gon per
 * point. t = 0 gives the ring and t = 1 the strip. The ring's orientation (invert) is already in
 * ring, so the strip does not depend on it.
 */
JNIEXPORT void JNICALL Java_com_soltenia_speedx_FloatTunnelMesh_morphTubeNative(JNIEnv *env, jobject self,
        jfloatArray ringArray, jfloatArray outArray, jobjectArray normals, jobjectArray tangents,
        jfloat t, jboolean invert)
{
    if (vectorX == NULL)
        cacheVectorIds(env);
    jsize rings = (*env)->GetArrayLength(env, normals);
    jsize length = (*env)->GetArrayLength(env, outArray);
    if ((*env)->GetArrayLength(env, ringArray) < length)
        length = (*env)->GetArrayLength(env, ringArray);
    float *ring = (*env)->GetFloatArrayElements(env, ringArray, NULL);
    float *out = (*env)->GetFloatArrayElements(env, outArray, NULL);
    const float chord = 2.0f * (float) sin(M_PI / TUBE_SIDES);

    for (int s = 0; s < rings && (s + 1) * 3 * (TUBE_SIDES + 1) <= length; s++) {
        const float *r = ring + s * 3 * (TUBE_SIDES + 1);
        float *o = out + s * 3 * (TUBE_SIDES + 1);
        float n[3], tg[3], b[3], c[3] = {0, 0, 0};
        readVector(env, normals, s, n);
        readVector(env, tangents, s, tg);
        for (int i = 0; i < TUBE_SIDES; i++)
            for (int k = 0; k < 3; k++)
                c[k] += r[i * 3 + k] / TUBE_SIDES;
        /* The ring turns the normal about the tangent, so any part of the normal along the
         * tangent shifts the ring's mean off the centre. */
        float tt = tg[0] * tg[0] + tg[1] * tg[1] + tg[2] * tg[2];
        float along = tt > 0 ? (n[0] * tg[0] + n[1] * tg[1] + n[2] * tg[2]) / tt : 0;
        for (int k = 0; k < 3; k++)
            c[k] -= along * tg[k];
        /* binormal = normalize(tangent x normal) */
        b[0] = tg[1] * n[2] - tg[2] * n[1];
        b[1] = tg[2] * n[0] - tg[0] * n[2];
        b[2] = tg[0] * n[1] - tg[1] * n[0];
        float l = sqrtf(b[0] * b[0] + b[1] * b[1] + b[2] * b[2]);
        if (l > 0)
            for (int k = 0; k < 3; k++)
                b[k] /= l;
        for (int i = 0; i <= TUBE_SIDES; i++) {
            float offset = (TUBE_SIDES / 2 - i) * chord;
            for (int k = 0; k < 3; k++) {
                float strip = c[k] - n[k] + offset * b[k];
                o[i * 3 + k] = r[i * 3 + k] + (strip - r[i * 3 + k]) * t;
            }
        }
    }
    (*env)->ReleaseFloatArrayElements(env, ringArray, ring, JNI_ABORT);
    (*env)->ReleaseFloatArrayElements(env, outArray, out, 0);
}
