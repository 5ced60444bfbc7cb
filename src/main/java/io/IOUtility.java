/*
 * Loads a DataModel from the tab format, or through Weka when the extension is .arff, and writes a
 * DataModel back in the tab format. Both readers first declare classes and features with
 * initDMfromFile, then add one entry per row, and record the source file with setInputFile at the
 * end. Number and index errors in tab rows are rethrown as IOExceptions that name the file.
 */
package io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import model.DataEntry;
import model.DataModel;

/**
 * Reads and writes the tab separated .fv2 format:
 * header "TimeID, class columns..., ObjectID, feature columns...", then one line per entry.
 * A missing feature is NaN, a missing class "null". ARFF files (as written by tools.Fv2ToArff) are read too.
 */
public class IOUtility {

	public static void openDataIDataFormat(DataModel dm, File f) throws IOException {
		// The extension test is case-insensitive, so data.ARFF also takes the ARFF path.
		if (f.getName().toLowerCase().endsWith(".arff")) {
			openArff(dm, f);
			return;
		}
		try (BufferedReader in = new BufferedReader(new FileReader(f))) {
			String line = in.readLine();
			if (line == null)
				throw new IOException("empty file " + f);
			String[] head = line.split("\t");
			// Column 0 is taken as the TimeID, so the search for ObjectID starts at 1, and every
			// header cell before it is a class column.
			int oid = 1;
			while (oid < head.length && !head[oid].equals("ObjectID"))
				oid++;
			if (oid == head.length)
				throw new IOException("no ObjectID column in " + f);
			ArrayList<String> classes = new ArrayList<String>();
			ArrayList<String> features = new ArrayList<String>();
			// For example, the header TimeID, size, color, ObjectID, x, y gives oid = 3, the
			// classes size and color, and the features x and y; empty header cells after ObjectID
			// are skipped.
			for (int i = 1; i < head.length; i++)
				if (i < oid) classes.add(head[i]);
				else if (i > oid && head[i].length() > 0) features.add(head[i]);
			dm.initDMfromFile(classes, features);
			while ((line = in.readLine()) != null) {
				if (line.trim().isEmpty())
					continue;
				String[] v = line.split("\t");
				ArrayList<String> types = new ArrayList<String>();
				for (int i = 1; i < oid; i++)
					types.add(i < v.length ? v[i] : "null");
				ArrayList<Double> feats = new ArrayList<Double>();
				for (int i = 0; i < features.size(); i++) {
					int c = oid + 1 + i;
					feats.add(c < v.length && v[c].length() > 0 ? Double.valueOf(v[c]) : Double.NaN);
				}
				// The ids are trimmed before parsing; a row without an ObjectID cell throws an
				// index error, which the catch below turns into an IOException.
				dm.add(Long.parseLong(v[0].trim()), Integer.parseInt(v[oid].trim()), types, feats);
			}
		} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
			throw new IOException("bad line in " + f + ": " + e.getMessage(), e);
		}
		// Reached only when every line was read without an error.
		dm.setInputFile(f);
	}

	/** ARFF: attributes TimeID and ObjectID give the keys, string/nominal ones the classes, numeric ones the features. */
	private static void openArff(DataModel dm, File f) throws IOException {
		weka.core.Instances inst;
		try (FileReader r = new FileReader(f)) {
			// Weka parses the complete header and all data rows before any attribute is inspected
			// here.
			inst = new weka.core.Instances(r);
		}
		int ti = -1, oi = -1;
		ArrayList<Integer> ci = new ArrayList<Integer>(), fi = new ArrayList<Integer>();
		ArrayList<String> classes = new ArrayList<String>(), features = new ArrayList<String>();
		for (int a = 0; a < inst.numAttributes(); a++) {
			String n = inst.attribute(a).name();
			// Name checks come first, so TimeID and ObjectID are never taken as features even when
			// numeric; every other non-numeric attribute becomes a class.
			if (n.equals("TimeID")) ti = a;
			else if (n.equals("ObjectID")) oi = a;
			else if (inst.attribute(a).isNumeric()) { fi.add(a); features.add(n); }
			else { ci.add(a); classes.add(n); }
		}
		dm.initDMfromFile(classes, features);
		for (int r = 0; r < inst.numInstances(); r++) {
			weka.core.Instance in = inst.instance(r);
			ArrayList<String> types = new ArrayList<String>();
			for (int a : ci)
				types.add(in.isMissing(a) ? "null" : in.stringValue(a));
			ArrayList<Double> feats = new ArrayList<Double>();
			for (int a : fi)
				feats.add(in.isMissing(a) ? Double.NaN : in.value(a));
			// Without a TimeID attribute every row gets time 1, and without ObjectID the row index
			// serves as the object id; the casts truncate, so 3.7 becomes 3.
			dm.add(ti < 0 ? 1L : (long) in.value(ti), oi < 0 ? r : (int) in.value(oi), types, feats);
		}
		dm.setInputFile(f);
	}

	/**
	 * Writes the columns in the layout the reader expects; append prints NaN features as "NaN" and
	 * null types as "null", which the reader turns back into NaN and "null".
	 */
	public static void saveDataIDataFormat(DataModel dm, File f) throws IOException {
		try (PrintWriter out = new PrintWriter(f)) {
			StringBuilder sb = new StringBuilder("TimeID");
			for (String c : dm.getClassNames())
				sb.append('\t').append(c);
			sb.append("\tObjectID");
			for (String n : dm.getFeaturenames())
				sb.append('\t').append(n);
			out.println(sb);
			// Rows are written in the order of dm.getKeys().
			for (String key : dm.getKeys()) {
				DataEntry de = dm.get(key);
				sb = new StringBuilder().append(de.getTimeID());
				for (Object t : de.getTypes())
					sb.append('\t').append(t);
				sb.append('\t').append(de.getObjectID());
				for (Double v : de.getFeatures())
					sb.append('\t').append(v);
				out.println(sb);
			}
			// PrintWriter never throws IOException on a write, so checkError, which also flushes,
			// is the only way to notice a failed write.
			if (out.checkError())
				throw new IOException("could not write " + f);
		}
	}
}
