/*
 * Stand-in for the Java Ogg Vorbis encoder port: the natives of the org.xiph classes in
 * stubs/java, handing the work to Debian's libvorbis and libogg. Built as libvorbisjni.so.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <ogg/ogg.h>
#include <vorbis/vorbisenc.h>

#define P(h) ((void *)(intptr_t)(h))
#define OGG(name) Java_org_xiph_libogg_##name
#define VORBIS(name) Java_org_xiph_libvorbis_##name

static jlong handle(JNIEnv *env, jobject o)
{
	return (*env)->GetLongField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), "handle", "J"));
}

static void setBytes(JNIEnv *env, jobject o, const char *field, const unsigned char *data, long len)
{
	jbyteArray a = (*env)->NewByteArray(env, (jsize)len);
	(*env)->SetByteArrayRegion(env, a, 0, (jsize)len, (const jbyte *)data);
	(*env)->SetObjectField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), field, "[B"), a);
}

static void setInt(JNIEnv *env, jobject o, const char *field, jint v)
{
	(*env)->SetIntField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), field, "I"), v);
}

static void setLong(JNIEnv *env, jobject o, const char *field, jlong v)
{
	(*env)->SetLongField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), field, "J"), v);
}

static jlong getLong(JNIEnv *env, jobject o, const char *field)
{
	return (*env)->GetLongField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), field, "J"));
}

static jint getInt(JNIEnv *env, jobject o, const char *field)
{
	return (*env)->GetIntField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), field, "I"));
}

/* libogg's packet into the Java ogg_packet */
static void packetOut(JNIEnv *env, ogg_packet *op, jobject jp)
{
	setBytes(env, jp, "packet", op->packet, op->bytes);
	setInt(env, jp, "bytes", (jint)op->bytes);
	setInt(env, jp, "b_o_s", (jint)op->b_o_s);
	setInt(env, jp, "e_o_s", (jint)op->e_o_s);
	setLong(env, jp, "granulepos", op->granulepos);
	setLong(env, jp, "packetno", op->packetno);
}

static void pageOut(JNIEnv *env, ogg_page *og, jobject jg)
{
	setBytes(env, jg, "header", og->header, og->header_len);
	setInt(env, jg, "header_len", (jint)og->header_len);
	setBytes(env, jg, "body", og->body, og->body_len);
	setInt(env, jg, "body_len", (jint)og->body_len);
	setInt(env, jg, "eos", ogg_page_eos(og));
}

JNIEXPORT jlong JNICALL OGG(ogg_1stream_1state_init)(JNIEnv *env, jclass c, jint serial)
{
	ogg_stream_state *os = calloc(1, sizeof(ogg_stream_state));
	ogg_stream_init(os, serial);
	return (jlong)(intptr_t)os;
}

JNIEXPORT void JNICALL OGG(ogg_1stream_1state_ogg_1stream_1packetin)(JNIEnv *env, jobject self, jobject jp)
{
	ogg_packet op;
	jbyteArray a = (*env)->GetObjectField(env, jp, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, jp), "packet", "[B"));
	jsize room = a == NULL ? 0 : (*env)->GetArrayLength(env, a);
	memset(&op, 0, sizeof(op));
	op.bytes = getInt(env, jp, "bytes");
	if (op.bytes > room) op.bytes = room;
	op.b_o_s = getInt(env, jp, "b_o_s");
	op.e_o_s = getInt(env, jp, "e_o_s");
	op.granulepos = getLong(env, jp, "granulepos");
	op.packetno = getLong(env, jp, "packetno");
	op.packet = malloc(op.bytes > 0 ? op.bytes : 1);
	if (a != NULL) (*env)->GetByteArrayRegion(env, a, 0, (jsize)op.bytes, (jbyte *)op.packet);
	ogg_stream_packetin(P(handle(env, self)), &op);
	free(op.packet);
}

JNIEXPORT jboolean JNICALL OGG(ogg_1stream_1state_ogg_1stream_1pageout)(JNIEnv *env, jobject self, jobject jg)
{
	ogg_page og;
	if (!ogg_stream_pageout(P(handle(env, self)), &og)) return JNI_FALSE;
	pageOut(env, &og, jg);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL OGG(ogg_1stream_1state_ogg_1stream_1flush)(JNIEnv *env, jobject self, jobject jg)
{
	ogg_page og;
	if (!ogg_stream_flush(P(handle(env, self)), &og)) return JNI_FALSE;
	pageOut(env, &og, jg);
	return JNI_TRUE;
}

JNIEXPORT jlong JNICALL VORBIS(vorbis_1info_init)(JNIEnv *env, jclass c)
{
	vorbis_info *vi = calloc(1, sizeof(vorbis_info));
	vorbis_info_init(vi);
	return (jlong)(intptr_t)vi;
}

JNIEXPORT jint JNICALL VORBIS(vorbisenc_initVbr)(JNIEnv *env, jclass c, jlong vi, jint channels, jint rate, jfloat quality)
{
	return vorbis_encode_init_vbr(P(vi), channels, rate, quality);
}

JNIEXPORT jlong JNICALL VORBIS(vorbis_1comment_init)(JNIEnv *env, jclass c)
{
	vorbis_comment *vc = calloc(1, sizeof(vorbis_comment));
	vorbis_comment_init(vc);
	return (jlong)(intptr_t)vc;
}

JNIEXPORT void JNICALL VORBIS(vorbis_1comment_vorbis_1comment_1add_1tag)(JNIEnv *env, jobject self, jstring tag, jstring contents)
{
	const char *t = (*env)->GetStringUTFChars(env, tag, NULL);
	const char *v = (*env)->GetStringUTFChars(env, contents, NULL);
	vorbis_comment_add_tag(P(handle(env, self)), t, v);
	(*env)->ReleaseStringUTFChars(env, tag, t);
	(*env)->ReleaseStringUTFChars(env, contents, v);
}

JNIEXPORT jlong JNICALL VORBIS(vorbis_1dsp_1state_init)(JNIEnv *env, jclass c, jlong vi)
{
	vorbis_dsp_state *vd = calloc(1, sizeof(vorbis_dsp_state));
	if (vorbis_analysis_init(vd, P(vi)) != 0)
	{
		free(vd);
		return 0;
	}
	return (jlong)(intptr_t)vd;
}

JNIEXPORT jint JNICALL VORBIS(vorbis_1dsp_1state_channels)(JNIEnv *env, jclass c, jlong vd)
{
	return ((vorbis_dsp_state *)P(vd))->vi->channels;
}

/*
 * Copies vals samples of each channel into libvorbis' buffer, no more than the Java arrays hold
 * (the rest stays silent), and tells it they were written.
 */
JNIEXPORT void JNICALL VORBIS(vorbis_1dsp_1state_wrote)(JNIEnv *env, jclass c, jlong vd, jobjectArray pcm, jint vals)
{
	if (vals > 0 && pcm != NULL)
	{
		float **buf = vorbis_analysis_buffer(P(vd), vals);
		int ch;
		for (ch = 0; ch < ((vorbis_dsp_state *)P(vd))->vi->channels; ch++)
		{
			jfloatArray a = ch < (*env)->GetArrayLength(env, pcm) ? (*env)->GetObjectArrayElement(env, pcm, ch) : NULL;
			jsize n = a == NULL ? 0 : (*env)->GetArrayLength(env, a);
			memset(buf[ch], 0, vals * sizeof(float));
			if (a != NULL) (*env)->GetFloatArrayRegion(env, a, 0, n < vals ? n : vals, buf[ch]);
		}
	}
	vorbis_analysis_wrote(P(vd), vals);
}

JNIEXPORT void JNICALL VORBIS(vorbis_1dsp_1state_vorbis_1analysis_1headerout)(JNIEnv *env, jobject self, jobject vc, jobject p1, jobject p2, jobject p3)
{
	ogg_packet h, hc, hcode;
	vorbis_analysis_headerout(P(handle(env, self)), P(handle(env, vc)), &h, &hc, &hcode);
	packetOut(env, &h, p1);
	packetOut(env, &hc, p2);
	packetOut(env, &hcode, p3);
}

JNIEXPORT jboolean JNICALL VORBIS(vorbis_1dsp_1state_vorbis_1bitrate_1flushpacket)(JNIEnv *env, jobject self, jobject jp)
{
	ogg_packet op;
	if (vorbis_bitrate_flushpacket(P(handle(env, self)), &op) != 1) return JNI_FALSE;
	packetOut(env, &op, jp);
	return JNI_TRUE;
}

JNIEXPORT jlong JNICALL VORBIS(vorbis_1block_init)(JNIEnv *env, jclass c, jlong vd)
{
	vorbis_block *vb = calloc(1, sizeof(vorbis_block));
	vorbis_block_init(P(vd), vb);
	return (jlong)(intptr_t)vb;
}

JNIEXPORT jboolean JNICALL VORBIS(vorbis_1block_blockout)(JNIEnv *env, jclass c, jlong vd, jlong vb)
{
	return vorbis_analysis_blockout(P(vd), P(vb)) == 1 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL VORBIS(vorbis_1block_vorbis_1analysis)(JNIEnv *env, jobject self, jobject op)
{
	vorbis_analysis(P(handle(env, self)), NULL);
}

JNIEXPORT void JNICALL VORBIS(vorbis_1block_vorbis_1bitrate_1addblock)(JNIEnv *env, jobject self)
{
	vorbis_bitrate_addblock(P(handle(env, self)));
}
