/*
 * Loads a bitmap font description from a classpath resource under /font/ and answers glyph metrics
 * and text widths. fromFnt reads lines in a fixed order: face and size from the first, the bitmap
 * file from the third, a glyph count from the fourth, then that many glyph lines. A regex parses
 * each glyph line into a Glyph keyed by its character. Characters without a glyph resolve to an
 * all-zero glyph, so they add no width.
 */
package drametor.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BitmapFont {

	private final static String RESOURCE_PATH = "/font/";

	public static class Glyph {
		public final char c;

		public final int x;
		public final int y;

		public final int width;
		public final int height;

		public final int offsetX;
		public final int offsetY;

		public final int advance;

		public Glyph(char c, int x, int y, int width, int height, int offsetX, int offsetY, int advance) {
			this.c = c;
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			this.offsetX = offsetX;
			this.offsetY = offsetY;
			this.advance = advance;
		}
	}

	private final static Glyph defaultEmptyGlyph = new Glyph((char) 0, 0, 0, 0, 0, 0, 0, 0);

	private final String familiy;
	private final int size;
	private final HashMap<Character, Glyph> glyphs = new HashMap<>();

	private final String bitmapFile;

	public String getFamiliy() {
		return familiy;
	}

	public int getSize() {
		return size;
	}

	public String getBitmapFile() {
		return bitmapFile;
	}

	public Glyph getGlyph(char c) {
		return glyphs.getOrDefault(c, defaultEmptyGlyph);
	}

	private BitmapFont(String familiy, int size, String bitmapFile) {
		this.familiy = familiy;
		this.size = size;
		this.bitmapFile = bitmapFile;
	}

	public static BitmapFont fromFnt(String fntFile) {
		BitmapFont font = null;
		// Any exception, such as a missing resource or a line that fails to match so that m.group
		// throws, is printed. The method then returns null if the exception came before the font
		// was built, or else the font with the glyphs read so far.
		try (InputStream stream = BitmapFont.class.getResourceAsStream(RESOURCE_PATH + fntFile))
		{
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
				String line;

				line = reader.readLine();
				
				Pattern p = Pattern.compile("face=\"([^\"]+)\"\\s+size=(\\d+)");
				Matcher m = p.matcher(line);
				m.find();

				String family = m.group(1);
				int size = Integer.parseInt(m.group(2));

				// the second line is skipped, the third names the bitmap file
				line = reader.readLine();

				line = reader.readLine();

				p = Pattern.compile("file=\"([^\"]+)\"");
				m = p.matcher(line);
				m.find();

				String bitmapFile = m.group(1);

				// The stored bitmap path includes the /font/ prefix.
				font = new BitmapFont(family, size, RESOURCE_PATH + bitmapFile);

				line = reader.readLine();
				
				p = Pattern.compile("count=(\\d+)");
				m = p.matcher(line);
				m.find();

				int numChars = Integer.parseInt(m.group(1));

				p = Pattern.compile("id=(\\d+)\\s+x=(\\d+)\\s+y=(\\d+)\\s+width=(\\d+)\\s+height=(\\d+)\\s+xoffset=(-?\\d+)\\s+yoffset=(-?\\d+)\\s+xadvance=(\\d+)");
				for (int i = 0; i < numChars; ++i) {
					line = reader.readLine();

					m = p.matcher(line);

					m.find();
					// The id is cast to char, and the pattern allows negative offsets.
					Glyph g = new Glyph((char)Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)), Integer.parseInt(m.group(6)), Integer.parseInt(m.group(7)), Integer.parseInt(m.group(8)));
					font.glyphs.put(g.c, g);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return font;
	}
	
	/**
	 * Sums each character's advance with no kerning, e.g. advances 7 and 8 give 15 for a
	 * two-character string.
	 */
	public float getStringWidth(String text) {
		float w = 0;
		
		int len = text.length();
		for (int i = 0; i < len; ++i) {
			Glyph g = getGlyph(text.charAt(i));
			w += g.advance;
		}
		
		return w;
	}
}
