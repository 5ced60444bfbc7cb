package drametor.visual.gl;

import com.jogamp.opengl.GL3;

import java.awt.geom.Rectangle2D;

/**
 * The interface of the renderers for drawing of the text.
 * 
 */
public interface TextRenderer {

    /**
     * Initializes the renderer.
     */
    void init(GL3 gl);

    /**
     * Prepares the renderer for use.
     *
     * @param width
     *            window width
     * @param height
     *            window height
     */
    void beginRendering(int width, int height);

    /**
     * Changes the color of the text.
     *
     * @param r
     *            the red value
     * @param g
     *            the green value
     * @param b
     *            the blue value
     * @param a
     *            the alpha value
     */
    void setColor(float r, float g, float b, float a);

    /**
     * Draws the given text
     *
     * @param text
     *            the text to draw
     * @param x
     *            the left position
     * @param y
     *            the bottom position
     */
    void draw(String text, int x, int y);

    /** Completes the rendering of the text. **/
    void endRendering();

    /** Returns the bounding box of the passed text. **/
    Rectangle2D getBounds(String text);

    /** Disposes the underlying textures. **/
    void dispose();

    /**
     * Disposes the underlying texture and all texture data stored in this object.
     */
    void delete();
}
