/*
 * Checks the format converters end to end by running their main methods in separate JVMs inside a
 * temporary working directory, so the fixed relative paths they read and write land in the temp
 * folder. The first test chains three conversions, each reading the previous output: fv2 to fv, fv
 * back to fv2 with normalisation, then fv2 to ARFF. The other tests call one converter directly,
 * run the statistics pass on a small DataModel, and run a database main that is skipped when no
 * local PostgreSQL accepts the login.
 */
package tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import fv2.model.CalculatedValues;
import model.DataModel;
import util.RunMain;

class ConvertersTest {

	@TempDir
	Path dir;

	@Test
	void fv2ToFvThenFvToFv2ThenFv2ToArff() throws Exception {
		Files.createDirectories(dir.resolve("applicationData"));
		Files.writeString(dir.resolve("applicationData/combined.fv2"), "TimeID\tPath\tClass\tObjectID\tF0\tF1\n"
				+ "1\tp/a.png\tcat\t0\t1.0\t2.0\n1\tp/b.png\tdog\t1\t3.0\t-1.0\n");
		RunMain.run(dir, "tools.Fv2ToFv");
		String fv = Files.readString(dir.resolve("applicationData/combined.fv"));
		// The fv output starts with the entry count, then gives per entry the path, object ID,
		// class and features, space separated; the TimeID column is dropped.
		assertEquals(List.of("2", "p/a.png 0 cat 1.0 2.0", "p/b.png 1 dog 3.0 -1.0"), fv.lines().toList());

		// On a Unix file system a path with a drive-letter prefix is relative, so resolving it
		// under dir gives the folder FvToFv2 reads from its working directory.
		Path isolet = Files.createDirectories(dir.resolve("C:/Users/user/Desktop/sublink/data/ISOLET"));
		Files.writeString(isolet.resolve("IsoletPCA10.fv"), fv);
		// Worked through with min -1 and max 3: 1.0 maps to (1+1)/4 = 0.5, 2.0 to 0.75, 3.0 to 1.0
		// and -1.0 to 0.0.
		RunMain.run(dir, "tools.FvToFv2");
		// one range (-1..3) for all features; every entry keeps its own values
		assertEquals(List.of("TimeID\tPath\tClass\tObjectID\tF0\tF1", "1\tp/a.png\tcat\t0\t0.5\t0.75", "1\tp/b.png\tdog\t1\t1.0\t0.0"),
				Files.readAllLines(isolet.resolve("IsoletPCA10.fv2")));

		RunMain.run(dir, "tools.Fv2ToArff");
		String arff = Files.readString(isolet.resolve("IsoletPCA10.arff"));
		// The class comes first in each data row, followed by the normalised features, one
		// comma-separated row per entry.
		assertTrue(arff.contains("@ATTRIBUTE Class  STRING\n@ATTRIBUTE F0 NUMERIC\n@ATTRIBUTE F1 NUMERIC\n\n@data\ncat,0.5,0.75\ndog,1.0,0.0\n"), arff);
	}

	@Test
	void fv2ToArffSkipsSubfoldersAndKeepsBlankLines() throws Exception {
		// a.fv2 has no Path column and ends with a blank line, which must survive into the ARFF
		// output.
		Files.writeString(dir.resolve("a.fv2"), "TimeID\tClass\tObjectID\tF0\n1\tcat\t0\t0.5\n\n");
		Files.writeString(Files.createDirectories(dir.resolve("sub")).resolve("b.fv2"), "TimeID\tObjectID\tF0\n1\t0\t1.0\n");
		// Only the .fv2 files of the folder itself are converted; the file in sub must stay
		// unconverted.
		new Fv2ToArff().fileToFile(dir.toString(), false, true, "Class");
		assertTrue(Files.readString(dir.resolve("a.arff")).endsWith("@data\ncat,0.5\n\n"));
		assertFalse(Files.exists(dir.resolve("sub/b.arff")));
	}

	@Test
	void minAndMaxLeaveTheFeatureColumnInEntryOrder() {
		DataModel dm = new DataModel(new ArrayList<>(List.of("C")), new ArrayList<>(List.of("x")));
		dm.add(1L, 1, new ArrayList<>(List.of("A")), new ArrayList<>(List.of(5.0)));
		dm.add(1L, 2, new ArrayList<>(List.of("A")), new ArrayList<>(List.of(-1.0)));
		// The statistics pass must not sort the feature column in place: the values stay 5, -1
		// after MIN and MAX are found, and the average is (5 + -1) / 2 = 2.
		CalculateStdStatistics.calculateStatistics(dm);
		assertEquals(List.of(5.0, -1.0), dm.getFeatureValues("x", false));
		assertEquals(-1.0, dm.getValue(CalculatedValues.MIN).get(0));
		assertEquals(5.0, dm.getValue(CalculatedValues.MAX).get(0));
		assertEquals(2.0, dm.getValue(CalculatedValues.AVG).get(0));
	}

	/** Needs PostgreSQL on localhost with login postgres/PASSWORD (as .ci/run sets up); skipped otherwise. */
	@Test
	void testMainPrintsQueryResult() throws Exception {
		String url = "jdbc:postgresql://localhost/postgres";
		try {
			// Only a probe: any failure to connect makes assumeTrue(false) mark the test skipped
			// rather than failed.
			DriverManager.getConnection(url, "postgres", "PASSWORD").close();
		} catch (Exception e) {
			assumeTrue(false, "no PostgreSQL: " + e.getMessage());
		}
		// RunMain hands the -D arguments to the JVM as system properties carrying the connection
		// settings; the program's whole output must be the single word postgres.
		String out = RunMain.run(dir, "tools.IDataSource.testMain", "-Ddbconnect.url=" + url,
				"-Ddbconnect.user=postgres", "-Ddbconnect.password=PASSWORD");
		assertEquals("postgres", out.trim());
	}
}
