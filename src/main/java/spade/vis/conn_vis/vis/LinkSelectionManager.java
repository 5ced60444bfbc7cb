package spade.vis.conn_vis.vis;

import de.torbevio.utils.IterableBitSet;
import de.torbevio.utils.common.TreeTraversalOrder;
import de.torbevio.utils.spatial.index.DataRetentionPolicy;
import de.torbevio.utils.spatial.index.QuadTree;

import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.vecmath.Point2d;
import javax.vecmath.Point2f;
import javax.vecmath.Vector2d;

import spade.analysis.system.ESDACore;
import spade.analysis.system.FilterManager;
import spade.vis.action.Highlighter;
import spade.vis.conn_vis.vis.index.DQBandState;
import spade.vis.conn_vis.vis.index.HalfSpaceQueryVisitor;
import spade.vis.conn_vis.vis.index.HalfspaceBoundary;
import spade.vis.conn_vis.vis.index.QtBitsetDataManager;
import spade.vis.database.ObjectFilter;
import spade.vis.dmap.DGeoLayer;

/**
 * A LinkSelectionManager contains and manages all the logic required to track
 * the selection of elements in a connectivity visualization environment.
 * <p/>
 * Areas are either active or inactive, based on the filter of the AREAS layer, the AREAS highlighter
 * and the area selection made within the connectivity visualization. Links are either active or
 * inactive, based on the filter of the MOVES layer, the MOVES highlighter, the link selection made
 * within the connectivity visualization, the links incident with active areas and, optionally, a DQ band.
 * <p/>
 * The selection localization operations implemented by this class include selection by incoming or
 * outgoing links, or both, selection sequences, and selection guided by halfspace queries (DQ bands)
 * on a quadtree index over the area centroids.
 */
public class LinkSelectionManager implements PropertyChangeListener {
	/**
	 * Shared by initSpatialIndex and updateLinkSelectionFromDQBand; both mappings must use the
	 * same value.
	 */
	private static final double MAP_EXTENT_HEADROOM = 1.01;
	
	// Communication/references to other entities in the vis
	private final ESDACore core;
    private final DGeoLayer areasLayer;
    private final DGeoLayer movesLayer;

	// Snapshots of selection and filter information per layer - intermediate storage for the states and
	// updates received from the CGIS framework. 
	private IterableBitSet areaHLSelectionSnapshot, areasLayerFilterSnapshot, connVisAreaSelection;
	private LinkSelectionSet moveHLSelectionSnapshot, movesLayerFilterSnapshot, connVisLinkSelection;

	// Derived active link status based on local source data and propagated spatial selection
	private LinkSelectionSet linksByActiveAreasAndMode, linksByDQBand;

	// Topology information: link descriptors and the spatial index over the area centroids
    private LinkPrimitiveDescriptor[] linkDescriptors;
	private QuadTree<IterableBitSet> spatialIndex;
	
	// Geographic information: index grid resolution, bounding rectangle, index-space area centroids
	private int bucketsPerAxis;
	private Rectangle2D areaBounds;
	/**
	 * After initSpatialIndex these points are scaled by bucketsPerAxis, so they are in index
	 * space, not [0,1].
	 */
	private Point2d[] normalizedAreaCentroids;

	// Incidence bitsets
	private IterableBitSet[] inLinks, outLinks;
	private IterableBitSet selfLinks;

	// Link selection mode flags
	private boolean includeSelfLinks = false, propagate = false, sequence = false;
	/**
	 * Ordered, and may contain the same area index more than once.
	 */
	private List<Integer> selectionSequence;
	private LinkMode linkMode = LinkMode.Both;
	
	// DQ band state flags/information
	private boolean dqBandActive = false;
	private DQBandState dqBandState = null;

	// DQ band direction filter configuration
	private boolean directionFiltering = false;
	/**
	 * cos 45°, the default maximum angle between a link's direction and the band direction.
	 */
	private double dirFilterCutoffCos = 1/Math.sqrt(2);

	// Derived compound area and link selection status
	private IterableBitSet compoundAreaSelection;
	private IterableBitSet compoundLinkSelection;

	
    /**
     * Creates a new selection manager, doing all initialization required for a new connectivity visualization.
	 * Builds a snapshot of all relevant selection and filter states among the AREAS and MOVES layers and initializes 
	 * the connectivity-based selection subsystem.
	 * @param core Access to the highlighters of the system. 
	 * @param areas Access to the internal state of the areas layer.
	 * @param moves Access to the internal state of the moves layer.
	 * @param linkDescriptors Array of topology descriptors that describe the moves layer geometry in terms of point indices from the areas layer.
	 * @param preprojectedAreaBounds Bounding rectangle used to construct the spatial index on the areas layer.
	 * @param preprojectedAreaCentroids Raw area centroids that provide spatial position information for area elements 
	 * present in the moves layer as link endpoints.
	 * @param bucketsPerAxis Index grid resolution to use for the spatial index over the area centroids.
	 */
	public LinkSelectionManager(ESDACore core, DGeoLayer areas, DGeoLayer moves, LinkPrimitiveDescriptor[] linkDescriptors,
								Rectangle2D preprojectedAreaBounds, Point2f[] preprojectedAreaCentroids, int bucketsPerAxis ) {
        // check against inconsistent layer content/descriptors
        assert (areas.getObjectCount() == preprojectedAreaCentroids.length);
        assert (moves.getObjectCount() == linkDescriptors.length);

		// init engine core references
    	this.core = core;
        this.areasLayer = areas;
        this.movesLayer = moves;

		// init overlay information for topology access and spatial selection
		this.linkDescriptors = linkDescriptors;
		// areaBounds and bucketsPerAxis must be set before initSpatialIndex reads them.
		this.areaBounds = preprojectedAreaBounds;
		this.bucketsPerAxis = bucketsPerAxis;

		// init snapshot structures
		int areaCount = this.areasLayer.getObjectCount();
		areasLayerFilterSnapshot = new IterableBitSet(areaCount);
		areaHLSelectionSnapshot = new IterableBitSet(areaCount);
		connVisAreaSelection = new IterableBitSet (areaCount);

		int moveCount = this.movesLayer.getObjectCount();
        movesLayerFilterSnapshot = new LinkSelectionSet(moveCount);
		moveHLSelectionSnapshot = new LinkSelectionSet(moveCount);
		connVisLinkSelection = new LinkSelectionSet(moveCount);
		linksByActiveAreasAndMode = new LinkSelectionSet(moveCount);
		linksByDQBand = new LinkSelectionSet(moveCount);

		// sequence management structure
		selectionSequence = new ArrayList<Integer>();

		// compound (filtered) info structures as result of spatial selection operations
		compoundAreaSelection = new IterableBitSet(areaCount);
		compoundLinkSelection = new IterableBitSet(moveCount);

		// init and update all subsystems based on snapshot and reference views
		initLinkIncidenceMaps(linkDescriptors);
		initSpatialIndex(preprojectedAreaCentroids);
		initLayerSnapshots();
		// The snapshot initializers are called with false to avoid repeated recomputation; this
		// single full update brings the compound sets in line with all snapshots.
		updateCompoundSelections(false);
    }
    
    
    /**
     * Builds snapshots of all relevant information from the AREAS and MOVES layers so that the selection manager
     * has an intermediate layer with which it manages and processes all state requests for selecting 
     * geo-data elements, and registers this manager as filter listener on both layers.
     */
    private void initLayerSnapshots() {
        // area filter snapshot init
        if (areasLayer == null || areasLayer.getObjectCount() < 1) {
        	// Without area objects no filter listener is registered and every area counts as
        	// passing the filter.
        	areasLayerFilterSnapshot.setAll();

        } else {
            FilterManager fMan = areasLayer.getFilterManager();
            fMan.addFilterListener(this, areasLayer.getEntitySetIdentifier());
            updateFromAreaFilter(false);
        }

        // area highlighter snapshot init
        Highlighter hl = core.getHighlighterForSet(areasLayer.getEntitySetIdentifier());
        // Without a highlighter the snapshot stays empty, which the compound update treats as no
        // restriction.
        if (hl != null) { // Maybe we get lucky and there is a highlighter already
            updateFromAreasHighlighter(hl.getSelectedObjects(), false);
        } else {
			areaHLSelectionSnapshot.clear();
        }

        // link filter snapshot init
        if (movesLayer == null || movesLayer.getObjectCount() < 1) {
        	movesLayerFilterSnapshot.selectAll();

        } else {
            FilterManager fMan = movesLayer.getFilterManager();
            fMan.addFilterListener(this, movesLayer.getEntitySetIdentifier());
            updateFromMovesFilter(false);
        }

        // link highlighter snapshot init
        hl = core.getHighlighterForSet(movesLayer.getEntitySetIdentifier());
        if (hl != null) { // Maybe we get lucky and there is a highlighter already
            updateFromMovesHighlighter(hl.getSelectedObjects(), false);
        } else {
        	moveHLSelectionSnapshot.removeAll();
        }
    }

    /**
	 * Initialize reverse incidence mapping between areas and links, i.e., the bitset representation for the 
	 * Lin(v) and Lout(v) sets of a vertex v, plus the set of self-links.
	 * @param lpds Link descriptors that describe the moves layer in terms of areas layer element indices.
     */
    private void initLinkIncidenceMaps(LinkPrimitiveDescriptor[] lpds) {
		// initialize the arrays            	
		inLinks = new IterableBitSet[areasLayer.getObjectCount()];
		outLinks = new IterableBitSet[areasLayer.getObjectCount()];
		selfLinks = new IterableBitSet(movesLayer.getObjectCount());
		for (int i = 0; i < areasLayer.getObjectCount(); i++) {
			inLinks[i] = new IterableBitSet(lpds.length);
			outLinks[i] = new IterableBitSet(lpds.length);
		}

		// populate incidences
		for (LinkPrimitiveDescriptor lpd : lpds) {
			// links with unknown areas have no descriptor (DrawGraphics skips them)
			if (lpd == null)
				continue;
			// Start and end area indices must lie within the area count, and descriptor indices
			// within the move count. Otherwise the array access or bit set goes out of range. A
			// self-link is recorded in both the in- and out-set of its area.
			inLinks[lpd.getEndAreaIndex()].set(lpd.getIndex());
			outLinks[lpd.getStartAreaIndex()].set(lpd.getIndex());
			if (lpd.getStartAreaIndex() == lpd.getEndAreaIndex()) {
				selfLinks.set(lpd.getIndex());
			}
		}
	}
	
	/**
	 *
	 * Initializes the spatial index on the area centroids, using the geometric bounds given in areaBounds. 
	 * The centroids are moved by the minimum corner of areaBounds and divided by
	 * max(areaBounds.width, areaBounds.height) * MAP_EXTENT_HEADROOM, which maps them into the unit square,
	 * and are then scaled by bucketsPerAxis into index space.
	 * <p/>
	 * The spatial index is always filled from scratch; each stored payload holds the index of the area
	 * in the areas layer.
	 *
	 * @param preprojectedAreaCentroids Raw centroids of the area polygons in the areas CGIS layer.
	 */
	private void initSpatialIndex(Point2f[] preprojectedAreaCentroids) {		
		// Create index domain mapping used in index construction
		double mapExtent = Math.max(areaBounds.getWidth(), areaBounds.getHeight());
		// Using max(width, height) gives both axes the same scale, so aspect ratio is kept and the
		// shorter axis fills only part of the unit square. The 1.01 headroom keeps a centroid on
		// the far edge below 1.0. For example, with extent 100 and 64 buckets, the edge point
		// gives 100/101 ≈ 0.990, times 64 is 63.37, so bucket 63. Without the headroom it would
		// give 1.0 * 64 = bucket 64, one past the last bucket.
		mapExtent *= MAP_EXTENT_HEADROOM;
		double xOff = areaBounds.getMinX();
		double yOff = areaBounds.getMinY();

		// Scale and move the area centroids into the normalized interval [0,1]^2 for indexing
		normalizedAreaCentroids = new Point2d[preprojectedAreaCentroids.length];
		for (int i = 0; i < preprojectedAreaCentroids.length; i++) {
			normalizedAreaCentroids[i] =
				new Point2d(
					(preprojectedAreaCentroids[i].x - xOff) / mapExtent,
					(preprojectedAreaCentroids[i].y - yOff) / mapExtent);
		}

		// Generate spatial index over area polygon centroids
		spatialIndex = new QuadTree<IterableBitSet>(0, 0, bucketsPerAxis, bucketsPerAxis);
		spatialIndex.setDataRetentionPolicy(DataRetentionPolicy.InnerNodeAggregates);
		spatialIndex.setDataManager(new QtBitsetDataManager());

		Point2d minPt = new Point2d(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY),
				maxPt = new Point2d(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY),
				minPn = new Point2d(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY),
				maxPn = new Point2d(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
		int ixMin = Integer.MAX_VALUE, ixMax = Integer.MIN_VALUE, iyMin = Integer.MAX_VALUE, iyMax = Integer.MIN_VALUE; 
		Point2d mp = new Point2d();
		int count = normalizedAreaCentroids.length;

		for (int i = 0; i < normalizedAreaCentroids.length; i++) {	
			// The raw and normalized min/max values are collected only for the statistics printed
			// below.
			mp.set(preprojectedAreaCentroids[i]);
			if (mp.x < minPt.x) minPt.x = mp.x; 
			if (mp.x > maxPt.x) maxPt.x = mp.x; 
			if (mp.y < minPt.y) minPt.y = mp.y; 
			if (mp.y > maxPt.y) maxPt.y = mp.y;
			mp.set(normalizedAreaCentroids[i]);
			if (mp.x < minPn.x) minPn.x = mp.x; 
			if (mp.x > maxPn.x) maxPn.x = mp.x; 
			if (mp.y < minPn.y) minPn.y = mp.y; 
			if (mp.y > maxPn.y) maxPn.y = mp.y;
			// scaling normalized points for index generation
			int bucketX = (int)(normalizedAreaCentroids[i].x * bucketsPerAxis),
					bucketY = (int)(normalizedAreaCentroids[i].y * bucketsPerAxis);
			normalizedAreaCentroids[i].scale(bucketsPerAxis);
			if (bucketX < ixMin) ixMin = bucketX; 
			if (bucketX > ixMax) ixMax = bucketX; 
			if (bucketY < iyMin) iyMin = bucketY; 
			if (bucketY > iyMax) iyMax = bucketY;
			// payload: bitset holding only the index of this area
			IterableBitSet value = new IterableBitSet(count);
			value.set(i);
			spatialIndex.insert(bucketX, bucketY, value);
		}

		System.out.println("Spatial index built. Statistics:");
		System.out.printf("  Map bounds:            x (lon) [%.4f, %.4f] y (lat) [%.4f, %.4f]\n", 
				areaBounds.getMinX(), areaBounds.getMaxX(), areaBounds.getMinY(), areaBounds.getMaxY());
		System.out.printf("  Index region (square): x (lon) [%.4f, %.4f] y (lat) [%.4f, %.4f]\n", xOff, xOff+mapExtent, yOff, yOff+mapExtent);
		System.out.printf("  Index buckets per axis: %d\n", bucketsPerAxis);
		System.out.println("  Indexed point set value ranges:");
		System.out.printf("    Raw coordinate value ranges:        x [%.4f, %.4f] y [%.4f, %.4f]\n", minPt.x, maxPt.x, minPt.y, maxPt.y);
		System.out.printf("    Normalized coordinate value ranges: x [%.4f, %.4f] y [%.4f, %.4f]\n", minPn.x, maxPn.x, minPn.y, maxPn.y);
		System.out.printf("    Non-empty bucket index ranges:      x [%d, %d] y [%d, %d]\n", ixMin, ixMax, iyMin, iyMax);
		
	}

	
	/* ****************************************************************************************************************
	 *   CONFIGURATION METHODS
	 ******************************************************************************************************************/
	

	/**
	 * Returns whether selection is configured to be propagated to place this manager's state back into the global selection
	 * context.
	 * @see spade.vis.conn_vis.vis.LinkSelectionManager#setPropagateSelection(boolean)
	 * @return true iff selection propagation is active.
     */
	public boolean isSelectionPropagated() {
		return propagate;
	}

	/**
	 * Toggles selection propagation, i.e., replacement of all information in the global selection context by the 
	 * information encoded in the internal state of this manager. When activated, the current selection is
	 * propagated immediately.
	 * @param propagate <code>true</code> to activate state propagation, <code>false</code> to disable it.
     */
	public void setPropagateSelection(boolean propagate) {
		this.propagate = propagate;
		
		if (propagate) {
			propagateSelectionsToHighlighters();
		}
	}

	/**
	 * Returns whether selections are interpreted as an ordered sequence of areas
	 * <code>(s0, ..., sn)</code>. In sequence mode, the links connecting successive areas of the sequence
	 * are selected instead of all links incident with the active areas.
	 *
	 * @see spade.vis.conn_vis.vis.LinkSelectionManager#setSelectionSequence(boolean)
	 * @return true iff sequence mode is active.
     */
	public boolean isSelectionSequence() {
		return sequence;
	}

	/**
	 * Toggles selection sequence mode. Only active if the setting is actually changed.
	 * <p/>
	 * <b>Careful</b>: Activation of selection sequence mode clears the recorded selection sequence.
	 * @param sequence The switch that states whether sequence mode will be on or off.
     */
	public void setSelectionSequence(boolean sequence) {
		// Turning sequence mode on discards the recorded sequence. Turning it off keeps it, but
		// the sequence is ignored until the mode is on again.
		if (this.sequence != sequence) {
			this.sequence = sequence;
			
			// Purge old selection order information.
			if (sequence) {
				selectionSequence.clear();
			}
			
			updateCompoundSelections(true);
		}
	}

	/**
	 * Returns the directional link filtering mode active for this link selection manager.
	 *
	 * @return The current link mode.
     */
	public LinkMode getLinkMode() {
		return linkMode;
	}

	/**
	 * Attempts to modify the currently active directional link filtering mode. Only action
	 * is performed if the argument is actually different from the current flag state.
	 * @param newMode New state to attempt to set.
     */
	public void setLinkMode(LinkMode newMode) {
		if (linkMode != newMode) {
			linkMode = newMode;

			updateCompoundSelections(true);
		}
	}

	/**
	 * Returns the configuration state that determines whether self-links are included in
	 * area-based link selections.
	 * @return The filtering configuration state.
	 * @see spade.vis.conn_vis.vis.LinkSelectionManager#setIncludeSelfLinks setIncludeSelfLinks
     */
	public boolean includeSelfLinks() {
		return includeSelfLinks;
	}

	/**
	 * Attempts to set the active self-link configuration state to the given <code>include</code> argument value. The 
	 * action has an effect only if the new setting is actually different from the current configuration status of the 
	 * status flag.
	 * @param include The new self link configuration flag, <code>true</code> to allow reflexive links (links 
	 *	with the same start and end area), <code>false</code> to suppress them.
     */
	public void setIncludeSelfLinks(boolean include) {
		if (includeSelfLinks != include) {
			includeSelfLinks = include;

			updateCompoundSelections(true);
		}
	}

	/**
	 * Returns whether the DQ band is active in this LinkSelectionManager, i.e., whether it restricts
	 * the compound link selection.
	 * @return <code>true</code> iff it is active, and <code>false</code> if it is not.
	 * @see spade.vis.conn_vis.vis.LinkSelectionManager#setDQBandActive(boolean) related method
	 */
	public boolean isDQBandActive() {
		return dqBandActive;
	}

	/**
	 * Toggles the activation of the DQ band and (as a side effect) re-evaluates link selection values, based on the
	 * current values of remaining selection parameters and the DQ band values themselves. This method has effect only
	 * if the new status parameter actually indicates a status change, i.e., if <code>dqBandActive != dqBand</code>.
	 *
	 * @param dqBand <code>true</code> to activate, or <code>false</code> to deactivate spatial selection.
	 * @see spade.vis.conn_vis.vis.LinkSelectionManager#isDQBandActive() complementary method: status retrieval.
     */
	public void setDQBandActive(boolean dqBand) {
		if (dqBandActive != dqBand) {
			dqBandActive = dqBand;
			
			// After changing the status, we'll always have to recompute
			if (!updateLinkSelectionFromDQBand(dqBandState)) {
				updateCompoundSelections(true);
			}
		}
	}

	/**
	 * Returns a reference to the stored DQ band state object, which may be <code>null</code>.
	 * @return Reference to currently valid DQ band state.
	 * @see #updateLinkSelectionFromDQBand
     */
	public DQBandState getDQBandState() {
		return dqBandState;
	}

	public boolean isDirectionFiltering() {
		return directionFiltering;
	}
	public void setDirectionFiltering(boolean active) {
		if (directionFiltering != active) {
			directionFiltering = active;

			// The direction filter only affects the DQ link set, so there is nothing to recompute
			// while the band is inactive.
			if (dqBandActive) {
				// Only then it makes sense to recompute the active set of links
				updateLinkSelectionFromDQBand(dqBandState);
			}
		}
	}

	public double getDirectionFilterCutoffDegrees() {
		// This is the inverse of the setter's mapping, so it always reports a value in [0, 90].
		return Math.toDegrees(Math.acos(dirFilterCutoffCos));
	}

	public void setDirectionFilterCutoff(double cutoffDegrees) {
		// clamp to [0, 90] degrees
		double coRad = Math.toRadians(Math.abs(cutoffDegrees % 360));
		if (coRad > (Math.PI/2)) coRad = Math.PI/2;
		dirFilterCutoffCos = Math.cos(coRad);

		if (directionFiltering && dqBandActive) {
			// Only then it makes sense to recompute the active set of links
			updateLinkSelectionFromDQBand(dqBandState);
		}
	}

	
	/* ****************************************************************************************************************
	 *   RETRIEVAL STATE QUERIES
	 ******************************************************************************************************************/
	

	/**
	 * Returns whether there is a subset of areas selected in the ConnVis
	 * @return <code>true</code> if there is a subset of elements in the areas layer selected
     */
	public boolean isAreaSubset() {
		return !connVisAreaSelection.isEmpty();
	}

	/**
	 * Checks whether AREA with the given ID is currently durably highlighted by the highlighter associated
	 * to the AREAS layer.
	 * @param areaId Identifier of the AREA in the AREAS layer in question.
	 * @return <code>true</code> iff the element is durably highlighted.
     */
	public boolean isAreaDurablyHighlighted(String areaId) {
		return isAreaDurableyHighlighted(areasLayer.getObjectIndex(areaId));
	}

	/**
	 * Checks whether AREA with the given index is currently durably highlighted by the highlighter associated
	 * to the AREAS layer.
	 * @param areaIndex Index of the AREA in the AREAS layer in question.
	 * @return <code>true</code> iff the element is durably highlighted.
     */
	public boolean isAreaDurableyHighlighted(int areaIndex) {
		return areaHLSelectionSnapshot.get(areaIndex);
	}

	/**
	 * Checks whether an element with the given ID is currently determined active by the filter of the
	 * AREAS layer. Implemented by retrieving the element's index from the AREAS layer and then
	 * delegating to areaPassesCGISFilter(int).
	 * @param areaId ID of the element in the AREAS layer in question.
	 * @return <code>true</code> if the element is currently allowed to pass through the filter of the AREAS 
	 * layer, and <code>false</code> if it is not.
	 * @see spade.vis.database.ObjectFilter
	 * @see spade.vis.conn_vis.vis.LinkSelectionManager#areaPassesCGISFilter(int) delegate implementation method.
     */
	public boolean areaPassesCGISFilter(String areaId) {
		return areaPassesCGISFilter(areasLayer.getObjectIndex(areaId));
	}

	/**
	 * Checks whether an element with the given index is currently determined active by the filter of the
	 * AREAS layer. 
	 * @param areaIndex Index of the element in the AREAS layer in question.
	 * @return <code>true</code> if the element is currently allowed to pass through the filter of the AREAS 
	 * layer, and <code>false</code> if it is not.
	 * @see spade.vis.database.ObjectFilter
     */
	public boolean areaPassesCGISFilter(int areaIndex) {
		return areasLayerFilterSnapshot.get(areaIndex);
	}
	
	/**
	 * Checks whether an AREA with the given ID is currently selected in the ConnVis. This method uses the given
	 * area ID to retrieve its index in the source layer first, but is otherwise equal
	 * to this class's method isAreaSelectedInCV(int).
	 * @param areaId Identifier of the AREA in the AREAS layer in question.
	 * @return <code>true</code> if the AREA element is selected and <code>false</code> otherwise.
	 * @see spade.vis.conn_vis.vis.LinkSelectionManager#isAreaSelectedInCV(int) isAreaSelectedInCV (by index).
     */
	public boolean isAreaSelected(String areaId) {
		return isAreaSelectedInCV(areasLayer.getObjectIndex(areaId));
	}

	/**
	 * Checks whether an AREA with the given index is currently selected in the ConnVis.
	 * @param areaIndex Index of the AREA in the AREAS layer in question.
	 * @return <code>true</code> if the AREA element is selected and <code>false</code> otherwise.
     */
	public boolean isAreaSelectedInCV(int areaIndex) {
		return connVisAreaSelection.get(areaIndex);
	}
	
	/**
	 * Checks whether an AREA entity with the given ID is currently active in the ConnVis management state,
	 * i.e., is determined active by means of the given filter and selection settings. 
	 * <p/>
	 * Performs look-up of the given ID to get the area's index and then delegates the query to isAreaActive(int).
	 * @param areaId Identifier of the AREA in the AREAS layer in question.
	 * @return <code>true</code> if the AREA element is active and <code>false</code> otherwise.
	 * @see spade.vis.conn_vis.vis.LinkSelectionManager#isAreaActive(int) isAreaActive (by index).
     */
	public boolean isAreaActive(String areaId) {
		return isAreaActive(areasLayer.getObjectIndex(areaId));
	}

	/**
	 * Checks whether AREA with the given index is active based on direct or indirect selection (i.e., 
	 * by application of active filters).
	 * @param areaIndex Index of the AREA in the AREA layer in question
	 * @return Activity status of the area in question.
     */
	public boolean isAreaActive(int areaIndex) {
		return compoundAreaSelection.get(areaIndex);
	}

	/**
	 * Returns a (copy of the) set of areas that is currently durably highlighted.
	 * @return (Copy of) the set of currently highlighted areas by index.
     */
	public IterableBitSet getDurablyHighlightedAreas() {
		return new IterableBitSet(areaHLSelectionSnapshot);
	}

	/**
	 * Returns a (copy of the) set of (by-index encoded) areas that currently pass the filter of the areas CGIS layer.
	 * @return (Copy of) the set of areas passing the filter by index.
     */
	public IterableBitSet getAreasPassingCGISFilter() {
		return new IterableBitSet(areasLayerFilterSnapshot);
	}

	/**
	 * Returns a (copy of the) set of (by-index encoded) areas that are currently selected in the ConnVis.
	 * @return (Copy of) the set of areas selected in the ConnVis by index.
     */
	public IterableBitSet getAreasSelectedInCV() {
		return new IterableBitSet(connVisAreaSelection);
	}

	public IterableBitSet getActiveAreas() {
		return new IterableBitSet(compoundAreaSelection);
	}

	
	/* ****************************************************************************************************************
	 *   INTERNAL SELECTION MODIFICATION
	 ******************************************************************************************************************/


	/**
	 * Adds the AREA with the given ID in the CGIS layer associated to this ConnVis to the set of currently
	 * selected elements in the selection context and returns the previous selection state of the element.
	 * <p/>
	 * This selection is not propagated to the highlighter.
	 * @param areaId ID of the area to be added to the selection set in an additive manner.
	 * @return <code>true</code> if the AREA element has already been selected before or <code>false</code> otherwise.
     */
	public boolean addAreaToCVSelection(String areaId) {
		return addAreaToCVSelection(areasLayer.getObjectIndex(areaId));
	}

	/** 
	 * Replaces the ConnVis area selection by the single area with the given index.
	 * @param areaIndex Index of the area in the AREAS layer in question.
	 * @return <code>true</code> if the selection has changed.
     */
	public boolean selectSingleAreaInCV(int areaIndex) {
		// This is a no-op when the area is already the only selected one. It does not touch the
		// selection sequence and does not push to the highlighter.
		boolean wasSingleSelected = connVisAreaSelection.cardinality() == 1 && connVisAreaSelection.get(areaIndex);
		
		if (!wasSingleSelected) {
			connVisAreaSelection.clear();
			connVisAreaSelection.set(areaIndex);
			updateCompoundSelections(false);
		}
		
		return !wasSingleSelected;
	}
	
	/**
	 * Adds the AREA with the given index in the CGIS layer associated to this ConnVis to the set of currently
	 * selected elements in the selection context and returns the previous selection state of the element.
	 * In sequence mode, the area is also appended to the selection sequence.
	 * <p/>
	 * This selection is not propagated to the highlighter.
	 * @param areaIndex Index of the area to be added to the selection set in an additive manner.
	 * @return <code>true</code> if the AREA element has already been selected before or <code>false</code> otherwise.
     */
	public boolean addAreaToCVSelection(int areaIndex) {
		boolean wasSelected = connVisAreaSelection.get(areaIndex);
		connVisAreaSelection.set(areaIndex);

		if (sequence) {
			selectionSequence.add(new Integer(areaIndex));
		}

		// In sequence mode the sequence grows even when the area was already selected, so the
		// selection is recomputed anyway. Duplicates in the sequence are allowed.
		if (!wasSelected || sequence) {
			updateCompoundSelections(false);
		}
		return wasSelected;
	}

	/**
	 * Selects all AREA elements in the given <code>areaIndices</code> argument.
	 * @param areaIndices Set of area element indices to select.
	 * @return <code>true</code> if the selection has changed.
     */
	public boolean addAreasToCVSelection(IterableBitSet areaIndices) {
		// The union is built on a copy so that an unchanged selection triggers no recomputation.
		// The set is updated in place to keep the same bitset object.
		IterableBitSet newSelection = new IterableBitSet(connVisAreaSelection);
		newSelection.or(areaIndices);

		boolean changed = !connVisAreaSelection.equals(newSelection);

		if (changed) {
			connVisAreaSelection.clear();
			connVisAreaSelection.or(newSelection);

			updateCompoundSelections(false);
		}

		return changed;
	}

	/**
	 * Selects all AREA elements in the areas CGIS layer.
	 * @return <code>true</code> if the selection has changed.
     */
	public boolean selectAllAreasInCV() {
		if (!connVisAreaSelection.isFull()) {
			connVisAreaSelection.setAll();

			updateCompoundSelections(false);
			propagateSelectionToHighlighter(areasLayer, connVisAreaSelection);
			return true;
		} else
			return false;
	}

	/**
	 * Removes the AREA with the given ID in the areas layer from the set of currently
	 * selected elements in the selection context and returns the previous selection state of the element.
	 * @param areaId Identifier of the AREA to be removed from the selection set.
	 * @return <code>true</code> if the AREA element has already been selected before or <code>false</code> otherwise.
     */
	public boolean removeAreaFromCVSelection(String areaId) {
		return removeAreaFromCVSelection(areasLayer.getObjectIndex(areaId));
	}

	/**
	 * Removes the AREA with the given index in the areas layer from the set of currently
	 * selected elements in the selection context and returns the previous selection state of the element.
	 * In sequence mode, its last occurrence is also removed from the selection sequence.
	 * @param areaIndex Index of the AREA to be removed from the selection set.
	 * @return <code>true</code> if the AREA element has already been selected before or <code>false</code> otherwise.
     */
	public boolean removeAreaFromCVSelection(int areaIndex) {
		boolean wasSelected = connVisAreaSelection.get(areaIndex);
		connVisAreaSelection.clear(areaIndex);

		if (wasSelected && sequence) {
			// lastIndexOf matches by equals on the Integer. remove(int) then removes by position,
			// so the last occurrence is dropped, not a value.
			int selIdx = selectionSequence.lastIndexOf(new Integer(areaIndex));
			if (selIdx >= 0) {
				selectionSequence.remove(selIdx);
			}
		}

		// The sequence is edited only if the area was selected. The recomputation and highlighter
		// push still run in sequence mode even when nothing changed.
		if (wasSelected || sequence) {
			updateCompoundSelections(false);
			propagateSelectionToHighlighter(areasLayer, connVisAreaSelection);
		}
		return wasSelected;
	}

	/**
	 * Clears the ConnVis area selection.
	 * @return <code>true</code> if there were selected areas to clear.
	 */
	public boolean clearCVAreaSelection() {
		if (!connVisAreaSelection.isEmpty()) {
			connVisAreaSelection.clear();

			updateCompoundSelections(false);
			propagateSelectionToHighlighter(areasLayer, connVisAreaSelection);
			return true;
		} else
			return false;
	}

	/**
	 * Toggles the selection status of the element with the given ID in the areas layer.
	 * @param areaId The ID of the element whose selection status is to be toggled.
	 * @return <code>true</code> if the element is valid and its selection state has been toggled.
     */
	public boolean toggleCVAreaSelection(String areaId) {
		return toggleCVAreaSelection(areasLayer.getObjectIndex(areaId));
	}

	/**
	 * Toggles the selection status of the element with the given index in the areas layer.
	 * @param areaIndex The index of the element whose selection status is to be toggled.
	 * @return <code>true</code> if the element is valid and its selection state has been toggled.
     */
	public boolean toggleCVAreaSelection(int areaIndex) {
		// Indices outside [0, range) are rejected without any change. Flipping does not update the
		// selection sequence.
		if (areaIndex < 0 || areaIndex >= connVisAreaSelection.range())
			return false;
		
		// Flip the status in the appropriate selection type
		connVisAreaSelection.flip(areaIndex);

		updateCompoundSelections(false);
		propagateSelectionToHighlighter(areasLayer, connVisAreaSelection);
		
		return true;
	}

	public boolean isLinkSelected(String linkId) {
		return isLinkSelected(movesLayer.getObjectIndex(linkId));
	}

	public boolean isLinkSelected(int linkIndex) {
		return connVisLinkSelection.isSelected(linkIndex);
	}

	public boolean isLinkSelected(LinkPrimitiveDescriptor lpd) {
		return isLinkSelected(lpd.getIndex());
	}

	public IterableBitSet getSelectedLinks() {
		return connVisLinkSelection.getSelectionMask();
	}

	public boolean isLinkActive(String linkId) {
		return isLinkActive(movesLayer.getObjectIndex(linkId));
	}

	public boolean isLinkActive(int linkIndex) {
		return compoundLinkSelection.get(linkIndex);
	}

	public boolean isLinkActive(LinkPrimitiveDescriptor lpd) {
		return isLinkActive(lpd.getIndex());
	}

	public IterableBitSet getActiveLinks() {
		return new IterableBitSet(compoundLinkSelection);
	}

	/* ****************************************************************************************************************
	 *   IMPLEMENTATION of PropertyChangeListener
	 ******************************************************************************************************************/

	/**
	 * Event handling callback; only logs the received event.
	 * @param evt The received event.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Events are only logged here; the snapshots change only through the update methods.
		System.out.println("[SelectionManager] Received state change:");
		System.out.println("\t" + evt.toString());
	}

	/**
	 * Transient highlighting callback; only logs the call and reports no change.
	 * @param setId Set that received a transient highlighting change event.
	 * @param highlighted Highlighted object IDs received as event payload.
	 * @return Always <code>false</code>.
     */
	public boolean applyHighlighterTransientChange(String setId, Vector highlighted) {
		System.out.printf("[SelectionManager] Received highlightSetChanged for set ID '%s'\n", setId);
        return false;
	}

	/**
	 * Durable highlighting (selection) callback.
	 * @param setId Set that is hit by a durable highlighting change.
	 * @param selected Selected object IDs received as event payload.
	 * @return <code>true</code> if a snapshot has changed.
     */
	public boolean applyHighlighterSelectionChange(String setId, Vector selected) {
		System.out.printf("[SelectionManager] Received selectSetChanged for set ID '%s'\n", setId);
		
		boolean changed = false;

		if (areasLayer.getEntitySetIdentifier().equals(setId)) {
			// If both layers share the set identifier, both snapshots are updated.
			changed |= updateFromAreasHighlighter(selected, true);
		}
		if (movesLayer.getEntitySetIdentifier().equals(setId)) {
			changed |= updateFromMovesHighlighter(selected, true);
		}

		return changed;
	}

	/**
	 * Sets the highlighter snapshot of the AREAS layer to the objects given in selObj, with update switch for compound
	 * selections.
	 * @param selObj IDs of the durably highlighted areas, may be <code>null</code>.
	 * @param updateCompounds Whether to recompute the compound selections on a change.
	 * @return <code>true</code> if the snapshot has changed.
     */
	private boolean updateFromAreasHighlighter(Vector<?> selObj, boolean updateCompounds) {
		System.out.printf("[SelectionManager] invoked updateFromAreasHighlighter(%b)\n", updateCompounds);

		IterableBitSet newSelection = new IterableBitSet(areaHLSelectionSnapshot.range());
		if (selObj != null && !selObj.isEmpty()) {
			Iterator<?> it = selObj.iterator();
			while (it.hasNext()) {
				// Every payload element must be a String id, or the cast throws
				// ClassCastException.
				String id = (String)it.next();
				newSelection.set(areasLayer.getObjectIndex(id));
			}
		}

		System.out.printf("[SelectionManager] AREAS layer filter now signals %d durably highlighted object indices\n", newSelection.cardinality());

		// The comparison is made before the in-place update so the caller learns whether anything
		// changed.
		boolean stateChanged = ! areaHLSelectionSnapshot.equals(newSelection);

		if (stateChanged) {
			areaHLSelectionSnapshot.clear();
			areaHLSelectionSnapshot.or(newSelection);

			if (updateCompounds) {
				updateCompoundSelections(false);
			}
		}

		return stateChanged;

	}

	/**
	 * Updates/synchronizes the cached snapshot of the filtered set of elements in the AREAS layer with the
	 * current filter of the AREAS layer.
	 * @return <code>true</code> if the snapshot has changed.
	 */
	public boolean updateAreaSelectionFromLayerFilter() {
		return updateFromAreaFilter(true);
	}

	/**
	 * Rebuilds the filter snapshot of the AREAS layer from the layer's object filter.
	 * 
	 * @param updateCompounds Whether to recompute the compound selections on a change.
	 * @return <code>true</code> if the snapshot has changed.
     */
	private boolean updateFromAreaFilter(boolean updateCompounds) {
		System.out.printf("[SelectionManager] invoked updateFromAreasFilter(%b)\n", updateCompounds);

		ObjectFilter of = areasLayer.getFilterManager().getObjectFilter(areasLayer.getEntitySetIdentifier());

		IterableBitSet newSelection = new IterableBitSet(areasLayerFilterSnapshot.range());
		// Without a filter, or when the filter filters nothing, all areas count as active.
		if (of != null && of.areObjectsFiltered()) {
			// rebuild the snapshot
			for (int i = 0; i < areasLayer.getObjectCount(); i++) {
				newSelection.set(i, of.isActive(areasLayer.getObjectId(i)));
			}
		} else {
			newSelection.setAll();
		}

		System.out.printf("[SelectionManager] AREAS layer filter now signals %d active object indices\n", newSelection.cardinality());

		boolean stateChanged = ! areasLayerFilterSnapshot.equals(newSelection);

		if (stateChanged) {
			areasLayerFilterSnapshot.clear();
			areasLayerFilterSnapshot.or(newSelection);

			if (updateCompounds) {
				updateCompoundSelections(false);
			}
		}

		return stateChanged;
	}

	/**
	 * Sets the highlighter snapshot of the MOVES layer to the objects given in selObj.
	 * @param selObj IDs of the durably highlighted links, may be <code>null</code>.
	 * @param updateCompounds Whether to recompute the compound link selection on a change.
	 * @return <code>true</code> if the snapshot has changed.
     */
	private boolean updateFromMovesHighlighter(Vector<?> selObj, boolean updateCompounds) {
		System.out.printf("[SelectionManager] invoked updateFromMovesHighlighter(%b)\n", updateCompounds);

		IterableBitSet newSelection = new IterableBitSet(moveHLSelectionSnapshot.indexRange());
		if (selObj != null && !selObj.isEmpty()) {			
			Iterator<?> it = selObj.iterator();
			while (it.hasNext()) {
				String id = (String)it.next();
				newSelection.set(movesLayer.getObjectIndex(id));
			}
		}

		System.out.printf("[SelectionManager] MOVES layer highlighter now signals %d durably highlighted object indices\n", newSelection.cardinality());

		// Only links depend on the moves highlighter, so only the link part is recomputed below.
		boolean stateChanged = moveHLSelectionSnapshot.replaceSelectionWith(newSelection);

		if (stateChanged && updateCompounds) {
			updateCompoundSelections(true);
		}

		return stateChanged;
	}

	/**
	 * Updates/synchronizes the cached snapshot of the filtered set of elements in the MOVES layer with the
	 * current filter of the MOVES layer.
	 * @return <code>true</code> if the snapshot has changed.
	 */
	public boolean updateMovesSelectionFromLayerFilter() {
		return updateFromMovesFilter(true);
	}

	/**
	 * Rebuilds the filter snapshot of the MOVES layer from the layer's object filter.
	 * @param updateCompounds Whether to recompute the compound link selection on a change.
	 * @return <code>true</code> if the snapshot has changed.
     */
	private boolean updateFromMovesFilter(boolean updateCompounds) {
		System.out.printf("[SelectionManager] invoked updateFromMovesFilter(%b)\n", updateCompounds);

		ObjectFilter of = movesLayer.getFilterManager().getObjectFilter(movesLayer.getEntitySetIdentifier());

		IterableBitSet newSelection = new IterableBitSet(movesLayer.getObjectCount());
		if (of != null && of.areObjectsFiltered()) {
			// rebuild the snapshot
			for (int i = 0; i < movesLayer.getObjectCount(); i++) {
				newSelection.set(i, of.isActive(movesLayer.getObjectId(i)));
			}

		} else {
			newSelection.setAll();
		}

		System.out.printf("[SelectionManager] MOVES layer filter now signals %d active object indices\n", newSelection.cardinality());

		boolean stateChanged = movesLayerFilterSnapshot.replaceSelectionWith(newSelection);

		if (stateChanged && updateCompounds) {
			updateCompoundSelections(true);
		}

		return stateChanged;
	}

	/**
	 * Sets the DQ band state to the given band, and recomputes link selection based on the new data.
	 * A <code>null</code> band selects all links.
	 * @param band The new DQ band state, may be <code>null</code>.
	 * @return The state flag of the underlying link subset state object, indicating whether a state change has indeed 
	 * happened.
	 */
	public boolean updateLinkSelectionFromDQBand(DQBandState band) {
		// The given band is stored even when the DQ band is inactive. setDQBandActive passes
		// the stored band state here, so toggling the band keeps it.
		dqBandState = band;

		// All link bitsets share the move count as range. With a null band every bit is flipped
		// on, so the DQ restriction selects every link.
		IterableBitSet dqInLinks = new IterableBitSet(compoundLinkSelection.range());
		if (dqBandState == null) {
			// Select entire link set
			dqInLinks.flip();
		} else {
			// Transform the DQ band boundaries into index space
			// computed transform: translate(-off.x, -off.y) then scale(scaling)
			Point2d offset = new Point2d(areaBounds.getMinX(), areaBounds.getMinY());
			// This scale must match initSpatialIndex exactly: the same offset and the same
			// max-extent times MAP_EXTENT_HEADROOM, times bucketsPerAxis. Otherwise the
			// transformed boundaries and the stored index-space centroids would be in different
			// coordinate frames. For example, with width 200, height 100 and 64 buckets: scale =
			// 64 / (200 * 1.01) ≈ 0.3168, so a point 101 units right of minX maps to x = 32.0.
			double scale = bucketsPerAxis / (Math.max(areaBounds.getWidth(), areaBounds.getHeight()) * MAP_EXTENT_HEADROOM);
			HalfspaceBoundary lowerBoundary = dqBandState.lowerBoundary().getTransformedCopy(offset, scale);
			HalfspaceBoundary upperBoundary = dqBandState.upperBoundary().getTransformedCopy(offset, scale);


			// Determine base links from areas
			// Two-step procedure: get entries for upper and lower boundary, check boundary-affected quadrants for individual area membership,
			// and then intersect the areas with the predefined incidence map.
			HalfSpaceQueryVisitor<IterableBitSet> hsqv = new HalfSpaceQueryVisitor<IterableBitSet>(lowerBoundary, true);
			spatialIndex.acceptVisitor(hsqv, TreeTraversalOrder.DepthFirst);
			IterableBitSet la1 = new IterableBitSet(normalizedAreaCentroids.length);
			// For each individual unit cell, add the payload
			for (IterableBitSet l : hsqv.getLeftValues()) {
				la1.or(l);
			}
			// Sidedness check required for boundary quadrants
			for (IterableBitSet uc : hsqv.getBoundaryValues()) {
				for (int b = uc.nextSetBit(0); b >= 0; b = uc.nextSetBit(b+1)) {
					// A result of >= 0 counts centroids lying exactly on the boundary as inside.
					if (lowerBoundary.sidednessOf(normalizedAreaCentroids[b]) >= 0) {
						la1.set(b);
					}
				}
			}
			// Second query for the upper boundary, same retrieval procedure as above
			hsqv = new HalfSpaceQueryVisitor<IterableBitSet>(upperBoundary, true);
			spatialIndex.acceptVisitor(hsqv, TreeTraversalOrder.DepthFirst);
			IterableBitSet la2 = new IterableBitSet(normalizedAreaCentroids.length);
			// For each individual unit cell, add the payload
			for (IterableBitSet l : hsqv.getLeftValues()) {
				la2.or(l);
			}
			// Sidedness check required for boundary quadrants
			for (IterableBitSet uc : hsqv.getBoundaryValues()) {
				for (int b = uc.nextSetBit(0); b >= 0; b = uc.nextSetBit(b+1)) {
					if (upperBoundary.sidednessOf(normalizedAreaCentroids[b]) >= 0) {
						la2.set(b);
					}
				}
			}

			// Areas inside the band
			la1.and(la2);
			
			// Intersection of the unions of in(vi) and out(vi): links that start and end inside the band
			IterableBitSet dqOutLinks = new IterableBitSet(compoundLinkSelection.range());
			// dqInLinks is still empty here, because it is only flipped when there is no band.
			// ORing the out- and in-links of the band areas and then ANDing keeps links that start
			// and end inside the band. For example, with band areas {2, 5}, link 2->5 is kept and
			// 2->7 is dropped.
			for (int b = la1.nextSetBit(0); b >= 0; b = la1.nextSetBit(b+1)) {
				dqOutLinks.or(outLinks[b]);
				dqInLinks.or(inLinks[b]);
			}
			dqInLinks.and(dqOutLinks);

			// Filter out links whose direction deviates too much from the band direction
			if (directionFiltering) {
				// Direction of the band itself
				Vector2d dqbDir = dqBandState.direction(true);
				// Filter links by dot product, using the cutoff giving the maximum deviation of their direction
				// from the one of the band
				for (int b = dqInLinks.nextSetBit(0); b >= 0; b = dqInLinks.nextSetBit(b+1)) {
					Vector2d linkDir = linkDescriptors[b].getDirectionInXYPlane();
					// With the default cutoff cos 45° ≈ 0.7071, links whose dot product with the
					// band direction is below it are dropped; a link pointing against the band
					// gives a negative product and is always dropped.
					if (dqbDir.dot(linkDir) < dirFilterCutoffCos) {
						dqInLinks.clear(b);
					}
				}
			}
		}
		// The compound selection is recomputed only when the DQ link set actually changed. It is
		// applied to the compound selection only while dqBandActive is set.
		boolean change = linksByDQBand.replaceSelectionWith(dqInLinks);

		if (change) {
			updateCompoundSelections(true);
		}
		return change;
	}

	
	/* ****************************************************************************************************************
	 *   SELECTION ALGEBRA EXECUTION (COMPUTATION OF COMPOUND SELECTION, SELECTION PROPAGATION)
	 ******************************************************************************************************************/
 
	/**
	 * Intersects the filter, highlighter and ConnVis selection information of the AREAS and MOVES layers to find
	 * the active subset of areas and links, and restricts the links further by the active areas, the link mode
	 * and, if active, the DQ band.
	 *
	 * @param onlyLinks Indicates whether only the compound link selection is supposed to be computed, leaving the
	 * compound area selection untouched.
     */
	private void updateCompoundSelections(boolean onlyLinks) {
		// An empty highlighter or ConnVis selection means no restriction rather than selecting
		// nothing. The layer filter is always applied. onlyLinks = true reuses the previous
		// compoundAreaSelection, so it is only valid when no area input has changed.
		if (!onlyLinks) {
			// intersection of the areas: filter, highlighter (if non-empty), ConnVis selection (if non-empty)
			compoundAreaSelection.clear();
			compoundAreaSelection.or(areasLayerFilterSnapshot);
			if (!areaHLSelectionSnapshot.isEmpty()) compoundAreaSelection.and(areaHLSelectionSnapshot);
			if (!connVisAreaSelection.isEmpty()) compoundAreaSelection.and(connVisAreaSelection);
		}

		// intersection of the links: filter, highlighter (if non-empty), ConnVis selection (if non-empty)
		compoundLinkSelection.clear();
		compoundLinkSelection.or(movesLayerFilterSnapshot.getSelectionMask());
		if (!moveHLSelectionSnapshot.isEmpty()) compoundLinkSelection.and(moveHLSelectionSnapshot.getSelectionMask());
		if (!connVisLinkSelection.isEmpty()) compoundLinkSelection.and(connVisLinkSelection.getSelectionMask());

		// We've computed the easy ones.
		updateLinkSelectionByActiveAreas();

		// Area-based link selection has to be done now:
		if (!linksByActiveAreasAndMode.isEmpty()) {
			compoundLinkSelection.and(linksByActiveAreasAndMode.getSelectionMask());
		}

		// And now, the DQ set, if the DQ band is active
		if (dqBandActive) {
			compoundLinkSelection.and(linksByDQBand.getSelectionMask());
		}
	}

	/**
	 * Renews the linksByActiveAreasAndMode selection, based on the current areas value found in compoundAreaSelection.
	 * Requires the compound area selection to be computed beforehand.
	 * @return <code>true</code> if the selection has changed.
	 */
	private boolean updateLinkSelectionByActiveAreas() {
		// Set all the link bits of links that are incident with the active areas,
		// according to the selected mode
		IterableBitSet newSelection;

		// In sequence mode the link mode only decides which end links are added; the per-area
		// switch below is skipped.
		if (sequence) {
			newSelection = updateLinkSelectionSequence();
		} else {
			newSelection = new IterableBitSet(linksByActiveAreasAndMode.indexRange());
			for (int b = compoundAreaSelection.nextSetBit(0); b >= 0; b = compoundAreaSelection.nextSetBit(b+1)) {
				switch (linkMode) {
				case Both:
					newSelection.or(inLinks[b]);
					newSelection.or(outLinks[b]);
					break;
				case InLinks:
					newSelection.or(inLinks[b]);
					break;
				case OutLinks:
					newSelection.or(outLinks[b]);
					break;
				}
			}
		}

		// Purge self-links if required
		if (!includeSelfLinks) {
			newSelection.andNot(selfLinks);
		}
		
		return linksByActiveAreasAndMode.replaceSelectionWith(newSelection);
	}

	/**
	 * Implements link selection for sequence mode: the union of the links leading from each active area of the
	 * selection sequence to its successor, plus, depending on the link mode, the in-links of the first or the
	 * out-links of the last area of the sequence.
	 *
	 * @return The resulting link selection.
     */
	private IterableBitSet updateLinkSelectionSequence() {
		// All link bitsets share the move count as range, so sizing from connVisLinkSelection
		// matches the incidence bitsets.
		IterableBitSet newSelection = new IterableBitSet(connVisLinkSelection.indexRange());

		if (!selectionSequence.isEmpty()) {
			for (int i = 0; i < selectionSequence.size() - 1; i++) {

				// Only the source area of each step must be active; its successor is not checked.
				// Duplicated areas in the sequence simply yield the same links again.
				if (compoundAreaSelection.get(selectionSequence.get(i))) {
					IterableBitSet connects = new IterableBitSet(outLinks[selectionSequence.get(i)]);
					connects.and(inLinks[selectionSequence.get(i+1)]);
					newSelection.or(connects);
				}
			}

			// In Both mode only the links between successive sequence areas are selected; no end
			// links are added.
			if (linkMode == LinkMode.InLinks) {
				// Get the first element
				newSelection.or(inLinks[selectionSequence.get(0)]);
			}
			if (linkMode == LinkMode.OutLinks) {
				// Get the last element
				newSelection.or(outLinks[selectionSequence.get(selectionSequence.size() - 1)]);
			}
		}
		return newSelection;
	}


	/**
	 * Called when propagation is switched on. It pushes both the ConnVis area and link selections
	 * at once.
	 */
	private void propagateSelectionsToHighlighters() {
		propagateSelectionToHighlighter(areasLayer, connVisAreaSelection);
		propagateSelectionToHighlighter(movesLayer, connVisLinkSelection.getSelectionMask());
	}

	private void propagateSelectionToHighlighter(DGeoLayer target, IterableBitSet selection) {
		// Nothing is pushed unless propagation is on and the target layer already has a
		// highlighter. An empty selection clears the highlighter instead of replacing its objects
		// with an empty list.
		if (propagate) {
			Highlighter hl = core.getHighlighterForSet(target.getEntitySetIdentifier());
			if (hl != null) {
				// Shortcut to clear action if no selection left
				if (selection.isEmpty()) {
					hl.clearSelection(target);
				} else {
					// The capacity is preset to the number of selected objects.
					Vector<String> objIds = new Vector<String>(selection.cardinality());
					for (
						int i = selection.nextSetBit(0);
						i >= 0; i = selection.nextSetBit(i+1))
					{
						objIds.add(target.getObjectId(i));
					}

					hl.replaceSelectedObjects(target, objIds);
				}
			}
		}
	}
    }
