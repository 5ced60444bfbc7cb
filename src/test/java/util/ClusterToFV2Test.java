/*
 * Runs the cluster-table converter in its own JVM: every k=MM.YYYY column becomes one row per
 * object with TimeID YYYYMM, e.g. k=01.2010 gives 201001, and that column's cluster number.
 * Without arguments it reads a comma-separated file under a drive-letter path, which is relative
 * on Unix and so is created under the working directory; with three arguments it takes input,
 * output and separator.
 */
package util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClusterToFV2Test {

	@TempDir
	Path dir;

	@Test
	void clusterTableBecomesFv2WithMonthTimeIds() throws Exception {
		Files.createDirectories(dir.resolve("D:"));
		Files.writeString(dir.resolve("D:/clustersKomma2.txt"),
				"id,name,k=01.2010,k=02.2010,s1,s2,s3,s4,s5,s6\n1,Berlin,2,3,0,0,0,0,0,0\n2,Hamburg,1,1,0,0,0,0,0,0\n");
		RunMain.run(dir, "util.ClusterToFV2");
		assertEquals(List.of("TimeID\tName\tCluster\tObjectID", "201001\tBerlin\t2\t1", "201002\tBerlin\t3\t1",
				"201001\tHamburg\t1\t2", "201002\tHamburg\t1\t2"), Files.readAllLines(dir.resolve("D:/clustersKomma2.fv2")));
	}

	@Test
	void argumentsGiveFilesAndSeparator() throws Exception {
		Files.writeString(dir.resolve("in.txt"), "id;name;k=12.1999;x;y;z;u;v\n5;Rome;4;0;0;0;0;0\n");
		RunMain.run(dir, "util.ClusterToFV2", "in.txt", "out.fv2", ";");
		assertEquals(List.of("TimeID\tName\tCluster\tObjectID", "199912\tRome\t4\t5"), Files.readAllLines(dir.resolve("out.fv2")));
	}
}
