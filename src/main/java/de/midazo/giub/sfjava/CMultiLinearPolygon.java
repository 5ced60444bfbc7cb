/*
 * Keeps a collection of linear polygons whose total area and emptiness flag, the inherited varea
 * and vis_empty, are updated by add, insert, replace, remove, merge and clear so they track the
 * elements. Each mutator that takes a single geometry first requires a LinearPolygon that passes
 * isValidPolygon, then delegates storage to the parent collection. The spatial predicates iterate
 * over the elements and combine the per-polygon answers: some are satisfied by any one element,
 * others need all of them. The export methods turn each element into its WKS or WKB form and place
 * the results together in one collection form.
 */
package de.midazo.giub.sfjava;

import de.midazo.giub.appbuilder.FileUtils;

import java.io.Serializable;

import org.opengis.sfcorba.Curve;
import org.opengis.sfcorba.Envelope;
import org.opengis.sfcorba.Geometry;
import org.opengis.sfcorba.GeometryCollection;
import org.opengis.sfcorba.GeometryIterator;
import org.opengis.sfcorba.LinearPolygon;
import org.opengis.sfcorba.MultiCurve;
import org.opengis.sfcorba.MultiLinearPolygon;
import org.opengis.sfcorba.MultiPoint;
import org.opengis.sfcorba.MultiSurface;
import org.opengis.sfcorba.Ring;
import org.opengis.sfcorba.SpatialReferenceSystem;
import org.opengis.sfcorba.Surface;
import org.opengis.sfcorba.WKSGeometry;
import org.opengis.sfcorba.WKSLinearPolygon;
import org.opengis.sfcorba.WKSPoint;
import org.opengis.sfcorba.exceptions.GeometryInvalid;
import org.opengis.sfcorba.exceptions.InvalidWKSMultiPoint;
import org.opengis.sfcorba.exceptions.IteratorInvalid;
import org.opengis.sfcorba.exceptions.PositionInvalid;
import org.opengis.sfcorba.exceptions.WKBNotImplemented;

public class CMultiLinearPolygon extends CMultiPolygon implements MultiLinearPolygon, Serializable {
	
	/**
	 * This comparison ignores order: the counts must match, then each element of this collection
	 * must _equals some element of the other. A match is not consumed, so the same element of the
	 * other may satisfy several elements here.
	 */
	public boolean _equals(Geometry _this) {
		
		Geometry exterior_ring = null;
		LinearPolygon lposrc = null;
		boolean bFind;

		if (!(_this instanceof MultiLinearPolygon))
			return false;

		if (((MultiLinearPolygon) _this).number_elements() != number_elements())
			return false;

		int nmlpthis = number_elements();
		int nec = ((CGeometryCollection) _this).number_elements();

		if (nmlpthis != nec)
			return false;

		for (int i = 0; i < nmlpthis; i++) {
			try {
				exterior_ring = (LinearPolygon) retrieve_element_at(i);
			} catch (PositionInvalid e) {
				System.out.println("class CMultiLinearPolygon Line 630 " + e.toString());
			}
			bFind = false;

			for (int j = 0; j < nec; j++) {
				try {
					lposrc = (LinearPolygon) ((CGeometryCollection) _this).retrieve_element_at(j);
				} catch (PositionInvalid e) {
					System.out.println("class CMultiLinearPolygon Line 644 " + e.toString());
				}

				if (exterior_ring._equals(lposrc)) {
					bFind = true;
					break;
				}
			}
			if (!bFind)
				return false;
		}
		return true;
	}

	/**
	 * Anything that is not a LinearPolygon or fails isValidPolygon is rejected before the parent
	 * is touched. Area is added only after the parent accepts the element, so a rejected add
	 * leaves varea unchanged.
	 */
	public void add_element(Geometry geometry) throws GeometryInvalid {
	
		 
		if (!(geometry instanceof LinearPolygon) || !isValidPolygon(((LinearPolygon) geometry).spatial_reference_system(), (LinearPolygon) geometry))
			throw new GeometryInvalid();
		
		super.add_element(geometry);
		if (geometry instanceof LinearPolygon){
	   		varea += ((LinearPolygon) geometry).area();
					vis_empty = false;	
		}
	}

	/**
	 * For a collection argument, every one of its elements must lie in at least one polygon here,
	 * so an empty argument gives true. For a single geometry, one containing polygon suffices.
	 */
	public boolean contains(Geometry other) {
		 
		Geometry element1 = null;
		Geometry element2 = null;
		int nmlp = number_elements();
		boolean f;

		if (other instanceof GeometryCollection) {
			int el_src = ((CGeometryCollection) other).number_elements();

			for (int i = 0; i < el_src; i++) {
				try {
					element2 = ((CGeometryCollection) other).retrieve_element_at(i);
				} catch (PositionInvalid e) {
					System.out.println("class CMultiLinearPolygon Line 731 " + e.toString());
				}

				f = false;

				for (int j = 0; j < nmlp; j++) {
					try {
						element1 = (LinearPolygon) retrieve_element_at(j);
					} catch (PositionInvalid e) {
						System.out.println("class CMultiLinearPolygon Line 746 " + e.toString());
					}

					if (element1.contains(element2))
						f = true;
				}

				if (!f)
					return false;
			}

			return true;
		} else {
			for (int i = 0; i < nmlp; i++) {
				try {
					element1 = (LinearPolygon) retrieve_element_at(i);
				} catch (PositionInvalid e) {
					System.out.println("class CMultiLinearPolygon Line 774 " + e.toString());
				}

				if (element1.contains(other))
					return true;
			}
		}

		return false;
	}

	/**
	 * Merges the exterior-ring vertices of every polygon into one multipoint, starting from an
	 * empty one, and returns that multipoint's hull. Interior rings lie inside the exterior ring,
	 * so leaving them out does not change the hull.
	 */
	public Geometry convex_hull()  {
		MultiPoint lmp = null;
		MultiPoint mp = null;

		LinearPolygon lp = null;
		WKSPoint[] p = null;
		
	    CMultiPointFactory factory = new CMultiPointFactory();
		try {
			lmp = factory.create_from_WKSMultiPoint(spatial_reference_system(), null);
		} catch (InvalidWKSMultiPoint e1) {
			System.out.println("class CMultiLinearPolygon Line 538 " + e1.toString());;
		} 

		GeometryIterator it = create_iterator();
		while (it.more()) {
			try {
				lp = (LinearPolygon) it.next();
			} catch (IteratorInvalid e) {
				System.out.println("class CMultiLinearPolygon Line 551 " + e.toString());
			} catch (PositionInvalid e) {
				System.out.println("class CMultiLinearPolygon Line 553 " + e.toString());
			}
	
			WKSGeometry tmp = lp.exterior_ring_as_WKS();
			

			try {
				p = tmp.linear_ring();
			} catch (Exception e) {
				System.out.println("class CMultiLinearPolygon Line 561 " + e.toString());
			}

			try {
				mp = factory.create_from_WKSMultiPoint(spatial_reference_system(), p);
			} catch (InvalidWKSMultiPoint e) {
				System.out.println("class CMultiLinearPolygon Line 571 " + e.toString());;
			} 

			try {
				lmp.merge(mp);
			} catch (GeometryInvalid e) {
				System.out.println("class CMultiLinearPolygon Line 581 " + e.toString());;
			}
		}

		return lmp.convex_hull();
	}

	/**
	 * Copies by merging this collection into a new empty one, so merge's checks apply. A rejection
	 * is only printed, and the returned copy then lacks this collection's elements.
	 */
	public Geometry copy() {
		CMultiLinearPolygon clp = new CMultiLinearPolygon();
	 	
		try {
			clp.merge(this);
		} catch (GeometryInvalid gie) {
			System.out.println("class CMultiLinearPolygon Line 418 " + gie.toString());;
		} 

		return (Geometry) clp;
	}

	/**
	 * Returns true as soon as any element crosses the argument.
	 */
	public boolean crosses(Geometry other) {
		
		Geometry element = null;
		GeometryIterator it = create_iterator();

		while (it.more()) {
			try {
				element = (LinearPolygon) it.next();
			} catch (IteratorInvalid e) {
				System.out.println("class CMultiLinearPolygon Line 874 " + e.toString());
			} catch (PositionInvalid e) {
				System.out.println("class CMultiLinearPolygon Line 876 " + e.toString());
			}

			if (element.crosses(other))
				return true;
		}

		return false;
	}

	/**
	 * The result is disjoint only if every element is disjoint from the argument, so an empty
	 * collection returns true.
	 */
	public boolean disjoint(Geometry other) {
		
		Geometry element = null;
		GeometryIterator it = create_iterator();

		while (it.more()) {
			try {
				element = (LinearPolygon) it.next();
			} catch (IteratorInvalid e) {
				System.out.println("class CMultiLinearPolygon Line 843 " + e.toString());
			} catch (PositionInvalid e) {
				System.out.println("class CMultiLinearPolygon Line 845 " + e.toString());
			}

			if (!element.disjoint(other))
				return false;
		}

		return true;
	}

	/**
	 * Each element's WKS form is unpacked to its linear polygon, and element order is kept.
	 */
	public WKSGeometry export() {
		
		WKSGeometry wks = new WKSGeometry();
		WKSLinearPolygon[] wkspoly = new WKSLinearPolygon[number_elements()];

		for (int i = 0; i < number_elements(); i++) {
			try {
				wkspoly[i] = retrieve_element_at(i).export().linear_polygon();
			} catch (Exception e) {
				System.out.println("class CMultiLinearPolygon Line 444 " + e.toString());
			}
		}

		wks.multi_linear_polygon(wkspoly);
		return wks;
	}

	/**
	 * Sizes the buffer as the 9-byte header plus the sum of every element's WKB length, then
	 * copies the element bytes back to back after the header. With two elements of 50 and 70 bytes
	 * the result is 129 bytes, and the second element starts at offset 59.
	 */
	public byte[] export_WKBGeometry() throws WKBNotImplemented {
		
		byte [][] bts = new byte [number_elements()][];
		
		int lenght = 0;
		 		

		lenght = 9;

		for (int i = 0; i < number_elements(); i++) {
			try {
				bts[i] =  retrieve_element_at(i).export_WKBGeometry();
				lenght += bts[i].length;
			} catch (Exception e) {
				System.out.println("class CMultiLinearPolygon Line 476 " + e.toString());
			}
		}

		byte wkbytes[] = new byte[lenght];
		
		// The byte-order byte is taken from the first element's WKB, or is big-endian (0) when there are no elements.
		wkbytes[0] = number_elements() > 0 ? bts[0][0] : (byte) 0;
		
		FileUtils.writeBEInt(wkbytes, 1, 6);//wkb type(6)
			
		FileUtils.writeBEInt(wkbytes, 5, number_elements());//number of LinearPolygons
		
		// end of fill first line of WKBMultLinearPolygon
		int index = 9; //because the header (byte order, type, count) fills bytes 0 to 8
		
		for (int k = 0; k < number_elements(); k++) {
		   for (int j= 0; j< bts[k].length; j++){
			   wkbytes[index] = bts[k][j];
			   index++;
		   }
		}
		
		return wkbytes;

	}

	
	/**
	 * Applies the same checks and area bookkeeping as add_element, but at a given position.
	 */
	public void insert_element_at(Geometry geometry, int index) throws GeometryInvalid, PositionInvalid {
		if (!(geometry instanceof LinearPolygon) || !isValidPolygon(((LinearPolygon) geometry).spatial_reference_system(), (LinearPolygon) geometry))
			throw new GeometryInvalid();
		
		super.insert_element_at(geometry, index);
		if (geometry instanceof LinearPolygon) {
	   		varea += ((LinearPolygon) geometry).area();
			vis_empty = false;
			
		}
	}

	public void insert_element_at(Geometry geometry, GeometryIterator it) throws GeometryInvalid, IteratorInvalid {
		if (!(geometry instanceof LinearPolygon) || !isValidPolygon(((LinearPolygon) geometry).spatial_reference_system(), (LinearPolygon) geometry))
			throw new GeometryInvalid();
		
		super.insert_element_at(geometry, it);
		
		if (geometry instanceof LinearPolygon) {
	   		varea += ((LinearPolygon) geometry).area();
			vis_empty = false;
		}
			
	}

	/**
	 * Returns true as soon as any element intersects the argument.
	 */
	public boolean intersects(Geometry other) {
		 
		Geometry element = null;
		GeometryIterator it = create_iterator();

		while (it.more()) {
			try {
				element = (LinearPolygon) it.next();
			} catch (IteratorInvalid e) {
				System.out.println("class CMultiLinearPolygon Line 936 " + e.toString());
			} catch (PositionInvalid e) {
				System.out.println("class CMultiLinearPolygon Line 938 " + e.toString());
			}

			if (element.intersects(other))
				return true;
		}

		return false;
	}

	/**
	 * Only another multi-linear-polygon holding the identical spatial reference system object
	 * (compared with !=, not equals) is accepted. Its total area is then added in one step rather
	 * than element by element.
	 */
	public void merge(GeometryCollection other) throws GeometryInvalid {
		if (!(other instanceof MultiLinearPolygon) || (spatial_reference_system() != other.spatial_reference_system()))
			throw new GeometryInvalid();
		
		super.merge(other);
		if (other instanceof MultiLinearPolygon) {
	   		varea += ((MultiLinearPolygon) other).area();
			
		}
	}

	/**
	 * Returns true as soon as any element overlaps the argument.
	 */
	public boolean overlaps(Geometry other)  {

		Geometry element = null;
		GeometryIterator it = create_iterator();

		while (it.more()) {
			try {
				element = (LinearPolygon) it.next();
			} catch (IteratorInvalid e) {
				System.out.println("class CMultiLinearPolygon Line 905 " + e.toString());
			} catch (PositionInvalid e) {
				System.out.println("class CMultiLinearPolygon Line 907 " + e.toString());
			}

			if (element.overlaps(other))
				return true;
		}

		return false;
	}

	public Envelope range_envelope()  {
		// convex_hull() is not implemented (null), so the envelope comes from the elements.
		return super.range_envelope();
	}

	/**
	 * Clearing resets both tracked values directly instead of subtracting each area in turn.
	 */
	public void remove_all_elements() {
		super.remove_all_elements();
		varea = 0.0;
		vis_empty = true;		
	}

	/**
	 * The element's area is read and subtracted before removal, while the element can still be
	 * retrieved. The emptiness flag is set only once the last element is gone.
	 */
	public void remove_element_at(int index) throws PositionInvalid {

		Surface surf = (LinearPolygon) retrieve_element_at(index);
		 
		varea -= surf.area();
		
		super.remove_element_at(index);
		
		if (number_elements() == 0)
			vis_empty = true;

		 		
	}

	/**
	 * Iterator form of the removal above, with the same subtract-then-remove order.
	 */
	public void remove_element_at(GeometryIterator it) throws IteratorInvalid, PositionInvalid {

		Surface surf = (LinearPolygon) retrieve_element_at(it);
		 
		varea -= surf.area();
		
		super.remove_element_at(it);
		
		if (number_elements() == 0)
			vis_empty = true;

		
	}

	/**
	 * The old element's area is subtracted before it is overwritten and the new one's is added
	 * after, so varea changes by new minus old; replacing 4.0 with 6.5 makes it grow by 2.5.
	 * vis_empty stays as it is because the count does not change.
	 */
	public void replace_element_at(Geometry geometry, int index) throws GeometryInvalid, PositionInvalid {
		if (!(geometry instanceof LinearPolygon) || !isValidPolygon(((LinearPolygon) geometry).spatial_reference_system(), (LinearPolygon) geometry))
			throw new GeometryInvalid();
		

		Surface surf = (LinearPolygon) retrieve_element_at(index);
		 
		varea -= surf.area();
		
		super.replace_element_at(geometry, index);
		if (geometry instanceof LinearPolygon) {
	   		varea += ((LinearPolygon) geometry).area();
									
		}				
	}

	/**
	 * Iterator form of the replacement above, with the same area arithmetic.
	 */
	public void replace_element_at(Geometry geometry, GeometryIterator it) throws GeometryInvalid, IteratorInvalid, PositionInvalid {
		if (!(geometry instanceof LinearPolygon) || !isValidPolygon(((LinearPolygon) geometry).spatial_reference_system(), (LinearPolygon) geometry))
			throw new GeometryInvalid();
		

		Surface surf = (LinearPolygon) retrieve_element_at(it);
		 
		varea -= surf.area();
		
		super.replace_element_at(geometry, it);
		if (geometry instanceof LinearPolygon) {
	   		varea += ((LinearPolygon) geometry).area();
									
		}			

	}

	/**
	 * One touching element makes the result true. Any element that crosses, overlaps or equals the
	 * argument makes it false at once, regardless of earlier touches.
	 */
	public boolean touches(Geometry other) {
		
		Geometry element = null;
		boolean meet = false;
		GeometryIterator it = create_iterator();

		while (it.more()) {
			try {
				element = (LinearPolygon) it.next();
			} catch (IteratorInvalid e) {
				System.out.println("class CMultiLinearPolygon Line 688 " + e.toString());
			} catch (PositionInvalid e) {
				System.out.println("class CMultiLinearPolygon Line 690 " + e.toString());
			}

			if (element.crosses(other) || element.overlaps(other) || element.equals(other))
				return false;

			else if (element.touches(other))
				meet = true;
		}

		return meet;
	}

	/**
	 * Only surfaces, multi-surfaces, curves and multi-curves are tested; any other argument gives
	 * false. Every element must be within the argument, so an empty collection with one of those
	 * argument types gives true.
	 */
	public boolean within(Geometry g) {
		
		Geometry element = null;
		GeometryIterator it = create_iterator();

		if ((g instanceof Surface) || (g instanceof MultiSurface) || (g instanceof Curve) || (g instanceof MultiCurve)){
			while (it.more()) {
				try {
					element = (LinearPolygon) it.next();
				} catch (IteratorInvalid e) {
					System.out.println("class CMultiLinearPolygon Line 812 " + e.toString());
				} catch (PositionInvalid e) {
					System.out.println("class CMultiLinearPolygon Line 814 " + e.toString());				
				}
				
				if (element.within(g))
					continue;
			    else 
					return false;
			}
			return true; 
		}
		else
			return false;
	}
	
	/** Validity check for polygons added to this collection; currently accepts every polygon.
	 * @return always true.
	 */
	private boolean isValidPolygon(SpatialReferenceSystem srsg, LinearPolygon linearPolygon){
		return true;
	}
	
}
