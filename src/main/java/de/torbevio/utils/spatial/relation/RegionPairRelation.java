/*
 * Builds a CellState quad tree that records, cell by cell, which of two quad trees occupies it,
 * and then marks the cells where the two touch. The constructor fills the joint bounding box with
 * None and replays each tree's non-null leaves as Left or Right. RelationDataManager merges
 * overlapping inserts into Both. The first getRelationMap call runs AnalysisVisitor over the
 * leaves, which sets the overlap and adjacency flags and swaps in a copy with border cells marked.
 */
package de.torbevio.utils.spatial.relation;

import de.torbevio.utils.common.TreeTraversalOrder;
import de.torbevio.utils.spatial.index.QuadTree;
import de.torbevio.utils.spatial.index.QuadTreeDataManager;
import de.torbevio.utils.spatial.index.QuadTreeLeafVisitor;

/**
 * The relation between two regions defined by two QuadTrees is defined
 * by this class.
 * 
 */
public class RegionPairRelation<T> {
	
	private QuadTree<T> left, right;
	/**
	 * Replaced by the analysed copy once analysis has run; analysisComplete makes sure the
	 * analysis runs at most once.
	 */
	private QuadTree<CellState> relationMap;
	private boolean analysisComplete;
	
	private boolean hasOverlap;
	private boolean hasAdjacency;
	
	public static enum CellState {
		/** Neither left nor right occupies this cell. */
		None,
		/** left occupies this cell. */
		Left,
		/** right occupies this cell. */
		Right,
		/** This cell is occupied by both objects. */
		Both,
		/** The left object is adjacent to the right one. */
		LeftAdjacentToRight,
		/** The right object is adjacent to the left one. */
		RightAdjacentToLeft;
	}
	
	public RegionPairRelation( QuadTree<T> left, QuadTree<T> right ) {
		this.left = left;
		this.right = right;
		prepareRelationMap();
		this.hasOverlap = false;
		this.hasAdjacency = false;
		this.analysisComplete = false;
	}
	
	
	/**
	 * Returns false until getRelationMap has triggered the analysis, because only AnalysisVisitor
	 * sets this flag.
	 */
	public boolean hasOverlap() {
		return this.hasOverlap;
	}
	
	public boolean hasAdjacency() {
		return this.hasAdjacency;
	}

	/** Returns the relation map of both regions. */
	public QuadTree<CellState> getRelationMap() {
		if ( !this.analysisComplete ) {
			analyseRelations();
		}
		return this.relationMap;
	}

	
	//+++++++++++++++++++++++++  PRIVATES ++++++++++++++++++++++++++++++++ //
	
	private void prepareRelationMap() {
		// The map spans the union of both trees' boxes; e.g. left at x 0 with extent 4 and right
		// at x 2 with extent 4 give x0 = 0, x1 = 6 and a width of 6.
		final int x0 = Math.min( this.left.getOriginX(), this.right.getOriginX() );
		final int x1 = Math.max( this.left.getOriginX() + this.left.getExtent(),
								 this.right.getOriginX() + this.right.getExtent() );
		final int y0 = Math.min( this.left.getOriginY(), this.right.getOriginY() );
		final int y1 = Math.max( this.left.getOriginY() + this.left.getExtent(),
								 this.right.getOriginY() + this.right.getExtent() );
		
		this.relationMap = new QuadTree<RegionPairRelation.CellState>( x0, y0, x1 - x0, y1 - y0 );
		// The area is filled with None before the data manager is set, so this fill uses the new
		// tree's initial manager; only the later leaf inserts go through RelationDataManager.
		this.relationMap.insert( x0, y0, x1 - x0, y1 - y0, CellState.None );
		this.relationMap.setDataManager( new RelationDataManager() );
		
		// Left is replayed first, then right; a right leaf landing on a Left cell is turned into
		// Both by the manager.
		PairMemberVisitor leftVisitor = new PairMemberVisitor( CellState.Left );
		this.left.acceptVisitor( leftVisitor, TreeTraversalOrder.DepthFirst );
		PairMemberVisitor rightVisitor = new PairMemberVisitor( CellState.Right );
		this.right.acceptVisitor( rightVisitor, TreeTraversalOrder.DepthFirst );
	}


	private void analyseRelations(){
		AnalysisVisitor av = new AnalysisVisitor();
		this.relationMap.acceptVisitor( av, TreeTraversalOrder.DepthFirst );
		// Later calls then return the map that carries the adjacency marks.
		this.relationMap = av.resultMap;
		this.analysisComplete = true;
	}
	

	private static boolean isAdjacencyValue( CellState state ) {
		return state == CellState.LeftAdjacentToRight || state == CellState.RightAdjacentToLeft;
	}
	
	/**
	 * A cell belongs to the left side if left occupies it alone, shares it, or it carries left's
	 * adjacency mark.
	 */
	private static boolean isLeftValueState( CellState state ) {
		return state == CellState.Left || state == CellState.Both || state == CellState.LeftAdjacentToRight;
	}

	private static boolean isRightValueState( CellState state ) {
		return state == CellState.Right || state == CellState.Both || state == CellState.RightAdjacentToLeft;
	}


	//+++++++++++++++++++++++++  INNER CLASSES ++++++++++++++++++++++++++++++++ //


	private class PairMemberVisitor implements QuadTreeLeafVisitor<T> {

		private CellState which;


		public PairMemberVisitor( CellState which ) {
			super();
			this.which = which;
		}


		@Override
		public void visitLeaf( int level, int originX, int originY, int size, T data ) {
			// Null leaves count as empty space and leave the cell None.
			if ( data != null ) {
				RegionPairRelation.this.relationMap.insert( originX, originY, size, size, this.which );
			}
		}
	}

	
	private class AnalysisVisitor implements QuadTreeLeafVisitor<CellState> {
		
		private QuadTree<CellState> resultMap;

		
		public AnalysisVisitor() {
			// Neighbours are read from relationMap while marks are written into this copy.
			resultMap = new QuadTree<RegionPairRelation.CellState>( RegionPairRelation.this.relationMap );
		}

		@Override
		public void visitLeaf( int level, int originX, int originY, int size, CellState value ) {
			// Only Left or Right leaves reach the border checks: Both sets the overlap flag, None
			// is skipped, and adjacency values are not examined again.
			if ( value == CellState.Both ) { 
				// If we find an overlap cell, the two regions are overlapping. 
				RegionPairRelation.this.hasOverlap |= true;
				
			} 
			else if ( value == CellState.None ) { 
				// Nothing to do here.

			}
			else if ( !isAdjacencyValue( value ) ) {
				// Each border check runs only when the leaf does not touch that side of the map,
				// so the probed neighbour stays inside it. For a map from x 0 with extent 8 and a
				// leaf at x 4 of size 2, the left loop probes column 3 and the right loop probes
				// column 6, for rows originY to originY + 1.
				if ( RegionPairRelation.this.relationMap.getOriginX() < originX ) {
					// Left border of region.
					for ( int y = originY; y < originY + size; ++y ) {
						CellState other = RegionPairRelation.this.relationMap.getDataAt( originX - 1, y );
						// A neighbour counts for the other side if it holds that side's plain
						// value, Both, or that side's adjacency mark; e.g. a Left cell next to a
						// Both cell becomes LeftAdjacentToRight.
						if ( isLeftValueState( value ) && isRightValueState( other ) ) {
							this.resultMap.insert( originX, y, CellState.LeftAdjacentToRight );
							RegionPairRelation.this.hasAdjacency = true;
						}
						else if ( isRightValueState( value ) && isLeftValueState( other ) ) {
							this.resultMap.insert( originX, y, CellState.RightAdjacentToLeft );
							RegionPairRelation.this.hasAdjacency = true;
						}
					}
				}
				
				if ( RegionPairRelation.this.relationMap.getOriginX() + RegionPairRelation.this.relationMap.getExtent()
						> originX + size ) {
					// Right border of region.
					for ( int y = originY; y < originY + size; ++y ) {
						CellState other = RegionPairRelation.this.relationMap.getDataAt( originX + size, y );
						if ( isLeftValueState( value ) && isRightValueState( other ) ) {
							// The mark goes on the leaf's own rightmost column, originX + size -
							// 1, not on the neighbour cell.
							this.resultMap.insert( originX + size - 1, y, CellState.LeftAdjacentToRight );
							RegionPairRelation.this.hasAdjacency = true;
						}
						else if ( isRightValueState( value ) && isLeftValueState( other ) ) {
							this.resultMap.insert( originX + size - 1, y, CellState.RightAdjacentToLeft );
							RegionPairRelation.this.hasAdjacency = true;
						}
					}
				}
				
				if (  RegionPairRelation.this.relationMap.getOriginY() < originY ) {
					// Top border of region.
					for ( int x = originX; x < originX + size; ++x ) {
						CellState other = RegionPairRelation.this.relationMap.getDataAt( x, originY - 1 );
						if ( isLeftValueState( value ) && isRightValueState( other ) ) {
							this.resultMap.insert( x, originY, CellState.LeftAdjacentToRight );
							RegionPairRelation.this.hasAdjacency = true;
						}
						else if ( isRightValueState( value ) && isLeftValueState( other ) ) {
							this.resultMap.insert( x, originY, CellState.RightAdjacentToLeft );
							RegionPairRelation.this.hasAdjacency = true;
						}
					}
				}
				
				if ( RegionPairRelation.this.relationMap.getOriginY() + RegionPairRelation.this.relationMap.getExtent()
						> originY + size ) {
					// Bottom border of region.
					for ( int x = originX; x < originX + size; ++x ) {
						// Probes the row just past the leaf's last row; the mark below lands on
						// the leaf's own row originY + size - 1.
						CellState other = RegionPairRelation.this.relationMap.getDataAt( x, originY + size );
						if ( isLeftValueState( value ) && isRightValueState( other ) ) {
							this.resultMap.insert( x, originY + size - 1, CellState.LeftAdjacentToRight );
							RegionPairRelation.this.hasAdjacency = true;
						}
						else if ( isRightValueState( value ) && isLeftValueState( other ) ) {
							this.resultMap.insert( x, originY + size - 1, CellState.RightAdjacentToLeft );
							RegionPairRelation.this.hasAdjacency = true;
						}
					}
				}
			}
		}
	}

	
	private class RelationDataManager implements QuadTreeDataManager<RegionPairRelation.CellState> {

		@Override
		public boolean updatedBy( CellState oldValue, CellState newValue ) {
			// Enum constants compare by identity, so two nulls count as unchanged.
			return oldValue != newValue;
		}

		/**
		 * No aggregates are kept in inner nodes; both update hooks return null.
		 */
		@Override
		public CellState updateOnDelete(CellState aggregateValue, CellState deletedValue) {
			return null;
		}

		@Override
		public CellState updateOnInsert(CellState aggregateValue, CellState insertedValue) {
			return null;
		}

		@Override
		public CellState copy(CellState value) {
			return value;
		}

		@Override
		public boolean canUnify(CellState llValue, CellState tlValue, CellState trValue, CellState lrValue) {
			// Four identical quadrant values let the tree collapse them into one node holding the
			// lower-left value.
			return llValue == tlValue && llValue == trValue && llValue == lrValue;
		}

		@Override
		public CellState unify(CellState llValue, CellState tlValue, CellState trValue, CellState lrValue) {
			return llValue;
		}

		@Override
		public CellState insert(CellState oldValue, CellState newValue) {
			// Adjacency marks always overwrite the stored value, which is how the analysis
			// replaces Left or Right cells on borders.
			if (newValue == CellState.LeftAdjacentToRight || newValue == CellState.RightAdjacentToLeft) {
				return newValue;
			}
			else {
				// Otherwise None yields to any value and any two non-None values combine to Both;
				// e.g. Left then Right gives Both, and Left then Left also gives Both.
				if (oldValue == CellState.None)
					return newValue;
				else if (newValue == CellState.None)
					return oldValue;
				else
					return CellState.Both;
			}
		}

		@Override
		public CellState remove(CellState oldValue) {
			// Removal resets the cell to None rather than null.
			return CellState.None;
		}
	}
}
