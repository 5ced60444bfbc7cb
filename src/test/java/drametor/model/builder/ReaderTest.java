/*
 * Checks the Reader's input formats on small test files. The generic CSV reader must handle
 * clusters, Mercator positions, two date formats and missing attributes; it must also read epoch
 * seconds and reject points of unknown trajectories. The migrants reader swaps latitude and
 * longitude and skips repeated times, and the birds reader reads a zipped occurrence table and
 * gives speeds in km per day.
 */
package drametor.model.builder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import drametor.model.TrajectoriesData;
import drametor.model.Trajectory;

class ReaderTest {

	@Test
	void fromCSVReadsClustersPointsAndAttributes() {
		TrajectoriesData data = Reader.fromCSV("/drametor/tiny_data.csv");

		// The file holds trajectories A and B with two points each.
		assertEquals(2, data.getIds().size());
		Trajectory a = data.get("A"), b = data.get("B");
		assertEquals(2, a.getAttribute("CLUSTER"));
		assertEquals(5, b.getAttribute("CLUSTER"));
		assertEquals(2, a.getPointCount());
		assertEquals(1, a.getSegmentCount());
		// Mercator: x stays the longitude, y is the projected latitude in degree units
		assertEquals(7.10f, a.getPoint(0).getPosition().x, 1e-5f);
		assertEquals(59.00492f, a.getPoint(0).getPosition().y, 1e-4f);
		assertEquals(59.17880f, b.getPoint(1).getPosition().y, 1e-4f);
		// d/m/yyyy and yyyy-mm-dd times
		assertEquals(LocalDateTime.of(2014, 5, 2, 8, 0, 0), a.getPoint(0).getTime());
		assertEquals(LocalDateTime.of(2014, 5, 2, 8, 2, 0), b.getPoint(0).getTime());
		assertEquals(99.0f, b.getPoint(0).getAttribute("SPEED"));
		// A missing SPEED value is stored as NaN rather than left out.
		assertTrue(Float.isNaN((Float) a.getPoint(1).getAttribute("SPEED")));
		// FILTER is the time normalised over all trajectories (8:00 .. 8:04)
		assertEquals(0f, (Float) a.getPoint(0).getAttribute("FILTER"), 1e-6f);
		assertEquals(0.25f, (Float) a.getPoint(1).getAttribute("FILTER"), 1e-6f);
		assertEquals(0.5f, (Float) b.getPoint(0).getAttribute("FILTER"), 1e-6f);
		assertEquals(1f, (Float) b.getPoint(1).getAttribute("FILTER"), 1e-6f);
	}

	@Test
	void epochSecondsAreReadAsUTC() {
		TrajectoriesData data = Reader.fromCSV("/drametor/epoch_data.csv");

		Trajectory a = data.get("A");
		// Epoch seconds are turned into a local date-time at UTC, with no time-zone shift.
		assertEquals(LocalDateTime.of(2014, 5, 13, 16, 53, 20), a.getPoint(0).getTime());
		// Fractions of a second are kept: 500_000_000 ns is half a second.
		assertEquals(LocalDateTime.of(2014, 5, 13, 16, 54, 20, 500_000_000), a.getPoint(1).getTime());
	}

	@Test
	void fromMigrantsSwapsLatLonAndSkipsRepeatedTimes(@TempDir Path dir) throws Exception {
		Path csv = dir.resolve("migrants.csv");
		// The columns are lat before lon, and the first two rows share the time 10:00.
		Files.write(csv, List.of("id,lat,lon,note,time",
				"3,50.0,7.0,a,1/1/2015 10:00:00",
				"3,50.1,7.1,b,1/1/2015 10:00:00",
				"3,50.2,7.2,c,1/1/2015 11:00:00"));

		Trajectory t = Reader.fromMigrants(csv.toString()).get("3");

		// The second row repeats 10:00 and is dropped, which leaves two points.
		assertEquals(2, t.getPointCount());
		// The position's x gets the lon column, not the lat column.
		assertEquals(7.0f, t.getPoint(0).getPosition().x, 1e-5f);
		assertEquals(7.2f, t.getPoint(1).getPosition().x, 1e-5f);
		assertEquals(LocalDateTime.of(2015, 1, 1, 11, 0), t.getPoint(1).getTime());
		assertEquals(130f, (Float) t.getPoint(0).getAttribute("MIGRANT"), 1e-4f);
	}

	@Test
	void fromBirdsGivesSpeedInKmPerDay() throws Exception {
		// The reader takes a zip resource with occurrence.txt: a header of 25 names and rows that lead with a row number.
		Path zip = Path.of(ReaderTest.class.getResource("/").toURI()).resolve("birds_test.zip");
		StringBuilder txt = new StringBuilder(String.join("\t", java.util.Collections.nCopies(25, "c")) + "\n");
		for (String[] p : new String[][]{{"2014-07-03T09:00:00Z", "50.0"}, {"2014-07-03T10:00:00Z", "50.5"}}) {
			String[] row = new String[26];
			java.util.Arrays.fill(row, "x");
			// Because of the leading row number, header column k sits at row index k + 1; row[25]
			// holds the latitude that moves by 0.5.
			row[17] = "bird1"; row[21] = p[0]; row[24] = "7.5"; row[25] = p[1];
			txt.append(String.join("\t", row)).append('\n');
		}
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("occurrence.txt"));
			out.write(txt.toString().getBytes());
		}

		// The bird's id comes from row[17].
		Trajectory t = Reader.fromBirds("/birds_test.zip").get("bird1");

		// 0.5 degrees of latitude in one hour: 55.6 km/h, 1334 km/d
		assertEquals(1334f, (Float) t.getPoint(1).getAttribute("SPEED (km/d)"), 2f);
	}

	@Test
	void pointOfUnknownTrajectoryIsRejected() {
		// The file has a point whose trajectory was never declared.
		assertThrows(IllegalArgumentException.class, () -> Reader.fromCSV("/drametor/unknown_data.csv"));
	}
}
