/*
 * Command-line tool that reads a GML file into a feature collection with GMLReader, then writes it
 * back out with GMLWriter under type names derived from the input file name.
 */
package ru.jalnovo.gis.sfjava;

import org.opengis.sfcorba.FeatureCollection;

public final class GML2GML {
	
	private static GMLReader reader;

	private static GMLWriter writer;

	static {
		reader = new GMLReader();
		writer = new GMLWriter();
	}

	public static void main(String args[]) {
		if (args.length == 0) {
			System.out.println("Usage: [options] java " + GML2GML.class.getName()
					+ " <input_file> [<output_file>]");

			System.out.println("  options -D<name>=<value>: ");
			System.out.println("  -Dorg.xml.sax.driver  fully qualified name of SAX2 XMLReader");
			System.out.println("  -Dorg.xml.sax.parser  fully qualified name of SAX parser");
			
			return;
		}

		// Example: the input C:\data\roads.gml becomes C:/data/roads, so the default output is
		// C:/data/roads-test.gml. The directory part is cut only after the output path is chosen,
		// which leaves the base name roads.
		String outputName = args[0].replace('\\', '/');
		int n = outputName.lastIndexOf(".");
		if (n != -1) {
			outputName = outputName.substring(0, n);
		}
		String outputFile = args.length == 1 ? outputName + "-test.gml" : args[1];
		n = outputName.lastIndexOf("/");
		if (n != -1) {
			outputName = outputName.substring(n + 1, outputName.length());
		}

		FeatureCollection featureCollection = null;

		System.out.println("Read features from " + args[0] + " ..... ");
		try {
			reader.read(args[0]);
			featureCollection = reader.getFeatureCollection();
			System.out.println("done.");		
		} catch (Exception ex) {
			System.out.println("error: " + ex);
			System.exit(1);
		}

		if (featureCollection == null) {
			System.out.println("error: could not read features");
			System.exit(1);
		}

		// The writer's collection, member, feature and geometry types are named from the base
		// name, for example roads, roadsMember, roadsFeature and roadsGeometry.
		writer.setFeatureCollection(featureCollection);

		writer.collectionTypeName = outputName;
		writer.memberTypeName = new StringBuffer(outputName).append("Member").toString();
		writer.featureTypeName = new StringBuffer(outputName).append("Feature").toString();
		writer.geometryTypeName = new StringBuffer(outputName).append("Geometry").toString();

		try {
			System.out.println("Write features to: " + outputFile + " ..... ");
			writer.write(outputFile);
			System.out.println("done.");
		} catch (Exception ex) {
			// A write failure is only printed; unlike a read failure, it does not exit with status
			// 1.
			System.out.println("error: " + ex);
		}
	}

}
