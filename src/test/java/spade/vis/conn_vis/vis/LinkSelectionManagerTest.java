/*
 * Tests LinkSelectionManager directly, without a view: it is built from the areas and flows layers
 * of the test project and from link descriptors made here, each a straight line between the
 * centroids of its two areas on a 3x3 grid. setUp runs before each test, so every test gets a new
 * Core and a new manager with all links active. The tests check which links stay active under area
 * selection, link modes, sequence mode, the layer's own filter, the area highlighter and a DQ band
 * with and without direction filtering.
 */
package spade.vis.conn_vis.vis;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

import javax.vecmath.Point2d;
import javax.vecmath.Point2f;
import javax.vecmath.Vector3f;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import core.Core;
import spade.lib.util.Parameters;
import spade.vis.conn_vis.vis.index.DQBandState;
import spade.vis.conn_vis.vis.index.HalfspaceBoundary;
import spade.vis.database.ObjectFilterBySelection;
import spade.vis.dmap.DGeoLayer;
import spade.vis.dmap.DLayerManager;

/**
 * Link selection on the test project (3x3 areas A0..A8 row by row from the south, flows L0..L9
 * as in LINKS); area i has its centroid at (i%3, i/3).
 */
class LinkSelectionManagerTest {
	/** start and end area of each flow in flows.csv */
	static final int[][] LINKS = { { 0, 1 }, { 1, 2 }, { 3, 4 }, { 4, 5 }, { 5, 3 }, { 6, 7 }, { 1, 4 }, { 4, 7 },
			{ 0, 8 }, { 2, 6 } };
	Core core;
	DGeoLayer areas, flows;
	LinkSelectionManager lsm;

	@BeforeEach
	void setUp() {
		core = new Core();
		core.setSystemSettings(new Parameters());
		core.makeOptionalComponents();
		// The project is loaded from the classpath; assertTrue stops the test at once if loading
		// fails.
		assertTrue(core.getDataManager().loadApplication(getClass().getResource("/spade/vis/conn_vis/flows.app").getPath()));
		DLayerManager map = core.getDataManager().getMap(0);
		areas = (DGeoLayer) map.getGeoLayer(map.getIndexOfLayer("areas"));
		flows = (DGeoLayer) map.getGeoLayer(map.getIndexOfLayer("flows"));
		int[][] links = LINKS;
		LinkPrimitiveDescriptor[] lpds = new LinkPrimitiveDescriptor[links.length];
		for (int l = 0; l < links.length; l++) {
			int s = links[l][0], e = links[l][1];
			// Link l gets the id "L"+l and a path from the centroid of its start area to that of
			// its end area. For example, L4 (A5 to A3) runs from (2,1) to (0,1).
			lpds[l] = new LinkPrimitiveDescriptor("L" + l, s, e, 0,
					Arrays.asList(new Vector3f(s % 3, s / 3, 0), new Vector3f(e % 3, e / 3, 0)), LinkLoD.LOD1);
			// The index set here is the bit that stands for the link in the set of active links.
			lpds[l].setIndex(l);
		}
		Point2f[] centroids = new Point2f[9];
		for (int i = 0; i < 9; i++)
			centroids[i] = new Point2f(i % 3, i / 3);
		lsm = new LinkSelectionManager(core, areas, flows, lpds, new Rectangle2D.Double(0, 0, 2, 2),
				centroids, 8);
	}

	int[] active() {
		return lsm.getActiveLinks().setBitsAsArray();
	}

	@Test
	void linkModeAndSequenceChooseTheLinksOfSelectedAreas() {
		assertEquals(LINKS.length, active().length);
		lsm.selectSingleAreaInCV(4);
		assertArrayEquals(new int[] { 2, 3, 6, 7 }, active());
		lsm.setLinkMode(LinkMode.InLinks);
		// Only links ending in A4: L2 (A3 to A4) and L6 (A1 to A4).
		assertArrayEquals(new int[] { 2, 6 }, active());
		lsm.setLinkMode(LinkMode.OutLinks);
		// Only links starting in A4: L3 (A4 to A5) and L7 (A4 to A7).
		assertArrayEquals(new int[] { 3, 7 }, active());
		// in sequence mode only the links from each area to the next one count (plus, for out
		// links, those leaving the last area)
		lsm.setLinkMode(LinkMode.Both);
		lsm.clearCVAreaSelection();
		lsm.setSelectionSequence(true);
		lsm.addAreaToCVSelection(1);
		lsm.addAreaToCVSelection(4);
		lsm.addAreaToCVSelection(7);
		// L6 (A1 to A4) and L7 (A4 to A7) link the areas in order; no link leaves A7, so nothing
		// is added for the last area.
		assertArrayEquals(new int[] { 6, 7 }, active());
	}

	@Test
	void layerFilterAndHighlighterRestrictTheLinks() {
		ObjectFilterBySelection f = new ObjectFilterBySelection();
		flows.getFilterManager().addFilter("flows", f);
		f.setActiveObjects(Arrays.asList("L0", "L2"));
		// The method returns true because the filter changed the set of active links.
		assertTrue(lsm.updateMovesSelectionFromLayerFilter());
		assertArrayEquals(new int[] { 0, 2 }, active());
		// areas selected in the system: only links touching A3 are left
		assertTrue(lsm.applyHighlighterSelectionChange("areas", new Vector<String>(Collections.singletonList("A3"))));
		// Of L0 and L2, only L2 (A3 to A4) touches A3.
		assertArrayEquals(new int[] { 2 }, active());
		// A4 isn't active although L2 ends there, so only the selected area counts as active.
		assertTrue(lsm.isAreaActive(3) && !lsm.isAreaActive(4));
	}

	@Test
	void dqBandKeepsLinksBetweenAreasInsideIt() {
		// a horizontal band around the middle row y=1: lower edge west to east, upper edge east to west
		DQBandState band = new DQBandState(new HalfspaceBoundary(new Point2d(3, 1.5), new Point2d(-1, 1.5)),
				new HalfspaceBoundary(new Point2d(-1, 0.5), new Point2d(3, 0.5)),
				new HalfspaceBoundary(new Point2d(-1, 1), new Point2d(3, 1)));
		lsm.setDQBandActive(true);
		lsm.updateLinkSelectionFromDQBand(band);
		// Only L2, L3 and L4 have both ends in the middle row, between y=0.5 and y=1.5; L6 and L7
		// leave the band at one end.
		assertArrayEquals(new int[] { 2, 3, 4 }, active());
		// only links running right to left, like A5 -> A3
		lsm.setDirectionFiltering(true);
		assertArrayEquals(new int[] { 4 }, active());
		lsm.setDQBandActive(false);
		// With the band off, the set of active links is the whole set again.
		assertEquals(LINKS.length, active().length);
		// switched on again, the band defined before applies
		lsm.setDQBandActive(true);
		assertArrayEquals(new int[] { 4 }, active());
	}
}
