/*
 * Implements TextRenderer on top of a BitmapFontRenderer and draws text at pixel coordinates.
 * beginRendering rebuilds an orthographic projection for the current viewport size each time it is
 * called. Calls run init, then beginRendering, then setColor and draw as needed, then
 * endRendering.
 */
package drametor.visual.gl;

import com.jogamp.opengl.GL3;

import ctvt.gl.GLMatrix;

import java.awt.geom.Rectangle2D;

import javax.vecmath.Matrix4f;

import drametor.util.BitmapFont;

public class NewTextRenderer implements TextRenderer {

    private final Matrix4f projectionMatrix = new Matrix4f();
    private final float[] glProjectionMatrix = new float[16];

    private final BitmapFontRenderer bmfr;

    public NewTextRenderer(BitmapFont font) {
        bmfr = new BitmapFontRenderer(font);
    }

    @Override
    public void init(GL3 gl) {
        bmfr.init(gl);
    }

    @Override
    public void beginRendering(int width, int height) {
        // Maps x from 0 to width and y from 0 to height onto clip space, with y increasing upward.
        // For width 800, a draw at x=400 lands at the horizontal centre.
        GLMatrix.orthoProjection(0, width, 0, height, -1, 1, projectionMatrix);
        GLMatrix.toArray(projectionMatrix, glProjectionMatrix);

        bmfr.begin();
        bmfr.setTransformation(glProjectionMatrix);
    }

    @Override
    public void setColor(float r, float g, float b, float alpha) {
        bmfr.setColor(r, g, b, alpha);
    }

    @Override
    public void draw(String text, int x, int y) {
        bmfr.render(x, y, text);
    }

    @Override
    public void endRendering() {
        bmfr.end();
    }

    @Override
    public Rectangle2D getBounds(String text) {
        // The rectangle always starts at (0, 0). Its width is the font's string width and its
        // height is the font size, with no baseline offset.
        return new Rectangle2D.Float(0,0, bmfr.getFont().getStringWidth(text), bmfr.getFont().getSize());
    }

    /**
     * Nothing to release here; GPU resources are freed in delete.
     */
    @Override
    public void dispose() {

    }

    @Override
    public void delete() {
        bmfr.delete();
    }
}
