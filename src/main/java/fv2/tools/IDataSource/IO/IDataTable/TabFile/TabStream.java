/*
 * Writes a table to a tab-separated text file. open creates or overwrites the file at the given
 * path, writes one header line of column names taken from the current TableInfo, and keeps the
 * output stream in raus. addRow appends each row, and close closes raus. setInfo must come before
 * open for the header to list the intended columns. open must come before addRow or close, since
 * both use the stream that open creates.
 */
package fv2.tools.IDataSource.IO.IDataTable.TabFile;

import fv2.tools.IDataSource.IO.Files.TextIO;
import fv2.tools.IDataSource.main.IDataStream;
import fv2.tools.IDataSource.util.TableInfo;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class TabStream implements IDataStream {

	public TabStream() {

	}

	HashMap<String, Vector> sepFile = new HashMap<String, Vector>();
	TableInfo info= new TableInfo();
	String path;
	
	boolean set= false;
	boolean header= false;
	DataOutputStream raus;

	/**
	 * this method adds rows to stream.
	 * 
	 * @param v a row
	 */
	@Override
	public void addRow(Vector v) {
		System.out.println("hhhhhhhhhh");
		info.getTableInfo();
		new TextIO();
		
		ArrayList al= new ArrayList();
		String z="";
		
		for(int i=0;i<v.size();i++){
			// Every cell, including the last, is followed by a tab, so a row holding a and b
			// becomes the line a<tab>b<tab>.
			z= (z+v.get(i)+"\t");
		}
		al.add(z);
		
		
		for(int i=0; i<al.size();i++){
			try {
				raus.writeBytes(al.get(i)+"\n");
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		

	}

	/**
	 * this method closes the output stream.
	 * 
	 * @return false
	 */
	@Override
	public boolean close() {
		try {
			raus.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns false even when closing succeeds.
		return false;
		
	}

	@Override
	public TableInfo getInfo() {
		
		return info;
	}

	@Override
	public boolean setInfo(TableInfo in) {
		info=in;
		set=true;
		return true;
	}

	@Override
	public void open(String p) {
		path= p;
		ArrayList al = new ArrayList();
		String h="";
		// The header line is built only while header is false, its initial value. Otherwise
		// nothing is written before the rows.
		if(!header){
			System.out.println("hhhhhhh");
			for(int i=0; i<info.getColumnCount();i++){
				h=(h+info.getColumnInfo(i).n+"\t");
				System.out.println(info.getColumnInfo(i)+"kkk");
			}
			al.add(h);
		}
		File out = new File(path);
		FileOutputStream ausgabe;
		try {
			// FileOutputStream replaces any existing content of the file.
			ausgabe = new FileOutputStream(out);
			raus = new DataOutputStream(ausgabe);
			for(int i=0; i<al.size();i++){
				raus.writeBytes(al.get(i)+"\n");
			}
		} catch (FileNotFoundException e) {
			// A path that cannot be opened surfaces as an IllegalArgumentException, while later
			// write errors are only printed.
			throw new IllegalArgumentException("Cannot open file: " + path, e);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

}
