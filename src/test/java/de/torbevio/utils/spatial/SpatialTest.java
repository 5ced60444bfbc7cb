/*
 * Checks the spatial utilities: building a Voronoi diagram from coordinate arrays, deriving a
 * Delaunay triangulation from that diagram, and a generic quad tree that holds points and
 * rectangles, grows its bounds, deletes and merges.
 */
package de.torbevio.utils.spatial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.torbevio.utils.spatial.delauney.Triangle;
import de.torbevio.utils.spatial.delauney.Triangulation;
import de.torbevio.utils.spatial.delauney.TriangulationFactory;
import de.torbevio.utils.spatial.index.QuadTree;
import de.torbevio.utils.spatial.voronoi.Site;
import de.torbevio.utils.spatial.voronoi.VoronoiDiagram;
import de.torbevio.utils.spatial.voronoi.VoronoiDiagramFactory;

class SpatialTest {

	@Test
	void voronoiDropsDuplicateSitesAndFindsNearest() {
		// The point (10, 0) appears twice, at index 1 and index 4.
		double[] xs = { 0, 10, 4, 5, 10 }, ys = { 0, 0, 8, 3, 0 };

		VoronoiDiagram vd = new VoronoiDiagramFactory().create(xs, ys, xs.length);

		// The duplicate is dropped, which leaves 4 sites out of 5 inputs.
		assertEquals(4, vd.siteCount());
		// (9, 1) lies about 1.41 from (10, 0) and about 4.47 from (5, 3), so (10, 0) is the
		// nearest site.
		Site s = vd.getNearestSiteFor(9, 1);
		assertEquals(10, s.getX(), 1e-9);
		assertEquals(0, s.getY(), 1e-9);
	}

	@Test
	void delaunayOfTriangleWithInnerPointHasThreeTriangles() {
		// (5, 3) lies inside the triangle (0,0), (10,0), (4,8), so the triangulation splits it
		// into three triangles that meet at that point.
		double[] xs = { 0, 10, 4, 5 }, ys = { 0, 0, 8, 3 };
		VoronoiDiagram vd = new VoronoiDiagramFactory().create(xs, ys, xs.length);

		Triangulation tri = new TriangulationFactory().createTriangulation(vd);

		assertEquals(3, tri.triangleCount());
		for (Triangle t : tri) {
			boolean hasInner = false;
			for (int i = 0; i < 3; i++)
				hasInner |= t.getSite(i).getX() == 5 && t.getSite(i).getY() == 3;
			assertTrue(hasInner);
		}
	}

	@Test
	void quadTreeGrowsToCoverInsertsAndForgetsDeletes() {
		QuadTree<String> qt = new QuadTree<>();
		qt.insert(3, 4, "a");
		// (-20, 50) lies outside the area the first insert covered, so the tree has to grow to
		// take it.
		qt.insert(-20, 50, "b");
		qt.insert(0, 0, 2, 2, "r");

		assertEquals("a", qt.getDataAt(3, 4));
		assertEquals("b", qt.getDataAt(-20, 50));
		assertEquals("r", qt.getDataAt(1, 1));
		// The rectangle covers (1, 1) but not its far corner (2, 2), so the far edges are
		// exclusive.
		assertNull(qt.getDataAt(2, 2));
		assertEquals("a", qt.delete(3, 4));
		assertNull(qt.getDataAt(3, 4));
		assertEquals("b", qt.getDataAt(-20, 50));
	}

	@Test
	void quadTreeRectangleDeleteStaysInsideTheRectangleAndMergeTakesEmptyTrees() {
		QuadTree<String> qt = new QuadTree<>(0, 0, 8, 8);
		qt.insert(0, 0, 8, 1, "r");
		// Covers x from -3 up to but not including 2, clipped to the tree, so (1, 0) is cleared
		// and (2, 0) keeps "r".
		qt.delete(-3, 0, 5, 1);
		assertNull(qt.getDataAt(1, 0));
		assertEquals("r", qt.getDataAt(2, 0));
		// A rectangle wholly outside the bounds deletes nothing.
		qt.delete(20, 20, 4, 4);
		assertEquals("r", QuadTree.merge(qt, new QuadTree<String>()).getDataAt(5, 0));
	}
}
