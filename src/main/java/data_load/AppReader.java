/*
 * Loads the sources listed in an application file into a DataManager. read finds each DataSource
 * block, readSpec turns it into a DataSourceSpec plus a map of all its keys (kept in props), and
 * load reads the block's CSV into a table and picks one route: a time-dependent wide table,
 * trajectories, links, or a plain table with an optional point or WKT layer. Layers are registered
 * by ID in layersById as blocks load, so a link block can only name a place layer from an earlier
 * block.
 */
package data_load;

import java.io.*;
import java.util.*;

import au.com.bytecode.opencsv.CSVReader;
import spade.lib.util.StringUtil;
import spade.time.Date;
import spade.time.TimeMoment;
import spade.time.TimeReference;
import spade.vis.database.*;
import spade.vis.dmap.*;
import spade.vis.geometry.*;
import spade.vis.spec.DataSourceSpec;
import spade.vis.spec.StateMachinesDescriptor;
import spade.vis.spec.TagReader;

/**
* Reads an application (project) file: blocks
* <pre>
* &lt;DataSource&gt;
* ID="places"  NAME="Places"  SOURCE="places.csv"  DELIMITER=","
* ID_FIELD="id"  NAME_FIELD="name"
* X_FIELD="x"  Y_FIELD="y"  (points)  or  GEOM_FIELD="wkt"  (POINT/LINESTRING/POLYGON)
* TIME_FIELD="time"  TIME_SCHEME="yyyy-mm-dd hh:tt:ss"  (time references of the records)
* MOVING="true"  TRAJ_FIELD="traj"  (records are positions of trajectories)
* TIME_PARAM_FIELD="date"  (long table: one row per object and time; columns become time-dependent attributes)
* PLACE_LAYER="places"  START_FIELD="from"  END_FIELD="to"  (links between places)
* GEOGRAPHIC="true"
* DIST_MATRIX="dist.csv"  (distances between the records: n rows of n numbers in the order of the records)
* &lt;StateMachinesInfo&gt; ... &lt;/StateMachinesInfo&gt;  (further descriptors)
* &lt;/DataSource&gt;
* </pre>
* one key="value" per line (several per line allowed), '*' or '#' comments.
* Paths are relative to the application file.
*/
public class AppReader {
  /**
   * Receives every table and layer this reader builds.
   */
  protected DataManager dm;
  /**
   * Folder of the application file; relative SOURCE and DIST_MATRIX paths are resolved against it.
   */
  protected File baseDir=null;
  /**
   * Layers loaded so far, by source ID, filled in file order; loadLinks looks its place layer up
   * here.
   */
  protected Hashtable<String,DGeoLayer> layersById=new Hashtable<>();

  public AppReader(DataManager dm) { this.dm=dm; }

  public boolean read(File app) {
    // Must be set before any block loads, because load resolves its paths with it.
    baseDir=app.getAbsoluteFile().getParentFile();
    int n=0;
    try (BufferedReader br=new BufferedReader(new InputStreamReader(new FileInputStream(app),"UTF-8"))) {
      String line;
      while ((line=br.readLine())!=null) {
        line=line.trim();
        // Lines outside DataSource blocks are ignored; the tag is matched after trimming, in any
        // case.
        if (line.equalsIgnoreCase("<DataSource>")) {
          DataSourceSpec spec=readSpec(br);
          // A block without SOURCE yields null and is skipped; the count grows only for sources
          // that loaded.
          if (spec!=null && load(spec)) n++;
        }
      }
    } catch (IOException e) {
      // A read error ends the scan; sources already loaded stay in dm even though false is
      // returned.
      System.err.println("Cannot read "+app+": "+e.getMessage());
      return false;
    }
    return n>0;
  }

  protected DataSourceSpec readSpec(BufferedReader br) throws IOException {
    DataSourceSpec spec=new DataSourceSpec();
    Hashtable<String,String> kv=new Hashtable<>();
    String line;
    while ((line=br.readLine())!=null) {
      line=line.trim();
      // The block ends at its closing tag or at the end of the file.
      if (line.isEmpty() || line.startsWith("*") || line.startsWith("#")) continue;
      if (line.equalsIgnoreCase("</DataSource>")) break;
      if (line.startsWith("<StateMachinesInfo>")) {
        TagReader tr=new StateMachinesDescriptor();
        // The descriptor reads its own lines from br, so the lines of the StateMachinesInfo
        // section are used up here and never parsed as pairs.
        if (tr.readDescription(line,br)) {
          if (spec.descriptors==null) spec.descriptors=new Vector();
          spec.descriptors.addElement(tr);
        }
        continue;
      }
      // Keys are collected over all lines of the block; a key given twice keeps its last value.
      parsePairs(line,kv);
    }
    spec.id=kv.get("ID");
    spec.name=kv.getOrDefault("NAME",spec.id);
    spec.source=kv.get("SOURCE");
    spec.delimiter=kv.getOrDefault("DELIMITER",",");
    spec.idFieldName=kv.get("ID_FIELD");
    spec.nameFieldName=kv.get("NAME_FIELD");
    spec.xCoordFieldName=kv.get("X_FIELD");
    spec.yCoordFieldName=kv.get("Y_FIELD");
    spec.timeFieldName=kv.get("TIME_FIELD");
    spec.timeScheme=kv.get("TIME_SCHEME");
    spec.isMovingObjects="true".equalsIgnoreCase(kv.get("MOVING"));
    spec.layerRef=kv.get("PLACE_LAYER");
    // The whole key map is kept per spec so load can read keys DataSourceSpec has no field for,
    // such as DIST_MATRIX, GEOM_FIELD or TRAJ_FIELD.
    props.put(spec,kv);
    return (spec.source==null)?null:spec;
  }

  protected Hashtable<DataSourceSpec,Hashtable<String,String>> props=new Hashtable<>();

  /** Parses KEY="value" pairs (several per line) or KEY=value. */
  protected static void parsePairs(String line, Hashtable<String,String> kv) {
    int i=0;
    while (i<line.length()) {
      int eq=line.indexOf('=',i);
      if (eq<0) break;
      // Everything from the last stop to '=' is the key, trimmed and upper-cased, so keys match in
      // any case.
      String key=line.substring(i,eq).trim().toUpperCase();
      int j=eq+1;
      String val;
      // For ID="a b" NAME=x the first pair is ID with a b, read up to the closing quote, and the
      // second is NAME with x, ended by the next space or the line end. A missing closing quote
      // takes the rest of the line.
      if (j<line.length() && line.charAt(j)=='"') {
        int q=line.indexOf('"',j+1);
        if (q<0) q=line.length();
        val=line.substring(j+1,q);
        i=q+1;
      } else {
        int sp=line.indexOf(' ',j);
        if (sp<0) sp=line.length();
        val=line.substring(j,sp);
        i=sp;
      }
      kv.put(key,val);
      while (i<line.length() && line.charAt(i)==' ') i++;
    }
  }

  /** Reads a CSV file into a table: the first line gives the column names; types are found from the values. */
  public static DataTable readCSV(File f, String delimiter, String idField, String nameField) throws IOException {
    List<String[]> rows;
    // Only the first character of the delimiter is used; null or empty means a comma.
    try (CSVReader r=new CSVReader(new InputStreamReader(new FileInputStream(f),"UTF-8"),
        (delimiter==null || delimiter.isEmpty())?',':delimiter.charAt(0))) {
      rows=r.readAll();
    }
    // An empty file gives null, which load treats as a failed source.
    if (rows.isEmpty()) return null;
    String head[]=rows.get(0);
    DataTable t=new DataTable();
    int idCol=-1, nameCol=-1;
    for (int c=0; c<head.length; c++) {
      head[c]=head[c].trim();
      // The ID and name columns are matched case-insensitively; a null field name matches no
      // column and leaves -1.
      if (head[c].equalsIgnoreCase(idField)) idCol=c;
      if (head[c].equalsIgnoreCase(nameField)) nameCol=c;
    }
    for (int c=0; c<head.length; c++) {
      // Each column starts as integer and is demoted: a value that is not an optional minus and 1
      // to 18 digits makes it real, and one Double cannot parse makes it character and ends the
      // scan. Values 3, 4.5, x take the type from integer through real to character. A column with
      // no values at all is character.
      char type=AttributeTypes.integer;
      boolean any=false;
      for (int r=1; r<rows.size(); r++) {
        String v=(c<rows.get(r).length)?rows.get(r)[c].trim():"";
        if (v.isEmpty()) continue;
        any=true;
        if (type==AttributeTypes.integer && !v.matches("-?\\d{1,18}")) type=AttributeTypes.real;
        if (type==AttributeTypes.real) {
          try { Double.parseDouble(v); } catch (NumberFormatException e) { type=AttributeTypes.character; break; }
        }
      }
      if (!any) type=AttributeTypes.character;
      // Spaces in the header become underscores in the attribute ID, which makeUniqueAttrId keeps
      // distinct; the name keeps the header text.
      Attribute a=new Attribute(t.makeUniqueAttrId(head[c].replace(' ','_')),type);
      a.setName(head[c]);
      t.addAttribute(a);
    }
    for (int r=1; r<rows.size(); r++) {
      String row[]=rows.get(r);
      // A blank line arrives as one empty cell and is skipped.
      if (row.length==1 && row[0].trim().isEmpty()) continue;
      // Without an ID column the ID is the row's index in the file, so the first data row gets 1.
      String id=(idCol>=0 && idCol<row.length)?row[idCol].trim():String.valueOf(r);
      DataRecord rec=new DataRecord(id,(nameCol>=0 && nameCol<row.length)?row[nameCol].trim():null);
      t.addDataRecord(rec);
      // Cells beyond the header are ignored; missing or empty cells stay unset.
      for (int c=0; c<head.length && c<row.length; c++) {
        String v=row[c].trim();
        if (v.isEmpty()) continue;
        if (AttributeTypes.isNumericType(t.getAttributeType(c))) rec.setNumericAttrValue(Double.parseDouble(v),v,c);
        else rec.setAttrValue(v,c);
      }
    }
    return t;
  }

  protected boolean load(DataSourceSpec spec) {
    Hashtable<String,String> kv=props.get(spec);
    File f=new File(spec.source);
    if (!f.isAbsolute()) f=new File(baseDir,spec.source);
    DataTable t;
    try {
      // For moving objects the ID field is not used as record ID, so every position row gets its
      // row number as ID.
      t=readCSV(f,spec.delimiter,(spec.isMovingObjects)?null:spec.idFieldName,spec.nameFieldName);
    } catch (Exception e) {
      System.err.println("Cannot read "+f+": "+e);
      return false;
    }
    if (t==null) return false;
    t.setContainerIdentifier(spec.id);
    t.setEntitySetIdentifier(spec.id);
    t.setName(spec.name);
    t.setDataSource(spec);
    // The matrix is matched against this full table, before any regrouping below.
    if (kv.get("DIST_MATRIX")!=null) readDistMatrix(t,kv.get("DIST_MATRIX"));
    boolean geo="true".equalsIgnoreCase(kv.get("GEOGRAPHIC"));
    int tCol=(spec.timeFieldName==null)?-1:t.findAttrByName(spec.timeFieldName);
    if (tCol>=0) {
      // The column is converted with the scheme, by default yyyy-mm-dd hh:tt:ss, before a route is
      // chosen, so every route below sees the converted values.
      DataTable.setTimesInTableColumn(t,tCol,(spec.timeScheme==null)?"yyyy-mm-dd hh:tt:ss":spec.timeScheme);
      t.setTimeReferences(tCol,-1,false);
    }
    // The routes exclude each other and are tried in this order: time parameter, moving objects,
    // links, plain table.
    if (kv.get("TIME_PARAM_FIELD")!=null) {
      DataTable wide=makeTimeDependentTable(t,kv.get("TIME_PARAM_FIELD"),spec);
      if (wide!=null) { dm.addTable(wide); return true; }
      return false;
    }
    if (spec.isMovingObjects) return loadTrajectories(t,spec,kv,geo);
    if (spec.layerRef!=null) return loadLinks(t,spec,kv);
    dm.addTable(t);
    // The table is added even when no layer can be built, and records without usable geometry stay
    // in it.
    DGeoLayer layer=makeLayer(t,spec,kv,geo);
    if (layer!=null) {
      layersById.put(spec.id,layer);
      dm.addMapLayer(layer,-1);
      dm.setLink(layer,dm.addTable(t)); // the table loaded with the layer (already added: its index)
    }
    return true;
  }

  /** Gives the table the distance matrix from the CSV file (empty values are NaN). */
  protected void readDistMatrix(DataTable t, String source) {
    File f=new File(source);
    if (!f.isAbsolute()) f=new File(baseDir,source);
    try (CSVReader r=new CSVReader(new InputStreamReader(new FileInputStream(f),"UTF-8"))) {
      List<String[]> rows=r.readAll();
      // Only the first n rows and n values per row are read, n being the record count; a shorter
      // file or a bad number lands in the catch, and the table gets no matrix.
      int n=t.getDataItemCount();
      float d[][]=new float[n][n];
      for (int i=0; i<n; i++)
        for (int j=0; j<n; j++) {
          String v=rows.get(i)[j].trim();
          d[i][j]=(v.isEmpty())?Float.NaN:Float.parseFloat(v);
        }
      t.setDistanceMatrix(d);
      t.setDistMatrixTitle(f.getName());
    } catch (Exception e) {
      System.err.println("Cannot read the distance matrix "+f+" for "+t.getDataItemCount()+" records: "+e);
    }
  }

  /** A layer with the geometries of the records (from X/Y or WKT columns), or null. */
  protected DGeoLayer makeLayer(DataTable t, DataSourceSpec spec, Hashtable<String,String> kv, boolean geo) {
    // Points need both X and Y; a GEOM_FIELD column is used instead whenever it is found.
    int xc=(spec.xCoordFieldName==null)?-1:t.findAttrByName(spec.xCoordFieldName),
        yc=(spec.yCoordFieldName==null)?-1:t.findAttrByName(spec.yCoordFieldName),
        gc=(kv.get("GEOM_FIELD")==null)?-1:t.findAttrByName(kv.get("GEOM_FIELD"));
    if ((xc<0 || yc<0) && gc<0) return null;
    DGeoLayer layer=new DGeoLayer();
    layer.setContainerIdentifier(spec.id);
    layer.setEntitySetIdentifier(spec.id);
    layer.setName(spec.name);
    layer.setGeographic(geo);
    layer.setDataSource(spec);
    char type='P';
    for (int i=0; i<t.getDataItemCount(); i++) {
      Geometry g=(gc>=0)?parseWKT(t.getAttrValueAsString(gc,i)):
          new RealPoint(t.getNumericAttrValue(xc,i),t.getNumericAttrValue(yc,i));
      // Records whose WKT cannot be parsed get no map object.
      if (g==null) continue;
      // The layer type is that of the last geometry read, or 'P' when none was read.
      type=g.getType();
      SpatialEntity s=new SpatialEntity(t.getDataItemId(i),g);
      s.setThematicData(t.getDataRecord(i));
      DGeoObject o=new DGeoObject();
      o.setup(s);
      layer.addGeoObject(o,false);
    }
    layer.setType(type);
    if (type=='P') layer.getDrawingParameters().lineColor=new java.awt.Color(230,110,0);
    return layer;
  }

  /** Parses POINT(x y), LINESTRING(x y, ...) or POLYGON((x y, ...)). */
  public static Geometry parseWKT(String wkt) {
    if (wkt==null) return null;
    String s=wkt.trim().toUpperCase();
    int p=s.indexOf('(');
    if (p<0) return null;
    // All brackets are dropped and the rest is split at commas into x y pairs, so LINESTRING(0 0,
    // 2 1) gives two points.
    String coords=s.substring(p).replace("(","").replace(")","").trim();
    String pts[]=coords.split(",");
    RealPoint rp[]=new RealPoint[pts.length];
    for (int i=0; i<pts.length; i++) {
      String xy[]=pts[i].trim().split("\\s+");
      // One pair with fewer than two numbers or an unparsable number makes the whole geometry
      // null.
      if (xy.length<2) return null;
      try {
        rp[i]=new RealPoint(Float.parseFloat(xy[0]),Float.parseFloat(xy[1]));
      } catch (NumberFormatException e) { return null; }
    }
    // Any other word before the bracket gives an open polyline.
    if (s.startsWith("POINT")) return rp[0];
    RealPolyline pl=new RealPolyline();
    pl.p=rp;
    // POLYGON only closes the polyline; its points are the ring as written.
    pl.isClosed=s.startsWith("POLYGON");
    return pl;
  }

  /** The records are positions: grouped by the trajectory field and ordered by time into moving objects. */
  protected boolean loadTrajectories(DataTable pos, DataSourceSpec spec, Hashtable<String,String> kv, boolean geo) {
    int trc=t(pos,kv.get("TRAJ_FIELD")), xc=t(pos,spec.xCoordFieldName), yc=t(pos,spec.yCoordFieldName),
        tc=t(pos,spec.timeFieldName);
    // Trajectory, X and Y columns are required; the time column is optional.
    if (trc<0 || xc<0 || yc<0) return false;
    LinkedHashMap<String,Vector<Integer>> groups=new LinkedHashMap<>();
    // The groups keep the order in which trajectory IDs first appear in the file.
    for (int i=0; i<pos.getDataItemCount(); i++)
      groups.computeIfAbsent(pos.getAttrValueAsString(trc,i),k->new Vector<>()).addElement(i);
    DataTable trTable=new DataTable();
    trTable.setContainerIdentifier(spec.id);
    trTable.setEntitySetIdentifier(spec.id);
    trTable.setName(spec.name);
    trTable.setDataSource(spec);
    trTable.addAttribute("N positions","n_pos",AttributeTypes.integer);
    trTable.addAttribute("Start","start",AttributeTypes.time);
    trTable.addAttribute("End","end",AttributeTypes.time);
    DGeoLayer layer=new DGeoLayer();
    layer.setContainerIdentifier(spec.id);
    layer.setEntitySetIdentifier(spec.id);
    layer.setName(spec.name);
    layer.setGeographic(geo);
    layer.setType('L');
    layer.setHasMovingObjects(true);
    layer.setDataSource(spec);
    layer.getDrawingParameters().lineColor=java.awt.Color.blue;
    layer.getDrawingParameters().lineWidth=2;
    for (String trId:groups.keySet()) {
      Vector<Integer> idx=groups.get(trId);
      // Positions without time values compare as equal, and the sort is stable, so they keep file
      // order.
      if (tc>=0)
        idx.sort((a,b)->{
          Object ta=pos.getAttrValue(tc,a), tb=pos.getAttrValue(tc,b);
          if (!(ta instanceof TimeMoment) || !(tb instanceof TimeMoment)) return 0;
          return ((TimeMoment)ta).compareTo((TimeMoment)tb);
        });
      DMovingObject m=new DMovingObject();
      m.setIdentifier(trId);
      m.setGeographic(geo);
      for (int i:idx) {
        Object tv=(tc>=0)?pos.getAttrValue(tc,i):null;
        // A position without a time gets a count from its row index, so time still grows with file
        // order.
        TimeMoment tm=(tv instanceof TimeMoment)?(TimeMoment)tv:new spade.time.TimeCount(i);
        m.addPosition(new RealPoint(pos.getNumericAttrValue(xc,i),pos.getNumericAttrValue(yc,i)),tm,tm,pos.getDataRecord(i));
      }
      DataRecord rec=new DataRecord(trId);
      trTable.addDataRecord(rec);
      // Summary columns are 0 position count, 1 start and 2 end, as added above; the record's time
      // reference spans start to end.
      rec.setNumericAttrValue(m.getPositionCount(),0);
      rec.setAttrValue(m.getStartTime(),1);
      rec.setAttrValue(m.getEndTime(),2);
      rec.setTimeReference(new TimeReference(m.getStartTime(),m.getEndTime()));
      layer.addGeoObject(m,false);
    }
    dm.addTable(trTable);
    layersById.put(spec.id,layer);
    dm.addMapLayer(layer,-1);
    dm.setLink(layer,dm.addTable(trTable));
    return true;
  }

  /**
   * Column of the named attribute, or -1 for a null name, so optional fields need no separate
   * check.
   */
  protected static int t(DataTable table, String name) { return (name==null)?-1:table.findAttrByName(name); }

  /** Links between the places of another layer. */
  protected boolean loadLinks(DataTable t, DataSourceSpec spec, Hashtable<String,String> kv) {
    DGeoLayer places=layersById.get(spec.layerRef);
    int sc=t(t,kv.get("START_FIELD")), ec=t(t,kv.get("END_FIELD"));
    // Fails without adding anything when the place layer is not loaded yet or a start or end
    // column is missing.
    if (places==null || sc<0 || ec<0) return false;
    dm.addTable(t);
    // AGGREGATE="true" selects the aggregating link layer.
    DLinkLayer layer=("true".equalsIgnoreCase(kv.get("AGGREGATE")))?new DAggregateLinkLayer():new DLinkLayer();
    layer.setContainerIdentifier(spec.id);
    layer.setEntitySetIdentifier(spec.id);
    layer.setName(spec.name);
    layer.setPlaceLayer(places);
    layer.setDataSource(spec);
    layer.getDrawingParameters().lineColor=new java.awt.Color(0,130,0);
    layer.getDrawingParameters().lineWidth=3;
    layer.setDataTable(t);
    // Each link gets the record's ID and the text of its start and end cells.
    for (int i=0; i<t.getDataItemCount(); i++)
      layer.addLink(t.getDataItemId(i),t.getAttrValueAsString(sc,i),t.getAttrValueAsString(ec,i));
    // Link layers are registered too, so a later block can name this one as PLACE_LAYER.
    layersById.put(spec.id,layer);
    dm.addMapLayer(layer,-1);
    dm.setLink(layer,dm.addTable(t));
    return true;
  }

  /**
  * From a long table (object id, time, values) makes a table with one
  * record per object, a temporal parameter with the times and, for each
  * value column, a parent attribute with one child column per time.
  */
  protected DataTable makeTimeDependentTable(DataTable lt, String timeField, DataSourceSpec spec) {
    int tc=lt.findAttrByName(timeField), ic=t(lt,spec.idFieldName), nc=t(lt,spec.nameFieldName);
    // Both the time and the ID column are needed; without either the source fails.
    if (tc<0 || ic<0) return null;
    Parameter par=new Parameter();
    par.setName(timeField);
    // The TreeMap keeps each time once and in order; these become the parameter's values.
    TreeMap<TimeMoment,Object> times=new TreeMap<>();
    for (int i=0; i<lt.getDataItemCount(); i++) {
      TimeMoment tm=toTime(lt.getAttrValue(tc,i),spec.timeScheme);
      if (tm!=null) times.put(tm,tm);
    }
    for (TimeMoment tm:times.keySet()) par.addValue(tm);
    par.setTemporal(true);
    DataTable t=new DataTable();
    t.setContainerIdentifier(spec.id);
    t.setEntitySetIdentifier(spec.id);
    t.setName(spec.name);
    t.setDataSource(spec);
    t.addParameter(par);
    Vector<Integer> valCols=new Vector<>();
    for (int c=0; c<lt.getAttrCount(); c++)
      if (c!=tc && c!=ic && c!=nc) valCols.addElement(c);
    // colOf[k][j] is the table column for value column k at time j.
    int colOf[][]=new int[valCols.size()][par.getValueCount()];
    for (int k=0; k<valCols.size(); k++) {
      Attribute src=lt.getAttribute(valCols.elementAt(k));
      // The parent only groups its children and is not added to the table; the children become the
      // columns, with IDs such as v_1 and v_2.
      Attribute parent=new Attribute(src.getIdentifier(),src.getType());
      parent.setName(src.getName());
      for (int j=0; j<par.getValueCount(); j++) {
        Attribute child=new Attribute(src.getIdentifier()+"_"+(j+1),src.getType());
        child.setName(src.getName()+" ("+par.getValue(j)+")");
        child.addParamValPair(par.getName(),par.getValue(j));
        parent.addChild(child);
        colOf[k][j]=t.getAttrCount();
        t.addAttribute(child);
      }
    }
    // Rows (a, 1, 5), (a, 2, 7), (b, 1, 3) with value column v give record a with v_1 = 5 and v_2
    // = 7, and record b with v_1 = 3 and v_2 unset. An object's name comes from its first row; a
    // later row with the same ID and time overwrites the values.
    for (int i=0; i<lt.getDataItemCount(); i++) {
      String id=lt.getAttrValueAsString(ic,i);
      int r=t.indexOf(id);
      if (r<0) {
        t.addDataRecord(new DataRecord(id,(nc>=0)?lt.getAttrValueAsString(nc,i):null));
        r=t.getDataItemCount()-1;
      }
      int j=par.getValueIndex(toTime(lt.getAttrValue(tc,i),spec.timeScheme));
      // Rows whose time cannot be read are skipped.
      if (j<0) continue;
      for (int k=0; k<valCols.size(); k++)
        t.getDataRecord(r).setAttrValue(lt.getAttrValue(valCols.elementAt(k),i),colOf[k][j]);
    }
    return t;
  }

  protected static TimeMoment toTime(Object v, String scheme) {
    if (v instanceof TimeMoment) return (TimeMoment)v;
    if (v==null) return null;
    String s=v.toString();
    // Without a scheme, a whole number, also when written with .0, becomes a count: 12.0 gives
    // count 12.
    if (scheme==null && s.matches("-?\\d+(\\.0)?")) {
      spade.time.TimeCount tc=new spade.time.TimeCount(Math.round(Double.parseDouble(s)));
      tc.setNumValue(tc.toLong()); tc.setNumStep(1); // the count is the numeric value
      return tc;
    }
    Date d=new Date();
    d.setDateScheme((scheme==null)?"yyyy-mm-dd":scheme);
    // The date scheme defaults to yyyy-mm-dd; text that does not fit it gives null.
    return (d.setMoment(s))?d:null;
  }
}
