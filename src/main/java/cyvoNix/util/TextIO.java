package cyvoNix.util;

/**
 * Text file reading and writing of the SOM tool (project, SOM and export files); the work is done by io.TextIO.
 * A missing file reads as an empty list.
 */
public class TextIO extends io.TextIO {
}
