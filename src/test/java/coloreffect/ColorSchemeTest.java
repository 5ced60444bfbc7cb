package coloreffect;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ColorSchemeTest {

    @Test
    void qualitativeSchemeStepsHueAndLightness() {
        Qua q = new Qua(3, 4, 90, 40, 40, 0, 0, 0);
        assertEquals(3, q.labcolor.length);
        assertEquals(4, q.labcolor[0].length);
        Set<Color> row = new HashSet<Color>();
        for (int j = 0; j < 4; j++) {
            LABcolor c = q.labcolor[0][j];
            assertEquals(90, c.L, 1e-9);
            // Hues 0, 90, 180, 270 on a circle of radius 40.
            assertEquals(40 * Math.cos(Math.toRadians(90 * j)), c.a, 1e-9);
            assertEquals(40 * Math.sin(Math.toRadians(90 * j)), c.b, 1e-9);
            row.add(c.getColor());
        }
        assertEquals(4, row.size());
        assertEquals(65, q.labcolor[1][0].L, 1e-9);
        assertEquals(40, q.labcolor[2][3].L, 1e-9);
        // dy accumulates along a row: cell [i][j] gets lightness[i] + (j + 1) * dy.
        assertEquals(90 + 3 * 5, new Qua(3, 4, 90, 40, 40, 0, 5, 0).labcolor[0][2].L, 1e-9);
    }

    @Test
    void bivariateSchemeColoursAreInRangeAndDistinct() {
        Sequentialsequential2 s = new Sequentialsequential2(3, 3);
        Set<Color> colours = new HashSet<Color>();
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 3; j++) {
                LABcolor c = s.labcolor[i][j];
                assertTrue(c.L >= 0 && c.L <= 100);
                assertEquals(100 - 25 * (i + j), c.L, 1e-9);
                colours.add(c.getColor());
            }
        assertEquals(9, colours.size());
        // The diagonal keeps a = 0 and the cells off it mirror each other in a.
        assertEquals(0, s.labcolor[1][1].a, 1e-9);
        assertEquals(-s.labcolor[0][1].a, s.labcolor[1][0].a, 1e-9);
        // More columns than rows: the steps follow the columns, 2 x 3 reads lightness 100 to 25.
        assertEquals(25, new Sequentialsequential2(2, 3).labcolor[1][2].L, 1e-9);
    }

    @Test
    void labConvertsToSRGBAndClipsOutOfGamut() {
        assertEquals(new Color(255, 255, 255), new LABcolor(100, 0, 0).getColor());
        assertEquals(new Color(119, 119, 119), new LABcolor(50, 0, 0).getColor());
        assertEquals(new Color(0, 0, 0), new LABcolor(0, 0, 0).getColor());
        Color red = new LABcolor(53.24, 80.09, 67.20).getColor();
        assertEquals(255, red.getRed());
        assertTrue(red.getGreen() < 3 && red.getBlue() < 3);
        // Far outside sRGB: channels are clipped instead of failing.
        Color c = new LABcolor(50, 150, -150).getColor();
        assertTrue(c.getRed() == 255 || c.getBlue() == 255);
    }
}
