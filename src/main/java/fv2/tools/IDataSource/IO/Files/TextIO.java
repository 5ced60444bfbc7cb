package fv2.tools.IDataSource.IO.Files;

/**
 * Text file reading and writing of the fv2 data source tools; the work is done by io.TextIO.
 */
public class TextIO extends io.TextIO {
}
