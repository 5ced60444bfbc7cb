package ru.jalnovo.gis.xml;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.SequenceInputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

/**
 * XML reader for InputStreams with preproccessing to determine text encoding from xml declaration.
 */
public class XMLInputStreamReader extends InputStreamReader {
    
    /**
     * JDK Encoding name. Default value is UTF-8
     */
    public static String ENCODING = "UTF-8";
    
    private static final String XMLDECL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    
    private String header;
    private StringReader sr;
    
    // number of header characters already read and the header length
    private int count = 0;
    private int length = 0;
    
    /**
     * The header text is replayed before any bytes still left in the stream.
     */
    private XMLInputStreamReader(InputStream in, String encoding, String header) throws UnsupportedEncodingException {
        super(in, encoding);
        sr = new StringReader(header);
        length = header.length();
    }
    
    public static XMLInputStreamReader getReader(InputStream in) throws IOException, UnsupportedEncodingException {
        // position just after the xml declaration, -1 if there is none
        int declEnd = -1;
        boolean encFound = false;
        // ENCODING is read on each call, so changing it affects only later getReader calls.
        String encoding = ENCODING;
        
        StringBuffer res = new StringBuffer();
        res.setLength(0);
        // The scan consumes bytes from this stream, and the same stream is later decoded, so
        // nothing is read twice.
        DataInputStream inz = new DataInputStream(in);
        
        while(true) {
            while (read(inz, res) != '<');
            switch (read(inz, res)) {
                case '!' :
                    int len = res.length();
                    
                    // A '-' after "<!" is taken as a comment, which ends at the first '>', even if
                    // that '>' is inside the comment.
                    if (read(inz, res) == '-') {
                        while (read(inz, res) != '>');
                        break;
                    }
                    
                    while (read(inz, res) != ' ');
                    // These are the characters between "<!" and the first space, for example
                    // "DOCTYPE".
                    char[] s = new char[res.length() - len - 1];
                    res.getChars(len, res.length() - 1, s, 0);
                    
                    if (new String(s).equals("DOCTYPE")) {
                        while (read(inz, res) != '>');
                        // The DOCTYPE is removed along with its "<!": if the buffer held "ab<!",
                        // len is 4 and the buffer is cut back to "ab".
                        res.setLength(len - 2);
                    }
                    
                    break;
                    
                case '?' :
                    // Every <?...> is handled the same way. The last one seen before the first
                    // element sets declEnd.
                    len = res.length();
                    while (read(inz, res) != '>');
                    
                    // here all xml declaration in buffer!!!
                    
                    declEnd = res.length();
                    
                    // This is the text between "<?" and the closing '>', including a trailing '?'.
                    s = new char[res.length() - len - 1];
                    res.getChars(len, res.length() - 1, s, 0);
                    String tmp = new String(s);
                    
                    int i = tmp.indexOf("encoding");
                    if (i != -1) {
                        encFound = true;
                        
                        // The 8 characters of "encoding" are skipped. The value may be in double
                        // or single quotes: encoding="KOI8-R" gives KOI8-R.
                        i += 8;
                        while (tmp.charAt(i) != '\"' && tmp.charAt(i) != '\'') i++;
                        char q = tmp.charAt(i++);
                        int start = i;
                        while (tmp.charAt(i++) != q);
                        i--;
                        
                        encoding = tmp.substring(start, i);
                    }
                    
                    break;
                    
                // Any other character after '<' is the start of the root element, so scanning
                // stops.
                default:
                    // there is no need to check the full xml declaration,
                    // if we already have encoding attribute in the xml declaration.
                    
                    if (declEnd == -1) {
                        res.insert(0, XMLDECL);
                    } else if (!encFound) {
                        // Drops everything up to and including the declaration's '>', then
                        // puts XMLDECL in front.
                        res = new StringBuffer(res.toString().substring(declEnd, res.length()));
                        res.insert(0, XMLDECL);
                    }
                    
                    // The header chars hold one byte each. They are put back as bytes in front of
                    // the rest of the stream and decoded with it using the encoding found.
                    byte[] head = res.toString().getBytes("ISO-8859-1");
                    return new XMLInputStreamReader(new SequenceInputStream(new ByteArrayInputStream(head), inz),
                            EncodingName.toJava(encoding), "");
            }
        }
    }
    
    public int read() throws IOException {
        
        // Header characters are served before the stream until count reaches length.
        if ((sr != null) && (count < length)) {
            count++;
            return sr.read();
        }
        else {
            return super.read();
        }
    }
    
    static int read(DataInputStream in, StringBuffer res) throws IOException {
        // A stream that ends before the first element raises EOFException, so no reader is created
        // for it.
        int b = in.read();
        if (b == -1) {
            throw new EOFException("unexpected end of XML stream");
        }
        // Each byte maps to one char: 0xC3 becomes U+00C3.
        char c = (char) b;
        res.append(c);
        return c;
    }
    
    public int read(char cbuf[], int off, int len) throws IOException {
        if ((sr != null) && (count != length)) {
            // One read never mixes header and stream; it returns at most the rest of the header.
            int n = sr.read(cbuf, off, Math.min(len, length - count));
            count += n;
            return n;
        }
        else {
            return super.read(cbuf, off, len);
        }
    }
}
