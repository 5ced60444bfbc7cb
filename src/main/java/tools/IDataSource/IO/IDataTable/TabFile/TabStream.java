/*
 * Writes a table as a tab-separated text file through a DataOutputStream kept between calls.
 * Callers set the column info, then open the file, which writes a header line of column names,
 * then add rows and finally close. Calling addRow before open finds no stream. Every field, header
 * names included, is followed by a tab, so each line ends with a tab before its newline.
 */
package tools.IDataSource.IO.IDataTable.TabFile;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import tools.IDataSource.IO.Files.TextIO;
import tools.IDataSource.main.IDataStream;
import tools.IDataSource.util.TableInfo;

public class TabStream implements IDataStream {
	HashMap<String, Vector> sepFile = new HashMap<String, Vector>();
	TableInfo info = new TableInfo();
	String path;
	boolean set = false;
	boolean header = false;
	DataOutputStream raus;

	public void addRow(Vector v) {
		System.out.println("hhhhhhhhhh");
		info.getTableInfo();
		TextIO TIO = new TextIO();
		ArrayList al = new ArrayList();
		String z = "";
		for (int i = 0; i < v.size(); i++) {
			z = z + v.get(i) + "\t";
		}
		al.add(z);
		
		for (int i = 0; i < al.size(); i++) {
			try {
				// writeBytes writes one byte per char, its low eight bits. For example, the row
				// [1, x] becomes the line "1\tx\t".
				this.raus.writeBytes((String)al.get(i) + "\n");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean close() {
		try {
			raus.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	public TableInfo getInfo() {
		return info;
	}

	public boolean setInfo(TableInfo in) {
		info = in;
		set = true;
		return true;
	}

	public void open(String p) {
		path = p;
		ArrayList al = new ArrayList();
		String h = "";
		if (!header) {
			System.out.println("hhhhhhh");
			for (int i = 0; i < info.getColumnCount(); i++) {
				h = h + info.getColumnInfo(i).n + "\t";
				System.out.println(info.getColumnInfo(i) + "kkk");
			}
			al.add(h);
		}
		
		// FileOutputStream creates the file or truncates an existing one, so reopening replaces
		// earlier content. A path that cannot be opened is rethrown as IllegalArgumentException.
		File out = new File(path);
		try {
			FileOutputStream ausgabe = new FileOutputStream(out);
			raus = new DataOutputStream(ausgabe);
			for (int i = 0; i < al.size(); i++) {
				this.raus.writeBytes((String)al.get(i) + "\n");
			}
		} catch (FileNotFoundException e) {
			throw new IllegalArgumentException("Cannot open file: " + path, e);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

}
