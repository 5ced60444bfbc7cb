/*
 * Starts the parallel transport frame viewer. It creates a GL display and a Renderer, and gives
 * both to the mouse and key handlers. It registers the renderer and handlers as listeners and only
 * then starts the display.
 */
package eltator.frame;

/** Class for drawing the parallel transport frame 
* 
*/
public class DrawFrame 
{
    public static void main(String[]args){
		GLDisplay disp=GLDisplay.createGLDisplay("parallel transport frame");
		Renderer renderer = new Renderer();
		MouseInputHandler mouseInputHandler=new MouseInputHandler(renderer,disp);
		KeyInputHandler keyInputHandler=new KeyInputHandler(renderer,disp);
		disp.addGLEventListener(renderer);
		disp.addMouseListener(mouseInputHandler);
		disp.addMouseMotionListener(mouseInputHandler);
		disp.addKeyListener(keyInputHandler);
		
		disp.start();
    }//end of main
}//end of DrawFrame
