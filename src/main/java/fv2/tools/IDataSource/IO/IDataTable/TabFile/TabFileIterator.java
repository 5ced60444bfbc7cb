/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package fv2.tools.IDataSource.IO.IDataTable.TabFile;

public class TabFileIterator {

}
