/*
 * Reads delimited text files into token vectors, double arrays or a single string column, and also
 * reads single lines and writes PNG images. Each file reader first calls testFileExists, which
 * ends the process when the file is missing. It then skips the requested header lines and splits
 * every remaining line with tokenize. Progress and counts are printed to the console.
 */
package cyvoNix.som;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.imageio.ImageIO;

// access the file
public class FileTools {
	/**
	 * Each character is its own delimiter and runs of them collapse, so "a;;b" yields two tokens
	 * and empty fields disappear.
	 */
	public static final String CSVdelimeters = " ;,\t";

	// ------------------------------------------------------
	public static Vector<Vector<String>> readTable(String filename, String delimeters, int numLinesToSkip,
			boolean checkTable) throws IOException {
		testFileExists(filename);
		Vector<Vector<String>> rows = new Vector<Vector<String>>();
		int numTokens;

		System.out.print("-FileTools.readTable: reading " + filename + " ...");
		int readLines = 0;
		int readTokens = 0;

		// compose reader
		File file = new File(filename);
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
		} catch (FileNotFoundException e) {
		}

		String line = null;
		for (int s = 0; s < numLinesToSkip; s++) { // skip the given number of lines
			line = reader.readLine();
		}
		// After skipping numLinesToSkip lines this reads the first data line; e.g. skipping 1
		// drops a single header row.
		line = reader.readLine();

		while (line != null) {
			Vector<String> currentRow = tokenize(line, delimeters);
			// A blank line still adds a row, as an empty vector.
			rows.add(currentRow);
			readTokens = readTokens + currentRow.size();
			readLines++;
			line = reader.readLine();
		}

		if (checkTable) {
			// Compares every row's token count with the first row's; with no rows at all, get(0)
			// throws. The reported line number is 1-based and counts from the first data line,
			// ignoring skipped lines, e.g. l = 2 prints #3. A mismatch ends the process with
			// status 1.
			numTokens = rows.get(0).size();
			for (int l = 1; l < rows.size(); l++) {
				if (numTokens != rows.get(l).size()) {
					System.out.println("Error: inconsistent number of tokens in line #" + (l + 1) + ".");
					System.out.print("-Utils.FileUtils.readTable: line reads: ");
					System.exit(1);
				}
			}

		}
		System.out.println(" done.");

		System.out.println("-FileTools.readTable: " + readLines + " lines, " + readTokens + " tokens total.");
		reader.close();
		return rows;
	}

	// =====================================================================================
	// print TokenTable to CMD
	public static void printTokenTable(Vector<Vector<String>> table) {
		for (int row = 0; row < table.size(); row++) {
			Vector<String> tokens = table.get(row);
			System.out.print("[row" + row + "]  ");
			for (int t = 0; t < tokens.size(); t++) {
				System.out.print(tokens.get(t) + ";");
			}
			System.out.println();
		}
	}

	// =====================================================================================
	// tokenize each line, return token as a vector
	// tokens/delimitations are specified by a string
	public static Vector<String> tokenize(String line, String delimeters) {
		// Returns an empty vector for a line that is empty or made only of delimiters.
		StringTokenizer stringTokenizer = new StringTokenizer(line, delimeters);
		Vector<String> tokens = new Vector<String>();
		while (stringTokenizer.hasMoreElements())
			tokens.add((String) stringTokenizer.nextElement());
		return tokens;
	}

	// read required line from file, starts from top
	public static String readLine(String filename, int lineNumber) throws IOException {
		testFileExists(filename);
		System.out.print("-FileTools.readLine: Reading " + filename + " ...");

		// compose reader
		File file = new File(filename);
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
		} catch (FileNotFoundException e) {
		}

		// skip lines
		String line = null;
		// lineNumber is 1-based: it skips lineNumber - 1 lines, so 1 or less returns the first
		// line, and a line past the end yields null.
		for (int s = 0; s < lineNumber - 1; s++) {
			line = reader.readLine();
		}
		line = reader.readLine();

		System.out.println(" done.");
		reader.close();
		return line;
	}

	// ===========================================================
	public static boolean testFileExists(String fileName) {
		File file = new File(fileName);
		boolean exists = false;
		try {
			exists = file.exists();
		} catch (Exception e) {
		}
		// Never returns false: a missing file, or an exception while checking, terminates with
		// status -1.
		if (exists != true) {
			System.err.println("-FileTools.testFileExists: file '" + fileName + "' does not exists, exiting.");
			System.exit(-1);
		}
		return exists;
	}

	// =====================================================================================
	// read one line and tokenize immediately
	public static Vector<String> readLineAndTokenize(String filename, int lineNumber, String delimeters) {
		String line = null;
		try {
			line = readLine(filename, lineNumber);
		}
		catch (IOException e) {
		}
		// A swallowed IOException or a line past the end both leave line null, which becomes an
		// empty vector.
		if (line == null)
			return new Vector<String>();
		return tokenize(line, delimeters); // tokenize the line
	}

	// =====================================================================================
	// write *.png image
	public static void writePNG(BufferedImage image, String fileName) {
		File outfile = new File(fileName);
		try {
			// On an IOException it prints the cause and terminates with status -1.
			ImageIO.write(image, "png", outfile);
			System.out.print("-FileTools.testFileExists: wrote image file: " + fileName);
		} catch (IOException ex) {
			System.err.println("-FileTools.testFileExists: error writing image file: " + ex.getCause());
			System.exit(-1);
		}
	}

	// =====================================================================================
	// read the columns startCol..endCol of each line as a row of doubles
	public static double[][] readDoubleTable(String filename, String delimeters, int numLinesToSkip, int startCol,
			int endCol) throws IOException {
		testFileExists(filename);
		Vector<double[]> vectors = new Vector<double[]>();// container

		System.out.print("-FileTools.readDoubleTable: reading " + filename + " ... ");
		int readLines = 0;
		int readTokens = 0;
		// compose reader
		File file = new File(filename);
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
		} catch (FileNotFoundException e) {
		}

		String line = null;
		for (int s = 0; s < numLinesToSkip; s++) { // skip the given number of lines
			line = reader.readLine();
		}
		line = reader.readLine();

		while (line != null) {// until end of file
			Vector<String> currentRow = tokenize(line, delimeters);// split line
			// save split line into a vector
			double[] v = new double[endCol - startCol + 1];
			for (int i = startCol; i <= endCol; i++)
				v[i - startCol] = Float.parseFloat(currentRow.get(i));
			vectors.add(v);// vectors << container << split line vector 'v'
			// Counts every token on the line, not only the parsed columns.
			readTokens = readTokens + currentRow.size();
			readLines++;
			line = reader.readLine();// jump to next file_line
			currentRow.clear(); // clean up. Note: does not matter
		}

		// Rows of the result are the same arrays collected above.
		double[][] array = new double[vectors.size()][];
		int j = 0;
		while (j < vectors.size()) {
			array[j] = vectors.get(j);
			j++;
		}
		System.out.println("done.");

		System.out.println("-FileTools.readDoubleTable: read " + readLines + " lines, " + readTokens + " tokens total.");
		reader.close();
		return array;
	}

	// ================================================================
	// read one column of each line as strings
	public static String[] readStringClumn(String filename, String delimeters, int numLinesToSkip, int column)
			throws IOException {
		testFileExists(filename);
		String[] colString = new String[0];
		Vector<String> colVector = new Vector<String>();;
	
		System.out.print("-FileTools.readStringClumn: reading " + filename + " ...");
		int readLines = 0;
		int readTokens = 0;

		// compose reader
		File file = new File(filename);
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
		} catch (FileNotFoundException e) {
		}

		String line = null;
		for (int s = 0; s < numLinesToSkip; s++) { // skip the given number of lines
			line = reader.readLine();
		}
		line = reader.readLine();
		

		while (line != null) {// until end of file
			Vector<String> currentRow = tokenize(line, delimeters);
			// column is a zero-based token index, and every data line must have more tokens than
			// it.
			colVector.add(currentRow.get(column));
			readTokens = readTokens + currentRow.size();
			readLines++;
			line = reader.readLine();
		}
	
		colString = new String[colVector.size()];
		int j = 0;
		while (j < colVector.size()) {
			colString[j] = colVector.get(j);
			j++;
		}
		
		System.out.println("-FileTools.readStringClumn: done.");
		System.out.println("-FileTools.readStringClumn: read " + readLines + " lines, " + readTokens + " tokens total.");
		reader.close();
		return colString;
	}
}
