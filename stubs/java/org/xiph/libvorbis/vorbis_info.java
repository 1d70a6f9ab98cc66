/*
 * Stand-in for the Java Ogg Vorbis encoder port: only the members VorbisEncoder calls, doing the
 * work in Debian's libvorbis and libogg through the JNI library vorbisjni (stubs/native).
 */
package org.xiph.libvorbis;

public class vorbis_info
{
	static
	{
		System.loadLibrary("vorbisjni");
	}

	long handle = init();

	static native long init();
}
