package com.esri.sde.sdk.client;

import com.esri.sde.sdk.geom.GeometryFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Holds one row: the column definitions, a null indicator per column, and the decoded values in
 * column order. read() and write() use the same wire order: indicators, then extras, then values.
 */
public class SeRow
{
  /**
   * Indicator codes. 1 means NULL, 2 means not NULL, and 4 marks a blob column whose data getBlob
   * has already handed out.
   */
  public static final int SE_IS_REPEATED_FEATURE = 3;
  public static final int SE_IS_ALREADY_FETCHED  = 4;
  public static final int SE_IS_NULL_VALUE       = 1;
  public static final int SE_IS_NOT_NULL_VALUE   = 2;
  /**
   * Capacity of each segment buffer in readBlob. A segment's reported byte count must not exceed
   * this, or the copy into blobData throws.
   */
  public static final int BLOB_SEG_SIZE          = 60000;

  private SeConnection          connection;
  private short                 numColumns;
  private SeColumnDefinition[]  columnDefs;
  private short[]               indicators;
  private Vector                pending;
  private ArrayList             values;
  private short                 extraCount;
  private int[]                 extras;
  private int[]                 extraInts;

  private byte[] blobData;
  private int blobOffset = 0;

  SeRow( SeConnection con )
  {
    this.connection = con;
  }

  public short getNumColumns()
  {
    return numColumns;
  }

  public SeColumnDefinition[] getColumns()
  {
    return columnDefs;
  }

	/**
	 * @param i int
	 * @return SeColumnDefinition
	 */
	public SeColumnDefinition getColumnDef(int i) throws SeException
  {
    SeColumnDefinition def = null;

    try
    {
      // Hands out a clone. getColumns, by contrast, returns the stored array itself.
      def = (SeColumnDefinition)columnDefs[i].clone();
    }
    catch( CloneNotSupportedException cns )
    {
      SeExceptionFactory.throwException( null, -56, "" );
    }

    return( def );
  }

	/**
	 * @param defs SeColumnDefinition[]
	 */
	public void setColumnDefs(SeColumnDefinition[] defs)
    throws SeException
  {
    // An empty array is a no-op, so earlier definitions and numColumns stay as they were. A null
    // array throws NullPointerException.
    if( defs.length == 0 )
    {
      return;
    }

    // The count is narrowed to short, so only up to 32767 columns are represented.
    this.numColumns = (short)defs.length;
    this.columnDefs = new SeColumnDefinition[numColumns];

    for( int i = 0; i < numColumns; i++ )
    {
      SeColumnDefinition col = defs[i];
      try
      {
        this.columnDefs[i] = (SeColumnDefinition) col.clone();
      }
      catch ( CloneNotSupportedException e )
      {
        SeExceptionFactory.throwException( null, -56, "" );
      }
    }
  }

  /**
   * @param defs Vector
   */
  public void setColumnDefs( Vector defs )
    throws SeException
  {
    // A null or empty Vector is a no-op. Elements must be SeColumnDefinition or the cast throws.
    if( defs == null || defs.size() == 0 )
    {
      return;
    }

    numColumns = (short)defs.size();
    columnDefs = new SeColumnDefinition[numColumns];

    try
    {
      for( int i = 0; i < numColumns; i++ )
      {
        SeColumnDefinition col = (SeColumnDefinition)defs.elementAt( i );
        this.columnDefs[i] = (SeColumnDefinition) col.clone();
      }
    }
    catch ( CloneNotSupportedException e )
    {
      SeExceptionFactory.throwException( null, -56, "" );
    }
  }

  public boolean hasColumns()
  {
    if( this.numColumns > 0 )
      return( true );
    else
      return( false );
  }

  /**
   * getIndicator - returns 1 if null, 2 if not null
   * @param column
   * @return int
   */
  public int getIndicator( int column )
  {
    // Requires initialize() to have run. Values are 1 or 2 after read(), or 4 once getBlob has
    // fetched the column.
    return indicators[column];
  }

  /**
   * @param column int
   * @return Short
   */
  public Short getShort( int column )
  {
    // Getters cast the stored value directly. A NULL column gives null, because read() stores null
    // for it. A column of another type throws ClassCastException.
    return (Short)values.get( column );
  }

  /**
   * @param column int
   * @param s Short
   * @throws SeException
   */
  public void setShort( int column, Short s )
    throws SeException
  {
    // Setters pass the value to the connection with the column type code used in read() and
    // write(): 1 short, 2 int, 3 float, 4 double, 5 string, 6 blob, 7 date, 8 shape.
    setValue( column, 1, s );
  }

  /**
   * @param column int
   * @return Integer
   */
  public Integer getInteger( int column )
  {
    return (Integer)values.get( column );
  }


  /**
   * @param column int
   * @param i Integer
   * @throws SeException
   */
  public void setInteger( int column, Integer i )
    throws SeException
  {
    setValue( column, 2, i );
  }

  /**
   * @param column int
   * @return Float
   */
  public Float getFloat( int column )
  {
    return (Float)values.get( column );
  }

  /**
   * @param column int
   * @param flt Float
   * @throws SeException
   */
  public void setFloat( int column, Float flt )
    throws SeException
  {
    setValue( column, 3, flt );
  }

  /**
   * @param column int
   * @return Date
   */
  public Date getDate( int column )
  {
    Calendar c = (Calendar)values.get( column );

    if( c == null )
    {
      return( null );
    }

    // This changes the zone of the shared stored Calendar but not its instant, so the returned
    // Date is the same either way.
    c.setTimeZone( TimeZone.getTimeZone( "GMT" ) );

    return( c.getTime() );
  }

  /**
   * @param column int
   * @return Calendar
   */
  public Calendar getTime( int column )
  {
    // Returns the stored Calendar object itself, so changes made through it affect the row.
    return (Calendar)this.values.get( column );
  }

  /**
   * @param column int
   * @param date Date
   * @throws SeException
   */
  public void setDate( int column, Date date )
    throws SeException
  {
    Calendar cal = Calendar.getInstance();
    cal.setTimeZone( TimeZone.getTimeZone( "GMT" ) );
    cal.setTime( date );
    // Dates go out as type 7, the same as Calendars in setTime.
    setValue( column, 7, cal );
  }

  /**
   * @param column int
   * @param cal Calendar
   * @throws SeException
   */
  public void setTime( int column, Calendar cal )
    throws SeException
  {
    setValue( column, 7, cal );
  }

  /**
   * @param column int
   * @return Double
   */
  public Double getDouble( int column )
  {
    return( (Double)values.get( column ) );
  }


  /**
   * @param column int
   * @param d Double
   * @throws SeException
   */
  public void setDouble( int column, Double d )
    throws SeException
  {
    setValue( column, 4, d );
  }

  /**
   * @param column int
   * @return String
   */
  public String getString( int column )
  {
    return( (String)values.get( column ) );
  }

  /**
   * @param column int
   * @param str String
   * @throws SeException
   */
  public void setString( int column, String str )
    throws SeException
  {
    setValue( column, 5, str );
  }

  /**
   * @param column int
   * @return SeShape
   * @throws SeException
   */
  public SeShape getShape( int column )
    throws SeException
  {
    // For a NULL column the shape is null. The call below then throws, and the failure is reported
    // as error -134.
    SeShape shape = (SeShape)values.get( column );
    try
    {
      shape.a( false );
    }
    catch ( Exception e)
    {
      SeExceptionFactory.a( connection, -134, "", 0 );
    }

    return( shape );
  }

  /**
   * Returns a geometry built by the given factory from this row's SDE shape.
   * The factory is initialised, given the part offsets and the envelope,
   * and then fed the parts, sub-parts and points of the shape.
   *
   * @param geoFactory The GeometryFactory to be used to create the returning Geometry instance.
   * @param column int
   * @return Object
   * @throws SeException
   */
  public Object getGeometry(GeometryFactory geoFactory, int column )
    throws SeException
  {
    // The factory is called in a fixed order: init, partOffsets, envelope, and then newPart,
    // newSubPart and newPoint for each part.
    SeShape seShp = (SeShape)values.get(column);
    Object oGeo = null;

    try
    {
      seShp.a(true);

      int nParts = seShp.getNumParts();
      int[] partOffsets = new int[nParts];
      int numPoints = seShp.getNumOfPoints();

      geoFactory.init(
        seShp.getType(),
        nParts,
        numPoints);

      // Need the number of points per part for the next step
      int ptsPerPart = 0;
      for (int p=0; p < nParts; p++)
      {
        // Offsets are running starts. ptsPerPart still holds the previous part's count here. For
        // example, parts of 5, 3 and 4 points give offsets 0, 5 and 8.
        if (p > 0)
          { partOffsets[p] = partOffsets[p - 1] + ptsPerPart; }
        else
          { partOffsets[p] = 0; }
        // Part numbers passed to getPoints are 1-based. Element 0 of the result is the part's
        // point array.
        ptsPerPart = ((SDEPoint[])seShp.getPoints(0, p + 1).get(0)).length;
      }
      geoFactory.partOffsets(partOffsets);

      geoFactory.envelope(
        seShp.getExtent().getMinX(), seShp.getExtent().getMinY(),
        seShp.getExtent().getMaxX(), seShp.getExtent().getMaxY());

      ptsPerPart = 0;
      for (int p=0; p < nParts; p++)
      {
        if (p > 0)
          { partOffsets[p] = partOffsets[p - 1] + ptsPerPart; }
        else
          { partOffsets[p] = 0; }
        ArrayList vPts = seShp.getPoints(0, p + 1);
        SDEPoint[] seParts = (SDEPoint[])vPts.get(0);
        ptsPerPart = seParts.length;

        int[] subParts = null;
        // Element 1 holds the sub-part array. When it is null, the whole part is sent as one
        // sub-part holding all its points.
        if (vPts.get(1) != null)
        {
          subParts = (int[])vPts.get(1);
          int arc, arcPt, n;
          geoFactory.newPart(subParts.length);
          // arcPt runs on across sub-parts, so sub-part k starts right after the points of
          // sub-parts before it. getNumPoints takes 1-based part and sub-part numbers.
          for (arc=0, arcPt=0; arc < subParts.length; arc++)
          {
            n = seShp.getNumPoints(p + 1, arc + 1);
            geoFactory.newSubPart(n);
            for (int pt=0; pt < n; pt++, arcPt++)
            {
              // Arguments are x, y, m, z. A point with Z but no M passes NaN in the M slot.
              if (seParts[arcPt].is3D() && seParts[arcPt].isMeasured())
              {
                geoFactory.newPoint(
                  seParts[arcPt].getX(), seParts[arcPt].getY(),
                  seParts[arcPt].getM(), seParts[arcPt].getZ());
              }
              else if (seParts[arcPt].isMeasured())
                geoFactory.newPoint(
                  seParts[arcPt].getX(), seParts[arcPt].getY(),
                  seParts[arcPt].getM());
              else if (seParts[arcPt].is3D())
                geoFactory.newPoint(
                  seParts[arcPt].getX(), seParts[arcPt].getY(),
                  Double.NaN, seParts[arcPt].getZ());
              else
                geoFactory.newPoint(
                  seParts[arcPt].getX(), seParts[arcPt].getY());
            }
          }
        }
        else
        {
          geoFactory.newPart(1);
          int n = seParts.length;
          geoFactory.newSubPart(n);
          for (int pt=0; pt < n; pt++)
          {
            if (seParts[pt].is3D() && seParts[pt].isMeasured())
            {
              geoFactory.newPoint(
                seParts[pt].getX(), seParts[pt].getY(),
                seParts[pt].getM(), seParts[pt].getZ());
            }
            else if (seParts[pt].isMeasured())
              geoFactory.newPoint(
                seParts[pt].getX(), seParts[pt].getY(),
                seParts[pt].getM());
            else if (seParts[pt].is3D())
              geoFactory.newPoint(
                seParts[pt].getX(), seParts[pt].getY(),
                Double.NaN, seParts[pt].getZ());
            else
              geoFactory.newPoint(
                seParts[pt].getX(), seParts[pt].getY());
          }
        }
      }
    }
    catch (Exception e)
    {
      // Any failure while reading the shape or feeding the factory is reported as error -134.
      SeExceptionFactory.a( connection, -134, "", 0 );
    }

    return geoFactory.getGeometry();
  }

  /**
   * @param column int
   * @param shape SeShape
   * @throws SeException
   */
  public void setShape( int column, SeShape shape )
    throws SeException
  {
    setValue( column, 8, shape );
  }

  /**
   * @param column int
   * @return ByteArrayInputStream
   * @throws SeException
   */
  public ByteArrayInputStream getBlob( int column )
    throws SeException
  {
    // A blob column can be read only once. After this call its indicator becomes 4, and a second
    // call is rejected with -113.
    connection.p();
    //Check for type/position match, and that the blob
    //is not already *fetched*
    checkColumn( column, 6 );

    if( indicators[column] == SE_IS_ALREADY_FETCHED)
      SeExceptionFactory.a( connection, -113, "", 0 );

    connection.g( column );
    ByteArrayInputStream input = null;

    // input stays null when blobData is null, for instance when allocateBlob got a size of 0 or
    // less.
    if (blobData != null)
    {
      input = new ByteArrayInputStream( blobData );
    }

    connection.q();
    // Set even when the returned stream is null.
    indicators[column] = SE_IS_ALREADY_FETCHED;

    return( input );
  }

  /**
   * @param column int
   * @param blob ByteArrayInputStream
   * @throws SeException
   */
  public void setBlob( int column, ByteArrayInputStream blob )
    throws SeException
  {
    setValue( column, 6, blob );
  }

  /**
   * @param column int
   * @return Object
   * @throws SeException
   */
  public Object getObject( int column )
    throws SeException
  {
    // Shapes are prepared as in getShape. Anything else, including null for NULL columns, is
    // returned as stored.
    Object obj = values.get( column );
    if( obj instanceof SeShape )
    {
			SeShape sh = (SeShape)obj;
			try
			{
				sh.a( false );
			}
			catch ( Exception e)
			{
				SeExceptionFactory.a( connection, -134, "", 0 );
			}
			return sh;
		}
		else
    {
			return obj;
		}
  }
  /**
   * Removes all values and the blob buffer.
   */
  public void reset()
  {
    // Removing from the end avoids shifting the remaining elements. Indicators and column
    // definitions are left in place.
    for( int i = values.size() - 1; i >= 0; i-- )
    {
      values.remove( i );
    }

    blobData = null;
    blobOffset = 0;
  }

  /**
   * preps the in memory data-structures for reading
   * data from the byte array of values.
   * @throws SeException
   */
  void initialize() throws SeException
  {
    // Sizes come from numColumns, so column definitions must be set first. values starts empty and
    // is filled by the addValue calls.
    indicators      = new short[numColumns];

    //default to NULL values
    for( int i = 0; i < numColumns; i++ )
    {
      indicators[i] = SE_IS_NULL_VALUE;
    }

    pending         = new Vector(numColumns);
    values          = new ArrayList(numColumns);
  }

  /**
   * If a blob is being fetched, "size" is the size of the
   * data on the server. A buffer of this size is allocated
   * and the write position along it is reset, so that
   * segments of blob data can be placed as they are read in.
   *
   * @param size int
   */
  void allocateBlob( int size )
  {
    // A size of 0 or less drops any previous buffer. The write position is reset.
    if( size > 0 )
    {
      blobData = new byte[size];
    }
    else
    {
      blobData = null;
    }
    blobOffset = 0;
  }

  byte[] getBlobData()
  {
    return blobData;
  }

  /**
   * @param num int
   */
  void allocateExtraInts( int num )
  {
    this.extraInts = new int[num];
  }

  /**
   * @param num int
   * @param val int
   */
  void setExtraInt( int num, int val )
  {
    extraInts[num] = val;
  }

  /**
   * @param num int
   * @return int
   */
  int getExtraInt( int num )
  {
    if( extraInts != null && num >= 0 && num > extraInts.length )
    {
    }

    return( extraInts[num] );
  }

  /**
   * Drops all column data.
   */
  void release()
  {
    // extraCount, blobData and the connection survive. Column definitions and initialize() are
    // needed again before reuse.
    indicators = null;
    pending = null;
    values = null;
    columnDefs = null;
    numColumns = 0;
    extraInts = null;
    extras = null;
  }

  /**
   * @param column int
   * @param type int
   * @param value Object
   * @throws SeException
   */
  void setValue( int column, int type, Object value )
    throws SeException
  {
    // Only the connection is told. The row's own values list is not changed here.
    connection.a( column, type, value );
  }

  /**
   * @param column int
   * @return Object
   */
  Object getValue( int column )
  {
    return( values.get( column ) );
  }

  /**
   * @param column int
   */
  void addNull( int column )
  {
    // ArrayList.add inserts at the index, so values must be added in column order into a list that
    // is empty or already holds the earlier columns. An index past the current size throws.
    values.add( column, null );
  }

  /**
   * @param column int
   * @param value Short
   */
  void addValue( int column, Short value )
  {
    values.add(column, value);
  }

  /**
   * @param column int
   * @param value Integer
   */
  void addValue( int column, Integer value )
  {
    values.add( column, value );
  }

  /**
   * @param column int
   * @param value Float
   */
  void addValue( int column, Float value )
  {
    values.add( column, value );
  }

  /**
   * @param column int
   * @param value Date
   */
  void addValue( int column, Date value )
  {
    //store the date as a GMT calendar
    Calendar cal = Calendar.getInstance();
    cal.setTimeZone( TimeZone.getTimeZone( "GMT" ) );
    cal.setTime( value );
    // Dates are stored as GMT Calendars, the same type as addValue(Calendar), so getDate and
    // getTime can read either.
    values.add( column, cal );
  }

  /**
   * @param column int
   * @param value Calendar
   */
  void addValue( int column, Calendar value )
  {
    values.add( column, value );
  }

  /**
   * @param column int
   * @param value Double
   */
  void addValue( int column, Double value )
  {
    values.add( column, value );
  }

  /**
   * @param column int
   * @param value String
   */
  void addValue( int column, String value )
  {
    values.add( column, value );
  }

  /**
   * @param column int
   * @param istream ByteArrayInputStream
   */
  void addValue( int column, ByteArrayInputStream istream )
  {
    values.add( column, istream );
  }

  /**
   * @param column int
   * @param value SeShapeBase
   */
  void addValue( int column, SeShapeBase value )
  {
    values.add( column, value );
  }

  /**
   * @param column int
   * @param value int
   */
  void setIndicator( int column, int value )
  {
    // Narrowed to short.
    indicators[column] = (short)value;
  }

  /**
   * @param index int
   * @param val int
   */
  void setExtra( int index, int val )
  {
    extras[index] = val;
  }

  /**
   * @param count short
   */
  void setExtraCount( short count )
  {
    extraCount = count;
  }

  /**
   * @return int
   */
  int getBlobOffset()
  {
    return blobOffset;
  }

  /**
   * @return short
   */
  short getExtraCount()
  {
    return( extraCount );
  }

  /**
   * @param index int
   * @return int
   */
  int getExtra( int index )
  {
    // Returns 0 while extras is unallocated.
    if( extras != null )
      return( extras[index] );
    else
      return 0;
  }

  int getSizeInBytes() throws SeException
  {
    // Every column costs 4 bytes and every extra 4, whether NULL or not. Example: non-null int,
    // double and the string "abc" with no extras give 12 + 4 + 8 + (4 + 3 + 8) = 39.
    int bytes = ( numColumns * 4 ) + ( extraCount * 4 );

    for( int i = 0; i < numColumns; i++ )
    {
      if( SE_IS_NOT_NULL_VALUE == indicators[i] )
      {
        switch( columnDefs[i].getType() )
        {
          case 1:
          case 2:
          case 3:
          case 9:
            bytes += 4;
            break;

          case 4:
            bytes += 8;
            break;

          case 5:
            bytes += 4;
            String val = (String)this.getValue( i );
            if( val != null )
            {
              // Uses the string's char count, not an encoded byte length.
              bytes += val.length() + 4 + 4;
            }
            break;

          case 6:
            // Blob data is not counted here.
            break;

          case 7:
            //fixed size of an encoded date
            bytes += 36;
            break;

          case 8:
            SeShape shape = (SeShape)this.getValue( i );
            bytes += shape.a();
            break;

          default:
            //unknown type...bail
            SeExceptionFactory.a( connection, -107, "", 0 );
        }
      }
    }

    return( bytes );
  }

  /**
   * @param stream SeRowStream
   * @throws SeException
   */
  void read( SeRowStream stream )
    throws SeException
  {
    // Must consume the stream in write() order: indicators for every column, then extraCount
    // extras, then one value per column whose indicator is not 1.
    try
    {
      //get indicators first
      short[] indis = stream.f();
      int numCols = getNumColumns();

      for( int i = 0; i < numCols; i++ )
      {
        this.setIndicator( i, indis[i] );
      }

      //extra values next
      short numExtras = getExtraCount();
      int type;

      if( numExtras > 0 && ( extras == null || extras.length != numExtras ) )
      {
        extras = new int[numExtras];
      }

      for( int i = 0; i < numExtras; i++ )
      {
        this.setExtra( i, stream.g() );
      }

      //get all values
      for( int i = 0; i < numCols; i++ )
      {
        // getColumnDef clones on each call. Only the type is used.
        type = getColumnDef( i ).getType();

        if( getIndicator( i ) != 1 )  //Not NULL
        {
          //there is a value of a non-NULL type...
          //associate it with value with the specified column
          switch( type )
          {
            case 1:
                addValue( i, new Short( stream.e() ) );
                break;
            case 2:
                addValue( i, new Integer( stream.g() ) );
                break;
            case 3:
                addValue( i, new Float( stream.j() ) );
                break;
            case 4:
                addValue( i, new Double( stream.k() ) );
                break;
            case 5:
                addValue( i, stream.h() );
                break;
            case 6:
                // Blob columns take nothing from the stream here. Their data is fetched later
                // through getBlob.
                addNull( i );
                break;
            case 7:
                SeDate d = new SeDate();
                stream.a( d );
                addValue( i, d.a() );
                break;
            case 8:
                SeShape shape = new SeShape( connection.b( i ) );
                // extraInts is indexed by column, so it needs an entry for each shape column. Each
                // flag bit triggers its own call on the shape before the shape is read.
                if( (getExtraInt( i ) & 0x200000) > 0 )
                {
                  shape.d();
                }
                if( (getExtraInt( i ) & 0x400000) > 0 )
                {
                  shape.e();
                }
                stream.a( shape );
                addValue( i, shape );
                break;
            case 9:
                addNull( i );
                break;
            default:
              //unknown type...bail
              SeExceptionFactory.a( connection, -107, "", 0 );
          }
        }
        else
        {
          addNull( i );
        }
      } //end for
    }
    catch( Exception e )
    {
      // Any failure during decoding, including an unknown type, is reported as error -107.
      SeExceptionFactory.a( connection, -107, "", 0 );
    }
  }

  /**
   * @param stream SeRowStream
   * @return int - 0, or -3004 if a blob value is present
   * @throws SeException
   */
  int write( SeRowStream stream )
    throws SeException
  {
    // Only columns whose indicator is exactly 2 get a value written. read(), in contrast, reads
    // every column not marked 1.
    boolean blob_for_insert = false;

    try
    {
      stream.a( indicators );

      if( extras != null )
      {
        for( short i = 0; i < extras.length; i++ )
        {
          stream.c( extras[i] );
        }
      }

      for( short i = 0; i < columnDefs.length; i++ )
      {
        if( indicators[i] == SE_IS_NOT_NULL_VALUE )
        {
          switch( columnDefs[i].getType() )
          {
            case 1:
                stream.a( ((Short)this.getValue( i )).shortValue() );
                break;
            case 2:
                stream.c( ((Integer)this.getValue( i )).intValue() );
                break;
            case 3:
                stream.a( ((Float)this.getValue( i )).floatValue() );
                break;
            case 4:
                stream.a( ((Double)this.getValue( i )).doubleValue() );
                break;
            case 5:
                stream.b( (String)this.getValue( i ) );
                break;
            case 6:
                // The blob bytes are not written to this stream. A non-null blob only sets the
                // -3004 return.
                blob_for_insert = true;
                break;
            case 7:
                Calendar cal  = (Calendar)this.getValue( i );
                SeDate   date = new SeDate(cal);
                stream.b( date );
                break;
            case 8:
                stream.b( (SeShape)this.getValue( i ) );
                break;
            case 9:
                break;
            default:
              //unknown type...bail
              SeExceptionFactory.a( connection, -107, "", 0 );
          }
        }
      } //end for

      if( blob_for_insert )
      {
        return( -3004 );  //=> insert direct
      }
      else
      {
        return( 0 );
      }
    }
    catch( Exception e )
    {
      SeExceptionFactory.a( connection, -107, "", 0 );
      return( 0 );
    }
  }

  boolean hasRowIdColumn()
  {
    if( columnDefs == null || columnDefs.length == 0 )
    {
      return( false );
    }

    for( int i = 0; i < columnDefs.length; i++ )
    {
      // True as soon as any column's getRowIdType is 1.
      if( 1 == columnDefs[i].getRowIdType() )
      {
        return true;
      }
    }

    return false;
  }

  /**
   * Reads the blob from the stream in segments and
   * collects them in the blob buffer.
   * @param jsseStream SeRowStream
   * @throws IOException
   */
  void readBlob( SeRowStream jsseStream )
    throws IOException
  {
    // The total size is unknown until the last segment arrives, so segments are collected first.
    // The list alternates a buffer with its byte count. Example: counts of 60000 and 1500 give
    // size 61500, copied at offsets 0 and 60000.
    int size         = 0;
    boolean finished = false;
    ArrayList segments = new ArrayList( 5 );
    byte[] segBuf = null;
    int i = 0;
    Integer ii = null;
    ArrayList vReturnVal = null;

    while( !finished )
    {
      segBuf = new byte[BLOB_SEG_SIZE];
      vReturnVal = jsseStream.a( segBuf );
      finished = ( (Boolean)vReturnVal.get( 0 ) ).booleanValue();
      ii = (Integer)vReturnVal.get(1);
      size = size + ii.intValue();
      segments.add( i++, segBuf );
      segments.add( i++, ii );
    }

    // After the copy loop, blobOffset equals size.
    allocateBlob( size );

    for( i = 0; i < segments.size(); i += 2 )
    {
      System.arraycopy(
        segments.get( i ),
        0,
        this.blobData,
        this.blobOffset,
        ( (Integer)segments.get( i + 1 ) ).intValue() );

      this.blobOffset += ( (Integer)segments.get( i + 1 ) ).intValue();
    }

    //confirm
    jsseStream.a( size, true );
  }

  /**
   * @return boolean
   */
  boolean isBlobEmpty()
  {
    if( blobData == null || blobData.length == 0 )
      return true;
    else
      return false;
  }

  /**
   * Checks a column of a fetched row for validity
   * before leveraging type specific knowledge
   * (for instance, such as what bytes to read from the
   * communication stream).
   *
   * @param column int
   * @param type int
   * @throws SeException
   */
  void checkColumn( int column, int type )
    throws SeException
  {
    //the connection must be in state 4
    if( connection.n() != 4 )
    {
      SeExceptionFactory.a( connection, -113, "", 0 );
    }

    //if column is out of the bounds of possible
    if( column < 0 || column >= numColumns )
    {
      // Bounds are checked before the type test indexes columnDefs by column.
      SeExceptionFactory.a( connection, -66, "", 0 );
    }

    //don't allow user to try to get
    //a column as a type different
    //than what the returned the
    //information directs it to be
    if( type != columnDefs[column].getType() )
    {
      SeExceptionFactory.a( connection, -114, "", 0 );
    }

    //If the value of the column is NULL,
    //no need to continue fetching
    if( SE_IS_NULL_VALUE == indicators[column] )
    {
      return;
    }
  }

  //basic debug output
  void printValues()
  {
    for( int i = 0; i < values.size(); i++ )
    {
      System.out.print( values.get( i ).toString() + ' ' );
    }
  }
}
