/*
 * Stand-in for the Java Ogg Vorbis encoder port: only the members VorbisEncoder calls, doing the
 * work in Debian's libvorbis and libogg through the JNI library vorbisjni (stubs/native).
 */
package org.xiph.libogg;

/** One page, copied out of libogg's ogg_page. */
public class ogg_page
{
	public byte[] header = new byte[0];
	public int header_len;
	public byte[] body = new byte[0];
	public int body_len;
	public int eos;

	public int ogg_page_eos()
	{
		return eos;
	}
}
