package fv2.io;

import fv2.model.DataEntry;
import fv2.model.DataModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Reads and writes the tab separated .fv2 format into a fv2.model.DataModel:
 * header "TimeID, classification columns..., ObjectID, feature columns...", then one line per entry.
 * A missing feature is NaN, a missing classification "null".
 */
public class IOUtility {

	public static void openDataIDataFormat(DataModel dm, File f) throws IOException {
		try (BufferedReader in = new BufferedReader(new FileReader(f))) {
			String line = in.readLine();
			if (line == null)
				throw new IOException("empty file " + f);
			String[] head = line.split("\t");
			int oid = 1;
			while (oid < head.length && !head[oid].equals("ObjectID"))
				oid++;
			if (oid == head.length)
				throw new IOException("no ObjectID column in " + f);
			Vector<String> classes = new Vector<String>();
			Vector<String> features = new Vector<String>();
			for (int i = 1; i < head.length; i++)
				if (i < oid) classes.add(head[i]);
				else if (i > oid && head[i].length() > 0) features.add(head[i]);
			dm.createReadedClassifications(classes, features);
			while ((line = in.readLine()) != null) {
				if (line.trim().isEmpty())
					continue;
				String[] v = line.split("\t");
				Vector<String> chars = new Vector<String>();
				for (int i = 1; i < oid; i++)
					chars.add(i < v.length ? v[i] : "null");
				ArrayList<Double> feats = new ArrayList<Double>();
				for (int i = 0; i < features.size(); i++) {
					int c = oid + 1 + i;
					feats.add(c < v.length && v[c].length() > 0 ? Double.valueOf(v[c]) : Double.NaN);
				}
				dm.add(Long.parseLong(v[0].trim()), Integer.parseInt(v[oid].trim()), chars, feats);
			}
		} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
			throw new IOException("bad line in " + f + ": " + e.getMessage(), e);
		}
		dm.setInputFile(f);
	}

	public static void saveDataIDataFormat(DataModel dm, File f) throws IOException {
		try (PrintWriter out = new PrintWriter(f)) {
			StringBuilder sb = new StringBuilder("TimeID");
			for (String c : dm.getClassificationNames())
				sb.append('\t').append(c);
			sb.append("\tObjectID");
			for (String n : dm.getFeaturenames())
				sb.append('\t').append(n);
			out.println(sb);
			for (String key : dm.getKeylist()) {
				DataEntry de = dm.get(key);
				sb = new StringBuilder().append(de.getTimeID());
				for (String c : de.getCharacteristics())
					sb.append('\t').append(c);
				sb.append('\t').append(de.getObjectID());
				for (Double v : de.getFeatures())
					sb.append('\t').append(v);
				out.println(sb);
			}
			if (out.checkError())
				throw new IOException("could not write " + f);
		}
	}
}
