/*
 * Loads a delimited text file into memory column by column and serves it as an IDataTable. The
 * constructors read every line, take the first line as the header and fill one value list per
 * header name. Iterators, row lookups and getInfo all read that shared map, so a row is one index
 * taken across the lists.
 */
package tools.IDataSource.IO.IDataTable.TabFile;

import java.util.ArrayList;
import java.util.HashMap;

import tools.IDataSource.IO.Files.TextIO;
import tools.IDataSource.main.IDataIterator;
import tools.IDataSource.main.IDataStream;
import tools.IDataSource.main.IDataTable;
import tools.IDataSource.util.ColumnInfo;
import tools.IDataSource.util.TableInfo;

public class TabFile implements IDataTable {

	/**
	 * Maps each header name to its column's values, so index n in every list is data line n+1 of
	 * the file. Header names should be distinct: a repeated name replaces the earlier list, which
	 * then receives one value per occurrence on each line.
	 */
	HashMap<String, ArrayList<String>> sepFile = new HashMap<String, ArrayList<String>>();
	String[] header = null;
	
	/**
	 * Only the one-argument constructor sets this, so getInfo gives the table a null name after
	 * the two-argument constructor.
	 */
	private String p = null;
	
	/**
	 * The separator goes to String.split, so it is read as a regular expression; a literal such as
	 * | or . must be escaped.
	 */
	public TabFile(String path, String separator) {
		
		this.pipe(path, separator);
		
	}
	
	public TabFile(String path) {
		
		this.p = path;
		String separator = "\t";
		this.pipe(path, separator);
	}
	
	public IDataIterator getIterator() {
		return new IDataIterator(sepFile, this.header);
	}
	
	/**
	 * Rows follow the given column order; each name must be a header name, and the first one fixes
	 * the row count.
	 */
	public IDataIterator getIterator(String[] columnNames) {
		return new IDataIterator(sepFile, columnNames);
	}
	
	/**
	 * Returns the first row whose column equals value, with fields in header order, or null if none does.
	 */
	public ArrayList<String> getDataset(String column, String value) {
		// The column must be a header name, or v is null and the loop throws. With header id,name
		// and rows (1,a),(2,b), getDataset("name","b") stops at i=1 and returns [2, b]; reaching
		// the end means no match.
		ArrayList<String> v = sepFile.get(column);
		int i;
		for (i = 0; i < v.size(); i++) {
			if (v.get(i).equals(value)) {
				break;
			}
		}
		if (i == v.size()) {
			return null;
		}
		return this.lineToArrayList(i, this.header);
	}
	
	private void pipe(String path, String separator) {
		ArrayList<String>file = new ArrayList<String>();
		file = this.open(path);
		this.separator(file, separator);
	}
	
	private ArrayList open(String path) {
		ArrayList<String>file = new ArrayList<String>();
		TextIO TIO = new TextIO();
		file = TIO.readFile(path);
		return file;
	}
	
	private HashMap separator(ArrayList<String>file, String separator) {
		// An empty file throws here. Splitting without a limit drops trailing empty names, so a
		// header ending in separators yields fewer columns.
		header = file.get(0).split(separator);
		for (int i = 0; i < header.length; i++) {
			ArrayList<String> v = new ArrayList<String>();
			sepFile.put(header[i], v);
		}
		for (int i = 1; i < file.size(); i++) {
			// A negative limit keeps trailing empty fields, so blank last columns are stored as
			// empty values.
			String[] row = file.get(i).split(separator, -1);
			// Only the first header.length fields are kept; a line with fewer fields throws, e.g.
			// header a,b with the line "1".
			for (int i1 = 0; i1 < header.length; i1++) {
				ArrayList<String> v = sepFile.get(header[i1]);
				v.add(row[i1]);
				sepFile.put(header[i1], v);
			}
		}
		return sepFile;
	}
	
	/**
	 * Takes index line from each named column in columnList order, and line must be below the row
	 * count.
	 */
	public ArrayList<String> lineToArrayList(int line, String[] columnList) {
		ArrayList<String> v = new ArrayList<String>(columnList.length);
		for (int i = 0; i < columnList.length; i++) {
			ArrayList<String> a =  sepFile.get(columnList[i]);
			v.add(a.get(line));
		}
		return v;
	}

	public boolean toStream(IDataStream stream) {
		return false;
	}


	@Override
	public void newTable(String name) {
		
		
	}

	@Override
	public TableInfo getInfo() {
		TableInfo ti = new TableInfo();
		for (int i = 0; i < this.header.length; i++) {
			ColumnInfo ci = new ColumnInfo(this.header[i], "String");
			ti.addColumn(ci);
		}
		ti.setName(p);
		return ti;
	}

}
