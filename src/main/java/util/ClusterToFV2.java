/*
 * Converts a delimited cluster table into tab-separated rows of time, name, cluster and object ID.
 * Both convert methods load every line into the shared static lists; header() keeps the first line
 * and writes the column header, then body() passes each later line to parseCity, which emits one
 * row per time column before the output is saved.
 */
package util;

import io.TextIO;

import java.util.ArrayList;

public class ClusterToFV2 {

	private static ArrayList<String> in = new ArrayList<String>();
	private static ArrayList<String> out = new ArrayList<String>();
	private static String header;	
	private static String inPath = "D:/clustersKomma2.txt";
	private static String outPath = "D:/clustersKomma2.fv2";
	private static String splitString = ",";

	public static void main(String[] args) {
		// Only exactly three arguments replace the default paths and separator.
		if(args.length == 3) {
			inPath = args[0];
			outPath = args[1];
			splitString = args[2];
		}		
		ClusterToFV2.convert(inPath, outPath);
	}
	
	public static void convert(String fileInPath, String fileOutPath, String splitExpression) {
		splitString = splitExpression;
		TextIO tio = new TextIO();
		in = tio.readFile(fileInPath);
		header();
		body();
		tio.saveFile(out, fileOutPath);
	}
	
	public static void convert(String fileInPath, String fileOutPath) {
		TextIO tio = new TextIO();
		in = tio.readFile(fileInPath);
		header();
		body();
		tio.saveFile(out, fileOutPath);		
	}
	
	/*
	 * Backfischmethode um den Header zu verarbeiten.
	 */
	private static void header() {
		header = in.get(0);
		out.add("TimeID\tName\tCluster\tObjectID");
	}
	
	/*
	 * Backfischmethode mit for-Schleife die parseCity(String) aufruft.
	 */
	private static void body() {
		for(int i = 1; i < in.size(); i++) {
			parseCity(in.get(i));
		}
	}
	
	/*
	 * Erzeugt die Ausgabe
	 */
	private static void parseCity(String lineIn) {
		String[] l = lineIn.split(splitString);
		String[] h = header.split(splitString);		
		String lout = "";
		// For a 10-field line, end is 4, so columns 2 and 3 become rows.
		int end = (l.length -2) / 2;
		for(int i = 2; i < end; i++) {
			lout = parseTime(h[i]) + "\t" + l[1] + "\t" + l[i] + "\t" + l[0];
			out.add(lout);
		}		
	}
	
	private static String parseTime(String t) {
		String tout = "";
		t = t.split("=")[1];
		// Reorders the text after '=', so "03-2004" becomes "200403"; needs at least seven
		// characters.
		tout = t.substring(3, 7) + t.substring(0, 2);		
		return tout;
	}
}
