/*
 * Turns several text-based movement data sets into a TrajectoriesData by driving a Builder: CSV
 * resources, the GPX files of one directory, tab-separated resources, and a tab-separated entry
 * inside a zipped resource. The delimited readers share one pattern. They split the header into
 * column names and infer column types once from the first data row with determineClasses. They
 * then convert each field with readValue and append the point to the single segment of the
 * trajectory named by an id column. Several readers drop a point whose time equals the previous
 * point of that segment, and several store a speed attribute measured from that previous point.
 * I/O errors are printed, and whatever was built until then is returned.
 */
package drametor.model.builder;

import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.HashSet;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import drametor.geo.GeoUtil;
import drametor.model.TrajectoriesData;
import drametor.model.TrajectoryPoint;
import drametor.tiles.FixedImageTileHandler;

public class Reader {

	/**
	 * Reads CSV file into trajectory model. Automatically detects various
	 * column data types (numbers, strings, date/time). The given resource
	 * holds the cluster assignment per trajectory; the position data is read
	 * from the same resource name without "_data", assumed to have
	 * the following layout:
	 * <table>
	 * 	<tr>
	 * 		<td> COLUMN 1 (STRING)   </td>
	 * 		<td> Trajectory ID  </td>
	 * 	</tr>
	 * <tr>
	 * 		<td> COLUMN 4 - 5 (FLOAT)    </td>
	 * 		<td> Position (X,Y)  </td>
	 * 	</tr>
	 * <tr>
	 * 		<td> COLUMN 6 (TIME)  </td>
	 * 		<td> Time-point of position recording  </td>
	 * 	</tr>
	 * <tr>
	 * 		<td> COLUMN 7-N (any)  </td>
	 * 		<td> Other attributes of trajectory segment  </td>
	 * 	</tr>
	 * </table>
	 */
	public static TrajectoriesData fromCSV(String resourceString) {
		// Two passes share this builder: the cluster file given as argument creates one trajectory
		// per row with its CLUSTER attribute, then the data file adds the points to those
		// trajectories by id.
		Builder builder = new Builder();

		// load the cluster file
		InputStream s = Builder.class.getResourceAsStream(resourceString);
		BufferedReader r = new BufferedReader(new InputStreamReader(s));
		try {
			// The first line must be the header; its comma-separated names fix the column count
			// used to split every following row.
			String line = r.readLine(); // skip header
			String[] attrs = line.split(","); // retrieve attribute names
			Class<?>[] classes = null;

			// If several header names contain "CLUSTER" in any case, the last one wins; with none,
			// every trajectory gets CLUSTER 0 instead.
			int clusterAttrIndex = -1;
			for (int i=0; i<attrs.length; i++) {
				if (attrs[i].toUpperCase().contains("CLUSTER"))
					clusterAttrIndex = i;
			}
			if (clusterAttrIndex == -1)
				System.out.println("No \"CLUSTER\" attribute present in data set!");

			while ((line = r.readLine()) != null) {				
				// The limit keeps a row at no more fields than header names: with three names,
				// "a,b,c,d" yields "a", "b" and "c,d", while "a,," yields three fields, the last
				// two empty, because a positive limit keeps trailing empty strings.
				String[] data = line.split(",", attrs.length);
				if (data == null) continue;
				// Types are inferred from the first data row only and reused for every later row,
				// so a column must keep one format throughout the file.
				if (classes == null) classes = determineClasses(attrs, data);
				String id = data[0];
				// Each cluster row starts a trajectory keyed by its first column.
				TrajectoryBuilder tb = builder.newTrajectory(id);
				if (clusterAttrIndex != -1)
				tb.setAttribute("CLUSTER", readValue(data[clusterAttrIndex], classes[clusterAttrIndex]));
				else
					tb.setAttribute("CLUSTER", 0);
			}
			r.close();
		}
		catch (IOException e) { e.printStackTrace(); }


		// load data file
		s = Builder.class.getResourceAsStream(resourceString.replace("_data", ""));
		r = new BufferedReader(new InputStreamReader(s));
		try {
			String line = r.readLine(); // skip header
			String[] attrs = line.split(","); // retrieve attribute names
			Class<?>[] classes = null;

			while ((line = r.readLine()) != null) {				
				String[] data = line.split(",", attrs.length);
				if (data == null) continue;
				if (classes == null) classes = determineClasses(attrs, data);
				String id = data[0];
				// The trajectory is looked up by the same first-column id, so it is expected to
				// have been created by the cluster pass.
				TrajectoryBuilder tb = builder.getTrajectoryBuilder(id);
				// All points of a trajectory go into one segment, opened when its first point
				// arrives.
				SegmentBuilder sb = tb.lastSegmentBuilder();
				if (sb == null) sb = tb.appendSegment();
				// Fields 3, 4 and 5 (zero-based) give x, y and time; the casts need
				// determineClasses to have typed these columns Float, Float and LocalDateTime.
				TrajectoryPoint tp = sb.appendPoint((Float)readValue(data[3],classes[3]), (Float)readValue(data[4],classes[4]), (LocalDateTime)readValue(data[5],classes[5]));
				// Every column from index 6 on becomes a point attribute named by its header; a
				// row shorter than the header gets NaN for the missing columns.
				for (int i=6; i<attrs.length; i++) tp.setAttribute(attrs[i], i<data.length?readValue(data[i],classes[i]):Float.NaN);
			}
			r.close();
		}
		catch (IOException e) { e.printStackTrace(); }

		return builder.build();
	}


	/**
	 * Reads all GPX files from ./movement/gpx/ into trajectory model.
	 */
	public static TrajectoriesData fromGPX() {
		Builder builder = new Builder();

		// The directory is relative to the working directory; names are sorted so files, and the
		// trajectories they create, are read in lexical order.
		File dir = new File("./movement/gpx/");
		String[] files = dir.list();
		Arrays.sort(files);
		for (String s : files) {


			// Matching is case-sensitive, so only lower-case ".gpx" names are read.
			if (!s.endsWith(".gpx")) continue; // skip non-GPX files

			// Any exception while reading a file is printed and the loop moves on to the next
			// file, keeping what the builder already holds.
			try {
				URL url = new File("./movement/gpx/"+s).toURI().toURL();
				Logger.getAnonymousLogger().info("Reading file '"+url.toString()+"' ...");
				InputStream inStream = url.openStream();

				SAXParserFactory factory = SAXParserFactory.newInstance();
				// do not resolve external entities or DTDs
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				SAXParser sax = factory.newSAXParser();
				// The handler keeps state across SAX callbacks: name, ele and time elements switch
				// on text collection into data, their end tags convert it, and the trkpt end tag
				// combines the latest lon, lat, elevation and time into a point.
				sax.parse( inStream, new DefaultHandler(){

					// Text is concatenated because SAX may deliver one element's text in several
					// characters calls; each chunk is trimmed first.
					String data = "";
					boolean parseCharacters = false;
					float lat, lon, elev; // latitude, longitude, elevation
					LocalDateTime time; // time
					// Name of the current track, taken from the last closed name element and used
					// to find its trajectory builder.
					String id; // activity id

					// Accepts a four-digit year and two-digit month, day, hour, minute and second
					// written as yyyy-mm-ddThh:mm:ss, followed by 'Z' or an offset such as +02:00;
					// the offset is matched but not applied, and fractional seconds make the match
					// fail.
					Pattern dateTime = Pattern.compile("(\\d{4})-(\\d{2})-(\\d{2})T(\\d{2}):(\\d{2}):(\\d{2})(Z|[+-]\\d{2}:\\d{2})");

					@Override
					public void characters(char[] ch, int start, int length) throws SAXException {
						// Text outside name, ele and time elements is ignored.
						if (!parseCharacters) return;
						StringBuilder temp=new StringBuilder();
						temp.append(ch, start, length);	
						data+=temp.toString().trim();
					}

					@Override
					public void startElement(String uri, String  localName, String  qName, Attributes  attributes) throws SAXException {
						if ("trk".equals(qName)) return;
						else
							if ("name".equals(qName)) {
								data = "";
								parseCharacters = true;
							}
							else  { // track segment
								// Each trkseg calls newTrajectory with the current track name and
								// opens a segment in it, so points of later trkpt elements land in
								// that segment.
								if ("trkseg".equals(qName)) builder.newTrajectory(id).appendSegment();
								else {
									if ("trkpt".equals(qName)) {
										// lon becomes the point's x and lat its y, since
										// appendPoint below is called with (lon, lat, time).
										lon = (Float)Reader.readValue(attributes.getValue("lon"),Float.class);
										lat = (Float)Reader.readValue(attributes.getValue("lat"),Float.class);
									}
									else
										if ("ele".equals(qName)) {
											// Both ele and time reset the buffer so earlier text
											// does not leak into their values.
											data= "";
											parseCharacters = true;
										}
										else
											if ("time".equals(qName)) {
												data = "";
												parseCharacters = true;
											}
								}
							}
					}

					@Override
					public void endElement(String uri, String  localName, String  qName) throws SAXException {
						if ("trk".equals(qName)) return;
						else
							if ("name".equals(qName)) {
								parseCharacters = false;
								// The collected name becomes the id for the following trkseg and
								// trkpt handling.
								id = data;
							}
							else
								if ("trkseg".equals(qName)) {
								}
								else
									if ("trkpt".equals(qName)) {
										// A segment's first point keeps speed, distance and
										// duration at 0.
										float speed = 0f;
										float dist = 0f;
										float sec = 0f;
										// The previous point is the last one kept in the current
										// segment of this track, or null while the segment is
										// still empty.
										TrajectoryPoint last = builder.getTrajectoryBuilder(id).lastSegmentBuilder().lastPoint();
										if (last!=null) {
											// Both positions are passed as (x, y), i.e. longitude
											// then latitude.
											dist = (float)GeoUtil.geoDistance(last.getPosition().x, last.getPosition().y, lon, lat);
											LocalDateTime dtPrev = last.getTime();
											LocalDateTime dt = time;
											Duration dur = Duration.between(dtPrev, dt);
											// getSeconds gives whole seconds; when two points
											// share a timestamp sec is 0, so the division below
											// yields Infinity for a positive distance, which the
											// outlier test drops, or NaN for zero distance, which
											// passes it.
											sec = (float)dur.getSeconds(); // time [sec]
											speed = (dist / sec);
											// Taking distance in metres, m/s times 3.6 gives km/h:
											// 50 m in 10 s is 5 m/s, i.e. 18 km/h.
											speed*=3.6f;
										}
										// skip outliers with implausible speed
										if (speed > 160f) {
											// A point above 160 km/h is logged and dropped, so the
											// next point's speed is measured against the last kept
											// point.
											Logger.getAnonymousLogger().warning("Ludicrous speed of "+speed+" km/h. Will ignore this outlier of track '"+id+"'.");
										}
										else {
											TrajectoryBuilder tb = builder.getTrajectoryBuilder(id);
											SegmentBuilder sb = tb.lastSegmentBuilder();
											// time and elev hold whatever the latest time and ele
											// elements set; a trkpt lacking either inherits the
											// value of an earlier point.
											TrajectoryPoint newPt = sb.appendPoint(lon, lat, time);
											newPt.setAttribute("SPEED", speed);
											newPt.setAttribute("DISTANCE", dist);
											newPt.setAttribute("DURATION", sec);
											newPt.setAttribute("ELEVATION", elev);
										}
									}
									else
										if ("ele".equals(qName)) {
											parseCharacters = false;
											// Elevation text that is not a float throws here,
											// which ends parsing of this file through the outer
											// catch.
											elev = Float.parseFloat(data);
										}
										else
											if ("time".equals(qName)) {
												parseCharacters = false;
												Matcher m = dateTime.matcher(data);
												// A timestamp that does not match leaves time at its
												// previous value.
												if (m.matches()) {
													int year,month,day,hour,min,sec;
													year = Integer.parseInt(m.group(1));
													month = Integer.parseInt(m.group(2));
													day = Integer.parseInt(m.group(3));
													hour = Integer.parseInt(m.group(4));
													min = Integer.parseInt(m.group(5));
													sec = Integer.parseInt(m.group(6));

													// No offset is applied, so the clock time as written
													// in the file is kept.
													time = LocalDateTime.of(year, month, day, hour, min, sec);
												}
											}
					}

				});
			}  catch (Exception ex) { ex.printStackTrace(); }
		}
		return builder.build();
	}

	/**
	 * Picks one type per column from its header name and one sample row. Names containing
	 * upper-case "ID" are strings, and names containing "time" in any case are times. Otherwise a
	 * sample with '/' or ':' is a time, then Integer if parseInt accepts it, Float if parseFloat
	 * does, else String. Example: "12" gives Integer, "12.5" Float, "3/4" a time and "abc" String.
	 * The "ID" test also matches names such as "WIDTH".
	 */
	private static Class<?>[] determineClasses(String[] attrs, String[] data) {
		Class<?>[] classes = new Class<?>[attrs.length];
		for (int i=0; i<attrs.length;i++) {
			if (attrs[i].contains("ID")) classes[i] = String.class; //string
			else {
				if (attrs[i].toLowerCase().contains("time")) classes[i] = LocalDateTime.class; //time
				else {
					// Columns missing from the sample row get Object, which readValue returns as
					// the raw string.
					if (i>=data.length) { System.out.println("Can not determine data type for column "+i+"!"); classes[i] = Object.class; continue; }

					if (!(data[i].contains("/") || data[i].contains(":"))) {
						try {
							Integer.parseInt(data[i]);
							classes[i] = Integer.class;
						}
						catch (Exception e1) {
							try {
								Float.parseFloat(data[i]);
								classes[i] = Float.class;
							} catch (Exception e2) {
								classes[i] = String.class;
							} 
						}
					}
					else classes[i] = LocalDateTime.class; //time
				}
			}
		}
		return classes;
	}

	/**
	 * Converts one field to the type picked by determineClasses. Times take these shapes: seconds
	 * with an optional fraction, a date "d/m/y" alone, or a date and "h:m:s" separated by a space,
	 * where the date is "d/m/y" or "y-m-d". Empty Float fields become NaN, empty Integer fields
	 * -1, and any other type returns the string unchanged.
	 */
	private static Object readValue(String s, Class<?> c) {
		if (c == LocalDateTime.class) {
			String[] dateTimeStr = s.split(" ");
			String[] dateStr = null, timeStr = null, simStr = null;
			if (dateTimeStr.length == 1) {
				dateStr = s.split("/");
				if (dateStr.length == 1) {
					//only find time
					simStr = s.split("\\.");
					// Without a space or slash the value is read as seconds since the epoch:
					// "12.5" gives ss 12 and ms 0.5*1000 = 500, i.e. 12500 ms, turned into a UTC
					// local time.
					int ss = Integer.parseInt(simStr[0]);
					int ms = simStr.length>1?(int)(Float.parseFloat("0."+simStr[1])*1000):0;
					
					LocalDateTime dt =
							LocalDateTime.ofInstant(
									Instant.ofEpochMilli((ss*1000L)+ms), 
									ZoneOffset.UTC );					
					return dt;
				}
			} else {
				// Date fields end up ordered day, month, year: a slash date is taken as is, while
				// a dash date "y-m-d" is swapped to [d, m, y].
				dateStr= dateTimeStr[0].split("/"); 
				if (dateStr.length == 1) {
					dateStr = dateTimeStr[0].split("-");
					String tmp = dateStr[0];
					dateStr[0] = dateStr[2];
					dateStr[2] = tmp;
				}
				// The text after the first space is split on colons into hours, minutes and
				// seconds.
				timeStr = dateTimeStr[1].split(":");
			}
			if (dateStr == null || dateStr.length <= 1) {
				dateStr = new String[]{"01","01","2011"};
			}
			// A value without a time part, such as "3/4/y", gets midnight.
			if (timeStr == null || timeStr.length <= 1) {
				timeStr = new String[]{"00","00","00"};
			}
			
			// Single-digit day, month and time fields are zero-padded so LocalDateTime.parse gets
			// its ISO form: "3/4/Y 7:5:9" becomes "Y-04-03T07:05:09"; the year is not padded.
			if (dateStr[0].length()<2) dateStr[0] = '0'+dateStr[0];
			if (dateStr[1].length()<2) dateStr[1] = '0'+dateStr[1];
			if (timeStr[0].length()<2) timeStr[0] = '0'+timeStr[0];
			if (timeStr[1].length()<2) timeStr[1] = '0'+timeStr[1];
			if (timeStr[2].length()<2) timeStr[2] = '0'+timeStr[2];
			
			LocalDateTime localDateTime = LocalDateTime.parse(
					dateStr[2]+"-"+dateStr[1]+"-"+dateStr[0]+"T"+timeStr[0]+":"+timeStr[1]+":"+timeStr[2]
					);
			return localDateTime;
		}
		else {
			if (c == Float.class) {
				if (s==null || s.length()==0) return Float.NaN;
				return Float.parseFloat(s);
			}
			else {
				if (c == Integer.class) {
					if (s==null || s.length()==0) return -1;
					return Integer.parseInt(s);
				}
				else return s;
			}
		}
	}

	/**
	 * Reads TAB separated CSV file into trajectory model.
	 */
	public static TrajectoriesData fromGepard(String resourceString) {
		Builder builder = new Builder();
		// Ids already created, so newTrajectory is called once per id.
		HashSet<String> tr = new HashSet<String>();
		TrajectoryPoint ptPrev = null;
		
		InputStream s = Builder.class.getResourceAsStream(resourceString);
		BufferedReader r = new BufferedReader(new InputStreamReader(s));
		try {
			String line = r.readLine(); // skip header
			line = line.replace("\"", "");
			// Prepending "no" as a first name makes attrs one entry longer than the header line,
			// so the split limit and the column indices below count one more leading field.
			line = "no\t"+line;
			String[] attrs = line.split("\t"); // retrieve attribute names
			Class<?>[] classes = null;

			while ((line = r.readLine()) != null) {				
				// Quotes are removed from every row, as from the header.
				line = line.replace("\"", "");
				//TAB separated
				String[] data = line.split("\t", attrs.length);
				if (data == null) continue;
				if (classes == null) classes = determineClasses(attrs, data);
				String id = "Gepard";
				if (!tr.contains(id)) {
					builder.newTrajectory(id);
					tr.add(id);
				}
				TrajectoryBuilder tb = builder.getTrajectoryBuilder(id);
				SegmentBuilder sb = tb.lastSegmentBuilder();
				if (sb == null) sb = tb.appendSegment();
				ptPrev = sb.lastPoint();
				
				//skip sub-seconds
				int msIndex = data[3].indexOf('.');
				if (msIndex != -1)
					data[3] = data[3].substring(0, msIndex);
				
				// A point with the same whole-second time as the last kept point is dropped before
				// being appended.
				LocalDateTime time = (LocalDateTime)readValue(data[3], classes[3]);
				//skip points with the same time as the previous point
				if (ptPrev != null && time.equals(ptPrev.getTime()))
					continue;				
				// Field 4 is x and field 5 is y.
				TrajectoryPoint tp = sb.appendPoint((Float)readValue(data[4], classes[4]), (Float)readValue(data[5], classes[5]), time);
				
				// The first point of the trajectory gets speed 0.
				if (ptPrev != null) {
					float dist = (float)GeoUtil.geoDistance(
							ptPrev.getPosition().x, ptPrev.getPosition().y,
							tp.getPosition().x, tp.getPosition().y);
					LocalDateTime dtPrev = ptPrev.getTime();
					LocalDateTime dt = tp.getTime();
					Duration dur = Duration.between(dtPrev, dt);
					long sec = dur.getSeconds(); // time [sec]
					float speed = (dist / sec);
					// Taking distance in metres, km/h times 24 gives km per day: 1 m/s is 3.6 km/h
					// and 86.4 km/d.
					speed*=3.6f; speed*=24;
					tp.setAttribute("SPEED (km/d)", speed);
				}
				else
					tp.setAttribute("SPEED (km/d)", 0);
			}
			r.close();
		}
		catch (IOException e) { e.printStackTrace(); }

		return builder.build();
	}

	/**
	 * Reads tab separated "occurrence.txt" from a zipped resource into trajectory model.
	 */
	public static TrajectoriesData fromBirds(String resourceString) {
		// Each distinct value of field 17 becomes a trajectory, with fields 24 and 25 as x and y
		// and field 21 as time.
		Builder builder = new Builder();
		HashSet<String> tr = new HashSet<String>();
		TrajectoryPoint ptPrev = null;
		
		ZipInputStream zis = new ZipInputStream(Builder.class.getResourceAsStream(resourceString));
		//get the zipped file list entry
		ZipEntry ze;
		try {
			// The loop stops with the stream positioned at the start of the "occurrence.txt"
			// entry, so the reader below reads only that entry's content.
			while ((ze = zis.getNextEntry())!=null) {			
				if (ze.getName().equals("occurrence.txt"))
					break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println("Please be patient, loading the birds migartion "
				+ "requires internal inflation of 1.6GB of data...");
		BufferedReader r = new BufferedReader(new InputStreamReader(zis));
		try {
			String line = r.readLine(); // skip header
			line = line.replace("\"", "");
			// As in fromGepard, the leading "no" name makes indices count one extra first field.
			line = "no\t"+line;
			String[] attrs = line.split("\t"); // retrieve attribute names
			Class<?>[] classes = null;

			while ((line = r.readLine()) != null) {				
				line = line.replace("\"", "");
				//TAB separated
				String[] data = line.split("\t", attrs.length);
				if (data == null) continue;
				if (classes == null) classes = determineClasses(attrs, data);
				String id = data[17];
				if (!tr.contains(id)) {
					builder.newTrajectory(id);
					tr.add(id);
				}
				TrajectoryBuilder tb = builder.getTrajectoryBuilder(id);
				SegmentBuilder sb = tb.lastSegmentBuilder();
				if (sb == null) sb = tb.appendSegment();
				ptPrev = sb.lastPoint();
				
				data[21] = data[21].replace('T', ' ');
				// The timestamp loses every 'T' and its final character: "y-m-dThh:mm:ssZ" becomes
				// "y-m-d hh:mm:ss", which readValue parses via its dash branch.
				data[21] = data[21].substring(0, data[21].length()-1);
				LocalDateTime time = (LocalDateTime)readValue(data[21], classes[21]);
				//skip points with the same time as the previous point
				if (ptPrev != null && time.equals(ptPrev.getTime()))
					continue;				
				TrajectoryPoint tp = sb.appendPoint((Float)readValue(data[24], classes[24]), (Float)readValue(data[25], classes[25]), time);
				
				if (ptPrev != null) {
					float dist = (float)GeoUtil.geoDistance(
							ptPrev.getPosition().x, ptPrev.getPosition().y,
							tp.getPosition().x, tp.getPosition().y);
					LocalDateTime dtPrev = ptPrev.getTime();
					LocalDateTime dt = tp.getTime();
					Duration dur = Duration.between(dtPrev, dt);
					long sec = dur.getSeconds(); // time [sec]
					float speed = (dist / sec);
					// Speed in km per day, computed as in fromGepard.
					speed*=3.6f; speed*=24;
					tp.setAttribute("SPEED (km/d)", speed);
				}
				else
					tp.setAttribute("SPEED (km/d)", 0);
			}
			r.close();
		}
		catch (IOException e) { e.printStackTrace(); }

		return builder.build();
	}
	
	/**
	 * Reads a comma-separated file with the trajectory id in field 0, y in field 1, x in field 2
	 * and time in field 4, storing no speed.
	 */
	public static TrajectoriesData fromMigrants(String resourceString) {
		Builder builder = new Builder();
		HashSet<String> tr = new HashSet<String>();
		TrajectoryPoint ptPrev = null;
		
		InputStream s = Builder.class.getResourceAsStream(resourceString);
		// The path is first opened as a resource and then as a file; if the file is missing the
		// error is printed and the resource stream is kept.
		try { s = new FileInputStream(resourceString); }
		catch (FileNotFoundException e1) { e1.printStackTrace(); }		
		BufferedReader r = new BufferedReader(new InputStreamReader(s));
		try {
			String line = r.readLine(); // skip header
			String[] attrs = line.split(","); // retrieve attribute names
			Class<?>[] classes = null;

			while ((line = r.readLine()) != null) {				
				String[] data = line.split(",", attrs.length);
				if (data == null) continue;
				if (classes == null) classes = determineClasses(attrs, data);
				String id = data[0];
				if (!tr.contains(id)) {
					builder.newTrajectory(id);
					tr.add(id);
				}
				TrajectoryBuilder tb = builder.getTrajectoryBuilder(id);
				SegmentBuilder sb = tb.lastSegmentBuilder();
				if (sb == null) sb = tb.appendSegment();
				ptPrev = sb.lastPoint();
				
				LocalDateTime time = (LocalDateTime)readValue(data[4], classes[4]);
				//skip points with the same time as the previous point
				if (ptPrev != null && time.equals(ptPrev.getTime()))
					continue;				
				TrajectoryPoint tp = sb.appendPoint((Float)readValue(data[2], classes[2]), (Float)readValue(data[1], classes[1]), time);
				// MIGRANT is derived from the numeric id: "6" gives 6/3*130 = 260; a non-numeric
				// id throws NumberFormatException.
				tp.setAttribute("MIGRANT", Float.parseFloat(id)/3*130);
			}
			r.close();
		}
		catch (IOException e) { e.printStackTrace(); }
		
		return builder.build();
		
	}
	
	
	
	/**
	 * Reads a comma-separated file with time in field 0, id in field 1, y in field 2 and x in
	 * field 3, storing speed in km/h.
	 */
	public static TrajectoriesData fromVAST(String resourceString) {
		Builder builder = new Builder();
		HashSet<String> tr = new HashSet<String>();
		TrajectoryPoint ptPrev = null;
		
		InputStream s = Builder.class.getResourceAsStream(resourceString);
		BufferedReader r = new BufferedReader(new InputStreamReader(s));
		try {
			String line = r.readLine(); // skip header
			String[] attrs = line.split(","); // retrieve attribute names
			Class<?>[] classes = null;

			while ((line = r.readLine()) != null) {				
				String[] data = line.split(",", attrs.length);
				if (data == null) continue;
				if (classes == null) classes = determineClasses(attrs, data);
				
				String id = data[1];
				if (!tr.contains(id)) {
					builder.newTrajectory(id);
					tr.add(id);
				}
				TrajectoryBuilder tb = builder.getTrajectoryBuilder(id);
				SegmentBuilder sb = tb.lastSegmentBuilder();
				if (sb == null) sb = tb.appendSegment();
				ptPrev = sb.lastPoint();
				
				//swap the first two fields of the date
				String s1 = data[0].substring(0, 2);
				String s2 = data[0].substring(3, 5);
				data[0] = s2+"/"+s1+data[0].substring(5);
				LocalDateTime time = (LocalDateTime)readValue(data[0], classes[0]);
				//skip points with the same time as the previous point
				if (ptPrev != null && time.equals(ptPrev.getTime()))
					continue;				
				TrajectoryPoint tp = sb.appendPoint((Float)readValue(data[3], classes[3]), (Float)readValue(data[2], classes[2]), time);
				
				//retro compute the speed
				if (ptPrev != null) {
					float dist = (float)GeoUtil.geoDistance(
							ptPrev.getPosition().x, ptPrev.getPosition().y,
							tp.getPosition().x, tp.getPosition().y);
					LocalDateTime dtPrev = ptPrev.getTime();
					LocalDateTime dt = tp.getTime();
					Duration dur = Duration.between(dtPrev, dt);
					long sec = dur.getSeconds(); // time [sec]
					float speed = (dist / sec);
					speed*=3.6f;
					tp.setAttribute("SPEED", speed);
				}
				else
					tp.setAttribute("SPEED", 0);
			}
			r.close();
		}
		catch (IOException e) { e.printStackTrace(); }
		
		//load the corresponding image tile
		builder.setTileHandler(new FixedImageTileHandler(builder.getClass().getResource("/data/vast2014.jpg"), 
				new Rectangle2D.Double(24.8242, 36.0452, 0.086, 0.05)));

		// The result carries a tile handler showing one fixed image over the rectangle given above
		// as x, y, width and height.
		return builder.build();
	}
	
	/**
	 * Reads a semicolon-separated file with id in field 0, time in field 1, y in field 2 and x in
	 * field 3, echoing each row to standard output and storing speed in km/h.
	 */
	public static TrajectoriesData fromFrank(String resourceString) {
		Builder builder = new Builder();
		HashSet<String> tr = new HashSet<String>();
		TrajectoryPoint ptPrev = null;
		
		InputStream s = Builder.class.getResourceAsStream(resourceString);
		BufferedReader r = new BufferedReader(new InputStreamReader(s));
		try {
			String line = r.readLine(); // skip header
			String[] attrs = line.split(";"); // retrieve attribute names
			Class<?>[] classes = null;

			while ((line = r.readLine()) != null) {
				System.out.println(line);
				String[] data = line.split(";", attrs.length);
				if (data == null) continue;
				if (classes == null) classes = determineClasses(attrs, data);
				String id = data[0];
				if (!tr.contains(id)) {
					builder.newTrajectory(id);
					tr.add(id);
				}
				TrajectoryBuilder tb = builder.getTrajectoryBuilder(id);
				SegmentBuilder sb = tb.lastSegmentBuilder();
				if (sb == null) sb = tb.appendSegment();
				ptPrev = sb.lastPoint();
								
				LocalDateTime time = (LocalDateTime)readValue(data[1], classes[1]);
				//skip points with the same time as the previous point
				if (ptPrev != null && time.equals(ptPrev.getTime()))
					continue;				
				TrajectoryPoint tp = sb.appendPoint((Float)readValue(data[3], classes[3]), (Float)readValue(data[2], classes[2]), time);
				
				//retro compute the speed
				if (ptPrev != null) {
					float dist = (float)GeoUtil.geoDistance(
							ptPrev.getPosition().x, ptPrev.getPosition().y,
							tp.getPosition().x, tp.getPosition().y);
					LocalDateTime dtPrev = ptPrev.getTime();
					LocalDateTime dt = tp.getTime();
					Duration dur = Duration.between(dtPrev, dt);
					long sec = dur.getSeconds(); // time [sec]
					float speed = (dist / sec);
					speed*=3.6f;
					tp.setAttribute("SPEED", speed);
				}
				else
					tp.setAttribute("SPEED", 0);
			}
			r.close();
		}
		catch (IOException e) { e.printStackTrace(); }

		return builder.build();
	}
}
