/*
 * Holds a table of named columns, stored column by column and filled from CSV-like text whose
 * second line gives each column a direction: + as 1, - as -1, anything else 0. Columns with a
 * non-zero direction hold Double values and the others hold strings. The filtered flag switches
 * the getters to a view that hides zero-direction columns and renumbers the rest. getNormCoef,
 * getPrecs and toString reset that flag to false so they work on raw indices. setNCols must run
 * before any element is set, because it allocates the per-column vectors.
 */
package valralio.server;

import java.io.FileInputStream;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 	An object of this class represents a <em>vector matrix table.</em>
  Columns whose direction is neither "+" nor "-" get the direction 0. */
public class VMT implements Cloneable    {
/**
 * elems holds one Vector per column, all kept at the same length by setElem; names and dirs are
 * indexed by raw column position.
 */
int ncols=0; String names[]; int dirs[]; Vector elems[];
boolean filtered=false;
/** copies the table structure into a new table but 
  the element matrix. */
VMT cloneStructure()    {
	// The clone gets fresh, empty column vectors but shares this table's names and dirs arrays
	// rather than copies of them.
	VMT vmt=new VMT(); vmt.setNCols(ncols);
	vmt.setNames(names); vmt.setDirs(dirs); return vmt;
	}
/** get direction of the column */
	public int getDir(int col) {return getDirs()[col];}
/** gets the direction of columns */
	public int[] getDirs()    { 
// When filtered, only non-zero directions are kept; for example, dirs {1, 0, -1} become {1, -1}.
if(!filtered) return dirs; int[] r=new int[getNCols()]; int j=0; 
for(int i=0;i<ncols;i++)
if(dirs[i]!=0) r[j++]=dirs[i]; return r; }
/** gets the element value if the object is a Double type.<br>&nbsp;
	@see #getElemObject(int,int)
*/
	public double getElemDouble(int r, int c)    {
		return ((Double)getElemObject(r,c)).doubleValue(); }
/** gets the element object. The index may be different 
	from the original index due to sub-setting. */
public Object getElemObject(int r, int c)    {
	int i,j;
// With filtering on, c counts only non-zero-direction columns, and the loop finds the raw column i
// that is the c-th such one. Example: dirs {1, 0, -1} with c = 1 skips raw column 1 and reads raw
// column 2.
if(!filtered) return elems[c].elementAt(r); j=0;
for(i=0;i<ncols;i++)
	if(dirs[i]!=0)    {
		if(j==c) break; else j++;
	}
if(j<c) return null; else return elems[i].elementAt(r);
	}
/** gets the element string. */
public String getElemString(int r, int c) {return (String)getElemObject(r,c); }
boolean getFiltered() {return filtered;}
/** gets number of columns */
	public int getNCols() {
if(!filtered) return ncols; int c=0;
for(int i=0;i<ncols;i++) if(dirs[i]!=0) c++; return c; }
/** gets number of rows */
	public int getNRows() {return elems[0].size();}
/** gets the header names of columns 
	@see #setNames */
public String[] getNames() {
if(!filtered) return names; String[] r= new String[getNCols()]; int j=0;
for(int i=0;i<ncols;i++)   if(dirs[i]!=0)   r[j++]=names[i]; return r; }
/** computes normalization coefficients.
  The coeffecients equal the domain widths of variables.*/
	double[] getNormCoef()    {
// Filtering is switched off and left off, so getNCols and getElemDouble use raw columns here. The
// result is null for an empty table and holds 0 for zero-direction columns. Example: values 2, 5,
// 3 give 5 - 2 = 3.
filtered=false; if(getNRows()==0) return null; double min=0, max=0;
double[] nums=new double[getNCols()];
for(int i=0;i<getNCols();i++)
if(dirs[i]!=0)    {
min=max=getElemDouble(0,i);
for(int j=0;j<getNRows();j++)    {double r=getElemDouble(j,i);
if(r<min) min=r; if(r>max) max=r; }
nums[i]=max-min;
		}
return nums;  }
/** gets a data point of this table. Columns with direction of "0" have "0" values. */
	public double[] getPoint(int r) {
// Zero-direction columns are filled with 0.0 instead of being read, so their string values are
// never cast to Double.
double[] p=new double[getNCols()];
for(int i=0;i<getNCols();i++)
if(dirs[i]!=0) p[i]=getElemDouble(r,i); else p[i]=0.0;
return p; }
/** computes default precisions */
	int[] getPrecs()    {
filtered=false; if(getNRows()==0) return null;
double min=0, max=0; int[] precs=new int[getNCols()];
for(int i=0;i<getNCols();i++)
if(dirs[i]!=0)    {
min=max=getElemDouble(0,i);
for(int j=0;j<getNRows();j++)    {double r=getElemDouble(j,i);
if(r<min) min=r; if(r>max) max=r; }
// The cast truncates toward zero: a range of 50000 gives log10(50) ≈ 1.7 and so 1, and a range of
// 5 gives log10(0.005) ≈ -2.3 and so -2. A zero range gives -Infinity, which the cast turns into
// Integer.MIN_VALUE.
precs[i]=(int)(Math.log((max-min)/1000)/Math.log(10));
		}
return precs;   }
/**    loads a vector table from a file.
	@param name path and file name.
*/
	void load(String name) throws Exception   {
// Reads as many bytes as available() reports in a single read call, decodes them with the platform
// default charset and hands the text to parse.
FileInputStream in=new  FileInputStream(name); byte buf[]; try { int n=in.available();
buf=new byte[n]; in.read(buf,0,n); } finally { in.close(); } parse(new String(buf)); }
/** parses a String to compose the vector matrix table.
	@param str should have the CSV format.
*/
public void parse(String str) throws Exception    {
// Splitting on both CR and LF merges consecutive delimiters, so CRLF endings and blank lines
// produce no empty rows.
StringTokenizer st1=new StringTokenizer(str, "\n\r");
	String str2="\t\n\r, ";
	// Header names are split on tabs, commas and spaces alike, so a name cannot contain a space.
	StringTokenizer st2=new StringTokenizer(st1.nextToken(), str2);
	setNCols(st2.countTokens()); int r=0;
for(int c=0;c<ncols;c++) names[c]=st2.nextToken();
st2=new StringTokenizer(st1.nextToken(), str2);
// On the second line, "+" gives 1, "-" gives -1, and any other token, such as the "#" that
// toString writes, gives 0.
for(int c=0;c<ncols;c++)    {
	String str3=st2.nextToken();
	dirs[c]=str3.equals("+")? 1:
		str3.equals("-")? -1:0; }
// Each remaining line is one row, and a row with fewer tokens than columns makes nextToken throw
// NoSuchElementException. Example: "a,b\n+,#\n1,x" gives names a and b, dirs 1 and 0, and row 0
// holding 1.0 and "x".
while(st1.hasMoreTokens())    {
st2=new StringTokenizer(st1.nextToken(),",\t\r\n ");
for(int c=0;c<ncols;c++)    {
	if(dirs[c]!=0)
		setElem(r,c, Double.valueOf(st2.nextToken()).
doubleValue());
	else setElem(r,c,st2.nextToken());    }
	r++;    }
	}
/**    sets the directions of columns.
	@param dirs the directions of columns.
	@see #getDirs
*/
	public void setDirs(int[] dirs) { this.dirs=dirs; }
/** sets an element and grows rows if necssary. For
   numerical values. */
public void setElem(int i, int k, double obj)   {
// Growing every column to i + 1 rows keeps all vectors the same length, which getNRows relies on
// because it measures column 0 only. New cells get Double 0, null or an empty string, depending on
// the overload.
for(int j=elems[0].size();j<=i;j++)
		for(int col=0;col<ncols;col++)
			elems[col].addElement(new Double(0));
	elems[k].setElementAt(new Double(obj),i); }
/** sets an element and grows rows if necssary.
   For generic objects     */
public void setElem(int i, int k, Object obj)   {
for(int j=elems[0].size();j<=i;j++)
		for(int col=0;col<ncols;col++)
			elems[col].addElement(null);
	elems[k].setElementAt(obj,i);   }
/** sets an element and grows rows if necssary.
	For strings. */
public void setElem(int i, int k, String str)   {
for(int j=elems[0].size();j<=i;j++)
		for(int col=0;col<ncols;col++)
			elems[col].addElement(new String());
	elems[k].setElementAt(str,i);   }
void setFiltered(boolean b) {filtered=b;}
/** sets number of columns.  The number of
	the rows is set to zero.
*/
public void setNCols(int n)   {
// Resets the whole table: new name, direction and column arrays, no rows, and filtering off.
ncols=n; names=new String[n]; dirs=new int[n];
elems=new Vector[n];
for(int i=0;i<n;i++) { names[i]=new String();
	elems[i]=new Vector(); dirs[i]=0; }
filtered=false;
	}
/** sets the names of columns.
	@see #getNames
*/     
	public void setNames(String[] str) { names=str; }
/** converts the table into a tab-separated string. */
public String toString()   {
	// Filtering is turned off and not restored, so the dump always shows every raw column.
	setFiltered(false);
String s="";
for(int di=0;di<ncols;di++) {s+=names[di]; if(di<ncols-1) s+="\t"; }
	s+="\n";
for(int di=0;di<ncols;di++)    {
	// Zero directions are written as #, which parse reads back as 0, so the tab-separated output
	// can be parsed again.
	s+=dirs[di]>0? "+": dirs[di]<0? "-": "#";
	if(di<ncols-1) s+="\t";    }
for(int i=0;i<getNRows();i++)    {
		s+="\n";
		for(int di=0;di<ncols;di++)    {
	s+=getElemObject(i,di); if(di<ncols-1) s+="\t"; } }
return s;   }
}
