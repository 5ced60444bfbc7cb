/*
 * Adapts JOGL's AWT TextRenderer to the TextRenderer interface by passing each call straight
 * through. init and delete do nothing; the wrapped renderer is created in the constructor and
 * released by dispose.
 */
package drametor.visual.gl;

import com.jogamp.opengl.GL3;

import java.awt.Font;
import java.awt.geom.Rectangle2D;

public class LegacyTextRenderer implements TextRenderer{

	private com.jogamp.opengl.util.awt.TextRenderer textRenderer;
	
	public LegacyTextRenderer(Font font, boolean antialiased,
			boolean useFractionalMetrics) {
		
		// Font, antialiasing and fractional metrics are fixed here and cannot change later.
		textRenderer = new com.jogamp.opengl.util.awt.TextRenderer(font, antialiased, useFractionalMetrics);
	}

	@Override
	public void init(GL3 gl) {
		// Do nothing
	}

	@Override
	public void beginRendering(int width, int height) {
		textRenderer.beginRendering(width, height);
	}

	@Override
	public void setColor(float r, float g, float b, float alpha) {
		textRenderer.setColor(r, g, b, alpha);
	}

	@Override
	public void draw(String text, int x, int y) {
		textRenderer.draw(text, x, y);
	}

	@Override
	public void endRendering() {
		textRenderer.endRendering();
	}

	@Override
	public Rectangle2D getBounds(String text) {
		return textRenderer.getBounds(text);
	}

	@Override
	public void dispose() {
		textRenderer.dispose();
	}

	@Override
	public void delete() {
		// Do nothing
	}
	
}
