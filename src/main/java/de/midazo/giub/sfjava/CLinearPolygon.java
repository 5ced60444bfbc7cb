package de.midazo.giub.sfjava;

import de.midazo.giub.appbuilder.FileUtils;

import java.io.Serializable;

import org.opengis.sfcorba.Curve;
import org.opengis.sfcorba.Envelope;
import org.opengis.sfcorba.Geometry;
import org.opengis.sfcorba.GeometryCollection;
import org.opengis.sfcorba.LinearPolygon;
import org.opengis.sfcorba.LinearRing;
import org.opengis.sfcorba.MultiCurve;
import org.opengis.sfcorba.MultiSurface;
import org.opengis.sfcorba.Point;
import org.opengis.sfcorba.SpatialReferenceSystem;
import org.opengis.sfcorba.Surface;
import org.opengis.sfcorba.WKSGeometry;
import org.opengis.sfcorba.WKSLinearPolygon;
import org.opengis.sfcorba.WKSPoint;
import org.opengis.sfcorba.exceptions.GeometryInvalid;
import org.opengis.sfcorba.exceptions.InvalidWKSMultiPoint;
import org.opengis.sfcorba.exceptions.InvalidWKSPoint;
import org.opengis.sfcorba.exceptions.WKBNotImplemented;

/**
 * A polygon stored as its WKS form. The exterior and interior rings and the centroid are derived
 * from it once, in the constructor.
 */
public class CLinearPolygon extends CPolygon implements LinearPolygon, Serializable{
	private WKSLinearPolygon vwks_linear_polygon; 
	
	/**
	 * The WKS structure is kept by reference, not copied. A null internalBoundaries means there
	 * are no holes.
	 */
	public CLinearPolygon(SpatialReferenceSystem vspatial_reference_system, WKSLinearPolygon vwks_linear_polygon){
		WKSPoint spoint=new WKSPoint(),spointr=new WKSPoint();
		this.vspatial_reference_system=vspatial_reference_system;
		this.vwks_linear_polygon=vwks_linear_polygon;
		WKSGeometry w=new WKSGeometry();
		w.linear_ring(this.vwks_linear_polygon.externalBoundary);
		this.exterior_ring_as_WKS(w);
		if(this.vwks_linear_polygon.internalBoundaries!=null){
			WKSGeometry w2=new WKSGeometry();
			w2.multi_line_string(this.vwks_linear_polygon.internalBoundaries);
			this.interior_rings_as_WKS(w2);
		}
		
		/*
		 * Berechnen des Zentrides über die Formel: (X_s,Y_s)=sum(A_i*(X_i,Y_i))/sum(A_i)
		 * Sei hier: Äußerhalb Fläche positiv, hingegen bei Innere Ringe negative Flächen
		 */
		double lfl=0;
		// calculateArea writes the outer ring's centroid into spoint and returns the ring's
		// unsigned area.
		varea=calculateArea(this.vwks_linear_polygon.externalBoundary,spoint);
		// spoint becomes the running sum of area-weighted centroids, so it is scaled here before
		// any holes are added.
		spoint.x*=varea;
		spoint.y*=varea;
		if(this.vwks_linear_polygon.internalBoundaries!=null){
			for(int i=0;i<this.vwks_linear_polygon.internalBoundaries.length;i++){
				// Holes count with negative area, so they pull the centroid away from themselves.
				// Example: an outer square 0..4 (area 16, centroid 2,2) with a hole 1..2 (area 1,
				// centroid 1.5,1.5) gives x = (32 - 1.5) / 15 ≈ 2.033.
				lfl=-1*calculateArea(this.vwks_linear_polygon.internalBoundaries[i],spointr);
				spoint.x+=spointr.x*lfl;
				spoint.y+=spointr.y*lfl;
				// After the loop varea is the net area, the outer area minus all holes.
				varea+=lfl;
			}
		}
		vcentroide_as_WKS=new WKSPoint(spoint.x/varea,spoint.y/varea);
		CPointFactory p=new CPointFactory();
		try {
			vcentroide=p.create_from_WKSPoint(vspatial_reference_system,vcentroide_as_WKS);
		} catch (InvalidWKSPoint e) {
			System.out.println("class CLinearPolygon Line 170 "+e.toString());
		}
	}

	/*
	 * Ermittelt, ob das uebergebene Geometry-Objekt aequivalent mit
	 * diesem Objekt ist. Zwei Linear Polygon sind aequivalent, wenn alle
	 * ihre inneren und aeusseren Ringe aequivalent sind.
	 * @param geo das Objekt, das mit 'this' aequivalent sein kann.
	 * @return true, genau dann, wenn die inneren und aeusseren Ringe
	 * dieser Surface mit geo aequivalent sind, sonst 
	 * false
	 */
	public boolean _equals(Geometry geo){
		// The type check comes first so the casts below cannot fail.
		if(!(geo instanceof LinearPolygon))
			return false;
		// Both ring sets must match. The interior rings are compared before the exterior ring.
		if (!(interior_rings().equals(((LinearPolygon)geo).interior_rings()))) 
			return false;
		if(!(((LinearRing)exterior_ring()).equals((LinearRing)((LinearPolygon)geo).exterior_ring())))
			return false;
		return true;
	}
	
	/*
	 * Liefer die Teilmenge der Punkte dieser Surface, die maximal den gegebenen
	 * Abstandwert vom Centrid entfernt sind
	 * @param distance dieser Wert definiert den Radius des Kreises, um den
	 * der Puffer zu bilden ist.
	 * @return ein MultiPoint-Objekt oder null, falls diese Surface leer ist
	 */
	public Geometry buffer(double distance){
		// Only ring vertices are tested, not inner points of the surface, so the result is a
		// MultiPoint of vertices.
		WKSPoint ptlist[]=null;
		WKSPoint lineptlist[][]=null;
		GeometryCollection buffer=null;
		Point p=null;
		CMultiPointFactory m=new CMultiPointFactory();
		CPointFactory pf=new CPointFactory();
		if(is_empty())
			return null;

		try {
			// The buffer starts as an empty collection and points are added below.
			buffer=m.create_from_WKSMultiPoint(spatial_reference_system(),null);
		} catch (InvalidWKSMultiPoint e) {System.out.println("class CLinearPolygon Line 261 "+e.toString());}
		WKSPoint centroid=centroid_as_WKS();

		/*
		 * teste jede Punkt der diese Surface, ob er in distance Abstand liegt.
		 */
		WKSGeometry exteriorring_point=exterior_ring_as_WKS();
		try{
			ptlist=exteriorring_point.linear_ring();
		}catch(Exception ex){
			System.out.println("class CLinearPolygon Line 271 "+ex.toString());
		}
		for(int j=0;j<ptlist.length;j++){
			// This is plain Euclidean distance in coordinate units, and the test is inclusive. A
			// ring whose last vertex repeats the first can add that point twice.
			double e=Math.sqrt(Math.pow((centroid.x-ptlist[j].x),2)+Math.pow((centroid.y-ptlist[j].y),2));
			if(e<=distance){
				try {
					p=pf.create_from_WKSPoint(spatial_reference_system(),ptlist[j]);
				} catch (InvalidWKSPoint e1) {System.out.println("class CLinearPolygon Line 289 "+e1.toString());}
				try {
					buffer.add_element(p);
				} catch (GeometryInvalid e1) {System.out.println("class CLinearPolygon Line 295 "+e1.toString());}
			}
		}
		
		/*
		 * Teste jede Punkt der innere Ringe dieser Surface
		 */
		WKSGeometry w=this.interior_rings_as_WKS();
		try{
			lineptlist=w.multi_line_string();
		}catch(Exception ex){
			System.out.println("class CLinearPolygon Line 306 "+ex.toString());
		}
		for(int u=0;u<lineptlist.length;u++){
			for(int v=0;v<lineptlist[u].length;v++){
				double e=Math.sqrt(Math.pow((centroid.x-lineptlist[u][v].x),2)+Math.pow((centroid.y-lineptlist[u][v].y),2));
				if(e<=distance){
					try {
						p=pf.create_from_WKSPoint(spatial_reference_system(),lineptlist[u][v]);
					} catch (InvalidWKSPoint e1) {System.out.println("class CLinearPolygon Line 320 "+e1.toString());}
					try {
						buffer.add_element(p);
					} catch (GeometryInvalid e1) {System.out.println("class CLinearPolygon Line 326 "+e1.toString());}
				}
			}
		}
		return buffer;
	}

	/**
	 * Shoelace formula. signedArea is twice the signed area, and the centroid is sum / (6·A) = sum
	 * / (3·signedArea). Example: the unit square (0,0),(1,0),(1,1),(0,1) gives signedArea 2, area
	 * 1 and centroid (0.5,0.5).
	 */
	private double calculateArea(WKSPoint pointArray[],WKSPoint centroide){
		double lfl=0,sumX=0,sumY=0,signedArea=0;
		
		// Starting a at the last index makes the first pair the closing edge from last to first.
		// An explicitly repeated closing vertex only adds a zero term.
		int a=pointArray.length-1;
		for(int b=0;b<pointArray.length;a=b++){
			lfl=pointArray[a].x*pointArray[b].y-pointArray[b].x*pointArray[a].y;
			signedArea+=lfl;
			sumX+=lfl*(pointArray[b].x+pointArray[a].x);
			sumY+=lfl*(pointArray[b].y+pointArray[a].y);
		}
		// For a ring with zero area the centroid falls back to the first vertex. An empty array
		// fails at pointArray[0].
		if(signedArea!=0){
			centroide.x=sumX/(3*signedArea);
			centroide.y=sumY/(3*signedArea);
		}else{
			centroide.x=pointArray[0].x;
			centroide.y=pointArray[0].y;
		}
		// The area is unsigned, so winding order does not matter here. The centroid's sign cancels
		// in the division above.
		return Math.abs(signedArea/2);
	}
	
	/*
	 * Ermittelt, ob geometry vollstaendig in dieser Surface enthalten ist
	 */
	public boolean contains(Geometry geometry){
		Geometry linearRing  = null,intRing;
		linearRing = exterior_ring();	//hole aeusseren Ring dieser Surface
		// geometry must lie inside the outer ring and must neither lie inside nor cross any hole.
		if(!((LinearRing)linearRing).contains(geometry))	//ueberpruefe, ob geometry nicht in diesem aeussere Ring enthalten ist
			return false;
		else{
			intRing = interior_rings();
			if(intRing.contains(geometry) || intRing.crosses(geometry))	//falls innere Ringe diese Geometry total enthaelt
				return false;		//oder da diesen kreuzen, dann geht nicht
		}
		return true;
	}

	/*
	 * Ermittelt den kleinstmöglichen konvexen Polygonzug, der diese
	 * Surface volstaendig haelt.
	 */
	public Geometry convex_hull(){
		// Holes never change the hull, so only the exterior ring is used.
		return exterior_ring().convex_hull();
	}

	/*
	 * Liefer ein zu 'this' aequivalen Objekt, das ein Attribut
	 * dieser Klasse ein ander Wert zuweisen, beeinflussen nicht
	 * das Geometry, von dem es erzeugt wurde.
	 */
	public Geometry copy(){
		// The copy shares the same WKSLinearPolygon arrays; only the derived values are
		// recomputed.
		return new CLinearPolygon(spatial_reference_system(),vwks_linear_polygon);
	}
	
	/*
	 * Ermittelt, ob diese Surface irgenteine geometry kreuzt
	 */
	public boolean crosses(Geometry aGeometry){
		Geometry v=null,w=null;
		v=(LinearRing)exterior_ring();
		w=interior_rings();
		if(v.crosses(aGeometry) || w.crosses(aGeometry))
			return true;
		return false;
	}
	
	/*
	 * Ermittelt, ob diese Surface kein Punkt mit der geometry
	 * gemeinsam hat.
	 */
	public boolean disjoint(Geometry geometry){
		Geometry v=null,w=null;
		v=(LinearRing)exterior_ring();
		w=interior_rings();
		// The result is true only when neither the outer ring nor the holes share a point with
		// geometry.
		if(v.disjoint(geometry) && w.disjoint(geometry))
			return true;
		return false;
	}
	
	/*
	 * Liefert die WKS-Uebermittlungsdarstellung 
	 * dieser Geometry
	 */
	public WKSGeometry export(){
		WKSGeometry w=new WKSGeometry();
		w.linear_polygon(vwks_linear_polygon);
		return w;
	}
	
	/*
	 * Liefert das Well-Know-Binary Objekt dieses Geometry-Objektes.
	 */
	public byte[] export_WKBGeometry () throws WKBNotImplemented{
		
			// Layout is byte order, type and ring count, then for each ring a point count and its
			// x,y doubles. Example: a closed triangle of 4 points without holes takes 1+4+4+4+4·16
			// = 77 bytes.
			byte wkb_result[]=null;
			int ByteOrder=0,DataCounter=1;
			DataCounter=DataCounter+4; //Integer 'wkbType (Geometry Type)'
			DataCounter=DataCounter+4; //Integer 'numRings'
			DataCounter=DataCounter+4; //Integer 'numPoints' Aussere Ringe
			DataCounter=DataCounter+vwks_linear_polygon.externalBoundary.length*(Double.SIZE/8*2); // Puntkoordinaten
			if(vwks_linear_polygon.internalBoundaries!=null)
				for(int i=0;i<vwks_linear_polygon.internalBoundaries.length;i++){
					DataCounter=DataCounter+4; //anz. der Punkte der innere Ringe
					DataCounter=DataCounter+vwks_linear_polygon.internalBoundaries[i].length*(Double.SIZE/8*2); // Puntkoordinaten
				}	
		
			wkb_result=new byte[DataCounter];
			// Byte order 0 means big-endian, so every value below is written with the BE helpers
			// to match.
			wkb_result[0]= (byte)ByteOrder;
			
			// The counter is reused as the write offset, starting just after the byte-order byte.
			DataCounter=1;
			// 3 is the WKB Polygon type code.
			FileUtils.writeBEInt(wkb_result,DataCounter,3);
			DataCounter=DataCounter+4;
			// The ring count is the number of holes plus the exterior ring, and 1 when there are
			// no holes.
			FileUtils.writeBEInt(wkb_result,DataCounter,vwks_linear_polygon.internalBoundaries!=null?vwks_linear_polygon.internalBoundaries.length+1:0+1);
			DataCounter=DataCounter+4;
			FileUtils.writeBEInt(wkb_result,DataCounter,vwks_linear_polygon.externalBoundary.length);
			DataCounter=DataCounter+4;
			for(int i=0;i<vwks_linear_polygon.externalBoundary.length;i++){
				FileUtils.writeBEDouble(wkb_result,DataCounter,vwks_linear_polygon.externalBoundary[i].x);
				DataCounter=DataCounter+8;
				FileUtils.writeBEDouble(wkb_result,DataCounter,vwks_linear_polygon.externalBoundary[i].y);
				DataCounter=DataCounter+8;
			}
			if(vwks_linear_polygon.internalBoundaries!=null){
				for(int i=0;i<vwks_linear_polygon.internalBoundaries.length;i++){
					FileUtils.writeBEInt(wkb_result,DataCounter,vwks_linear_polygon.internalBoundaries[i].length);
					DataCounter=DataCounter+4;
					for(int j=0;j<vwks_linear_polygon.internalBoundaries[i].length;j++){
						FileUtils.writeBEDouble(wkb_result,DataCounter,vwks_linear_polygon.internalBoundaries[i][j].x);
						DataCounter=DataCounter+8;
						FileUtils.writeBEDouble(wkb_result,DataCounter,vwks_linear_polygon.internalBoundaries[i][j].y);
						DataCounter=DataCounter+8;
					}
				}	
			}
			return wkb_result; 
		}

	/*
	 * Ermittelt, ob diese Surface irgenteine Geometrie ueberschneidet
	 */
	public boolean intersects(Geometry aGeometry){
		Geometry v=null,w=null;
		v=(LinearRing)exterior_ring();
		w=interior_rings();
		if(v.intersects(aGeometry) || w.intersects(aGeometry))
			return true;
		return false;
	}
	
	/*
	 * Ermittelt, ob diese Surface irgenteine Geometrie ueberlappt.
	 */
	public boolean overlaps(Geometry aGeometry){
		Geometry v=null,w=null;
		v=(LinearRing)exterior_ring();
		w=interior_rings();
		if(v.overlaps(aGeometry) || w.overlaps(aGeometry))
			return true;
		return false;
	}
	
	/*
	 * Liefert einen Objekt der Oberbegriff 'envelope' enthaelt, die
	 * diese Surface in der X,Y,Z-Koordinate ganz umgibt.
	 */
	public Envelope range_envelope(){
		return exterior_ring().range_envelope();
	}
	
	/*
	 * Ermittelt, ob die uebete Geometrie diese Surface nur beruehrt
	 */
	public boolean touches(Geometry aGeometry){
		Geometry v=null,w=null;
		v=(LinearRing)exterior_ring();
		w=interior_rings();
		// Any crossing rules out touching, even when another ring touches.
		if(v.crosses(aGeometry) || w.crosses(aGeometry))
			return false;
		if(v.touches(aGeometry) || w.touches(aGeometry))
			return true;
		return false;
	}
	
	/*
	 * Ermittelt, ob diese Surfaceschon in der Uebergebene Geometry
	 */
	public boolean within(Geometry aGeometry){
		// Only curve and surface types can contain this surface. Points and multipoints always
		// yield false.
		if(aGeometry instanceof Curve || aGeometry instanceof Surface 
		|| aGeometry instanceof MultiCurve || aGeometry instanceof MultiSurface){
			Geometry v=null,w=null;
			v=(LinearRing)exterior_ring();
			w=interior_rings();
			if(v.within(aGeometry) && w.within(aGeometry))
				return true;
		}
		return false;
	}
}
