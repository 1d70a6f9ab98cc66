/*
 * Stand-in for the Opus native library "opx64" that Opus.java loads: only the natives Opus.java
 * calls, each handing the work to Debian's libopus (libopus-dev). Built as libopx64.so.
 */
#include <jni.h>
#include <stdlib.h>
#include <opus/opus.h>

#define F(name) Java_org_jitsi_impl_neomedia_codec_audio_opus_Opus_##name
#define ENC(h) ((OpusEncoder *)(intptr_t)(h))
/* A decoder handle keeps the channel count, which libopus gives no way to ask for. */
typedef struct { OpusDecoder *d; int channels; } Decoder;
#define DEC(h) (((Decoder *)(intptr_t)(h))->d)

JNIEXPORT jlong JNICALL F(encoder_1create)(JNIEnv *env, jclass c, jint rate, jint channels)
{
	int err = 0;
	OpusEncoder *e = opus_encoder_create(rate, channels, OPUS_APPLICATION_VOIP, &err);
	return err == OPUS_OK ? (jlong)(intptr_t)e : 0;
}

JNIEXPORT void JNICALL F(encoder_1destroy)(JNIEnv *env, jclass c, jlong h)
{
	opus_encoder_destroy(ENC(h));
}

JNIEXPORT jint JNICALL F(encoder_1set_1bitrate)(JNIEnv *env, jclass c, jlong h, jint v)
{
	return opus_encoder_ctl(ENC(h), OPUS_SET_BITRATE(v));
}

JNIEXPORT jint JNICALL F(encoder_1set_1bandwidth)(JNIEnv *env, jclass c, jlong h, jint v)
{
	return opus_encoder_ctl(ENC(h), OPUS_SET_BANDWIDTH(v));
}

JNIEXPORT jint JNICALL F(encoder_1get_1bandwidth)(JNIEnv *env, jclass c, jlong h)
{
	opus_int32 v = 0;
	opus_encoder_ctl(ENC(h), OPUS_GET_BANDWIDTH(&v));
	return v;
}

JNIEXPORT jint JNICALL F(encoder_1set_1vbr)(JNIEnv *env, jclass c, jlong h, jint v)
{
	return opus_encoder_ctl(ENC(h), OPUS_SET_VBR(v));
}

JNIEXPORT jint JNICALL F(encoder_1set_1complexity)(JNIEnv *env, jclass c, jlong h, jint v)
{
	return opus_encoder_ctl(ENC(h), OPUS_SET_COMPLEXITY(v));
}

JNIEXPORT jint JNICALL F(encoder_1set_1inband_1fec)(JNIEnv *env, jclass c, jlong h, jint v)
{
	return opus_encoder_ctl(ENC(h), OPUS_SET_INBAND_FEC(v));
}

JNIEXPORT jint JNICALL F(encoder_1set_1dtx)(JNIEnv *env, jclass c, jlong h, jint v)
{
	return opus_encoder_ctl(ENC(h), OPUS_SET_DTX(v));
}

JNIEXPORT jint JNICALL F(encoder_1set_1packet_1loss_1perc)(JNIEnv *env, jclass c, jlong h, jint v)
{
	return opus_encoder_ctl(ENC(h), OPUS_SET_PACKET_LOSS_PERC(v));
}

/* frameSize samples of 16-bit PCM from pcm[offset] into encoded, at most as long as the array; returns the packet length. */
JNIEXPORT jint JNICALL F(encode)(JNIEnv *env, jclass c, jlong h, jbyteArray pcm, jint offset, jint frameSize, jbyteArray encoded, jint maxlen)
{
	jsize room = (*env)->GetArrayLength(env, encoded);
	if (maxlen > room) maxlen = room;
	jbyte *in = (*env)->GetByteArrayElements(env, pcm, NULL);
	jbyte *out = (*env)->GetByteArrayElements(env, encoded, NULL);
	int n = opus_encode(ENC(h), (const opus_int16 *)(in + offset), frameSize, (unsigned char *)out, maxlen);
	(*env)->ReleaseByteArrayElements(env, pcm, in, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, encoded, out, 0);
	return n;
}

JNIEXPORT jlong JNICALL F(decoder_1create)(JNIEnv *env, jclass c, jint rate, jint channels)
{
	int err = 0;
	Decoder *w = malloc(sizeof(Decoder));
	w->d = opus_decoder_create(rate, channels, &err);
	w->channels = channels;
	if (err == OPUS_OK) return (jlong)(intptr_t)w;
	free(w);
	return 0;
}

JNIEXPORT void JNICALL F(decoder_1destroy)(JNIEnv *env, jclass c, jlong h)
{
	opus_decoder_destroy(DEC(h));
	free((void *)(intptr_t)h);
}

JNIEXPORT jint JNICALL F(decoder_1get_1nb_1samples)(JNIEnv *env, jclass c, jlong h, jbyteArray packet, jint offset, jint length)
{
	jbyte *in = (*env)->GetByteArrayElements(env, packet, NULL);
	int n = opus_decoder_get_nb_samples(DEC(h), (const unsigned char *)(in + offset), length);
	(*env)->ReleaseByteArrayElements(env, packet, in, JNI_ABORT);
	return n;
}

/* Decodes one packet into at most frameSize samples of 16-bit PCM, no more than the array holds; the last argument is the FEC flag. */
JNIEXPORT jint JNICALL F(decode)(JNIEnv *env, jclass c, jlong h, jbyteArray encoded, jint offset, jint length, jbyteArray pcm, jint frameSize, jint fec)
{
	jsize room = (*env)->GetArrayLength(env, pcm) / (2 * ((Decoder *)(intptr_t)h)->channels);
	if (frameSize > room) frameSize = room;
	jbyte *in = encoded == NULL ? NULL : (*env)->GetByteArrayElements(env, encoded, NULL);
	jbyte *out = (*env)->GetByteArrayElements(env, pcm, NULL);
	int n = opus_decode(DEC(h), in == NULL ? NULL : (const unsigned char *)(in + offset), length, (opus_int16 *)out, frameSize, fec);
	if (in != NULL) (*env)->ReleaseByteArrayElements(env, encoded, in, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, pcm, out, 0);
	return n;
}
