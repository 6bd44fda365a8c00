/*
 * Holds the fields of a 44-byte canonical WAV (RIFF) header, and toBytes writes them in file order
 * with multi-byte numbers in little-endian order, as the WAV format requires. The four tags are
 * preset, and the caller sets the numeric fields before calling toBytes.
 */
package app.base.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class WavHeader {
    // RIFF header
    public final char[] riffTag = {'R', 'I', 'F', 'F'}; // 4 bytes: {'R','I','F','F'}
    public int fileSize; // 4 bytes: unsigned int

    public char[] waveTag = {'W', 'A', 'V', 'E'}; // 4 bytes: {'W', 'A', 'V', 'E'}

    public char[] fmtTag = {'f', 'm', 't', ' '}; // 4 bytes: {'f', 'm', 't', ' '}
    public int fmtChunkSize; // 4 bytes: unsigned int
    public short audioFormat; // 2 bytes: unsigned short
    public short numChannels; // 2 bytes: unsigned short
    public int sampleRate; // 4 bytes: unsigned int
    /**
     * 表示音频数据的传输速率，单位是字节/秒（Bytes/s）
     */
    public int byteRate; // 4 bytes: unsigned int
    /**
     * In the WAV format, blockAlign is numChannels × bitsPerSample / 8 (2 for mono 16-bit) and
     * byteRate is sampleRate × blockAlign (32000 at 16000 Hz).
     */
    public short blockAlign; // 2 bytes: unsigned short
    public short bitsPerSample; // 2 bytes: unsigned short

    public char[] dataTag = {'d', 'a', 't', 'a'}; // 4 bytes: {'d', 'a', 't', 'a'}
    public int dataSize; // 4 bytes: unsigned int

    public final void writeShort(ByteArrayOutputStream output,
                                 int val) throws IOException {
        byte[] buffer = new byte[2];
        // val << 16 >> 24 keeps bits 8–15 and val << 24 >> 24 keeps bits 0–7, so 0x1234 is written
        // as 0x34 then 0x12, and any higher bits are dropped.
        buffer[1] = (byte) (val << 16 >> 24);
        buffer[0] = (byte) (val << 24 >> 24);
        output.write(buffer);
    }

    public final void writeInt(ByteArrayOutputStream output,
                               int val) throws IOException {
        byte[] buffer = new byte[4];
        // Writes the low byte first, so 0x12345678 becomes the bytes 78 56 34 12.
        buffer[3] = (byte) (val >> 24);
        buffer[2] = (byte) (val << 8 >> 24);
        buffer[1] = (byte) (val << 16 >> 24);
        buffer[0] = (byte) (val << 24 >> 24);
        output.write(buffer);
    }

    public final void writeChars(ByteArrayOutputStream output, char[] ids) {
        for (char id : ids) {
            // ByteArrayOutputStream.write(int) keeps only the low 8 bits of each char, which is
            // enough for the ASCII tags.
            output.write(id);
        }
    }
    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream header = new ByteArrayOutputStream();

        // The field sizes in write order are 4+4+4+4+4+2+2+4+4+2+2+4+4 bytes, 44 in total.
        writeChars(header, riffTag);
        writeInt(header, fileSize);
        writeChars(header, waveTag);
        writeChars(header, fmtTag);
        writeInt(header, fmtChunkSize);
        writeShort(header, audioFormat);
        writeShort(header, numChannels);
        writeInt(header, sampleRate);
        writeInt(header, byteRate);
        writeShort(header, blockAlign);
        writeShort(header, bitsPerSample);
        writeChars(header, dataTag);
        writeInt(header, dataSize);

        header.flush();
        byte[] result = header.toByteArray();
        header.close();

        return result;
    }
}
