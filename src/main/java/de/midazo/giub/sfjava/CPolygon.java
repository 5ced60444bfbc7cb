/*
 * Represents a polygon as two stored WKS geometries, one for the exterior ring and one for the
 * interior rings, and builds ring objects from them when asked. The constructor fixes the simple,
 * closed and planar flags and a dimension of 2. Setting the exterior ring also recomputes the
 * empty flag. exterior_ring and interior_rings wrap the stored WKS values with the polygon's
 * spatial reference system. Both fields start null, so the setters must run before these getters
 * give a result. Caught exceptions are printed to standard output, and the result then stays null.
 */
package de.midazo.giub.sfjava;

import org.opengis.sfcorba.MultiCurve;
import org.opengis.sfcorba.MultiLineString;
import org.opengis.sfcorba.Polygon;
import org.opengis.sfcorba.Ring;
import org.opengis.sfcorba.WKSGeometry;
import org.opengis.sfcorba.WKSPoint;
import org.opengis.sfcorba.exceptions.InvalidWKSMultiLineString;

public class CPolygon extends CSurface implements Polygon{
    /**
     * Holds the exterior ring. Until exterior_ring_as_WKS(...) sets it, exterior_ring() prints an
     * exception and returns null.
     */
    private WKSGeometry vexterior_ring_as_WKS       = null;
    private WKSGeometry vinterior_rings_as_WKS      = null;


   /**
    * Constructor
    */
    public CPolygon() {
        // Inherited flags are fixed here. vis_empty is left as inherited until the exterior ring
        // setter computes it.
        vis_simple = true;
        vis_closed = true;
        vis_planar = true;
        vdimension = 2;
    }


    /**
     * Access to the polygon's exterior ring.
     **/
    public Ring exterior_ring (){
        Object o1                       = null;
        Object o2                       = null;
        CLinearRing cLinearRing         = null;
        CLineStringFactory clsf         = new CLineStringFactory();
        try{
            o2 = vexterior_ring_as_WKS.linear_ring();
        } catch(Exception e){
            e.toString();
        }
        try{
            // Builds the ring from the stored linear_ring() and this polygon's spatial reference
            // system. On any failure the message is printed and null is returned.
            cLinearRing  = new CLinearRing(spatial_reference_system(),vexterior_ring_as_WKS.linear_ring());
        } catch(Exception e){
            System.out.println("class CPolygon Line 131 " + e.toString());
        }
        return cLinearRing;
    }


   /**
    * Access to the polygon's exterior ring as a WKS ring.
    * spatial_reference_system is not checked
    **/
    public WKSGeometry exterior_ring_as_WKS(){
    	// Returns the stored reference as it is, with no conversion and no check of the reference
    	// system.
    	return vexterior_ring_as_WKS;
     };

    
   /**
    * Update the polygon's exterior ring with a new ring. 
    **/
    public void exterior_ring_as_WKS(WKSGeometry exterior_ring){
        Object o1 = null;
    	vexterior_ring_as_WKS = exterior_ring;
        CLineStringFactory clsf = new CLineStringFactory();
        try{
            // The empty flag is found by building a line string from the new ring and counting its
            // points: zero points gives true, any other count gives false. The ring is assigned
            // before this step, so if it throws (for example on a null ring) the new value stays
            // stored and vis_empty keeps its previous value.
            if(clsf.create_from_WKSLineString(spatial_reference_system(), vexterior_ring_as_WKS.linear_ring()).num_points() == 0){
                vis_empty = true;
            } else{
                vis_empty = false;
            }
        } catch(Exception e){
            System.out.println("class CPolygon Line 165 " + e.toString());
        }
     };


   /**
    * Access to the polygon's interior rings.
    **/
    public MultiCurve interior_rings (){
        WKSPoint wksPoint[][]           = null;
        MultiLineString ret   = null;
        CMultiLineStringFactory cMultiLineStringFactory = new CMultiLineStringFactory();
        try{
            // If no interior rings were set, this throws, and wksPoint stays null when it is
            // passed to the factory below.
            wksPoint = vinterior_rings_as_WKS.multi_line_string();
        } catch(Exception e){
            System.out.println("class CPolygon Line 185 " + e.toString());
        }
        try{
            ret  = cMultiLineStringFactory.create_from_WKSMultiLineString(spatial_reference_system(), wksPoint);
        } catch (InvalidWKSMultiLineString ex) {
            System.out.println("class CPolygon Line 191 " + ex.toString());
        }
        return ret;
    }


   /**
    * Access to the polygon's interior rings as a WKS ring.
    * spatial_reference_system is not checked
    **/
     public WKSGeometry interior_rings_as_WKS(){
    	return vinterior_rings_as_WKS;
     };


   /**
    * Update the polygon's interior rings with new WKS rings. 
    **/
     public void interior_rings_as_WKS(WKSGeometry interior_rings){
    	// Only stores the value; unlike the exterior setter, it updates no flag.
    	vinterior_rings_as_WKS = interior_rings;
     };

}
