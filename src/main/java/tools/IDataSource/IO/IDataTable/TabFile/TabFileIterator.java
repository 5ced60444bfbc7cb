package tools.IDataSource.IO.IDataTable.TabFile;

/**
 * Declares an empty class with no fields or methods.
 */
public class TabFileIterator {

}
