/*
 * Static helpers that convert between byte arrays and Java short, int, long and double values in
 * both big-endian and little-endian order. Each reader combines bytes by masking and shifting, and
 * each double reader or writer goes through the long version, using the IEEE 754 bit pattern.
 * Writers return the byte count they wrote, so callers can advance an offset. One reader pulls
 * four bytes straight from a RandomAccessFile into a shared static scratch array before decoding
 * them.
 */
package de.midazo.giub.appbuilder;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileUtils
{
    private static byte[] beiBuffer = new byte[4];
    /**
     * Scratch array for readLEInt(RandomAccessFile); each call overwrites it before decoding the
     * four bytes.
     */
    private static byte[] leiBuffer = new byte[4];
    private static byte[] ledBuffer = new byte[8];


    public static double readBEDouble(byte[] buffer, int offset)
    {
        return Double.longBitsToDouble(readBELong(buffer, offset));
    }


    /**
     * Masking with 0xFF stops sign extension: without it a byte 0xFF would become -1 and overwrite
     * the high bits. Bytes 01 02 03 04 give 0x01020304 = 16909060.
     */
    public static int readBEInt(byte[] buffer, int offset)
    {
        return (((buffer[offset] & 0xFF) << 24) | ((buffer[offset + 1] & 0xFF) << 16) | ((buffer[offset + 2] & 0xFF) << 8) | ((buffer[offset + 3] & 0xFF)));
    }


    public static long readBELong(byte[] buffer, int offset)
    {
        // The 0xFFL mask makes every term a long, so shifts of 32 and more keep their bits instead
        // of wrapping as an int shift would.
        return (((buffer[offset + 7] & 0xFFL)) |
            ((buffer[offset + 6] & 0xFFL) << 8) |
            ((buffer[offset + 5] & 0xFFL) << 16) |
            ((buffer[offset + 4] & 0xFFL) << 24) |
            ((buffer[offset + 3] & 0xFFL) << 32) |
            ((buffer[offset + 2] & 0xFFL) << 40) |
            ((buffer[offset + 1] & 0xFFL) << 48) |
            ((buffer[offset + 0] & 0xFFL) << 56));
    }


    public static int readBEShort(byte[] buffer, int offset)
    {
        // The result is unsigned, from 0 to 65535: bytes FF FE give 65534, not a negative short.
        return ((buffer[offset] & 0xFF) << 8) | (buffer[offset + 1] & 0xFF);
    }


    public static double readLEDouble(byte[] buffer, int offset)
    {
        return Double.longBitsToDouble(readLELong(buffer, offset));
    }


    public static int readLEInt(RandomAccessFile file) throws IOException
    {
        // Any read of fewer than four bytes raises EOFException, including -1 at end of file and a
        // short read. So a partial value is never decoded from stale buffer contents.
        if (file.read(leiBuffer, 0, 4) < 4) throw new EOFException();
        return readLEInt(leiBuffer, 0);
    }


    public static int readLEInt(byte[] buffer, int offset)
    {
        // Mirror of readBEInt: the byte at offset is least significant, so bytes 04 03 02 01 give
        // 0x01020304.
        return (((buffer[offset + 3] & 0xFF) << 24) | ((buffer[offset + 2] & 0xFF) << 16) | ((buffer[offset + 1] & 0xFF) << 8) | ((buffer[offset] & 0xFF)));
    }


    public static long readLELong(byte[] buffer, int offset)
    {
        return (((buffer[offset] & 0xFFL)) |
            ((buffer[offset + 1] & 0xFFL) << 8) |
            ((buffer[offset + 2] & 0xFFL) << 16) |
            ((buffer[offset + 3] & 0xFFL) << 24) |
            ((buffer[offset + 4] & 0xFFL) << 32) |
            ((buffer[offset + 5] & 0xFFL) << 40) |
            ((buffer[offset + 6] & 0xFFL) << 48) |
            ((buffer[offset + 7] & 0xFFL) << 56));
    }


    public static int readLEShort(byte[] buffer, int offset)
    {
        // Unsigned like readBEShort: bytes FE FF give 65534.
        return ((buffer[offset + 1] & 0xFF) << 8) | (buffer[offset] & 0xFF);
    }

    /**
     * Writes the eight bytes of the value's bit pattern, most significant first, and returns 8.
     */
    public static int writeBEDouble(byte[] buffer, int offset, double value)
    {
        return writeBELong(buffer, offset, Double.doubleToLongBits(value));
    }


    /**
     * Writes the most significant byte first: 0x01020304 becomes 01 02 03 04. The returned 4 lets
     * a caller chain writes with offset += writeBEInt(...).
     */
    public static int writeBEInt(byte[] buffer, int offset, int value)
    {
        buffer[offset] = (byte)((value >> 24) & 0xFF);
        buffer[offset + 1] = (byte)((value >> 16) & 0xFF);
        buffer[offset + 2] = (byte)((value >> 8) & 0xFF);
        buffer[offset + 3] = (byte)(value & 0xFF);
        return 4;
    }


    public static int writeBELong(byte[] buffer, int offset, long value)
    {
        buffer[offset] = (byte)((value >> 56) & 0xFF);
        buffer[offset + 1] = (byte)((value >> 48) & 0xFF);
        buffer[offset + 2] = (byte)((value >> 40) & 0xFF);
        buffer[offset + 3] = (byte)((value >> 32) & 0xFF);
        buffer[offset + 4] = (byte)((value >> 24) & 0xFF);
        buffer[offset + 5] = (byte)((value >> 16) & 0xFF);
        buffer[offset + 6] = (byte)((value >> 8) & 0xFF);
        buffer[offset + 7] = (byte)(value & 0xFF);
        return 8;
    }


    public static int writeBEShort(byte[] buffer, int offset, int value)
    {
        // Only the low 16 bits of the int are stored; higher bits are dropped.
        buffer[offset] = (byte)((value >> 8) & 0xFF);
        buffer[offset + 1] = (byte)(value & 0xFF);
        return 2;
    }


    public static int writeLEDouble(byte[] buffer, int offset, double value)
    {
        return writeLELong(buffer, offset, Double.doubleToLongBits(value));
    }


    public static int writeLEInt(byte[] buffer, int offset, int value)
    {
        // Least significant byte first: 0x01020304 becomes 04 03 02 01.
        buffer[offset] = (byte)(value & 0xFF);
        buffer[offset + 1] = (byte)((value >> 8) & 0xFF);
        buffer[offset + 2] = (byte)((value >> 16) & 0xFF);
        buffer[offset + 3] = (byte)((value >> 24) & 0xFF);
        return 4;
    }


    public static int writeLELong(byte[] buffer, int offset, long value)
    {
        buffer[offset] = (byte)(value & 0xFF);
        buffer[offset + 1] = (byte)((value >> 8) & 0xFF);
        buffer[offset + 2] = (byte)((value >> 16) & 0xFF);
        buffer[offset + 3] = (byte)((value >> 24) & 0xFF);
        buffer[offset + 4] = (byte)((value >> 32) & 0xFF);
        buffer[offset + 5] = (byte)((value >> 40) & 0xFF);
        buffer[offset + 6] = (byte)((value >> 48) & 0xFF);
        buffer[offset + 7] = (byte)((value >> 56) & 0xFF);
        return 8;
    }


    public static int writeLEShort(byte[] buffer, int offset, int value)
    {
        // Stores the low 16 bits, low byte first; 0x1234 becomes 34 12.
        buffer[offset] = (byte)(value & 0xFF);
        buffer[offset + 1] = (byte)((value >> 8) & 0xFF);
        return 2;
    }

}
