/*
 * Stand-in for the Java Ogg Vorbis encoder port: only the members VorbisEncoder calls, doing the
 * work in Debian's libvorbis and libogg through the JNI library vorbisjni (stubs/native).
 */
package org.xiph.libvorbis;

public class vorbisenc
{
	public boolean vorbis_encode_init_vbr(vorbis_info vi, int channels, int rate, float quality)
	{
		return initVbr(vi.handle, channels, rate, quality) == 0;
	}

	static native int initVbr(long vi, int channels, int rate, float quality);
}
