/*
 * Stand-in for the Java Ogg Vorbis encoder port: only the members VorbisEncoder calls, doing the
 * work in Debian's libvorbis and libogg through the JNI library vorbisjni (stubs/native).
 */
package org.xiph.libogg;

/** One packet, copied out of and back into libogg's ogg_packet. */
public class ogg_packet
{
	public byte[] packet = new byte[0];
	public int bytes;
	public int b_o_s;
	public int e_o_s;
	public long granulepos;
	public long packetno;
}
