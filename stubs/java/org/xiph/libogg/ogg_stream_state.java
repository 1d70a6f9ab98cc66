/*
 * Stand-in for the Java Ogg Vorbis encoder port: only the members VorbisEncoder calls, doing the
 * work in Debian's libvorbis and libogg through the JNI library vorbisjni (stubs/native).
 */
package org.xiph.libogg;

public class ogg_stream_state
{
	static
	{
		System.loadLibrary("vorbisjni");
	}

	long handle;

	public ogg_stream_state(int serialno)
	{
		handle = init(serialno);
	}

	static native long init(int serialno);
	public native void ogg_stream_packetin(ogg_packet op);
	public native boolean ogg_stream_pageout(ogg_page og);
	public native boolean ogg_stream_flush(ogg_page og);
}
