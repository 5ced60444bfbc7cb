/*
 * Converts SECONDO nested-list query results into the program's table, track and time-referenced
 * value structures. transformSecondoData first calls getDataStructure to read the (rel (tuple
 * ((name type) ...))) header and creates one column per recognized type. It then walks each tuple,
 * storing plain values directly and handing moving or temporal values to transformMPoint,
 * transformMReal, transformMType or transformPeriods. makeAttribute and attachDynAttrToTrack let a
 * caller turn one time-referenced value list into an attribute and spread its values over the
 * points of a track. All methods are static and report failures through one shared static err
 * field read via getErrorMessage.
 */
package spade.analysis.tools.secondolink;

import java.util.Vector;

import sj.lang.ListExpr;

import spade.lib.util.IdMaker;
import spade.time.Date;
import spade.time.TimeMoment;
import spade.time.TimeReference;
import spade.time.data.TimeReferencedObject;
import spade.vis.database.Attribute;
import spade.vis.database.AttributeTypes;
import spade.vis.database.DataRecord;
import spade.vis.database.DataTable;
import spade.vis.database.SpatialEntity;
import spade.vis.geometry.RealPoint;

public class SecondoDataTransformer {
  /**
   * Holds the message of the most recent failure, or null if none was recorded. transformMType and
   * transformPeriods reset it on entry, so a nested call made from transformSecondoData can clear
   * a message set earlier in the same conversion.
   */
  protected static String err=null;
  public static String getErrorMessage() { return err; }
  /**
   * Tries to extract the data description from a SECONDO query result
   * @param resultList - the whole result as a ListExpr
   * @return data structure as a two-dimensional String array;
   * the second dimension contains pairs (attribute name,attribute type)
   */
  public static String[][] getDataStructure(ListExpr resultList) {
    // Reset before each parse so that getErrorMessage describes only this call.
    err=null;
    if (resultList==null || resultList.isEmpty()) {
      err="Empty result list!";
      return null;
    }
    // A valid result is a two-element list: the type description first and the list of tuples
    // second.
    if (resultList.listLength()!=2) {
      err="Unexpected result:  length = "+resultList.listLength()+"; must be 2";
      return null;
    }
    //check the type
    ListExpr type=resultList.first();
    if (type==null || type.isEmpty()) {
      err="Empty description of the data type!";
      return null;
    }
    // The type description must start with the symbol "rel"; its second element holds the tuple
    // description that is checked next.
    ListExpr item=type.first();
    if (item.atomType()!=ListExpr.SYMBOL_ATOM || !item.symbolValue().equalsIgnoreCase("rel")) {
      err="Unexpected result type:  "+item+"; expected \"rel\"";
      return null;
    }
    //extract the description of the data structure
    ListExpr tuple=type.second();
    if (tuple==null || tuple.isEmpty()) {
      err="No data structure description found!";
      System.err.println("No data structure description found; type="+type);
      return null;
    }
    item=tuple.first();
    if (item.atomType()!=ListExpr.SYMBOL_ATOM || !item.symbolValue().equalsIgnoreCase("tuple")) {
      err="Unexpected item in the result type:  "+item+"; expected \"tuple\"";
      return null;
    }
    // After the "tuple" symbol has been checked, tuple is narrowed to the list of (name type)
    // pairs that describes the columns.
    tuple=tuple.second();
    if (tuple==null || tuple.isEmpty()) {
      err="Empty list in the data structure description!";
      System.err.println("Empty list in the data structure description: "+type);
      return null;
    }
    int nFields=tuple.listLength();
    System.out.println("Number of fields: "+nFields);
    String fNamesTypes[][]=new String[nFields][2]; //attribute names and types
    // Both the count and the emptiness test bound the loop. Any entry that is not a pair of two
    // symbols keeps null in both slots, so callers must skip null types. Example: ((Name string)
    // (Trip mpoint)) yields {{"Name","string"},{"Trip","mpoint"}}.
    for (int i=0; i<nFields && !tuple.isEmpty(); i++) {
      fNamesTypes[i][0]=null;
      fNamesTypes[i][1]=null;
      item=tuple.first();
      tuple=tuple.rest();
      if (item==null || item.isEmpty()) continue;
      if (item.listLength()!=2) continue;
      if (item.first().atomType()==ListExpr.SYMBOL_ATOM &&
          item.second().atomType()==ListExpr.SYMBOL_ATOM) {
        fNamesTypes[i][0]=item.first().symbolValue();
        fNamesTypes[i][1]=item.second().symbolValue();
      }
    }
    System.out.println("Data structure:");
    for (int i=0; i<nFields; i++)
      System.out.println(i+") "+fNamesTypes[i][0]+" of type "+fNamesTypes[i][1]);
    return fNamesTypes;
  }

  /**
  * Tries to convert the data retrieved from a SECONDO database into a valid
  * DataTable. If the data structure cannot be understood, null is returned.
  */
  public static DataTable transformSecondoData(ListExpr resultList) {
    err=null;
    String fNamesTypes[][]=getDataStructure(resultList);
    if (fNamesTypes==null) return null;
    // getDataStructure has already checked that the list has two elements, so second() is the list
    // of tuples.
    ListExpr dataList=resultList.second();
    if (dataList==null || dataList.isEmpty()) {
      err="No data items in the result list!";
      return null;
    }
    //create table columns according to the retrieved type
    int nFields=fNamesTypes.length;
    // cNs maps each field position to its table column index, or -1 when the type is null or not
    // recognized, so columns stay dense while fields may be skipped.
    int cNs[]=new int[nFields];
    DataTable table=new DataTable();
    for (int i=0; i<nFields; i++) {
      cNs[i]=-1;
      if (fNamesTypes[i][1]==null) continue;
      // The attribute count taken before the add is the index the new column receives. Example:
      // types (int, point, real) give cNs = {0, -1, 1}, because "point" matches no branch and adds
      // nothing.
      int nCol=table.getAttrCount();
      if (fNamesTypes[i][1].equalsIgnoreCase("int"))
        table.addAttribute(fNamesTypes[i][0],fNamesTypes[i][0],AttributeTypes.integer);
      else
      if (fNamesTypes[i][1].equalsIgnoreCase("string") || fNamesTypes[i][1].equalsIgnoreCase("text"))
        table.addAttribute(fNamesTypes[i][0],fNamesTypes[i][0],AttributeTypes.character);
      else
      if (fNamesTypes[i][1].equalsIgnoreCase("real"))
        table.addAttribute(fNamesTypes[i][0],fNamesTypes[i][0],AttributeTypes.real);
      else
      if (fNamesTypes[i][1].equalsIgnoreCase("bool"))
        table.addAttribute(fNamesTypes[i][0],fNamesTypes[i][0],AttributeTypes.logical);
      else
      if (fNamesTypes[i][1].equalsIgnoreCase("mbool") ||
          fNamesTypes[i][1].equalsIgnoreCase("periods") ||
          fNamesTypes[i][1].equalsIgnoreCase("mint") ||
          fNamesTypes[i][1].equalsIgnoreCase("mstring") ||
          fNamesTypes[i][1].equalsIgnoreCase("mreal") )
        table.addAttribute(fNamesTypes[i][0],fNamesTypes[i][0],AttributeTypes.dynamic);
      else
      if (fNamesTypes[i][1].equalsIgnoreCase("mpoint"))
        table.addAttribute(fNamesTypes[i][0],fNamesTypes[i][0],AttributeTypes.moving);
      // A column index is recorded only when one of the branches above really added an attribute.
      if (nCol<table.getAttrCount())
        cNs[i]=nCol;
    }
    System.out.println("Data structure:");
    for (int i=0; i<nFields; i++)
      System.out.println(i+") "+fNamesTypes[i][0]+" of type "+fNamesTypes[i][1]);
    //Extract data
    ListExpr item;
    int nData=dataList.listLength(), i, j;
    DataTable pTbl=null;
    for (i=0; i<nData && !dataList.isEmpty(); i++) {
      item=dataList.first();
      dataList=dataList.rest();
      if (item==null || item.isEmpty()) continue;
      // Record ids are 1-based positions in the data list. Empty tuples are skipped but still use
      // up a number, so the ids can have gaps.
      DataRecord rec=new DataRecord(String.valueOf(i+1));
      table.addDataRecord(rec);
      // Tuple elements are matched to fields by position. A tuple shorter than the header leaves
      // its remaining columns unset.
      for (j=0; j<nFields && !item.isEmpty(); j++) {
        ListExpr elem=item.first();
        item=item.rest();
        if (cNs[j]<0) continue; //data type not recognized
        // The cell is cleared first, so an empty element, a NaN real or a failed moving-value
        // conversion leaves null in it.
        rec.setAttrValue(null,cNs[j]);
        if (elem==null || elem.isEmpty()) continue;
        // The int branch ends with continue, and every other type falls through the else-if chain
        // below.
        if (fNamesTypes[j][1].equalsIgnoreCase("int")) {
          int iv=elem.intValue();
          rec.setNumericAttrValue(iv,String.valueOf(iv),cNs[j]);
          continue;
        }
        if (fNamesTypes[j][1].equalsIgnoreCase("string") ||
            fNamesTypes[j][1].equalsIgnoreCase("text")) {
          String sv=elem.stringValue();
          rec.setAttrValue(sv,cNs[j]);
        }
        else
        if (fNamesTypes[j][1].equalsIgnoreCase("real")) {
          double dv=elem.realValue();
          // A NaN real is not stored and leaves the cell null.
          if (Double.isNaN(dv)) continue;
          rec.setNumericAttrValue(dv,cNs[j]);
        }
        else
        if (fNamesTypes[j][1].equalsIgnoreCase("bool")) {
          boolean bv=elem.boolValue();
          rec.setAttrValue(bv,cNs[j]);
        }
        else
        if (fNamesTypes[j][1].equalsIgnoreCase("mpoint")) {
          // Moving and temporal values are stored as whole vectors in the cell. A null result,
          // meaning that no unit could be parsed, leaves the cell null.
          Vector < SpatialEntity> track=transformMPoint(elem);
          if (track!=null)
            rec.setAttrValue(track,cNs[j]);
        }
        else
        if (fNamesTypes[j][1].equalsIgnoreCase("mreal")) {
         Vector < TimeReferencedObject> v=transformMReal(elem);
         if (v!=null)
           rec.setAttrValue(v,cNs[j]);
        }
        else
        if (fNamesTypes[j][1].equalsIgnoreCase("mbool") ||
            fNamesTypes[j][1].equalsIgnoreCase("mint") ||
            fNamesTypes[j][1].equalsIgnoreCase("mstring")) {
          Vector < TimeReferencedObject> v=transformMType(elem,fNamesTypes[j][1]);
          if (v!=null)
            rec.setAttrValue(v,cNs[j]);
        }
        else
        if (fNamesTypes[j][1].equalsIgnoreCase("periods")) {
          Vector < TimeReferencedObject> v=transformPeriods(elem);
          if (v!=null)
            rec.setAttrValue(v,cNs[j]);
        }
      }
    }
    // With no data, any message left by a nested converter is kept, and a generic message is used
    // only if none was set.
    if (table.hasData())
      return table;
    if (err==null)
      err="Could not get any data in known formats!";
    return null;
  }

  /**
  * Tries to convert the data retrieved from a SECONDO database into a valid
  * Vector of SpatialEntities. If the data structure is not of the required
  * type, null is returned.
  */
  protected static Vector < SpatialEntity> transformMPoint(ListExpr list) {
    // Each unit is expected as ((start end ...) (x1 y1 x2 y2)). Every unit produces a start point
    // and an end point, each with an instant time reference. Units that cannot be parsed are
    // skipped instead of failing the whole track.
    if (list==null || list.isEmpty()) return null;
    int nElements=list.listLength();
    Vector < SpatialEntity> track=new Vector(nElements+1,10);
    ListExpr segment, dateElement, lineElement;
    // Short timestamps are padded with ":00" until they reach the length of this scheme. Example:
    // "2003-11-20-07:01" (16 chars) becomes "2003-11-20-07:01:00" (19 chars).
    String dateStr, dateScheme="yyyy-mm-dd-hh:tt:ss";
    Date d, prevD=null;
    double c[];
    int i, j;
    for (i=0; i<nElements && !list.isEmpty(); i++) {
      segment=list.first();
      list=list.rest();
      if (segment==null || segment.isEmpty()) continue;
      if (segment.listLength()<2) continue;
      dateElement=segment.first();
      lineElement=segment.second();
      if (dateElement==null || dateElement.isEmpty()) continue;
      if (lineElement==null || lineElement.isEmpty()) continue;
      if (lineElement.listLength()<4) continue;
      dateStr=dateElement.first().stringValue();
      while (dateStr.length()<dateScheme.length())
        dateStr+=":00";
      d=new Date();
      d.setDateScheme(dateScheme);
      d.setMoment(dateStr);
      if (!d.isValid()) continue;
      c=new double[2];
      boolean failed=false;
      // This loop consumes the first coordinate pair from lineElement, so the second loop below
      // reads the end pair from where it stopped. A missing or non-numeric atom throws, and the
      // whole unit is skipped.
      try {
        for (j=0; j<2; j++) {
          ListExpr coord=lineElement.first();
          lineElement=lineElement.rest();
          c[j]=(coord.isEmpty())?Double.NaN:coord.realValue();
        }
      } catch (Exception ex) { failed=true; }
      if (failed) continue;
      if (Double.isNaN(c[0]) || Double.isNaN(c[1])) continue;
      // the start point is added only if its time differs from the end time
      // of the previous segment
      if (!d.equals(prevD)) {
        SpatialEntity spe=new SpatialEntity(String.valueOf(i+1));
        spe.setGeometry(new spade.vis.geometry.RealPoint((float)c[0],(float)c[1]));
        spe.setTimeReference(new spade.time.TimeReference(d,d));
        track.addElement(spe);
      }
      // now the end time of the segment and the second coordinate pair
      // are extracted and appended to the track
      dateStr=dateElement.second().stringValue();
      while (dateStr.length()<dateScheme.length())
        dateStr+=":00";
      // The end time is set on a copy, so the Date object already given to the start point's time
      // reference is not altered.
      d=d.getCopy();
      d.setMoment(dateStr);
      // If the end time is invalid, the start point stays in the track but prevD is not updated.
      if (!d.isValid()) continue;
      failed=false;
      try {
        for (j=0; j<2; j++) {
          ListExpr coord=lineElement.first();
          lineElement=lineElement.rest();
          c[j]=(coord.isEmpty())?Double.NaN:coord.realValue();
        }
      } catch (Exception ex) { failed=true; }
      if (failed) continue;
      if (Double.isNaN(c[0]) || Double.isNaN(c[1])) continue;
      // The start and end points of one unit share the id i+1, so ids are not unique within a
      // track.
      SpatialEntity spe=new SpatialEntity(String.valueOf(i+1));
      spe.setGeometry(new spade.vis.geometry.RealPoint((float)c[0],(float)c[1]));
      spe.setTimeReference(new spade.time.TimeReference(d,d));
      track.addElement(spe);
      prevD=d;
    }
    // A track without any points is returned as null, which callers treat as no value.
    if (track!=null && track.size()<1)
      track=null;
    return track;
  }


  /**
   * Converts a moving real, whose units are ((start end lc rc) (a b c flag)), into time-referenced
   * Double values. Each unit gives its start value c, or sqrt(c) when the flag is true and c is
   * positive, valid over the unit's interval. A right-closed unit also adds the value at its end
   * instant, and gaps between units are filled with null-valued entries. Returns null when no unit
   * could be parsed.
   */
  protected static Vector < TimeReferencedObject> transformMReal(ListExpr list) {
    if (list==null || list.isEmpty()) return null;
    int nElements=list.listLength();
    Vector < TimeReferencedObject> vReal=new Vector(nElements,100);
    ListExpr segment, dateElement, valElement;
    String dateStr, dateScheme="yyyy-mm-dd-hh:tt:ss";
    Date d, prevD=null;
    double c[];
    int i, j;
    for (i=0; i<nElements && !list.isEmpty(); i++) {
      segment=list.first();
      list=list.rest();
      if (segment==null || segment.isEmpty()) continue;
      if (segment.listLength()<2) continue;
      dateElement=segment.first();
      valElement=segment.second();
      if (dateElement==null || dateElement.isEmpty()) continue;
      if (valElement==null || valElement.isEmpty()) continue;
      if (valElement.listLength()<3) continue;
      dateStr=dateElement.first().stringValue();
      while (dateStr.length()<dateScheme.length())
        dateStr+=":00";
      d=new Date();
      d.setDateScheme(dateScheme);
      d.setMoment(dateStr);
      if (!d.isValid()) continue;
      c=new double[3];
      boolean failed=false;
      try {
        // Reads a, b and c in that order. After the loop valElement points at the fourth element,
        // which is read below as the square-root flag.
        for (j=0; j<c.length; j++) {
          ListExpr rVal=valElement.first();
          valElement=valElement.rest();
          c[j]=(rVal.isEmpty())?Double.NaN:rVal.realValue();
        }
      } catch (Exception ex) { failed=true; }
      if (failed) continue;
      if (Double.isNaN(c[0]) || Double.isNaN(c[1]) || Double.isNaN(c[2])) continue;
      // here the date has been successfully retrieved and parsed;
      boolean sameTime=d.equals(prevD);
      // If the previous unit ended more than one step before this one starts, an entry with a null
      // object covers the gap, from one step after the previous end to one step before this start.
      // Consumers such as attachDynAttrToTrack then see no value in that period.
      if (prevD!=null && !sameTime) {
        // fill the gap
        Date d1=prevD.getCopy();
        d1.stepForth();
        if (d1.compareTo(d)<0) {
          Date d2=d.getCopy();
          d2.stepBack();
          TimeReferencedObject tro=new TimeReferencedObject();
          tro.timeRef=new TimeReference(d1,d2);
          tro.object=null;
          vReal.addElement(tro);
        }
      }
      prevD=d;
      // Now we extract the end date of the validity interval
      dateStr=dateElement.second().stringValue();
      while (dateStr.length()<dateScheme.length())
        dateStr+=":00";
      Date d1=d.getCopy();
      d1.setMoment(dateStr);
      // An invalid end collapses the interval to the start instant. Otherwise the end becomes the
      // reference for the next gap check, and a right-open unit (fourth flag false) has its end
      // moved back one step so it does not overlap the next unit.
      if (!d1.isValid()) d1=d; else {
        prevD=d1;
        if (!dateElement.fourth().boolValue()) d1.stepBack();
      }
      TimeReferencedObject tro=new TimeReferencedObject();
      boolean startSqrt=false;
      try {
        // The fourth value element is the square-root flag. If it is missing or not boolean, the
        // exception is swallowed and the plain value is used.
        startSqrt=valElement.first().boolValue();
      } catch (Exception e) {}
      tro.object=new Double((startSqrt && c[2]>0d)?Math.sqrt(c[2]):c[2]);
      tro.timeRef=new TimeReference(d,d1);
      vReal.addElement(tro);
      // For a right-closed unit, the polynomial a*diff^2 + b*diff + c is evaluated at the end,
      // with diff = end minus start. Example: a=0, b=2, c=1, diff=3 gives 7, or about 2.6458 with
      // the flag set. c[2] is overwritten in place.
      if (dateElement.fourth().boolValue()) {
        long diff=d1.subtract(d);
        if (diff>0) {
          if (c[0]!=0d)
            c[2]+=diff*diff*c[0];
          if (c[1]!=0d)
            c[2]+=diff*c[1];
          if(c[2]>0d){
            boolean takeSqrt=false;
            try {
              takeSqrt=valElement.first().boolValue();
            } catch (Exception e) {}
            if (takeSqrt) c[2]=Math.sqrt(c[2]);
          }
          // Prints end values above 360 as a diagnostic; the value is stored unchanged either way.
          if (c[2]>360d)
            System.out.println("number = "+c[2]);
          tro=new TimeReferencedObject();
          tro.object=new Double(c[2]);
          tro.timeRef=new TimeReference(d1,d1);
          vReal.addElement(tro);
        }
      }
    }
    if (vReal!=null && vReal.size()<1)
      vReal=null;
    return vReal;
  }

  /**
  * Tries to convert the data retrieved from a SECONDO database into a valid
  * Vector of TimeReferencedObject. If the data structure is not of the required
  * type, null is returned.
  */
  protected static Vector < TimeReferencedObject> transformMType(ListExpr list, String mType) {
    // Converts mbool, mint or mstring units ((start end lc rc) atom) into time-referenced Boolean,
    // Integer or String values. Units with a non-atomic value or invalid dates are skipped. Any
    // other type name sets err and returns null.
    err=null;
    if (list==null || list.isEmpty()) return null;
    if (mType==null || !(mType.equalsIgnoreCase("mbool") || mType.equalsIgnoreCase("mint") ||
                      mType.equalsIgnoreCase("mstring"))) {
      err="unknown type "+mType;
      System.err.println(err);
      return null;
    }
    int nElements=list.listLength();
    Vector < TimeReferencedObject> tValues=new Vector(nElements,100);
    ListExpr segment, dateElement, valElement;
    String dateStr, dateScheme="yyyy-mm-dd-hh:tt:ss";
    Date d;
    int i;
    for (i=0; i<nElements && !list.isEmpty(); i++) {
      segment=list.first();
      list=list.rest();
      if (segment==null || segment.isEmpty()) continue;
      if (segment.listLength()<2) continue;
      dateElement=segment.first();
      valElement=segment.second();
      if (dateElement==null || dateElement.isEmpty()) continue;
      if (valElement==null || valElement.isEmpty()) continue;
      if (!valElement.isAtom()) continue;
      dateStr=dateElement.first().stringValue();
      while (dateStr.length()<dateScheme.length())
        dateStr+=":00";
      d=new Date();
      d.setDateScheme(dateScheme);
      d.setMoment(dateStr);
      if (!d.isValid()) continue;
      // here the start date has been successfully retrieved and parsed;
      // Now we extract the end date of the validity interval
      dateStr=dateElement.second().stringValue();
      while (dateStr.length()<dateScheme.length())
        dateStr+=":00";
      Date d1=d.getCopy();
      d1.setMoment(dateStr);
      if (!d1.isValid()) continue;
      // To keep neighbouring units from overlapping, a left-open start moves one step forward and
      // a right-open end moves one step back. The very first start and the very last end are left
      // as given. The "last" test uses the listed count, so it still applies when trailing units
      // were skipped.
      if (i>0 && !dateElement.third().boolValue())
        d.stepForth();
      if (i<nElements-1 && !dateElement.fourth().boolValue())
        d1.stepBack();
      Object value=null;
      // The value atom is read according to mType, which was checked above, so exactly one branch
      // applies.
      if (mType.equalsIgnoreCase("mbool"))
        value=new Boolean(valElement.boolValue());
      else
      if (mType.equalsIgnoreCase("mint"))
        value=new Integer(valElement.intValue());
      else
      if (mType.equalsIgnoreCase("mstring"))
        value=valElement.stringValue();
      TimeReferencedObject tro=new TimeReferencedObject();
      tro.object=value;
      tro.timeRef=new TimeReference(d,d1);
      tValues.addElement(tro);
    }
    if (tValues!=null && tValues.size()<1)
      tValues=null;
    return tValues;
  }

  /**
  * Tries to convert the data retrieved from a SECONDO database into a valid
  * Vector of TimeReferencedObjects. If the data structure is not of the
  * type <periods>, null is returned.
  */
  protected static Vector < TimeReferencedObject> transformPeriods(ListExpr list) {
    // Converts a periods list, whose intervals are (start end lc rc), into entries whose object is
    // Boolean true over each interval. It uses the same open/closed boundary adjustment as
    // transformMType, so the result can be attached like an mbool.
    err=null;
    if (list==null || list.isEmpty()) return null;
    int nElements=list.listLength();
    Vector < TimeReferencedObject> tValues=new Vector(nElements,100);
    ListExpr segment;
    String dateStr, dateScheme="yyyy-mm-dd-hh:tt:ss";
    Date d;
    int i;
    for (i=0; i<nElements && !list.isEmpty(); i++) {
      segment=list.first();
      list=list.rest();
      if (segment==null || segment.isEmpty()) continue;
      if (segment.listLength()<4) continue;
      dateStr=segment.first().stringValue();
      while (dateStr.length()<dateScheme.length())
        dateStr+=":00";
      d=new Date();
      d.setDateScheme(dateScheme);
      d.setMoment(dateStr);
      if (!d.isValid()) continue;
      dateStr=segment.second().stringValue();
      while (dateStr.length()<dateScheme.length())
        dateStr+=":00";
      Date d1=d.getCopy();
      d1.setMoment(dateStr);
      if (!d1.isValid()) continue;
      // Example: for two intervals where the second is left-open and the first is right-open, the
      // first end steps back and the second start steps forward, so the adjacent intervals share
      // no instant.
      if (i>0 && !segment.third().boolValue())
        d.stepForth();
      if (i<nElements-1 && !segment.fourth().boolValue())
        d1.stepBack();
      TimeReferencedObject tro=new TimeReferencedObject();
      tro.object=new Boolean(true);
      tro.timeRef=new TimeReference(d,d1);
      tValues.addElement(tro);
    }
    if (tValues!=null && tValues.size()<1)
      tValues=null;
    return tValues;
  }


  /**
  * Attaches the given dynamic attribute to the given track.
  * @param dynAttr - the value of the attribute must be one of the following:
  * Boolean (in this case the attribute is attached as an integer attribute
  * having the values 1 , 0 and 0 where there is no data),
  * Integer, Double, or String
  */
  public static boolean attachDynAttrToTrack(Vector < TimeReferencedObject> dynAttr,
      Vector < SpatialEntity> track,
      Vector < Attribute> attrList, int aIdx) {
    // Both vectors are expected to be sorted by time. One cursor ia moves forward through dynAttr
    // as the track is walked, so each list is scanned once; unsorted input would skip values.
    err=null;
    if (dynAttr==null || track==null) {
      err="no data!";
      return false;
    }
    if (dynAttr.size()<1 || track.size()<1) {
      err="no data!";
      return false;
    }
    int ia=0;
    Object value=null;
    boolean attrIsBoolean=false;
    for (int it=0; it<track.size(); it++) {
      SpatialEntity spe=track.elementAt(it);
      TimeReference ttr=spe.getTimeReference();
      TimeMoment tt1=ttr.getValidFrom();
      TimeMoment tt2=ttr.getValidUntil();
      // A point without an end time is treated as an instant.
      if (tt2==null) tt2=tt1;
      value=null;
      TimeReferencedObject tro=dynAttr.elementAt(ia);
      if (tro.timeRef.isValid(tt1,tt2))
        value=tro.object;
      else {
        TimeMoment t=tro.timeRef.getValidUntil();
        if (t==null) t=tro.timeRef.getValidFrom();
        // The cursor advances past entries that end before the point's start, but not beyond the
        // last entry. An entry with no end time is compared by its start. The entry reached is
        // used only if it covers the point's time.
        while (t.compareTo(tt1)<0 && ia<dynAttr.size()-1) {
          value=tro.object;
          tro=dynAttr.elementAt(++ia);
          t=tro.timeRef.getValidUntil();
          if (t==null) t=tro.timeRef.getValidFrom();
        }
        value=(tro.timeRef.isValid(tt1,tt2))?tro.object:null;
      }
      // Each point gets a DataRecord built on attrList when it has none yet, and aIdx must index
      // into that list.
      DataRecord rec=(DataRecord)spe.getThematicData();
      if (rec==null) {
        rec=new DataRecord(spe.getId());
        rec.setAttrList(attrList);
        spe.setThematicData(rec);
      }
      if (value==null)
        rec.setAttrValue(null,aIdx);
      else
      if (value instanceof Double)
        rec.setNumericAttrValue(((Double)value).doubleValue(),aIdx);
      else
      if (value instanceof Integer)
        rec.setNumericAttrValue(((Integer)value).intValue(),value.toString(),aIdx);
      else
      if (value instanceof Boolean) {
        boolean b=((Boolean)value).booleanValue();
        rec.setNumericAttrValue((b)?1.0:0.0,(b)?"1":"0",aIdx);
        attrIsBoolean=true;
      }
      else
        rec.setAttrValue(value,aIdx);
    }
    // For a boolean attribute, points not covered by any entry get 0. Example: entries [1,5]=true
    // and [6,9]=false with points at 3, 7 and 12 give 1, 0 and, after this pass, 0.
    if (attrIsBoolean) {
      for (int it=0; it<track.size(); it++) {
        SpatialEntity spe=track.elementAt(it);
        DataRecord  rec=(DataRecord)spe.getThematicData();
        if (rec==null) {
          rec=new DataRecord(spe.getId());
          rec.setAttrList(attrList);
          spe.setThematicData(rec);
        }
        if (rec.getAttrValue(aIdx)==null)
          rec.setNumericAttrValue(0.0,"0",aIdx);
      }
    }
    return true;
  }

  /**
  * Makes an Attribute structure by analyzing the type of the given object
  */
  public static Attribute makeAttribute(Vector < TimeReferencedObject> dynAttr,
                                              String aName) {
    // The type comes from the first non-null object in the vector. Gap entries with null objects,
    // such as those from transformMReal, are passed over.
    err=null;
    if (dynAttr==null || dynAttr.size()<1) {
      err="no data!";
      return null;
    }
    Object sampleValue=null;
    for (int i=0; i<dynAttr.size() && sampleValue==null; i++)
      if (dynAttr.elementAt(i)!=null)
        sampleValue=dynAttr.elementAt(i).object;
    if (sampleValue==null) {
      err="no data!";
      return null;
    }
    if (!(sampleValue instanceof Boolean) &&
        !(sampleValue instanceof Integer) &&
        !(sampleValue instanceof Double) &&
        !(sampleValue instanceof String)) {
      err="unknown value type: "+sampleValue.getClass().getName();
      System.err.println(err);
      return null;
    }
    // Strings keep the character type. Booleans map to integer, because attachDynAttrToTrack
    // stores them as 1 and 0.
    char type=AttributeTypes.character;
    if (sampleValue instanceof Integer)
      type=AttributeTypes.integer;
    else
    if (sampleValue instanceof Double)
      type=AttributeTypes.real;
    else
    if (sampleValue instanceof Boolean)
      type=AttributeTypes.integer;
    // The identifier is produced by IdMaker from aName and 20, while the displayed name is aName
    // itself.
    Attribute at=new Attribute(IdMaker.makeId(aName,20),type);
    at.setName(aName);
    return at;
  }
}
