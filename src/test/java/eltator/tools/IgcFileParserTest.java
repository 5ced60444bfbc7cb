/*
 * Recognises IGC B records and extracts their time, latitude, longitude and altitude as strings.
 */
package eltator.tools;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class IgcFileParserTest {

    @Test
    void parsesBRecord() {
        IgcFileParser p = new IgcFileParser();
        // This record holds the time 110135, the latitude 5206343N and the longitude 00706198E,
        // followed by A and two five-digit numbers. The altitude reported is the second of those
        // numbers, 558.
        String line = "B1101355206343N00706198EA0058700558";
        assertTrue(p.lineIsData(line));
        p.parse(line);
        assertEquals("110135", p.getTime());
        assertEquals("52.06343N", p.getLatitude());
        assertEquals("7.06198E", p.getLongitude());
        assertEquals("558.0", p.getAltitude());
    }

    @Test
    void onlyBRecordsOfLength35Or38AreData() {
        IgcFileParser p = new IgcFileParser();
        assertFalse(p.lineIsData("HFDTE020512"));
        // Length 34 is rejected and length 38 is accepted.
        assertFalse(p.lineIsData("B1101355206343N00706198EA005870055"));
        assertTrue(p.lineIsData("B1101355206343N00706198EA0058700558001"));
    }

    @Test
    void altitudeIsReadWholeAtLongitudeOverTenDegrees() {
        IgcFileParser p = new IgcFileParser();
        // A longitude of 12.34567 degrees still parses, and the altitude comes out as 1234.
        p.parse("B1101355206343N01234567EA0058701234");
        assertEquals("12.34567E", p.getLongitude());
        assertEquals("1234.0", p.getAltitude());
    }
}
