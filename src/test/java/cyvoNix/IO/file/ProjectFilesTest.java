/*
 * Checks saving and loading projects with their SOM data through the static ProjectCoordination. A
 * new ProjectCoordination loads the saved state, so each test constructs one before adding
 * projects and again to read back what was saved. A reloaded project is a new object with the same
 * data file names, codebook, cell assignment and parameters. The tests also cover adding an opened
 * .som codebook, leaving SOMs without objects out of the saved state, skipping a saved SOM whose
 * codebook is gone, and the neighbour-distance export.
 */
package cyvoNix.IO.file;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cyvoNix.SomTestFiles;
import cyvoNix.DataModel.Project;
import cyvoNix.DataModel.SomData;
import cyvoNix.control.ProjectCoordination;
import cyvoNix.som.Som;
import cyvoNix.som.SomParameterSet;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class ProjectFilesTest {

	/** a 2x2 SOM with objects 1 (cell 0), 21 and 41 (cell 3): ids with gaps */
	private static SomData somData() {
		// 500, 2 and 0.03 are the global iterations, final learning distance and initial learning
		// rate that the save test reads back.
		SomParameterSet sps = new SomParameterSet(2, 2, 3, 500, 0, 3.0, 2, 0.03);
		SomData sd = new SomData();
		sd.som = new Som(sps);
		// One codebook vector of 3 values for each of the 4 cells.
		sd.som.setSomData(new double[][] { { 0, 0, 0 }, { 1, 2, 3 }, { 4, 5, 6.5 }, { 10, 0, 10 } });
		sd.parameterSet = sps;
		sd.DataModelName = "clusters";
		sd.objectIDs = new ArrayList<Integer>(Arrays.asList(1, 21, 41));
		for (int id : sd.objectIDs)
			sd.winnerNeuronsOfObjects.put(id, id == 1 ? 0 : 3);
		sd.CellsObjectIds.put(0, new ArrayList<Integer>(Arrays.asList(1)));
		sd.CellsObjectIds.put(3, new ArrayList<Integer>(Arrays.asList(21, 41)));
		sd.maxObjectsPerCell = 2;
		// For each cell, the id of its best matching object, with -1 for cells 1 and 2, which hold
		// none.
		sd.bestMatchingUnit = new int[] { 1, -1, -1, 21 };
		// The hash code names the saved files, here applicationData/12345.sd and
		// applicationData/12345.som.
		sd.hashCode = 12345;
		return sd;
	}

	@Test
	void savedProjectComesBackWithDataFileAndSom() throws Exception {
		Path dir = SomTestFiles.workDir();
		new ProjectCoordination();
		Project p = new Project();
		p.creatProject("demo");
		ProjectCoordination.addProject(p);
		p.addFV2(SomTestFiles.fv2(dir, "clusters"));
		p.addSomData(somData(), false);
		ProjectCoordination.save();

		new ProjectCoordination();
		Project back = ProjectCoordination.getProject("demo");
		assertTrue(back != p);
		assertEquals(Arrays.asList("clusters"), back.fv2FileNames);
		assertEquals(1, back.soms.size());
		SomData sd = back.soms.get(0);
		assertEquals(0, sd.id);
		assertEquals("demo", sd.ProjectName);
		assertArrayEquals(somData().som.getSomData2(), sd.som.getSomData2());
		assertEquals(somData().CellsObjectIds, sd.CellsObjectIds);
		assertEquals(Arrays.asList(1, 21, 41), sd.objectIDs);
		assertArrayEquals(new int[] { 1, -1, -1, 21 }, sd.bestMatchingUnit);
		assertEquals(500, sd.parameterSet.getGlobalIterations());
		assertEquals(2, sd.parameterSet.getLearningDistanceFinal());
		assertEquals(0.03, sd.parameterSet.getLearningRateInitial());
		// No SOM is active after loading, which shows as -1.
		assertEquals(-1, back.getActiveSom());
	}

	@Test
	void openedSomFileJoinsTheProjectButSomsWithoutObjectsOrFilesAreLeftOutOnLoad() throws Exception {
		Path dir = SomTestFiles.workDir();
		new ProjectCoordination();
		Project p = new Project();
		p.creatProject("opened");
		ProjectCoordination.addProject(p);
		p.addSomData(somData(), false);
		File somFile = dir.resolve("map.som").toFile();
		// A SOM_PAK codebook file: a header with dimension 3, rect topology, 2 by 1 cells and
		// bubble neighbourhood, then one vector per cell.
		Files.write(somFile.toPath(), Arrays.asList("3 rect 2 1 bubble", "0.5 1 2 ", "3 4 5.25 "));
		p.addSom(somFile.getPath());

		SomData opened = p.soms.get(1);
		assertEquals(1, opened.id);
		assertEquals("opened", opened.ProjectName);
		assertEquals(2, opened.som.xdim);
		// The second vector belongs to cell (1,0), so vectors fill along x first.
		assertArrayEquals(new double[] { 3, 4, 5.25 }, opened.som.som[1][0]);
		// No data is mapped onto an opened codebook, so its fill count stays 0.
		assertEquals(0, opened.maxObjectsPerCell);

		ProjectCoordination.save();
		new ProjectCoordination();
		// Only the SOM with objects comes back after the save and reload; the opened one without
		// objects is left out.
		assertEquals(1, ProjectCoordination.getProject("opened").soms.size());
		Project q = new Project();
		q.creatProject("other");
		// A saved .sd file can be added to another project, and it takes that project's name.
		q.addSomData(dir.resolve("applicationData/12345.sd").toString());
		assertEquals(somData().CellsObjectIds, q.soms.get(0).CellsObjectIds);
		assertEquals("other", q.soms.get(0).ProjectName);

		// without its .som file the saved SOM is skipped, the project still loads
		Files.delete(dir.resolve("applicationData/12345.som"));
		// Reload after the .som file is gone: the project loads, but without that SOM.
		new ProjectCoordination();
		assertEquals(0, ProjectCoordination.getProject("opened").soms.size());
	}

	@Test
	void exportForPeterWritesTheDistanceOfEachNeighbourPair() throws Exception {
		Som som = new Som(new SomParameterSet(3, 1, 1, 0, 0, 0, 0, 0));
		som.setSomData(new double[][] { { 0 }, { 1 }, { 5 } });
		// The export writes efp.txt to the working directory, one line C(x,y);C(x,y):distance per
		// neighbour pair. Right neighbours come first, then left ones, with distances |1 - 0| = 1
		// and |5 - 1| = 4.
		new ExportForPeter(som).export();
		File f = new File("efp.txt");
		List<String> lines = Files.readAllLines(f.toPath());
		f.delete();
		assertEquals(Arrays.asList("C(0,0);C(1,0):1.0", "C(1,0);C(2,0):4.0", "C(1,0);C(0,0):1.0", "C(2,0);C(1,0):4.0"), lines);
	}
}
