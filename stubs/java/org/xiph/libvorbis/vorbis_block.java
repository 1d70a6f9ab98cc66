/*
 * Stand-in for the Java Ogg Vorbis encoder port: only the members VorbisEncoder calls, doing the
 * work in Debian's libvorbis and libogg through the JNI library vorbisjni (stubs/native).
 */
package org.xiph.libvorbis;

import org.xiph.libogg.ogg_packet;

public class vorbis_block
{
	long handle;

	public vorbis_block(vorbis_dsp_state v)
	{
		handle = init(v.handle);
	}

	public boolean vorbis_analysis_blockout(vorbis_dsp_state v)
	{
		return blockout(v.handle, handle);
	}

	public native void vorbis_analysis(ogg_packet op);
	public native void vorbis_bitrate_addblock();
	static native long init(long vd);
	static native boolean blockout(long vd, long vb);
}
