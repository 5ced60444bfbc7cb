package cyvoNix.IO.gui.somRenderer;

/**
 * Marker interface for render implementations.
 * 
 * 
 */
public interface SomRendererInterface {
}
