/*
 * Converts a WAV file into an Ogg Vorbis file with the Java port of the Xiph ogg and vorbis
 * libraries. encodeFile sets up a stereo 44100 Hz VBR encoder and puts the three header packets
 * onto their own pages. It then reads 16-bit stereo frames in chunks and repeats each frame five
 * or six times before analysis. Each page produced is written out until an end-of-stream page
 * appears. All encoder objects live in static fields, so every instance and every call shares and
 * replaces them.
 */
package quarivia;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Random;

import org.xiph.libogg.ogg_packet;
import org.xiph.libogg.ogg_page;
import org.xiph.libogg.ogg_stream_state;
import org.xiph.libvorbis.vorbis_block;
import org.xiph.libvorbis.vorbis_comment;
import org.xiph.libvorbis.vorbis_dsp_state;
import org.xiph.libvorbis.vorbis_info;
import org.xiph.libvorbis.vorbisenc;

public class VorbisEncoder {

    static vorbisenc encoder;
    static ogg_stream_state streamState; // take physical pages, weld into a logical stream of packets
    static ogg_page page; // one Ogg bitstream page. Vorbis packets are inside
    static ogg_packet packet; // one raw packet of data
    static vorbis_info info; // struct that stores all the static vorbis bitstream settings
    static vorbis_comment comment; // struct that stores all the user comments
    static vorbis_dsp_state dspState; // central working state for the encoder
    static vorbis_block block; // local working space for the encoder
    /**
     * Input frames read per loop pass; at four bytes per frame each read asks for at most 4096
     * bytes.
     */
    static int framesPerBlock = 1024;

    static byte[] buffer = new byte[framesPerBlock * 4 + 44];
    static int sampleCount = 0;
    static int byteCount = 0;

    /**
     * Returns true only when an end-of-stream page was written; an init failure or any exception
     * outside the read loop gives false.
     */
    public boolean encodeFile(String inputPath, String outputPath) {
        // Progress marker that goes into every error log; 151 to 156 mark stages inside the packet
        // and page loops.
        int step = 0;
        FileOutputStream fos = null;
        FileInputStream wavFis = null;
        try {
            int eosFlag = 0;

            // initialization
            step = 2;
            info = new vorbis_info();
            step = 3;
            encoder = new vorbisenc();
            step = 4;
            // Input frames are repeated 5.5 times on average, and the encoder is told 44100 Hz, so
            // the input is played back as if sampled at about 44100 / 5.5 ≈ 8018 Hz.
            if (!encoder.vorbis_encode_init_vbr(info, 2, 44100, 0.1f)) {
                PhoneSettings.getInstance().log(5, "WARNING,(oggvorbis) Failed to Initialize vorbisenc");
                return false;
            }
            step = 5;
            comment = new vorbis_comment();
            comment.vorbis_comment_add_tag("ENCODER", "Vorbis Encoder");

            // set up the analysis state and auxiliary encoding storage
            step = 6;
            dspState = new vorbis_dsp_state();
            // Analysis reads the settings that vorbis_encode_init_vbr stored in info, so it must
            // come after that call.
            if (!dspState.vorbis_analysis_init(info)) {
                PhoneSettings.getInstance().log(5, "WARNING,(oggvorbis) Failed to Initialize vorbis_dsp_state");
                return false;
            }
            step = 7;
            block = new vorbis_block(dspState);

            // set up the packet->streamState wrapping machine.
            Random r = new Random();
            // The logical stream's serial number is drawn from 0 to 255.
            streamState = new ogg_stream_state(r.nextInt(256));

            // write out the streamState headers. Put onto the streamState
            step = 8;
            PhoneSettings.getInstance().log(5, "EVENT,(oggvorbis) Writing header.");
            ogg_packet header = new ogg_packet();
            ogg_packet header_comm = new ogg_packet();
            ogg_packet header_code = new ogg_packet();

            step = 9;
            // The three header packets must enter the stream before any audio packet.
            dspState.vorbis_analysis_headerout(comment, header, header_comm, header_code);
            streamState.ogg_stream_packetin(header);
            streamState.ogg_stream_packetin(header_comm);
            streamState.ogg_stream_packetin(header_code);

            step = 10;
            page = new ogg_page();
            packet = new ogg_packet();

            // Create New Output File
            step = 11;
            fos = new FileOutputStream(outputPath);

            // Write OGG stream into file
            step = 12;
            // eosFlag is still 0 here, so the loop runs until flush has nothing left, which puts
            // the headers on pages of their own ahead of the audio.
            while (eosFlag == 0) {
                if (!streamState.ogg_stream_flush(page)) {
                    break;
                }
                fos.write(page.header, 0, page.header_len);
                fos.write(page.body, 0, page.body_len);
            }
            PhoneSettings.getInstance().log(5, "EVENT,(oggvorbis) Done.");

            // OK, Open wav file for encoding
            step = 13;
            wavFis = new FileInputStream(inputPath);
            // the 44-byte WAV header is not audio
            wavFis.skip(44);

            // read wav data block by block
            step = 14;
            int wavBytesRead, oggBytesWritten = 0;
            PhoneSettings.getInstance().log(5, "EVENT,(oggvorbis) Encoding.");
            int breakCount = 0;
            int failCounter = 0;
            // breakCount caps the number of read passes at 9,900,000.
            while (eosFlag == 0 && ++breakCount <= 9900000) {
                try {
                    wavBytesRead = wavFis.read(buffer, 0, framesPerBlock * 4); // four bytes per 16-bit stereo frame
                    // FileInputStream.read gives -1, not 0, at end of file; that takes the else
                    // branch, where -1 / 4 is 0 in integer division, so no frames are copied and
                    // wrote(0) still signals end of input.
                    if (wavBytesRead == 0) {
                        dspState.vorbis_analysis_wrote(0);
                    } else {
                        // 6144 frames are requested; the most a full read can produce is 1024 ×
                        // 5.5 = 5632, so the writes stay inside the buffer.
                        float[][] pcmBuffer = dspState.vorbis_analysis_buffer(framesPerBlock * 6);
                        int index = 0;
                        // Only whole four-byte frames are used; a trailing partial frame is
                        // dropped.
                        for (int i = 0; i < (wavBytesRead / 4); i++) {
                            // 16-bit little-endian samples scaled by 32768; each input frame is
                            // repeated five or six times (alternating) to raise the sample rate
                            pcmBuffer[0][dspState.pcm_current + index] = ((buffer[i * 4 + 1] << 8)
                                    | (0x00ff & (int) buffer[i * 4])) / 32768.0f;
                            // The right channel comes from bytes 2 and 3. The signed high byte
                            // keeps the sign and the 0x00ff mask stops the low byte from
                            // sign-extending: bytes 0x00,0x80 give -32768, or -1.0f, and 0xFF,0x7F
                            // give 32767, or about 0.99997f.
                            pcmBuffer[1][dspState.pcm_current + index] = ((buffer[i * 4 + 3] << 8)
                                    | (0x00ff & (int) buffer[i * 4 + 2])) / 32768.0f;
                            index++;
                            pcmBuffer[0][dspState.pcm_current + index] = ((buffer[i * 4 + 1] << 8)
                                    | (0x00ff & (int) buffer[i * 4])) / 32768.0f;
                            pcmBuffer[1][dspState.pcm_current + index] = ((buffer[i * 4 + 3] << 8)
                                    | (0x00ff & (int) buffer[i * 4 + 2])) / 32768.0f;
                            index++;
                            pcmBuffer[0][dspState.pcm_current + index] = ((buffer[i * 4 + 1] << 8)
                                    | (0x00ff & (int) buffer[i * 4])) / 32768.0f;
                            pcmBuffer[1][dspState.pcm_current + index] = ((buffer[i * 4 + 3] << 8)
                                    | (0x00ff & (int) buffer[i * 4 + 2])) / 32768.0f;
                            index++;
                            pcmBuffer[0][dspState.pcm_current + index] = ((buffer[i * 4 + 1] << 8)
                                    | (0x00ff & (int) buffer[i * 4])) / 32768.0f;
                            pcmBuffer[1][dspState.pcm_current + index] = ((buffer[i * 4 + 3] << 8)
                                    | (0x00ff & (int) buffer[i * 4 + 2])) / 32768.0f;
                            index++;
                            pcmBuffer[0][dspState.pcm_current + index] = ((buffer[i * 4 + 1] << 8)
                                    | (0x00ff & (int) buffer[i * 4])) / 32768.0f;
                            pcmBuffer[1][dspState.pcm_current + index] = ((buffer[i * 4 + 3] << 8)
                                    | (0x00ff & (int) buffer[i * 4 + 2])) / 32768.0f;
                            index++;
                            // Even frames get a sixth copy, so two input frames make 11 output
                            // frames and a full read of 1024 frames makes 5632.
                            if (i % 2 == 0) {
                                pcmBuffer[0][dspState.pcm_current + index] = ((buffer[i * 4 + 1] << 8)
                                        | (0x00ff & (int) buffer[i * 4])) / 32768.0f;
                                pcmBuffer[1][dspState.pcm_current + index] = ((buffer[i * 4 + 3] << 8)
                                        | (0x00ff & (int) buffer[i * 4 + 2])) / 32768.0f;
                                index++;
                            }
                        }
                        // index is the number of frames written past pcm_current in this pass.
                        dspState.vorbis_analysis_wrote(index);
                    }

                    step = 15;
                    // Loops while the analysis state holds enough audio for a block; after
                    // wrote(0) it drains what remains.
                    while (block.vorbis_analysis_blockout(dspState)) {

                        step = 151;
                        block.vorbis_analysis(null); // analysis, assume we want to use bitrate management
                        // Hands the analysed block to the bitrate manager; flushpacket below pulls
                        // the finished packets out of it.
                        block.vorbis_bitrate_addblock();

                        step = 152;
                        while (dspState.vorbis_bitrate_flushpacket(packet)) {
                            // weld the packet into the bitstream
                            step = 153;
                            streamState.ogg_stream_packetin(packet);

                            // write out pages (if any)
                            step = 154;
                            while (eosFlag == 0) {
                                step = 155;
                                // Unlike flush, pageout returns a page only once enough data has
                                // built up, so several packets may pass before a page is written.
                                boolean result = streamState.ogg_stream_pageout(page);
                                if (!result) {
                                    break;
                                }

                                // Write it to the OGG file
                                step = 156;
                                fos.write(page.header, 0, page.header_len);
                                fos.write(page.body, 0, page.body_len);
                                // Counts audio page bodies only; page headers and the header pages
                                // written earlier are not included.
                                oggBytesWritten += page.body_len;

                                // stop at the end of the stream
                                if (page.ogg_page_eos() > 0) {
                                    // Setting the flag ends this page loop and also stops the
                                    // outer read loop after the current pass.
                                    eosFlag = 1;
                                }
                            }
                        }
                        // successful blocks lower the error count
                        if (failCounter > 10) {
                            // 15 drops to 5, but 10 or below is left alone, so successes never
                            // push the count below 1 once it has passed 10.
                            failCounter -= 10;
                        }

                    }
                } catch (Throwable e) {
                    PhoneSettings.getInstance().logError(5, "oggvorbis inner " + PhoneSettings.intToStr(step), e);
                    // An exception costs one pass; the loop goes on with the next read until the
                    // count passes 500.
                    failCounter++;
                    if (failCounter > 500) {
                        break;
                    }
                }
            }
            // Done, Close Stuff
            step = 16;
            // Reached after end of stream, after the pass cap or after too many failures; only the
            // first of these yields true.
            wavFis.close();
            fos.close();
            PhoneSettings.getInstance().log(5, "EVENT,(oggvorbis) Encoding Done " + PhoneSettings.intToStr(oggBytesWritten));
            // without the end-of-stream page the output is cut short
            return eosFlag != 0;
        } catch (Throwable t) {
            // Covers setup, header and file errors; step shows which stage failed. The streams are
            // then closed and any error while closing is ignored.
            PhoneSettings.getInstance().logError(5, "oggvorbis " + PhoneSettings.intToStr(step), t);
            try {
                if (wavFis != null) wavFis.close();
                if (fos != null) fos.close();
            } catch (Throwable e) {
            }
        }
        // Reached only through the outer catch.
        return false; // error
    }
}
