/*
 * Stand-in for the Java Ogg Vorbis encoder port: only the members VorbisEncoder calls, doing the
 * work in Debian's libvorbis and libogg through the JNI library vorbisjni (stubs/native).
 */
package org.xiph.libvorbis;

import org.xiph.libogg.ogg_packet;

public class vorbis_dsp_state
{
	long handle = 0;
	/** Where the caller's samples start in the buffer that vorbis_analysis_buffer returns; they go to libvorbis on vorbis_analysis_wrote. */
	public int pcm_current = 0;
	float[][] pcm = null;

	public boolean vorbis_analysis_init(vorbis_info vi)
	{
		handle = init(vi.handle);
		return handle != 0;
	}

	public float[][] vorbis_analysis_buffer(int vals)
	{
		pcm = new float[channels(handle)][pcm_current + vals];
		return pcm;
	}

	public void vorbis_analysis_wrote(int vals)
	{
		wrote(handle, pcm, vals);
	}

	public native void vorbis_analysis_headerout(vorbis_comment vc, ogg_packet op, ogg_packet op_comm, ogg_packet op_code);
	public native boolean vorbis_bitrate_flushpacket(ogg_packet op);
	static native long init(long vi);
	static native int channels(long vd);
	static native void wrote(long vd, float[][] pcm, int vals);
}
