// Stand-in for part of the ArcSDE Java client SDK, which no registry serves: only the members SeRow and SeShapeAnno use.
package com.esri.sde.sdk.client;

import com.esri.sde.sdk.geom.SeSDEShape;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Row values on an XDR stream. Readers: f indicators, g int, e short, j float, k double,
 * h string, a(SeDate), a(SeShape), a(byte[]) blob segment. Writers: a(short[]), c(int),
 * a(short), a(float), a(double), b(String), b(SeDate), b(SeShape), a(int, boolean) blob end.
 * Shapes go as type, part count, and per part its point count and x, y, z, m of each point.
 */
public class SeRowStream {
    private XdrInputStream in;
    private XdrOutputStream out;

    public SeRowStream(InputStream in) {
        this.in = new XdrInputStream(in);
    }

    public SeRowStream(OutputStream out) {
        this.out = new XdrOutputStream(out);
    }

    short[] f() throws IOException {
        short[] s = new short[in.readInt()];
        for (int i = 0; i < s.length; i++) s[i] = in.readShort();
        return s;
    }

    void a(short[] s) throws IOException {
        out.writeInt(s.length);
        for (int i = 0; i < s.length; i++) out.writeShort(s[i]);
    }

    int g() throws IOException { return in.readInt(); }
    void c(int v) throws IOException { out.writeInt(v); }
    short e() throws IOException { return in.readShort(); }
    void a(short v) throws IOException { out.writeShort(v); }
    float j() throws IOException { return in.readFloat(); }
    void a(float v) throws IOException { out.writeFloat(v); }
    double k() throws IOException { return in.readDouble(); }
    void a(double v) throws IOException { out.writeDouble(v); }
    String h() throws IOException { return in.readUTF(); }
    void b(String v) throws IOException { out.writeUTF(v); }

    void a(SeDate d) throws IOException {
        d.calendar.setTimeInMillis(in.readLong());
    }

    void b(SeDate d) throws IOException {
        out.writeLong(d.calendar.getTimeInMillis());
    }

    void a(SeShape s) throws IOException {
        int type = in.readInt();
        SDEPoint[][] parts = new SDEPoint[in.readInt()][];
        for (int p = 0; p < parts.length; p++) {
            parts[p] = new SDEPoint[in.readInt()];
            for (int i = 0; i < parts[p].length; i++)
                parts[p][i] = new SDEPoint(in.readDouble(), in.readDouble(), in.readDouble(), in.readDouble(), s.is3D, s.measured);
        }
        s.a(new SeSDEShape(type, parts));
    }

    void b(SeShape s) throws IOException {
        SeSDEShape shape = s.c();
        out.writeInt(shape.type);
        out.writeInt(shape.parts.length);
        for (int p = 0; p < shape.parts.length; p++) {
            out.writeInt(shape.parts[p].length);
            for (SDEPoint q : shape.parts[p]) {
                out.writeDouble(q.getX()); out.writeDouble(q.getY()); out.writeDouble(q.getZ()); out.writeDouble(q.getM());
            }
        }
    }

    /** reads one blob segment (length, then the bytes) into buf: element 0 Boolean last segment, element 1 Integer byte count */
    ArrayList a(byte[] buf) throws IOException {
        int n = in.readInt();
        in.readFully(buf, 0, n);
        ArrayList l = new ArrayList(2);
        l.add(Boolean.valueOf(in.readBoolean()));
        l.add(Integer.valueOf(n));
        return l;
    }

    /** ends a blob read; the size is not checked again here */
    void a(int size, boolean done) {
    }
}
