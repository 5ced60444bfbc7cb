package spade.vis.conn_vis.vis;

import com.google.common.base.Strings;
import com.jogamp.opengl.DebugGL2;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.glu.GLU;
import com.jogamp.opengl.glu.GLUquadric;

import de.torbevio.utils.IterableBitSet;
import de.torbevio.utils.opengl.GLSLShaderProgram;
import de.torbevio.utils.spatial.Circle;
import de.torbevio.utils.spatial.PlanarGeometry;

import java.awt.Color;
import java.awt.Insets;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.vecmath.Point2d;
import javax.vecmath.Point2f;
import javax.vecmath.Point3f;
import javax.vecmath.Point4f;
import javax.vecmath.Tuple2d;
import javax.vecmath.Tuple4f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import spade.analysis.system.ESDACore;
import spade.vis.conn_vis.ConnectivityExplorer;
import spade.vis.conn_vis.geom.ArcSplineInterpolator3D;
import spade.vis.conn_vis.math.ScoreType;
import spade.vis.conn_vis.math.Transformer;
import spade.vis.conn_vis.vis.index.DQBandState;
import spade.vis.conn_vis.vis.shaders.VertexLayout;
import spade.vis.database.ObjectFilterBySelection;
import spade.vis.dmap.DGeoLayer;
import spade.vis.dmap.DGeoObject;
import spade.vis.geometry.Geometry;
import spade.vis.geometry.RealPoint;
import spade.vis.geometry.RealPolyline;

import drametor.geo.GeographicProjection;
import drametor.geo.MercatorProjection;

/**
 * Renders the areas and links of the 3D view and tracks, through validity flags, which derived
 * data is stale. Setters only clear flags; the work runs lazily on the next drawAreas or drawLinks
 * call, on the render thread.
 */
public class DrawGraphics implements PropertyChangeListener {
	/**
	 * Heights below this value count as flat and are skipped. Selection outlines are lifted by
	 * this much so they do not z-fight with the top lid.
	 */
	private static final float EPSILON = 1e-4f;
	/**
	 * Offset to use to raise areas and primitives slightly above the ground
	 * plane.
	 */
	private static final float Z_OFFSET = 1e-3f;
	/**
	 * Height of geographical areas in fractions of the total map extent.
	 */
	private static final float AREA_Z_SCALE = 0.1f;
	/**
	 * Number of index buckets to use per axis to map links to areas
	 */
	private static final int INDEX_BUCKETS_PER_AXIS = 32;
	/**
	 * World space up vector, i.e., map x-y plane normal.
	 */
	public static final Vector3f WORLD_UP = new Vector3f(0f, 0f, 1f);
	/**
	 * Fallback tangent to use in case v_up and the line direction are linear
	 * dependent
	 */
	public static final Vector3f DEFAULT_TANGENT = new Vector3f(1f, 0f, 0f);
	/**
	 * Default global color of polygons
	 */
	private static final Tuple4f POLYGON_DEFAULT_MIN_COLOR = new Point4f(
			203f / 255f, 201f / 255f, 226f / 255f, 1f);
	private static final Tuple4f POLYGON_DEFAULT_MAX_COLOR = new Point4f(
			84f / 255f, 39f / 255f, 143f / 255f, 1f);
	/**
	 * Default color of links
	 */
	private static final Tuple4f LINK_DEFAULT_START_COLOR = new Point4f(0.2f,
			0.6f, 0f, 1f);
	private static final Tuple4f LINK_DEFAULT_END_COLOR = new Point4f(0.8f,
			0.2f, 0f, 1f);
	/**
	 * Path under which the link rendering shaders are stored
	 */
	private static final String SHADER_BASE = "spade/vis/conn_vis/vis/shaders/";
	/**
	 * File name of vertex shader for link rendering
	 */
	private static final String VERTEX_PROG = "link_render.vs";
	/**
	 * File name of fragment shader for link rendering
	 */
	private static final String FRAGMENT_PROG = "link_render.fs";

	/**
	 * Master class
	 */
	private ConnectivityVis cv;
	/**
	 * GUI frame that conditionally floats over the 3D view
	 */
	private ConnectivityVisGUI gui;
	/**
	 * Geodetic projection used
	 */
	private GeographicProjection geoProjection = new MercatorProjection();
	/**
	 * Layer containing areas (polygons)
	 */
	private DGeoLayer areas = null;
	/**
	 * Layer containing move data (links)
	 */
	private DGeoLayer moves = null;
	/**
	 * Selection filters for the area and moves layers
	 */
	protected ObjectFilterBySelection tblSelAreasFilter = null;
	protected ObjectFilterBySelection tblSelMovesFilter = null;
	/**
	 * The link selection manager keeps track of the current selection state of
	 * areas and movements (links).
	 */
	private LinkSelectionManager selectionManager = null;
	

	// ------------------------------- GUI-mapped draw parameters ------------
	/**
	 * Method to normalize score values before display
	 */
	private ScoreType scoreType = ScoreType.Order;

	/**
	 * Flag that controls rendering of geographical areas
	 */
	private boolean drawAreas = false;
	/**
	 * Flag that controls rendering of geographical area centroids
	 */
	private boolean drawCentroids = false;
	/**
	 * Flag that controls rendering of geographical areas as wireframe
	 */
	private boolean drawWireframe = false;
	/**
	 * Contains the boundary polylines of all polygons (projected coordinates
	 * on ground plane)
	 * 
	 * The order of vertices in a polygon always represents a CCW winding. This
	 * is necessary to ensure that correct normal vectors can be generated.
	 * Otherwise the lighting effect on extruded polygons is not consistent.
	 */
	private RealPolyline[] preprojectedAreaCoords;
	/**
	 * Centroids of polygons (projected coordinates on ground plane)
	 */
	private Point2f[] preprojectedAreaCentroids;
	/**
	 * Text identifiers of areas, by area index
	 */
	private String[] areaIdentifiers;
	/**
	 * Map to translate area identifiers to index
	 */
	private Map<String, Integer> areaIdIndexMap;
	/**
	 * Handles mapping parameters for polygon heights
	 */
	private FloatMappingInfo polygonHeightMI = new FloatMappingInfo(1f, 1f);
	/**
	 * Handles mapping parameters for polygon colors
	 */
	private ColorMappingInfo polygonColorMI = new ColorMappingInfo(
			Color4f.fromRGBA(POLYGON_DEFAULT_MIN_COLOR),
			Color4f.fromRGBA(POLYGON_DEFAULT_MAX_COLOR));
	/**
	 * Handles mapping parameters for polygon opacity
	 */
	private FloatMappingInfo polygonOpacityMI = new FloatMappingInfo(0.5f, 1f);
	/**
	 * Calculated color values per polygon
	 */
	private List<Color4f> polygonColors;

	/**
	 * Flag that controls rendering of flow arrows
	 */
	private boolean drawLinks = true;
	/**
	 * Type of link rendering, i.e., straight lines vs. arcs.
	 */
	private LinkType linkType = LinkType.Curve;
	/**
	 * Link primitive descriptors, carrying links between area-pairs as numeric
	 * area indices
	 */
	private LinkPrimitiveDescriptor[] linkDescriptors;
	/**
	 * Index map to map links from their identifier to their primitive
	 * descriptor
	 */
	private Map<String, LinkPrimitiveDescriptor> linkDescriptorIndex;
	/**
	 * Link primitives distributed over different bins grouped by LOD intervals
	 * according to arc length
	 */
	private Map<LinkLoD, List<LinkPrimitiveDescriptor>> linkLoDPrimitives;
	/**
	 * Shared geometry structures for different LOD classes. Each structure
	 * contains the triangle vertex data as well as index buffer for all
	 * instances of a class.
	 */
	private Map<LinkLoD, SharedLinkPrimitiveData> linkLoDPrimitiveGeometry;
	/**
	 * Handles mapping parameters for link widths
	 */
	private FloatMappingInfo linkWidthMI = new FloatMappingInfo(1f, 1f);
	/**
	 * Handles mapping parameters for end point links colors
	 */
	private ColorMappingInfo linkColorMI = new ColorMappingInfo(
			Color4f.fromRGBA(LINK_DEFAULT_START_COLOR),
			Color4f.fromRGBA(LINK_DEFAULT_END_COLOR));
	/**
	 * Handles mapping parameters for link opacity
	 */
	private FloatMappingInfo linkOpacityMI = new FloatMappingInfo(1f, 1f);
	/**
	 * List of primitive descriptors that comprise fully opaque primitives to
	 * render first.
	 */
	private List<LinkPrimitiveDescriptor> opaqueRenderBucket;
	/**
	 * List of primitive descriptors that need transparency blending during
	 * render.
	 */
	private List<LinkPrimitiveDescriptor> transparentRenderBucket;

	/**
	 * If false, then heights of polygons need to be re-calculated
	 */
	private boolean polygonHeightsValid = false;
	/**
	 * If false, then colors of polygons need to be re-calculated
	 */
	private boolean polygonColorsValid = false;
	/**
	 * If false, then link LOD buckets need to be recalculated and link
	 * geometries need to be recreated. This is set if the user e.g.
	 * enables/disables area display.
	 */
	private boolean linkGeometryValid = false;
	/**
	 * If false, then the colors for links need to be recomputed
	 */
	private boolean linkColorsValid = false;
	/**
	 * If false, then widths of links must be recomputed
	 */
	private boolean linkWidthsValid = false;
	/**
	 * If false, then index buffers need to be re-uploaded because selection
	 * state of the underlying primitives has changed.
	 */
	private boolean indexBuffersValid = false;
	/**
	 * If false, then link primitives need to be re-sorted and distributed among
	 * the render buckets. This must be done every time selection state
	 * changes because the index buffers are re-filled in a per-bucket fashion.
	 */
	private boolean bucketSortingValid = false;
	/**
	 * The link rendering program.
	 */
	private GLSLShaderProgram linkQuadRenderProg = null;
	/**
	 * Picked point in map coordinates
	 */
	private Point2f pickPoint = new Point2f();
	
	
	/**
	 * One GLU instance and one quadric are reused for every drawLight call, so nothing is
	 * allocated per frame.
	 */
	private GLU glu = new GLU();
	private GLUquadric quadric = null;
	

	/**
	 * Create a new drawing proxy element and set initial rendering parameters.
	 * 
	 * @param cv
	 *            Master class
	 * @param areas
	 *            GeoLayer containing polygon geometries
	 * @param moves
	 *            GeoLayer containing move data (movements between areas)
	 */
	public DrawGraphics(final ConnectivityVis cv, ESDACore core,
			final DGeoLayer areas, final DGeoLayer moves) {
		// Order matters: area geometry fills areaIdIndexMap and the centroids, link generation
		// reads both, and the selection manager needs the finished linkDescriptors array.
		this.cv = cv;
		this.areas = areas;
		this.moves = moves;
		generateAreaPolygonGeometry();
		generateLinkPrimitives();
		// The selection manager does not exist before this line, so nothing called earlier may use
		// it.
		selectionManager = new LinkSelectionManager(core, areas, moves,
				linkDescriptors, cv.getAreaBounds(), preprojectedAreaCentroids,
				INDEX_BUCKETS_PER_AXIS);

		gui = new ConnectivityVisGUI(this, cv);

		Insets desktopInsets = ConnectivityExplorer.getDesktopInsets();
		gui.setLocation(desktopInsets.left, desktopInsets.top);
		// The GUI frame sits at the desktop's top-left inset with a fixed pixel size.
		gui.setSize(ConnectivityVisGUI.GUI_DEFAULT_WIDTH, ConnectivityVisGUI.GUI_DEFAULT_HEIGHT);
		gui.setVisible(true);

		// Subscribe to property changes (filter state) of both layers
		this.areas.addPropertyChangeListener(this);
		// Listeners are registered last, so a filter event cannot arrive before the selection
		// manager exists.
		this.moves.addPropertyChangeListener(this);
	}

	/**
	 * Returns the quadric to use for primitive generation of solids like discs
	 * and spheres. The quadric has smooth normals and texture coordinates and
	 * is created only once.
	 * 
	 * @param gl
	 *            Current rendering context
	 * @return Reference to a default quadric
	 */
	private final GLUquadric getQuadric(final GL2 gl) {
		// Created on first use, with smooth normals and texture coordinates, and kept for the
		// lifetime of this object.
		if (quadric == null) {
			quadric = glu.gluNewQuadric();
			glu.gluQuadricNormals(quadric, GLU.GLU_SMOOTH);
			glu.gluQuadricTexture(quadric, true);
		}

		return quadric;
	}

	/**
	 * Generate a display list that draws the outline of each polygonal area.
	 * 
	 * @return The display list identifier
	 */
	public int createAreasGridList(final GL2 gl) {
		// The display list stores the outlines as they are at compile time; callers must rebuild
		// it if the projected coordinates change.
		int list = gl.glGenLists(1);
		gl.glNewList(list, GL2.GL_COMPILE);
		drawAreasGrid(gl, false);
		gl.glEndList();
		return list;
	}

	/**
	 * Display the polygon geometry on the ground plane. There are two
	 * distinct rendering modes. In picking mode, each polygon is rendered as a
	 * filled triangle fan in a color encoding the area's index. Otherwise, the
	 * outline is drawn as a line strip.
	 * 
	 * @param gl
	 *            OpenGL context
	 * @param pickingMode
	 *            Set to true in order to generate the ID buffer (fill-based
	 *            color picking mode)
	 */
	public void drawAreasGrid(final GL2 gl, final boolean pickingMode) {
		// Picking colors must reach the framebuffer unchanged, so lighting and blending are turned
		// off. This state is not restored here.
		if (pickingMode) {
			gl.glDisable(GL2.GL_LIGHTING);
			gl.glDisable(GL2.GL_BLEND);
		}

		for (int i = 0; i < preprojectedAreaCoords.length; i++) {
			RealPolyline rp = preprojectedAreaCoords[i];
			if (rp != null) {
				// Areas whose geometry was not a RealPolyline are null here and skipped. Picking
				// needs at least three boundary vertices for the fan hub.
				if (pickingMode) {
					byte buf[] = new byte[4];
					// The area index i is encoded into the RGBA bytes, so the pixel read back
					// under the cursor identifies the area.
					ConnectivityVis.assembleIDColor(i, 0, buf);
					gl.glColor4ubv(buf, 0);
					gl.glBegin(GL2.GL_TRIANGLE_FAN);
					// Fan hub: circumcircle center of the first three vertices
					Circle c = PlanarGeometry.circumcircleOf(
							asPoint2d(rp.p[0], null), asPoint2d(rp.p[1], null),
							asPoint2d(rp.p[2], null));
					gl.glVertex3f((float) c.getX(), (float) c.getY(), Z_OFFSET);
				} else {
					gl.glBegin(GL2.GL_LINE_STRIP);
				}

				for (int j = 0; j < rp.p.length; j++) {
					RealPoint v = rp.p[j];
					gl.glVertex3f(v.x, v.y, Z_OFFSET);
				}

				// Repeating the first vertex closes the fan. Without it, the wedge between the
				// last and first vertex would stay unfilled and not be pickable.
				if (pickingMode) {
					RealPoint v = rp.p[0];
					gl.glVertex3f(v.x, v.y, Z_OFFSET);
				}

				gl.glEnd();
			}
		}
	}

	/**
	 * Convenience function to access a RealPoint as a vector.
	 * 
	 * @param rp
	 *            Source vertex
	 * @param store
	 *            Optional storage for output vector. If null is passed, a new
	 *            vector is allocated and returned. Otherwise, the output is
	 *            copied to this vector and it is returned.
	 * @return The contained real point expressed as a vector on the x-y plane
	 */
	private static Point2d asPoint2d(final RealPoint rp, Point2d store) {
		if (store == null) {
			store = new Point2d();
		}

		store.set(rp.x, rp.y);
		return store;
	}

	/**
	 * Convenience function to access a RealPoint as a vector.
	 * 
	 * @param rp
	 *            Source vertex
	 * @param store
	 *            Optional storage for output vector. If null is passed, a new
	 *            vector is allocated and returned. Otherwise, the output is
	 *            copied to this vector and it is returned.
	 * @return The contained real point expressed as a vector on the x-y plane
	 */
	private static Vector3f asVector3f(final RealPoint rp, Vector3f store) {
		if (store == null) {
			store = new Vector3f();
		}

		store.set(rp.x, rp.y, 0f);
		return store;
	}

	/**
	 * Initializes access to polygonal areas by projecting the boundary of each
	 * polygon and computing its centroid.
	 */
	private void generateAreaPolygonGeometry() {
		// Arrays are indexed by layer object index. Entries for areas without polyline geometry
		// stay null, and every reader must allow for that.
		int areaCount = areas.getObjectCount();
		areaIdentifiers = new String[areaCount];
		areaIdIndexMap = new HashMap<String, Integer>(areaCount);
		preprojectedAreaCoords = new RealPolyline[areaCount];
		preprojectedAreaCentroids = new Point2f[areaCount];

		for (int i = 0; i < areaCount; i++) {
			DGeoObject area = areas.getObject(i);
			areaIdentifiers[i] = area.getIdentifier();
			// With duplicate identifiers, the later index overwrites the earlier one in the map.
			areaIdIndexMap.put(area.getIdentifier(), new Integer(i));
			Geometry geom = area.getGeometry();
			if (geom instanceof RealPolyline) {
				RealPolyline areaBoundary = (RealPolyline) geom;

				RealPoint[] rawVertices = areaBoundary.p;
				int vertCount = rawVertices.length;

				// project vertices and calculate normal
				Vector3d[] vertices = new Vector3d[vertCount];
				for (int j = 0; j < vertCount; ++j) {
					vertices[j] = new Vector3d();
					// Longitude and latitude go through the Mercator projection. Every later
					// coordinate (centroids, links, picking) is in this projected space.
					vertices[j].x = geoProjection
							.projectLon(rawVertices[j].x);
					vertices[j].y = geoProjection
							.projectLat(rawVertices[j].y);
					vertices[j].z = Z_OFFSET;

				}
				// Orientation is judged from the first three vertices only. (v0-v1) x (v1-v2) has
				// the same sign as (v1-v0) x (v2-v1), so n.z > 0 means they turn
				// counter-clockwise.
				Vector3d n = calcNormal(vertices[0], vertices[1], vertices[2],
						null);

				// create vertex list ensuring CCW winding with the normal
				// pointing up
				RealPolyline preprojectedBoundary = new RealPolyline();
				preprojectedBoundary.p = new RealPoint[vertCount];
				preprojectedBoundary.isClosed = true;
				// If the first three vertices are collinear, normalize divides by zero and n.z is
				// NaN; the comparison is then false and the order is reversed.
				if (n.z > 0) {
					for (int j = 0; j < vertCount; ++j) {
						preprojectedBoundary.p[j] = new RealPoint(
								vertices[j].x, vertices[j].y);
					}
				} else {
					// Reverse vertex order
					for (int j = 0; j < vertCount; ++j) {
						// Writing vertex j to slot vertCount-1-j reverses the array. For 4
						// vertices, 0,1,2,3 is stored as 3,2,1,0.
						preprojectedBoundary.p[vertCount - 1 - j] = new RealPoint(
								vertices[j].x, vertices[j].y);
					}
				}

				preprojectedAreaCoords[i] = preprojectedBoundary;
				// The centroid is taken after reordering; it is the hub for lids and the endpoint
				// of every link touching this area.
				preprojectedAreaCentroids[i] = new Point2f(
						preprojectedBoundary.getCentroid());
			} else {
				preprojectedAreaCoords[i] = null;
				preprojectedAreaCentroids[i] = null;
			}
		}
	}

	/**
	 * Draw the active geographical areas. Each area is drawn as either a 3D
	 * extruded polygon or as wireframe.
	 * 
	 * @param gl
	 *            The OpenGL context to display
	 * @param pickingMode
	 *            Set to true in order to generate the ID buffer (fill-based
	 *            color picking mode)
	 */
	public void drawAreas(final GL2 gl, final boolean pickingMode) {
		// Recompute colors if mapping attribute has changed
		if (!polygonColorsValid)
			computePolygonColors();

		// Heights are refreshed before drawing because polygonHeightFor reads the height mapping's
		// scores.
		if (!polygonHeightsValid)
			computePolygonHeights();

		// Saving GL_ENABLE_BIT lets the lighting and blending changes below be undone by
		// glPopAttrib.
		gl.glPushAttrib(GL2.GL_ENABLE_BIT);

		if (pickingMode) {
			gl.glDisable(GL2.GL_LIGHTING); // Avoid shading effects
			gl.glDisable(GL2.GL_BLEND); // Disable color/frame buffer blending
										// (for ID-buffer)
		} else {
			gl.glEnable(GL2.GL_LIGHTING); // Enable light
			gl.glEnable(GL2.GL_BLEND); // Enable color/frame buffer blending
		}

		float height = 0f;
		float alpha = 1f;
		Color4f color = null;
		byte[] buf = new byte[4];
		// With a global color every area uses the ramp's minimum color; otherwise color is
		// replaced per area below.
		if (polygonColorMI.useGlobalSetValue()) {
			color = polygonColorMI.getMinValueColor();
		}

		if (polygonOpacityMI.useGlobalSetValue()) {
			// Global opacity is the set value times the scale. For example, 0.5 * 2 = 1.0 gives
			// fully opaque areas.
			alpha = polygonOpacityMI.getGlobalSetValue()
					* polygonOpacityMI.getValueScale();
		}

		IterableBitSet areas = selectionManager.getActiveAreas();
		for (int i = areas.nextSetBit(0); i >= 0; i = areas.nextSetBit(i + 1)) {
			height = polygonHeightFor(i);
			// With drawAreas off, polygonHeightFor returns 0 for every area, so this loop then
			// draws nothing.
			if (height < EPSILON) {
				// Flat areas are not drawn
				continue;
			}

			if (pickingMode) {
				ConnectivityVis.assembleIDColor(i, 0, buf);
				gl.glColor4ubv(buf, 0);
			} else {
				if (!polygonColorMI.useGlobalSetValue()) {
					color = polygonColors.get(i);
				}

				if (!polygonOpacityMI.useGlobalSetValue()) {
					// With mapped opacity, the alpha comes from the precomputed per-area color,
					// not from a separate lookup.
					alpha = color.alpha();
				}

				gl.glColor4f(color.red(), color.green(), color.blue(), alpha);
			}

			// A wireframe has no filled faces, so in picking mode only its lines carry the ID
			// color.
			if (drawWireframe) {
				drawPolygonWireframe(gl, preprojectedAreaCoords[i], height);
			} else {
				drawAreaPolygon(i, gl, height, pickingMode);
			}

			// Outline areas selected in the view
			if (!pickingMode && selectionManager.isAreaSelectedInCV(i)) {
				gl.glColor4f(1f, 1f, 0f, 1f);
				// The yellow outline sits EPSILON above the top lid so it is not hidden by depth
				// testing against the lid.
				drawPolygonWireframe(gl, preprojectedAreaCoords[i], height
						+ EPSILON);
			}
		}

		gl.glPopAttrib();
	}

	/**
	 * Draw one polygonal area as an extruded solid consisting of bottom lid,
	 * top lid and side walls.
	 * 
	 * @param areaIndex
	 *            Index of the area to be drawn
	 * @param gl
	 *            The OpenGL context to display
	 * @param height
	 *            Height of the area
	 * @param pickingMode
	 *            Flag that indicates whether the area ID buffer is drawn; if
	 *            so, no centroid is drawn
	 */
	private void drawAreaPolygon(final int areaIndex, final GL2 gl,
			final float height, final boolean pickingMode) {
		// Requires a non-null boundary and centroid for areaIndex. The boundary is
		// counter-clockwise when seen from above.
		RealPoint[] verts = preprojectedAreaCoords[areaIndex].p;
		Point2f hub = preprojectedAreaCentroids[areaIndex];
		// Bottom lid, facing down (vertices in reverse order)
		gl.glBegin(GL2.GL_TRIANGLE_FAN);
		// The bottom lid faces down, so its normal is the negated up vector and its vertices are
		// emitted in reverse order.
		gl.glNormal3f(WORLD_UP.x, WORLD_UP.y, -WORLD_UP.z);
		// Offset bottom lid slightly above the ground plane
		gl.glVertex3f(hub.x, hub.y, Z_OFFSET);
		for (int j = verts.length - 1; j >= 0; --j)
			gl.glVertex3f(verts[j].x, verts[j].y, Z_OFFSET);
		// The repeated last vertex closes the reversed fan, just as verts[0] closes the top lid
		// below.
		gl.glVertex3f(verts[verts.length - 1].x, verts[verts.length - 1].y,
				Z_OFFSET);
		gl.glEnd();

		// Top lid, facing up
		gl.glBegin(GL2.GL_TRIANGLE_FAN);
		gl.glNormal3f(WORLD_UP.x, WORLD_UP.y, WORLD_UP.z);
		// The top lid is drawn at Z_OFFSET + height, so an area of height h spans z = 0.001 to
		// 0.001 + h.
		gl.glVertex3f(hub.x, hub.y, Z_OFFSET + height);
		for (int j = 0; j < verts.length; ++j)
			gl.glVertex3f(verts[j].x, verts[j].y, Z_OFFSET + height);
		gl.glVertex3f(verts[0].x, verts[0].y, Z_OFFSET + height);
		gl.glEnd();

		// Side walls, two triangles per boundary segment
		Vector3f e = new Vector3f();
		Vector3f n = new Vector3f();

		gl.glBegin(GL2.GL_TRIANGLES);
		// This loop covers segments 0..n-2; the closing segment from the last vertex back to the
		// first is emitted after it.
		for (int j = 0; j < verts.length - 1; j++) {
			asVector3f(verts[j + 1], e);
			e.sub(asVector3f(verts[j], null));

			// For a counter-clockwise boundary, edge x up points outward. Example: e = (1,0,0)
			// gives (0,-1,0), away from an interior lying at +y.
			n.cross(e, WORLD_UP);
			n.normalize();
			gl.glNormal3f(n.x, n.y, n.z);

			// Each wall quad is split into two triangles: (bottom j, bottom j+1, top j+1) and
			// (bottom j, top j+1, top j).
			gl.glVertex3f(verts[j].x, verts[j].y, Z_OFFSET);
			gl.glVertex3f(verts[j + 1].x, verts[j + 1].y, Z_OFFSET);
			gl.glVertex3f(verts[j + 1].x, verts[j + 1].y, Z_OFFSET + height);
			gl.glVertex3f(verts[j].x, verts[j].y, Z_OFFSET);
			gl.glVertex3f(verts[j + 1].x, verts[j + 1].y, Z_OFFSET + height);
			gl.glVertex3f(verts[j].x, verts[j].y, Z_OFFSET + height);
		}

		// Closing segment from the last to the first vertex
		int l = verts.length - 1;
		// Same wall construction for the segment from verts[l] back to verts[0].
		asVector3f(verts[0], e);
		e.sub(asVector3f(verts[l], null));
		n.cross(e, WORLD_UP);
		n.normalize();
		gl.glNormal3f(n.x, n.y, n.z);
		gl.glVertex3f(verts[l].x, verts[l].y, Z_OFFSET);
		gl.glVertex3f(verts[0].x, verts[0].y, Z_OFFSET);
		gl.glVertex3f(verts[0].x, verts[0].y, Z_OFFSET + height);
		gl.glVertex3f(verts[l].x, verts[l].y, Z_OFFSET);
		gl.glVertex3f(verts[0].x, verts[0].y, Z_OFFSET + height);
		gl.glVertex3f(verts[l].x, verts[l].y, Z_OFFSET + height);
		gl.glEnd();

		// Centroids are never drawn into the ID buffer, so they cannot capture a pick.
		if (!pickingMode && drawCentroids) {
			drawCentroid(gl, areaIndex, height);
		}
	}

	/**
	 * Draw a polygon as wireframe. Only the bottom lid, the top lid and the
	 * vertical supporting lines are drawn; the side walls are not filled.
	 * 
	 * @param gl
	 *            The OpenGL context to display
	 * @param area
	 *            Geometric outline of the area (single-planed closed polyline)
	 * @param height
	 *            Height of the top lid
	 */
	private void drawPolygonWireframe(final GL2 gl, final RealPolyline area,
			final float height) {
		// The line width change is wrapped in GL_LINE_BIT so the caller's width is restored.
		gl.glPushAttrib(GL2.GL_LINE_BIT);
		gl.glLineWidth(2.0f); // Some styling first
		// Bottom lid
		gl.glBegin(GL2.GL_LINE_STRIP);
		for (int j = 0; j < area.p.length; j++) {
			gl.glVertex3f(area.p[j].x, area.p[j].y, Z_OFFSET);
		}

		gl.glEnd();

		// Top lid
		gl.glBegin(GL2.GL_LINE_STRIP);
		for (int j = 0; j < area.p.length; j++) {
			gl.glVertex3f(area.p[j].x, area.p[j].y, Z_OFFSET + height);
		}
		gl.glEnd();

		// Support lines
		gl.glBegin(GL2.GL_LINES);
		// Vertical support lines are emitted for vertices 0..n-2.
		for (int j = 0; j < area.p.length - 1; j++) {
			gl.glVertex3f(area.p[j].x, area.p[j].y, Z_OFFSET);
			gl.glVertex3f(area.p[j].x, area.p[j].y, Z_OFFSET + height);
		}

		gl.glEnd();
		gl.glPopAttrib();
	}

	public void drawAreaOutline(final GL2 gl, final int areaIndex) {
		// Areas without polyline geometry have no outline and are skipped.
		if (preprojectedAreaCoords[areaIndex] == null)
			return;

		RealPoint[] verts = preprojectedAreaCoords[areaIndex].p;
		gl.glPushAttrib(GL2.GL_LINE_BIT);
		gl.glLineWidth(3f);
		gl.glBegin(GL2.GL_LINE_STRIP);
		for (int i = 0; i < verts.length; i++) {
			gl.glVertex3f(verts[i].x, verts[i].y, Z_OFFSET);
		}
		gl.glEnd();

		// The top outline is added only when areas are extruded; otherwise all heights are 0 and
		// it would coincide with the ground outline.
		if (drawAreas) {
			float height = polygonHeightFor(areaIndex);

			gl.glBegin(GL2.GL_LINE_STRIP);
			for (int i = 0; i < verts.length; i++)
				gl.glVertex3f(verts[i].x, verts[i].y, Z_OFFSET + height);

			gl.glEnd();
		}

		gl.glPopAttrib();
	}

	/**
	 * Draws a small sphere at the given location.
	 * 
	 * @param gl2
	 *            GL context
	 * @param position
	 *            World space location
	 */
	public void drawLight(GL2 gl2, float[] position) {
		gl2.glPushMatrix();

		gl2.glColor3f(1f, 1f, 0);
		gl2.glTranslatef(position[0], position[1], position[2]);
		// Radius 0.01 in world units, with 12 slices and 12 stacks.
		glu.gluSphere(getQuadric(gl2), 0.01f, 12, 12);

		gl2.glPopMatrix();
	}

	/**
	 * Draws a small sphere at the given location.
	 * 
	 * @param gl2
	 *            GL context
	 * @param x
	 *            X-component of the world space location
	 * @param y
	 *            Y-component of the world space location
	 * @param z
	 *            Z-component of the world space location
	 */
	public void drawLight(GL2 gl2, float x, float y, float z) {
		gl2.glPushMatrix();
		gl2.glColor3f(1f, 1f, 0);
		gl2.glTranslatef(x, y, z);
		glu.gluSphere(getQuadric(gl2), 0.01f, 12, 12);
		gl2.glPopMatrix();
	}

	/**
	 * Draws a small sphere at the given location.
	 * 
	 * @param gl2
	 *            GL context
	 * @param position
	 *            World space location
	 */
	public void drawLight(GL2 gl2, Point3f position) {
		gl2.glPushMatrix();
		gl2.glColor3f(1f, 1f, 0);
		gl2.glTranslatef(position.x, position.y, position.z);
		glu.gluSphere(getQuadric(gl2), 0.01f, 12, 12);
		gl2.glPopMatrix();
	}	
	
	/**
	 * Draws a line-based representation for the given normal vector. The assumption is made that
	 * the rendering context is currently set up for debug rendering without lighting.
	 * @param gl GL context
	 * @param v World space origin of the normal vector
	 * @param n Normal vector
	 */
	public void drawNormal(GL2 gl, float[] v, float[] n) {
		// The normal is drawn at 1/50 of its length. A unit normal gives a 0.02-unit line.
		gl.glBegin(GL2.GL_LINES);
		gl.glLineWidth(15f);
		gl.glVertex3f(v[0], v[1], v[2]);
		gl.glVertex3f(v[0] + n[0] / 50f, v[1] + n[1] / 50f, v[2] + n[2] / 50f);
		gl.glEnd();
	}

	/**
	 * Allocate link primitive geometry and initialize the link descriptors. Note that
	 * currently the re-calculation of the entire geometry also invalidates index buffers and 
	 * render buckets.
	 */
	private void generateLinkPrimitives() {
		// This runs only when the geometry has been invalidated; the constructor and drawLinks
		// both call it.
		if (linkGeometryValid)
			return;

		System.out.println("[DrawGraphics] invoked generateLinkPrimitives()");
		
		// Retrieve attribute identifiers of source and target area columns
		String startAreaAttribId = "0", endAreaAttribId = "1";
		int startAreaIdx = -1, endAreaIdx = -1;
		// Column ids are found by name. A name containing both "Start" and "ID" gives the start
		// column, one containing "End" and "ID" the end column, and a later match overwrites an
		// earlier one.
		for (int i = 0; i < moves.getThematicData().getAttrCount(); i++) {
			String attr = moves.getThematicData().getAttributeName(i);
			if(attr.contains("Start") && attr.contains("ID"))
				startAreaAttribId = moves.getThematicData().getAttributeId(i);
			if(attr.contains("End") && attr.contains("ID"))
				endAreaAttribId = moves.getThematicData().getAttributeId(i);
		}
			
		// Calculate opacity values that are stored with the endpoints of each LinkPrimitive
		float startAlpha = linkOpacityMI.useGlobalSetValue() ? linkOpacityMI.getGlobalSetValue() : 1f; 
		float endAlpha = linkOpacityMI.useGlobalSetValue() ? linkOpacityMI.getGlobalSetValue() : 1f; 
		// These defaults are used only when the global value is active; with mapped opacity or
		// width they are overwritten for each link.
		float weight = linkWidthMI.useGlobalSetValue() ? linkWidthMI.getGlobalSetValue() : 1f;
		
		// Allocate and initialize primitive descriptors and LoD buckets
		int primitiveCount = moves.getObjectCount();
		int lodBucketCount = LinkLoD.values().length;
		// Entries for links skipped below stay null, and those links have no entry in
		// linkDescriptorIndex.
		linkDescriptors = new LinkPrimitiveDescriptor[primitiveCount];
		linkDescriptorIndex = new HashMap<String, LinkPrimitiveDescriptor>(
				moves.getObjectCount());
		linkLoDPrimitives = new HashMap<LinkLoD, List<LinkPrimitiveDescriptor>>(
				lodBucketCount);
		for (LinkLoD lod : LinkLoD.values()) {
			linkLoDPrimitives.put(lod,
					new ArrayList<LinkPrimitiveDescriptor>(primitiveCount));
		}

		linkLoDPrimitiveGeometry = new EnumMap<LinkLoD, SharedLinkPrimitiveData>(
				LinkLoD.class);
		opaqueRenderBucket = new ArrayList<LinkPrimitiveDescriptor>(
				primitiveCount);
		transparentRenderBucket = new ArrayList<LinkPrimitiveDescriptor>(
				primitiveCount);

		// Per-area colors must exist before the loop, because non-global link colors copy the
		// colors of their start and end areas.
		if(!linkColorMI.useGlobalSetValue() && !polygonColorsValid)
			computePolygonColors();
		// Mapped link opacity reads the scores of the start and end areas.
		if(!linkOpacityMI.scoresValid())
			linkOpacityMI.computeMappedAttributeScores(areas.getThematicData(), ScoreType.Value);
		
		// Fetch start and end areas for all links; links with unknown areas are skipped
		for (int l = 0; l < moves.getObjectCount(); l++) {
			DGeoObject link = moves.getObject(l);
			String linkIdentifier = link.getIdentifier();
			try {
				String startAreaId = link.getData().getAttrValueAsString(startAreaAttribId);
				// An unknown area id makes get return null, and unboxing that into an int throws
				// NullPointerException. The catch then skips the link.
				startAreaIdx = areaIdIndexMap.get(startAreaId);
				String endAreaId = link.getData().getAttrValueAsString(endAreaAttribId);
				endAreaIdx = areaIdIndexMap.get(endAreaId);
			} catch (Exception e) {
				continue;
			}

			// Link endpoints sit on the top lids of their areas (without Z_OFFSET), so any change
			// to area heights requires regenerating links.
			Vector3f p1 = new Vector3f(preprojectedAreaCentroids[startAreaIdx].x,
					preprojectedAreaCentroids[startAreaIdx].y, polygonHeightFor(startAreaIdx));
			Vector3f p4 = new Vector3f(preprojectedAreaCentroids[endAreaIdx].x,
					preprojectedAreaCentroids[endAreaIdx].y, polygonHeightFor(endAreaIdx));

			// Calculate height of the bulge
			Vector3f direction = new Vector3f();
			direction.sub(p4, p1);
			float length = direction.length();
			// The bulge is length/2 * sqrt(2). Example: a link of length 0.2 bulges to about
			// 0.1414.
			float height = length / 2f * (float) Math.sqrt(2);
			
			// Map interpolation vertex count to a short list of length-based LoD levels
			LinkLoD lod;
			// Longer links get more interpolation vertices. Lengths 0.4 and up use LOD4, 0.3 and
			// up LOD3, 0.15 and up LOD2, anything shorter LOD1.
			if (length >= 0.4)
				lod = LinkLoD.LOD4;
			else if (length >= 0.3)
				lod = LinkLoD.LOD3;
			else if (length >= 0.15)
				lod = LinkLoD.LOD2;
			else
				lod = LinkLoD.LOD1;

			// Set up control points
			Vector3f p2 = new Vector3f();
			// p2 lies 40% along the chord and is raised by 0.4 * height. Example: p1 = (0,0,0), p4
			// = (0.2,0,0) gives p2 = (0.08, 0, 0.0566).
			p2.x = 0.4f * (p4.x - p1.x) + p1.x;
			p2.y = 0.4f * (p4.y - p1.y) + p1.y;
			p2.z = 0.4f * height + (0.4f * (p4.z - p1.z) + p1.z);
			
			Vector3f p3 = new Vector3f();
			// p3 lies 70% along the chord and is raised by the full height. With the same example,
			// p3 = (0.14, 0, 0.1414).
			p3.x = 0.7f * (p4.x - p1.x) + p1.x;
			p3.y = 0.7f * (p4.y - p1.y) + p1.y;
			p3.z = height + (0.7f * (p4.z - p1.z) + p1.z);
			
			ArrayList<Vector3f> ctrlPointList = new ArrayList<Vector3f>(4);
			ctrlPointList.add(p1);
			ctrlPointList.add(p2);
			ctrlPointList.add(p3);
			ctrlPointList.add(p4);
			
			// The vertex count depends only on the four control points and the LOD, so all links
			// in one LOD bucket have the same size.
			int numVerts = ArcSplineInterpolator3D.primitiveVertexCount(ctrlPointList.size(), 
					lod.intermediateVertices(), true);
			LinkPrimitiveDescriptor lpd = new LinkPrimitiveDescriptor(
					linkIdentifier, startAreaIdx, endAreaIdx,
					numVerts, ctrlPointList, lod);
			// The layer object index is stored. updateLinkWidths reads per-link scores through it,
			// and render buckets look descriptors up by it.
			lpd.setIndex(l);
			
			// Compute color scores and opacity
			if (!linkOpacityMI.useGlobalSetValue()) {
				// Mapped opacity uses the normalized scores of the start and end areas, giving
				// each link an alpha ramp along its length.
				startAlpha = (float) linkOpacityMI.getScoresProvider()
						.getNormalizedScore(startAreaIdx);
				endAlpha = (float) linkOpacityMI.getScoresProvider()
						.getNormalizedScore(endAreaIdx);
			}
			
			ColorRamp colorRamp;
			// With a global color the shared ramp gets this link's alphas; otherwise the link
			// blends from its start area's color to its end area's color.
			if(linkColorMI.useGlobalSetValue())
				colorRamp = linkColorMI.getMappedColorRamp().withAlphaRamp(startAlpha, endAlpha);
			else
				colorRamp = new ColorRamp(polygonColors.get(startAreaIdx).withAlpha(startAlpha), 
						polygonColors.get(endAreaIdx).withAlpha(endAlpha));
			lpd.setColorRamp(colorRamp);
			

			// Compute link width score
			if(!linkWidthMI.useGlobalSetValue())
				weight = (float)linkWidthMI.getScoresProvider().getScore(l);
			// When widths are mapped, weight holds link l's score from getScore, not the
			// normalized score.
			lpd.setWeights(weight);

			// Register primitive descriptor
			linkDescriptors[l] = lpd;
			// With duplicate link identifiers, the later descriptor replaces the earlier one in
			// the index.
			linkDescriptorIndex.put(linkIdentifier, lpd);

			// Allocate primitive slot in the correct LoD bucket
			linkLoDPrimitives.get(lod).add(lpd);
		}

		// Construct LoD-specific tesselated geometry in main memory
		for (LinkLoD lod : LinkLoD.values()) {
			if (linkLoDPrimitives.get(lod).isEmpty())
				continue; // a store needs at least one link
			// One shared vertex and index store per LOD holds the geometry of every link in that
			// bucket.
			SharedLinkPrimitiveData spd = new SharedLinkPrimitiveData(
					linkLoDPrimitives.get(lod), lod.intermediateVertices());
			
			linkLoDPrimitiveGeometry.put(lod, spd);
			// Descriptors must point at their store before weights or colors are pushed into it.
			for (LinkPrimitiveDescriptor lpd : linkLoDPrimitives.get(lod))
				lpd.setDataStore(spd);

			spd.updatePrimitiveWeights(linkLoDPrimitives.get(lod));
		}

		// Colors and widths were written during generation, so they are valid. The new stores have
		// no uploaded indices, so index buffers and buckets must be rebuilt.
		linkGeometryValid = true;
		linkColorsValid = true;
		linkWidthsValid = true;
		indexBuffersValid = false;
		bucketSortingValid = false;
	}
	
	/**
	 * Returns 0 when areas are not drawn. Otherwise: value * scale * map extent * 0.1. Example: 1
	 * * 1 * 2 * 0.1 = 0.2.
	 */
	private float polygonHeightFor(int areaIndex) {
		float z_value = 0f;
		if (drawAreas) {
			if (polygonHeightMI.useGlobalSetValue())
				z_value = polygonHeightMI.getGlobalSetValue()
						* polygonHeightMI.getValueScale() * cv.getExtent()
						* AREA_Z_SCALE;
			else
				z_value = (float) polygonHeightMI.getScoresProvider().getScore(
						areaIndex)
						* polygonHeightMI.getValueScale() * cv.getExtent()
						* AREA_Z_SCALE;
		}
		
		return z_value;
	}

	/**
	 * Update color information of all links. The LinkPrimitiveDescriptor instances
	 * receive new color ramps, which are then passed on to the underlying
	 * SharedLinkPrimitiveData structures.
	 */
	private void updateLinkColors() {
		// Recomputes color ramps for existing descriptors only; the geometry stays as it is.
		if (linkColorsValid)
			return;

		if(!linkColorMI.useGlobalSetValue() && !polygonColorsValid)
			computePolygonColors();
		// Mapped link opacity reads the scores of the start and end areas.
		if(!linkOpacityMI.scoresValid())
			linkOpacityMI.computeMappedAttributeScores(areas.getThematicData(), ScoreType.Value);

		System.out.println("[DrawGraphics] invoked updateLinkColors()");

		float startAlpha = linkOpacityMI.useGlobalSetValue() ? linkOpacityMI.getGlobalSetValue() : 1f, 
			  endAlpha = linkOpacityMI.useGlobalSetValue() ? linkOpacityMI.getGlobalSetValue() : 1f;
		
		// Update all link primitive colors by updating the underlying shared geometry buffer
		for (int l = 0; l < moves.getObjectCount(); l++) {
			DGeoObject link = moves.getObject(l);
			
			// Obtain primitive descriptor from identifier map
			LinkPrimitiveDescriptor lpd = linkDescriptorIndex.get(link.getIdentifier());
			// Links without a descriptor were skipped during generation
			if (lpd == null)
				continue;

			// Compute color scores and opacity values
			if(!linkOpacityMI.useGlobalSetValue()) {
				startAlpha = (float) linkOpacityMI.getScoresProvider().getNormalizedScore(lpd.getStartAreaIndex());
				endAlpha = (float) linkOpacityMI.getScoresProvider().getNormalizedScore(lpd.getEndAreaIndex());
			}
			
			ColorRamp colorRamp;
			if(linkColorMI.useGlobalSetValue())
				colorRamp = linkColorMI.getMappedColorRamp().withAlphaRamp(startAlpha, endAlpha);
			else
				colorRamp = new ColorRamp(polygonColors.get(lpd.getStartAreaIndex()).withAlpha(startAlpha), 
						polygonColors.get(lpd.getEndAreaIndex()).withAlpha(endAlpha));
			// A new ramp can move a link between the opaque and transparent buckets, so bucket
			// sorting is cleared below.
			lpd.setColorRamp(colorRamp);
		}

		// Pass the new colors on to the shared geometry object of each LoD
		for (LinkLoD lod : linkLoDPrimitiveGeometry.keySet())
			linkLoDPrimitiveGeometry.get(lod).updatePrimitiveColors(
					linkLoDPrimitives.get(lod));

		linkColorsValid = true;
		bucketSortingValid = false;
	}

	/**
	 * Update line or band width. Primitive descriptors receive the calculated
	 * width, which is then passed on to the shared primitive data objects.
	 */
	private void updateLinkWidths() {
		if (linkWidthsValid)
			return;

		System.out.println("[DrawGraphics] invoked updateLinkWidths()");
		
		// Width scores are computed lazily with the current scoreType.
		if(!linkWidthMI.scoresValid()) {
			linkWidthMI.computeMappedAttributeScores(moves.getThematicData(), scoreType);
		}

		// With mapped widths this value is replaced per descriptor inside the loop.
		float weight = linkWidthMI.getGlobalSetValue();
		Transformer t = linkWidthMI.getScoresProvider();
		for (LinkPrimitiveDescriptor lpd : linkDescriptorIndex.values()) {
			if (!linkWidthMI.useGlobalSetValue()) {
				weight = (float)t.getScore(lpd.getIndex());
			}
			
			lpd.setWeights(weight);
		}

		// Submit the widths separately for each LoD class
    	for (LinkLoD lod:linkLoDPrimitiveGeometry.keySet()) {
    		// Weights are copied into each LOD's shared store so the next upload carries them.
    		SharedLinkPrimitiveData spd = linkLoDPrimitiveGeometry.get(lod);
    		spd.updatePrimitiveWeights(linkLoDPrimitives.get(lod));
    	}
	        
		linkWidthsValid = true;
	}

	/**
	 * Distribute the active link primitives among the opaque and transparent
	 * render buckets and invalidate the index buffers.
	 */
	private void updateRenderBuckets() {
		// Both flags must be set to skip; clearing either one rebuilds the buckets and the index
		// buffers.
		if (indexBuffersValid && bucketSortingValid)
			return;

		System.out.println("[DrawGraphics] invoked updateLinkSelectionAndRenderBuckets()");
		
		// Clear render buckets
		opaqueRenderBucket.clear();
		transparentRenderBucket.clear();
		
		// Invalidate index buffer state in buckets (uploaded data in VBOs become stale as 
		// render buckets are recreated on re-selections).
		invalidiateIndexBuffers();

		// In DQ-band mode every active link goes to the transparent bucket, because band alpha is
		// applied during rendering.
		IterableBitSet links = selectionManager.getActiveLinks();
		System.out.println("Active links: "+links.cardinality());

		// Sort selected links into render buckets depending on whether they are opaque or
		// transparent. Fully transparent links are dropped.
		// If DQ-band filtering is active, all elements need transparency blending.
		if (selectionManager.isDQBandActive()) {
			for (int i = links.nextSetBit(0); i >= 0; i = links.nextSetBit(i + 1)) {
				if (linkDescriptors[i] != null) // links with unknown areas have none
					transparentRenderBucket.add(linkDescriptors[i]);
			}
		} else {
			for (int i = links.nextSetBit(0); i >= 0; i = links.nextSetBit(i + 1)) {
				LinkPrimitiveDescriptor lpd = linkDescriptors[i];
				if (lpd == null)
					continue;
				// Opaque links go first, translucent links second, and fully transparent links are
				// left out of both buckets, so they are never drawn.
				if (lpd.getColorRamp().isOpaque())
					opaqueRenderBucket.add(lpd);
				else if (!lpd.getColorRamp().isFullyTransparent())
					transparentRenderBucket.add(lpd);
			}
		}
		
		indexBuffersValid = true;
		bucketSortingValid = true;
	}
	
	/**
	 * Marks every LOD's index data stale so validateBufferObjects re-uploads it from the new
	 * buckets.
	 */
	private void invalidiateIndexBuffers() {
		for (LinkLoD lod:linkLoDPrimitiveGeometry.keySet()) {
			linkLoDPrimitiveGeometry.get(lod).invalidateIndices();
		}		
	}

	/**
	 * Update the link selection from the current DQ-band state. Does nothing
	 * if the DQ-band filter is inactive.
	 * 
	 * @param focusArea
	 *            New focus boundary.
	 */
	public void updateLinkOpacitiesFor(final Rectangle2D focusArea) {
		if(!selectionManager.isDQBandActive())
			return;
		
		System.out.println("[DrawGraphics] invoked updateLinkOpacitiesFor()");
		
		selectionManager.updateLinkSelectionFromDQBand(DQBandState.from(cv));
		
		// The link selection changed, so links must be re-sorted into buckets before the next
		// draw.
		bucketSortingValid = false;
	}

	/**
	 * Draw links.
	 * 
	 * Be warned: This method is not thread-safe and should only be invoked as
	 * part of a render loop iteration.
	 * 
	 * @param gl
	 *            GL2 rendering context
	 * @param pickingMode
	 *            If true, ID colors are drawn for color-based picking
	 */
	public void drawLinks(GL2 gl, boolean pickingMode) {
        // Wrap context for GL error checking
        gl = new DebugGL2(gl);
		// Steps must run in this order: geometry, colors, widths, buckets, VBO upload (which reads
		// the buckets), then shader activation.
		boolean lineMode = linkType != LinkType.Band;

		// Regenerate link geometry if it has been invalidated
		generateLinkPrimitives();

		// Sync proxy's primitive database with GUI data
		updateLinkColors();
		updateLinkWidths();

		// Sort active links into opaque and transparent render buckets
		updateRenderBuckets();

        // A failed upload is only logged and drawing continues.
        if(!validateBufferObjects(gl, lineMode)) {
        	System.out.println("[DrawGraphics] WARNING: Failed to update one or more VBO on pre-render");
        }
        if(!activateShaderPrograms(gl, pickingMode, lineMode)) {
        	System.out.println("[DrawGraphics] ERROR: Failed to validate and/or activate link rendering shader program");
        }
        
        // Set common OpenGL state
        gl.glPushAttrib(GL2.GL_ENABLE_BIT | GL2.GL_DEPTH_BUFFER_BIT | GL2.GL_LIGHTING_BIT | GL2.GL_LINE_BIT);
        gl.glEnable(GL2.GL_DEPTH_TEST);
        // With GL_LEQUAL, fragments at the same depth as earlier ones still pass.
        gl.glDepthFunc(GL2.GL_LEQUAL);
        gl.glDisable(GL2.GL_ALPHA_TEST);

        // Render both faces of the geometry
        gl.glDisable(GL2.GL_CULL_FACE);

        if (pickingMode) {
        	// Flat-shaded ID colors without lighting and blending
            gl.glShadeModel(GL2.GL_FLAT);
            // Picking output must be the exact ID color, so flat shading is used and lighting and
            // blending are disabled.
            gl.glDisable(GL2.GL_LIGHTING);
            gl.glDisable(GL2.GL_BLEND);
        } else {
            gl.glShadeModel(GL2.GL_SMOOTH);
            gl.glEnable(GL2.GL_LIGHTING);
            gl.glEnable(GL2.GL_BLEND);
            // With GL_ONE as source factor the result is src + (1 - src.a) * dst, so colors must
            // already be multiplied by their alpha.
            gl.glBlendFunc(GL2.GL_ONE, GL2.GL_ONE_MINUS_SRC_ALPHA);
        }

        // Global line width for line rendering
		if (linkWidthMI.useGlobalSetValue() && lineMode) {
			// glLineWidth affects only line primitives, so it is set only in line mode with a
			// global width.
			gl.glLineWidth(linkWidthMI.getGlobalSetValue());
		}
		
        // First render all opaque elements and write depth buffer
        if (!opaqueRenderBucket.isEmpty()) {
        	// Opaque links write depth first, so translucent links behind them are rejected.
        	gl.glDepthMask(true);
        	renderBucket(gl, true, lineMode);
        }
        
        // Now render all transparent elements (writing depth buffer only in picking mode)
        if (!transparentRenderBucket.isEmpty()) {
        	// Translucent links do not write depth, so they do not hide each other. In picking
        	// mode they do, so the nearest ID wins.
        	gl.glDepthMask(pickingMode);
        	renderBucket(gl, false, lineMode);
        }

        // The attribute stack does not cover the shader program or vertex arrays, so those are
        // reset separately below.
        gl.glPopAttrib();
        
        // Leave the GL context in the state we found it in
        GLSLShaderProgram.deactivateAll(gl);
        disableVBO(gl);
	}
	
	/**
	 * Returns false if any upload fails; the remaining LODs are still processed.
	 */
	private boolean validateBufferObjects(GL2 gl, boolean lineMode) {
		boolean success = true;
 
        // Upload geometry data and index buffers of each LoD class if they are stale
        for (LinkLoD lod:linkLoDPrimitiveGeometry.keySet()) {
        	SharedLinkPrimitiveData spd = linkLoDPrimitiveGeometry.get(lod);
        	if(!spd.isVBOGeometryDataValid())
        		success&=spd.uploadVBOGeometryData(gl);
        	if(!spd.isVBOIndexDataValid())
        		success&=spd.updateIndexBuffers(gl, linkType, lineMode, opaqueRenderBucket, transparentRenderBucket);
        }

		return success;
	}
	
	private boolean activateShaderPrograms(GL2 gl, boolean pickMode, boolean lineMode) {
		// The program is built only once; later frames just validate and activate it.
		if(linkQuadRenderProg == null) {
			System.out.print("[DrawGraphics] Initializing shaders...");
			
			linkQuadRenderProg = GLSLShaderProgram.createAndLinkProgramResource(gl, SHADER_BASE+VERTEX_PROG, SHADER_BASE+FRAGMENT_PROG, false);
			linkQuadRenderProg.setLabel("LinkRenderer");
			// GL name 0 means no program object was created.
			if (linkQuadRenderProg.getGLName() == 0) {
				System.out.println(" error!");
				System.out.printf(
						"[DrawGraphics] Failed to obtain program ID from GPU for program %s. Check your OpenGL driver version\n",
						linkQuadRenderProg.getLabel());
				return false;
			}
			// Now that the shader source files are loaded we can take care of the mapping of vertex shader inputs
			// to the attributes stored in our data buffer
			setVertexAttributesOnProgram(linkQuadRenderProg, gl);
			
			// Attribute locations are bound before linking, because glBindAttribLocation only
			// takes effect at link time.
			if(!linkQuadRenderProg.link(gl)) {
				System.out.println(" error!");
				System.out.println("[DrawGraphics] WARNING: Failed to link shader program for link rendering");
				System.out.println("               "+linkQuadRenderProg.getGLInfoLog(gl));
			}
			
			System.out.println(" done");
		}
		
		boolean status = true;
		if(!linkQuadRenderProg.isValid())
			status = linkQuadRenderProg.validate(gl);
		if(status) {
			status = linkQuadRenderProg.activate(gl);
			// Uniforms go to the program currently in use, so they are set only after activation.
			updateActiveShaderUniforms(gl, pickMode, lineMode);
		}
		
		return status;
	}
	
	private void setVertexAttributesOnProgram(GLSLShaderProgram target, GL2 gl) {
		for(int loc:VertexLayout.activeAttributeLocations()) {
			target.bindAttributeLocation(gl, VertexLayout.attributeNameFor(loc), loc);
		}
	}
	
	private void updateActiveShaderUniforms(GL2 gl, boolean pickMode, boolean lineMode) {
		linkQuadRenderProg.setUniformBool(gl, "PickMode", pickMode);
		linkQuadRenderProg.setUniformBool(gl, "LineMode", lineMode);
		
		// Configure DQ-band properties.
		DQBandState dqbs = selectionManager.getDQBandState();
        float vBuf[] = {0f,0f};
        // Band uniforms are written even when the band is off, so values from an earlier band
        // never remain.
        if(!selectionManager.isDQBandActive() || dqbs == null) {
			linkQuadRenderProg.setUniformBool(gl, "DQAlphaBlending", false);
            linkQuadRenderProg.setUniform2fv(gl, "DQBandOrigin", 1, vBuf);
            linkQuadRenderProg.setUniform2fv(gl, "DQBandBiTangent", 1, vBuf);
            linkQuadRenderProg.setUniform1f(gl, "DQBandHalfWidth", 1f);
        } else {
        	linkQuadRenderProg.setUniformBool(gl, "DQAlphaBlending", true);

            asFloatArray(dqbs.centerLine().startVertex(), vBuf);
            linkQuadRenderProg.setUniform2fv(gl, "DQBandOrigin", 1, vBuf);
            asFloatArray(dqbs.bitangent(), vBuf);
            linkQuadRenderProg.setUniform2fv(gl, "DQBandBiTangent", 1, vBuf);
            linkQuadRenderProg.setUniform1f(gl, "DQBandHalfWidth", (float)dqbs.halfWidth());
        }
	}
	
	/**
	 * store needs at least two elements; the doubles are narrowed to float.
	 */
	private void asFloatArray(Tuple2d data, float[] store) {
		store[0] = (float)data.x;
		store[1] = (float)data.y;
	}
	
	private void renderBucket(GL2 gl, boolean isOpaque, boolean lineMode) {
		// Every LOD is drawn from its own shared store, in enum order.
		for (LinkLoD lod:linkLoDPrimitiveGeometry.keySet()) {
			SharedLinkPrimitiveData spd = linkLoDPrimitiveGeometry.get(lod);
			if(isOpaque)
				spd.renderOpaquePrimitives(gl, lineMode);
			else
				spd.renderTransparentPrimitives(gl, lineMode);
		}
	}
	
	private void disableVBO(GL2 gl) {
		// Disable the vertex attribute arrays used by link rendering
		gl.glDisableVertexAttribArray(VertexLayout.POSITION_LOCATION);
		// These attribute locations must match the ones VertexLayout enables.
		gl.glDisableVertexAttribArray(VertexLayout.TANGENT_LOCATION);
		gl.glDisableVertexAttribArray(VertexLayout.NORMAL_LOCATION);
		gl.glDisableVertexAttribArray(VertexLayout.ID_COLOR_LOCATION);
		gl.glDisableVertexAttribArray(VertexLayout.COLOR_LOCATION);
		gl.glDisableVertexAttribArray(VertexLayout.WEIGHT_LOCATION);
	}

	/**
	 * Draw a closed quadrilateral outline through the four given corners
	 * 
	 * @param gl
	 *            GL2 rendering context
	 * @param p1
	 *            Lower left corner (world coordinates)
	 * @param p2
	 *            Lower right corner (world coordinates)
	 * @param p3
	 *            Upper right corner (world coordinates)
	 * @param p4
	 *            Upper left corner (world coordinates)
	 */
	public void drawRectangle(GL2 gl, Point3f p1, Point3f p2, Point3f p3,
			Point3f p4) {
		gl.glPushAttrib(GL2.GL_LINE_BIT);
		gl.glLineWidth(4f);
		gl.glBegin(GL2.GL_LINE_LOOP);
		gl.glVertex3f(p1.x, p1.y, Z_OFFSET + p1.z);
		// p2 takes p1's height and p4 takes p3's height, so each side edge stays level.
		gl.glVertex3f(p2.x, p2.y, Z_OFFSET + p1.z);
		gl.glVertex3f(p3.x, p3.y, Z_OFFSET + p3.z);
		gl.glVertex3f(p4.x, p4.y, Z_OFFSET + p3.z);
		gl.glEnd();
		gl.glPopAttrib();
	}

	/**
	 * Draw a map aligned rectangle. This implementation currently only works for
	 * maps without elevation.
	 * 
	 * @param gl
	 *            GL2 rendering context
	 * @param rec
	 *            Rectangular area in projected map coordinates
	 */
	public void drawRectangle(GL2 gl, Rectangle2D rec) {
		// Map coordinates without elevation are assumed here.
		Point3f min = new Point3f((float) rec.getMinX(), (float) rec.getMinY(),
				0f);
		Point3f max = new Point3f((float) rec.getMaxX(), (float) rec.getMaxY(),
				0f);

		gl.glPushAttrib(GL2.GL_LINE_BIT);
		gl.glLineWidth(3f);
		gl.glBegin(GL2.GL_LINE_LOOP);
		gl.glVertex3f(min.x, min.y, Z_OFFSET);
		gl.glVertex3f(min.x, max.y, Z_OFFSET);
		gl.glVertex3f(max.x, max.y, Z_OFFSET);
		gl.glVertex3f(max.x, min.y, Z_OFFSET);
		gl.glEnd();
		gl.glPopAttrib();
	}

	/**
	 * Generate a display list that draws a representation for each polygon
	 * center of gravity.
	 * 
	 * @return The display list identifier
	 */
	public int createCentroidList(GL2 gl) {
		// The list captures the highlighted set at compile time and must be rebuilt when that set
		// changes.
		int list = gl.glGenLists(1);
		gl.glNewList(list, GL2.GL_COMPILE);
		drawCentroids(gl, false);
		gl.glEndList();

		return list;
	}

	/**
	 * Draw the centroids of the durably highlighted polygons as small yellow
	 * points. ID-buffer rendering is skipped for these markers.
	 */
	public void drawCentroids(GL2 gl, boolean pickingMode) {
		// Current color, point size and enable state are saved and restored around the yellow
		// points.
		gl.glPushAttrib(GL2.GL_CURRENT_BIT | GL2.GL_POINT_BIT | GL2.GL_ENABLE_BIT);

		gl.glDisable(GL2.GL_BLEND);

		gl.glPointSize(3.0f);
		gl.glColor3f(1f, 1f, 0f);
		IterableBitSet areas = selectionManager.getDurablyHighlightedAreas();
		gl.glBegin(GL2.GL_POINTS);
		for (int i = areas.nextSetBit(0); i >= 0; i = areas.nextSetBit(i + 1)) {
			float height = polygonHeightFor(i);
			gl.glVertex3f(preprojectedAreaCentroids[i].x,
					preprojectedAreaCentroids[i].y, Z_OFFSET + height);
		}
		gl.glEnd();

		gl.glPopAttrib();
	}

	/**
	 * Draw one polygon's center of gravity. This method does not check whether
	 * the polygon is currently marked as highlighted or as selected — it simply
	 * draws a centroid for it.
	 * 
	 * @param gl
	 *            The OpenGL context to display
	 * @param areaIndex
	 *            Index of the polygon to draw the centroid for
	 * @param height
	 *            Height of the polygon's top lid
	 */
	public void drawCentroid(GL2 gl, int areaIndex, float height) {
		gl.glPushAttrib(GL2.GL_CURRENT_BIT | GL2.GL_POINT_BIT);

		gl.glPointSize(3.0f);
		gl.glBegin(GL2.GL_POINTS);
		gl.glColor3f(1f, 1f, 0f);

		gl.glVertex3f(preprojectedAreaCentroids[areaIndex].x,
				preprojectedAreaCentroids[areaIndex].y, Z_OFFSET + height);
		gl.glEnd();

		gl.glPopAttrib();
	}

	/**
	 * Calculates normal of triangle vertices.
	 * 
	 * @param v0
	 *            First vertex
	 * @param v1
	 *            Second vertex
	 * @param v2
	 *            Third vertex
	 * @param store
	 *            Optional storage for the result; allocated if null
	 * @return Unit normal vector of the triangle plane
	 */
	private Vector3d calcNormal(Vector3d v0, Vector3d v1, Vector3d v2,
			Vector3d store) {
		// The result points up for counter-clockwise points in the x-y plane. Collinear input
		// gives a zero vector before normalization.
		Vector3d d1 = new Vector3d();
		d1.sub(v0, v1);
		Vector3d d2 = new Vector3d();
		d2.sub(v1, v2);

		if (store == null) {
			store = new Vector3d();
		}

		store.cross(d1, d2);
		store.normalize();

		return store;
	}

	// ----------------------------------
	// ---- GUI subscription methods ----
	// ----------------------------------
	/**
	 * Set the score type used to map polygon heights.
	 * 
	 * @param type
	 *            Score type to use
	 */
	public void setPolygonHeightMappingScoreType(ScoreType type) {
		if (type != null && type != scoreType) {
			scoreType = type;

			// Heights and link geometry only depend on the score type if
			// heights are mapped to an attribute
			if (!polygonHeightMI.useGlobalSetValue()) {
				// Only mapped heights depend on the score type; with a global height nothing is
				// invalidated.
				polygonHeightsValid = false;
				linkGeometryValid = false;
			}
		}
	}
	
	/**
	 * Map polygon heights to the given attribute
	 * @param attributeIdentifier
	 */
	public void mapPolygonHeightsTo(String attributeIdentifier) {
		polygonHeightMI.setMappedAttributeID(attributeIdentifier);
		// A flag that was already false stays false; it stays true only if the new mapping's
		// scores are valid.
		polygonHeightsValid &= polygonHeightMI.scoresValid();
		// Link endpoints use area heights, so stale heights also mark the link geometry stale.
		linkGeometryValid &= polygonHeightsValid;
	}

	/**
	 * Calculate and store score values for all areas
	 */
	private void computePolygonHeights() {
		if(!polygonHeightMI.scoresValid()) {
			IterableBitSet sel = selectionManager.getAreasSelectedInCV();
			// Order scores relative to a view selection apply only when the Order score type is
			// set and at least one area is selected.
			if(scoreType == ScoreType.Order && !sel.isEmpty()) {
				// Order-based scores relative to the areas selected in the view
				int[] selIDs = sel.setBitsAsArray();
				List<Integer> idList = new ArrayList<Integer>(selIDs.length);
				for (int id : selIDs)
					idList.add(id);
				
				polygonHeightMI.computeOrderedAttributeScores(areas.getThematicData(), idList);
				
			} else {
				polygonHeightMI.computeMappedAttributeScores(areas.getThematicData(), scoreType);
			}
		}
		
		polygonHeightsValid = true;
	}

	
	/**
	 * Map polygon color to the given attribute. This will invalidate colors of links 
	 * if the user has not opted to use a global link color.
	 * @param attributeIdentifier Column identifier to bind as work attribute
	 */
	public void mapPolygonColorTo(String attributeIdentifier) {
		polygonColorMI.setMappedAttributeID(attributeIdentifier);
		polygonColorsValid &= polygonColorMI.scoresValid();

		// Links copy area colors only when no global link color is set.
		if (!polygonColorsValid && !linkColorMI.useGlobalSetValue()) {
			linkColorsValid = false;
		}
	}
	
	/**
	 * Map polygon opacity to the given attribute.
	 * @param attributeIdentifier Column identifier to bind as work attribute
	 */
	public void mapPolygonOpacityTo(String attributeIdentifier) {
		polygonOpacityMI.setMappedAttributeID(attributeIdentifier);
		// Polygon opacity is stored in polygonColors, so it invalidates the colors.
		polygonColorsValid &= polygonOpacityMI.scoresValid();
	}
	
	/**
	 * Compute colors of all polygons from the color and opacity mappings.
	 */
	private void computePolygonColors() {
		if(polygonColorsValid)
			return;
		
		// Polygon color and opacity scores always use ScoreType.Value, whatever scoreType is set.
		if(!polygonColorMI.scoresValid())
			polygonColorMI.computeMappedAttributeScores(areas.getThematicData(), ScoreType.Value);
		if(!polygonOpacityMI.scoresValid())
			polygonOpacityMI.computeMappedAttributeScores(areas.getThematicData(), ScoreType.Value);
		
		Transformer cvp = polygonColorMI.getScoresProvider();
		Transformer ovp = polygonOpacityMI.getScoresProvider();
		ColorRamp cr = polygonColorMI.getMappedColorRamp();
		// The global alpha is used without the opacity scale here, unlike in drawAreas.
		float alpha = polygonOpacityMI.useGlobalSetValue() ? polygonOpacityMI.getGlobalSetValue() : 1f; 
		if(polygonColors == null)
			polygonColors = new ArrayList<Color4f>(cvp.size());
		else
			polygonColors.clear();
		
		
		for (int i = 0; i < cvp.size(); i++) {
			if (!polygonOpacityMI.useGlobalSetValue()) {
				alpha = (float) ovp.getNormalizedScore(i);
			}
			
			// t = 0 picks the ramp's minimum color for every area when a global color is set.
			float t = polygonColorMI.useGlobalSetValue() ? 0f
					: (float) cvp.getNormalizedScore(i);
			polygonColors.add(cr.interpolateRGBwithFixedAlpha(t, alpha));
		}
		
		polygonColorsValid = true;
	}

	/**
	 * Map link colors to the given attribute.
	 */
	public void mapLinkColorTo(String attributeIdentifier) {
		linkColorMI.setMappedAttributeID(attributeIdentifier);
	}

	public void mapLinkWidthTo(String attributeIdentifier) {
		linkWidthMI.setMappedAttributeID(attributeIdentifier);
		linkWidthsValid &= linkWidthMI.scoresValid();
	}

	/**
	 * Map link opacities to the given attribute. Link opacity is part of the
	 * link colors.
	 */
	public void mapLinkOpacityTo(String attributeIdentifier) {
		linkOpacityMI.setMappedAttributeID(attributeIdentifier);
		// Link opacity lives in the color ramps, so it clears the color flag.
		linkColorsValid &= linkOpacityMI.scoresValid();
	}

	/**
	 * Callback handler for property changes, specifically filter state changes
	 * of the areas and moves layers. The selection manager is updated from the
	 * respective layer filter and index buffers and render buckets are
	 * invalidated.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only "ObjectFilter" events matter. Events from an unknown source are logged, but they
		// still invalidate below.
		if (evt.getPropertyName().equals("ObjectFilter")) {
			Object src = evt.getSource();

			// Propagate filtered data to link selection manager
			if (src == moves) {
				System.out
						.println("[DrawGraphics] Received filter state change from MOVES layer");
				selectionManager.updateMovesSelectionFromLayerFilter();
			} else if (src == areas) {
				System.out
						.println("[DrawGraphics] Received filter state change from AREAS layer");
				selectionManager.updateAreaSelectionFromLayerFilter();
			} else {
				System.out
						.println("[DrawGraphics] Received filter state change from generic source:");
				System.out.println("\t" + evt.toString());
			}

			indexBuffersValid = false;
			bucketSortingValid = false;
		}
	}

	public void repaint() {
		cv.repaint();
	}

	public void setDrawLinks(boolean value) {
		drawLinks = value;
	}

	/**
	 * Access link rendering status
	 * 
	 * @return Current GUI-defined render status
	 */
	public boolean isDrawLinks() {
		return drawLinks;
	}

	/**
	 * Set rendering type. If the type changes, the index buffers of the
	 * link geometry are invalidated.
	 * 
	 * @param type
	 *            New link type
	 */
	public void setLinkType(LinkType type) {
		if (type != null && linkType != type) {
			// Only index buffers are invalidated; the bucket split depends on opacity, not on link
			// type.
			linkType = type;

			// Index buffers depend on the link type
			for (SharedLinkPrimitiveData spd : linkLoDPrimitiveGeometry
					.values()) {
				spd.invalidateIndices();
			}
		}
	}

	/**
	 * Returns the currently selected link type
	 * 
	 * @return Current link type
	 */
	public LinkType getLinkType() {
		return linkType;
	}

	/**
	 * Set the current link mode. If the mode changes, index buffers and render
	 * buckets are invalidated.
	 * 
	 * @param mode
	 *            The new link vis mode to use
	 */
	public void setLinkMode(LinkMode mode) {
		if (mode != null && selectionManager.getLinkMode() != mode) {
			selectionManager.setLinkMode(mode);
			// The link mode changes which links are active, so both buckets and index data are
			// stale.
			indexBuffersValid = false;
			bucketSortingValid = false;
		}
	}

	/**
	 * Return the current link mode.
	 * 
	 * @return Current link vis mode
	 */
	public LinkMode getLinkMode() {
		return selectionManager.getLinkMode();
	}

	/**
	 * Switch between global and mapped link width
	 */
	public void setLinkWidthSetValue(boolean value) {
		linkWidthMI.setUseGlobalSetValue(value);
		linkWidthsValid &= linkWidthMI.scoresValid();
	}

	/**
	 * Query status of link width mapping.
	 * 
	 * @return True if links have the default width.
	 */
	public boolean isLinkWidthSetValue() {
		return linkWidthMI.useGlobalSetValue();
	}

	/**
	 * Switch between global and mapped link opacity
	 */
	public void setLinkOpacitySetValue(boolean mode) {
		// Nothing is invalidated when the mode does not change.
		if(mode != linkOpacityMI.useGlobalSetValue()) {
		linkOpacityMI.setUseGlobalSetValue(mode);
		linkColorsValid = false;
		}
	}

	/**
	 * Query status of link opacity mapping.
	 * 
	 * @return True if links have the default opacity.
	 */
	public boolean isLinkOpacitySetValue() {
		return linkOpacityMI.useGlobalSetValue();
	}    
	
	/**
	 * Switch between global and mapped link color
	 */
	public void setLinkColorSetValue(boolean mode) {
		if(mode != linkColorMI.useGlobalSetValue()) {
			linkColorMI.setUseGlobalSetValue(mode);
			linkColorsValid = false;
		}
	}

	/**
	 * Query status of link color mapping.
	 * 
	 * @return True if links have the default color.
	 */
	public boolean isLinkColorSetValue() {
		return linkColorMI.useGlobalSetValue();
	}

	/**
	 * Set global link width
	 */
	public void setLinkWidthSetValue(float w) {
		if(linkWidthMI.getGlobalSetValue() != w) {
			linkWidthMI.setGlobalSetValue(w);
			if (linkWidthMI.useGlobalSetValue())
				linkWidthsValid = false;
		}
	}

	/**
	 * Query current static default link width.
	 */
	public float getLinkWidth() {
		return linkWidthMI.getGlobalSetValue();
	}

	/**
	 * Set start color of links. This invalidates their color state if the
	 * color changed.
	 */
	public void setLinkStartColor(Color c) {
		linkColorsValid &= !linkColorMI.setMinValueColor(fromColor(c));
	}

	/**
	 * Query the current start color of links.
	 * 
	 * @return Currently used start color for link rendering.
	 */
	public Color getLinkStartColor() {
		return fromColor4f(linkColorMI.getMinValueColor());
	}

	/**
	 * Set end color of links. This invalidates their color state if the
	 * color changed.
	 */
	public void setLinkEndColor(Color c) {
		linkColorsValid &= !linkColorMI.setMaxValueColor(fromColor(c));
	}

	/**
	 * Query the end color of links.
	 * 
	 * @return Currently used end color for link rendering.
	 */
	public Color getLinkEndColor() {
		return fromColor4f(linkColorMI.getMaxValueColor());
	}

	/**
	 * Query identifier of the attribute mapped to link width
	 * 
	 * @return Mapped attribute identifier
	 */
	public String getLinkWidthMappedAttribID() {
		return linkWidthMI.getMappedAttributreID();
	}

	public String getLinkWidthMappedAttribName() {
		return moves.getThematicData().getAttributeName(linkWidthMI.getMappedAttributreID());
	}

	public String getLinkOpacityMappedAttribID() {
		return linkOpacityMI.getMappedAttributreID();
	}

	public String getLinkOpacityMappedAttribName() {
		return areas.getThematicData().getAttributeName(linkOpacityMI.getMappedAttributreID());
	}

	/**
	 * Set link width scaling parameter
	 * 
	 * @param val
	 *            Proportionality constant for linear score-based scaling
	 */
	public void setLinkWidthScalingFactor(float val) {
		if(linkWidthMI.getValueScale() != val) {
			linkWidthMI.setValueScale(val);
			linkWidthsValid = false;
		}
	}

	/**
	 * Query link-width attribute scaling parameter
	 * 
	 * @return Proportionality constant for linear score-based scale mapping
	 */
	public float getLinkWidthScalingFactor() {
		return linkWidthMI.getValueScale();
	}

	public void setLinkOpacityScalingFactor(float val) {
		if(linkOpacityMI.getValueScale() != val) {
			linkOpacityMI.setValueScale(val);
			// A new scale affects only mapped opacity.
			if (!linkOpacityMI.useGlobalSetValue())
				linkColorsValid = false;
		}
	}

	public float getLinkOpacityScalingFactor() {
		return linkOpacityMI.getValueScale();
	}

	/**
	 * Set default link opacity. Link colors are invalidated if the globally
	 * set value is in use.
	 * 
	 * @param alpha
	 *            Normalized opacity of links if opacity attribute is unset
	 */
	public void setLinkOpacitySetValue(float alpha) {
		if(linkOpacityMI.getGlobalSetValue() != alpha) {
			linkOpacityMI.setGlobalSetValue(alpha);
			if (linkOpacityMI.useGlobalSetValue())
				linkColorsValid = false;
		}
	}

	/**
	 * Query default link opacity.
	 * 
	 * @return Normalized opacity of links if opacity attribute is unset
	 */
	public float getLinkOpacitySetValue() {
		return linkOpacityMI.getGlobalSetValue();
	}

	/**
	 * Enable/disable selection sequence mode. Index buffers and render buckets
	 * are invalidated as the mode switches.
	 * 
	 * @param value	New selection sequence mode
	 */
	public void setSelectionSequence(boolean value) {
		if(selectionManager.isSelectionSequence()!=value) {
			selectionManager.setSelectionSequence(value);
			indexBuffersValid = false;
			bucketSortingValid = false;
		}
	}
	
	/**
	 * Query the status of selection sequence mode.
	 * @return True if selection sequence mode is enabled.
	 */
	public boolean isSelectionSequence() {
		return selectionManager.isSelectionSequence();
	}
	
	/**
	 * Display areas as extruded polygons or not
	 * @param value
	 */
	public void setDrawAreas(boolean value) {
		// Link endpoints sit on area tops (0 when areas are hidden), so toggling areas forces new
		// link geometry.
		if(drawAreas!=value) {
			drawAreas = value;
			
			// Area heights enter the link geometry
			linkGeometryValid=false;
		}
	}
	
	/**
	 * Query status of polygonal area rendering.
	 * 
	 * @return Current drawAreas status
	 */
	public boolean isDrawAreas() {
		return drawAreas;
	}

	public void setDrawWireframe(boolean value) {
		drawWireframe = value;
	}

	public boolean isDrawWireframe() {
		return drawWireframe;
	}

	/**
	 * Set global area height. This is a linear value that defines the areas height
	 * above the base plane.
	 */
	public void setPolygonHeight(float globalHeight) {
		if(polygonHeightMI.getGlobalSetValue() != globalHeight){
			polygonHeightMI.setGlobalSetValue(globalHeight);
			// A global height value matters only when the global height is in use.
			if (polygonHeightMI.useGlobalSetValue()) {
				polygonHeightsValid = false;
				linkGeometryValid = false;
			}
		}
	}

	public float getPolygonHeight() {
		return polygonHeightMI.getGlobalSetValue();
	}
	
	/**
	 * Set the global opacity of polygon surfaces.
	 */
	public void setPolygonOpacity(float globalAlpha) {
		if(polygonOpacityMI.getGlobalSetValue() != globalAlpha) {
			polygonOpacityMI.setGlobalSetValue(globalAlpha);
			// A global alpha value matters only when the global opacity is in use.
			if(polygonOpacityMI.useGlobalSetValue())
				polygonColorsValid = false;
		}
	}

	/**
	 * Query the global alpha value for all polygonal areas
	 * @return
	 */
	public float getPolygonOpacity() {
		return polygonOpacityMI.getGlobalSetValue();
	}	
	
	/**
	 * Set the minimum color of the polygon color ramp
	 */
	public void setPolygonMinColor(Color c) {
		Color4f color = fromColor(c);
		if(polygonColorMI.setMinValueColor(color)) {
			polygonColorsValid = false;
			// Links reuse area colors only when no global link color is set.
			if(!linkColorMI.useGlobalSetValue())
				linkColorsValid = false;
		}
	}
	
	public Color getPolygonMinColor() {
		return fromColor4f(polygonColorMI.getMinValueColor());
	}
	
	/**
	 * Set the maximum color of the polygon color ramp
	 */
	public void setPolygonMaxColor(Color c) {
		Color4f color = fromColor(c);
		if(polygonColorMI.setMaxValueColor(color)) {
			polygonColorsValid = false;
			if(!linkColorMI.useGlobalSetValue())
				linkColorsValid = false;
		}
	}

	public Color getPolygonMaxColor() {
		return fromColor4f(polygonColorMI.getMaxValueColor());
	}

	public void setPolygonColorSetValue(boolean value) {
		if(polygonColorMI.useGlobalSetValue() != value) {
			polygonColorMI.setUseGlobalSetValue(value);
			polygonColorsValid = false;
			if(!linkColorMI.useGlobalSetValue())
				linkColorsValid = false;
		}
	}

	public boolean isPolygonColorSetValue() {
		return polygonColorMI.useGlobalSetValue();
	}

	public void setPolygonOpacityScalingFactor(float val) {
		if (polygonOpacityMI.getValueScale() != val) {
			polygonOpacityMI.setValueScale(val);
			// A new scale clears polygon colors whether opacity is global or mapped.
			polygonColorsValid = false;
		}
	}

	public float getPolygonOpacityScalingFactor() {
		return polygonOpacityMI.getValueScale();
	}

	public void setPolygonOpacitySetValue(boolean value) {
		if(polygonOpacityMI.useGlobalSetValue() != value) {
			polygonOpacityMI.setUseGlobalSetValue(value);
			polygonColorsValid = false;
		}
		
	}

	public boolean isPolygonOpacitySetValue() {
		return polygonOpacityMI.useGlobalSetValue();
	}

	public String getPolygonHeightMappedAttribID() {
		return polygonHeightMI.getMappedAttributreID();
	}

	public String getPolygonHeightMappedAttribName() {
		return areas.getThematicData().getAttributeName(polygonHeightMI.getMappedAttributreID());
	}

	public String getPolygonOpacityMappedAttribID() {
		return polygonOpacityMI.getMappedAttributreID();
	}

	public String getPolygonOpacityMappedAttribName() {
		return areas.getThematicData().getAttributeName(polygonOpacityMI.getMappedAttributreID());
	}

	public String getPolygonColorMappedAttribID() {
		return polygonColorMI.getMappedAttributreID();
	}

	public String getPolygonColorMappedAttribName() {
		return areas.getThematicData().getAttributeName(polygonColorMI.getMappedAttributreID());
	}

	public void setPolygonHeightScalingFactor(float val) {
		if(polygonHeightMI.getValueScale() != val) {
			polygonHeightMI.setValueScale(val);
			linkGeometryValid = false;
			if (!polygonHeightMI.useGlobalSetValue()) {
				polygonHeightsValid = false;
			}
		}
	}

	public float getPolygonHeightScalingFactor() {
		return polygonHeightMI.getValueScale();
	}

	public void setPolygonHeightSetValue(boolean value) {
		if (polygonHeightMI.useGlobalSetValue() != value) {
			polygonHeightMI.setUseGlobalSetValue(value);
			polygonHeightsValid = false;
			linkGeometryValid = false;
		}
	}

	public boolean isPolygonHeightSetValue() {
		return polygonHeightMI.useGlobalSetValue();
	}

	public void setDrawCentroids(boolean value) {
		this.drawCentroids = value;
	}

	public boolean isDrawCentroids() {
		return drawCentroids;
	}

	public void setPropagateSelection(boolean value) {
		selectionManager.setPropagateSelection(value);
	}

	public boolean isPropageateSelection() {
		return selectionManager.isSelectionPropagated();
	}

	public void setDirectionFiltering(boolean value) {
		if(selectionManager.isDirectionFiltering() != value) {
			selectionManager.setDirectionFiltering(value);
			// Direction filtering affects the link set only while the DQ band is active.
			if (selectionManager.isDQBandActive()) {
				indexBuffersValid = false;
				bucketSortingValid = false;
			}
		}
	}

	public boolean isDirectionFiltering() {
		return selectionManager.isDirectionFiltering();
	}

	public boolean isDQBandFilterActive() {
		return selectionManager.isDQBandActive();
	}

	/**
	 * Activate or deactivate the DQ-band filter. Link colors, index buffers and
	 * render buckets are invalidated on change.
	 */
	public void setDQBandFilterActive(boolean active) {
		if(selectionManager.isDQBandActive() != active) {
			selectionManager.setDQBandActive(active);
			// Band mode forces all links into the transparent bucket and changes their alpha, so
			// colors, buckets and indices are all stale.
			linkColorsValid = false;
			indexBuffersValid = false;
			bucketSortingValid = false;
		}
	}

	public ConnectivityVisGUI getGUIFrame() {
		return gui;
	}

	public void setPickedPoint(Point2f p) {
		pickPoint = p;
	}

	public Point2f getPickedPoint() {
		return pickPoint;
	}

	public void clearSelectedAreas() {
		if(selectionManager.clearCVAreaSelection()) {
			indexBuffersValid = false;
			bucketSortingValid = false;
		}
	}
	
	/**
	 * Set/unset the selected area. Any area index out of range
	 * will clear the selection.
	 * 
	 * @param areaIndex
	 *            ID of the area to be marked as selected
	 */
	public void setSelectedArea(int areaIndex) {
		boolean change = false;
		
		// Any index outside 0..count-1, such as -1, clears the view selection instead.
		if(areaIndex >= 0 && areaIndex < areas.getObjectCount()) {
			change = selectionManager.selectSingleAreaInCV(areaIndex);
		} else {
			change = selectionManager.clearCVAreaSelection(); 
		}
		
		if(change) {
			invalidateSelectionState();
		}
	}

	/**
	 * Add the polygon areas with the given identifiers to the selection.
	 * 
	 * @param areaIDs
	 *            Identifiers of the areas to be marked as selected
	 */
	public void addToSelectedAreas(Vector<String> areaIDs) {
		if(areaIDs.isEmpty())
			return;
		
		IterableBitSet added = new IterableBitSet(areas.getObjectCount());
		// Every identifier must be known; get returns null for others, and unboxing that throws
		// NullPointerException.
		for(String areaID:areaIDs)
			added.set(areaIdIndexMap.get(areaID));

		if(selectionManager.addAreasToCVSelection(added)) {
			invalidateSelectionState();
		}
	}

	/**
	 * Toggle the selection of a single polygon area with the given identifier.
	 * Unknown identifiers are ignored.
	 * 
	 * @param areaID
	 *            Identifier of area to be picked
	 */
	public void addToSelectedAreas(String areaID) {
		if(!Strings.isNullOrEmpty(areaID)) {
			Integer areaIdx = areaIdIndexMap.get(areaID);
			if(areaIdx != null)
				addToSelectedAreas(areaIdx.intValue());
		}
	}

	/**
	 * Toggle the selection of the area with the given index and print the
	 * currently selected areas.
	 * 
	 * @param areaIndex
	 *            Index of area to be picked
	 */
	public void addToSelectedAreas(int areaIndex) {
		// Toggling does not invalidate state here; callers must call invalidateSelectionState.
		selectionManager.toggleCVAreaSelection(areaIndex);
		
		// Diagnostic output
		IterableBitSet sa = selectionManager.getAreasSelectedInCV();
		System.out.print("picked = [");
		for (int i = sa.nextSetBit(0); i >= 0; i = sa.nextSetBit(i + 1)) {
			System.out.printf("%s: %s", areaIdentifiers[i], areas.getObject(i).getData().getNumericAttrValue(polygonHeightMI.getMappedAttributreID()));
			// length() is one past the highest set bit, so the separator is left out only after
			// the last selected area.
			if (i < sa.length() - 1) {
				System.out.print(", ");
			}
		}
		System.out.println("]");
	}
	
	/**
	 * Invalidate state that depends on the area selection. If polygon heights are
	 * mapped to an attribute, they are recomputed and the link geometry is
	 * invalidated.
	 */
	public void invalidateSelectionState() {
		// Order-based heights depend on the view selection, so mapped heights and the links
		// resting on them are rebuilt.
		if (!polygonHeightMI.useGlobalSetValue()) {
			computePolygonHeights();
			linkGeometryValid = false;
		}

		indexBuffersValid = false;
		bucketSortingValid = false;
	}
	
	public LinkSelectionManager getSelectionManager(){
		return selectionManager;
	}

	/**
	 * Return the unique IDs of all currently selected areas.
	 * 
	 * @return List of area unique IDs
	 */
	public List<String> getSelectedAreas() {
		IterableBitSet sa = selectionManager.getAreasSelectedInCV();
		List<String> areaIDs = new ArrayList<String>(sa.cardinality());
		for (int i = sa.nextSetBit(0); i >= 0; i = sa.nextSetBit(i + 1)) {
			areaIDs.add(areaIdentifiers[i]);
		}
		
		return areaIDs;
	}

	/**
	 * Transform the given area identifier to a numerical index as
	 * present in the internal area rendering array
	 * 
	 * @param identifier
	 *            Text area identifier to resolve
	 * @return index associated with the area as it is stored in the internal
	 *         array, or -1 if the identifier is invalid
	 */
	public int areaIDtoIndex(String identifier) {
		Integer index = areaIdIndexMap.get(identifier);
		
		// -1 marks an unknown identifier.
		return index != null ? index.intValue() : -1;
	}

	private Color fromColor4f(Color4f c) {
		return new Color(c.toAWTrgb());
	}
	
	private Color4f fromColor(Color c) {
		return new Color4f(c.getRGB());
	}
}
