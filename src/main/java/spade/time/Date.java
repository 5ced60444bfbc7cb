package spade.time;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.GregorianCalendar;

/**
* A calendar date and/or time of day. Its elements are the year (y), month
* (m), day (d), hour (h), minute (t) and second (s); a date may use only some
* of them. The scheme (e.g. "dd/mm/yyyy hh:tt") tells how the date is read
* from and written to strings. The precision is the finest element taken into
* account in comparisons and arithmetic.
*/
public class Date extends TimeMoment {
  public static final char time_symbols[]={'y','m','d','h','t','s'};
  protected static final String unitNames[]={"years","months","days","hours","minutes","seconds"};
  protected static final ChronoUnit units[]={ChronoUnit.YEARS,ChronoUnit.MONTHS,ChronoUnit.DAYS,
      ChronoUnit.HOURS,ChronoUnit.MINUTES,ChronoUnit.SECONDS};
  protected static final int BASE_YEAR=2000;

  /** values of the elements in the order of time_symbols */
  protected int elem[]={BASE_YEAR,1,1,0,0,0};
  protected boolean has[]={true,true,true,true,true,true};
  protected char precision='s';
  protected String scheme=null;
  protected boolean valid=true;

  public static int getTimeUnitIdx(char symbol) {
    for (int i=0; i<time_symbols.length; i++) if (time_symbols[i]==symbol) return i;
    return -1;
  }

  public static String getTextForTimeSymbolInPlural(char symbol) {
    int i=getTimeUnitIdx(symbol);
    return (i<0)?"steps":unitNames[i];
  }

  public void setDate(GregorianCalendar c) {
    if (c==null) return;
    elem[0]=c.get(GregorianCalendar.YEAR);
    elem[1]=c.get(GregorianCalendar.MONTH)+1;
    elem[2]=c.get(GregorianCalendar.DAY_OF_MONTH);
    elem[3]=c.get(GregorianCalendar.HOUR_OF_DAY);
    elem[4]=c.get(GregorianCalendar.MINUTE);
    elem[5]=c.get(GregorianCalendar.SECOND);
    for (int i=0; i<has.length; i++) has[i]=true;
    precision='s';
    valid=true;
  }

  public void setYear(int v) { elem[0]=v; }

  public void setMonth(int v) { elem[1]=v; }

  public void setDay(int v) { elem[2]=v; }

  public void setHour(int v) { elem[3]=v; }

  public void setMinute(int v) { elem[4]=v; }

  public void setSecond(int v) { elem[5]=v; }

  public int getElementValue(char symbol) {
    int i=getTimeUnitIdx(symbol);
    return (i<0)?0:elem[i];
  }

  public boolean hasElement(char symbol) {
    int i=getTimeUnitIdx(symbol);
    return i>=0 && has[i];
  }

  public void setHasElement(char symbol, boolean value) {
    int i=getTimeUnitIdx(symbol);
    if (i>=0) has[i]=value;
  }

  /** Whether the element is used, i.e. present and not finer than the precision. */
  public boolean useElement(char symbol) {
    int i=getTimeUnitIdx(symbol);
    return i>=0 && has[i] && i<=getTimeUnitIdx(precision);
  }

  /** The index (in time_symbols) of the finest element the date has. */
  public int getHighestPossiblePrecisionIdx() {
    for (int i=has.length-1; i>=0; i--) if (has[i]) return i;
    return 0;
  }

  public char getMinPrecision() { return time_symbols[getHighestPossiblePrecisionIdx()]; }

  /**
  * Sets the scheme, e.g. "dd/mm/yyyy hh:tt:ss". The elements present in it
  * become the elements of the date, the finest of them its precision.
  */
  public void setDateScheme(String scheme) {
    if (scheme==null || scheme.isEmpty()) return;
    this.scheme=scheme;
    for (int i=0; i<has.length; i++) has[i]=scheme.indexOf(time_symbols[i])>=0;
    precision=time_symbols[getHighestPossiblePrecisionIdx()];
  }

  public String getDateScheme() { return scheme; }

  /** Reads the date from a string according to the scheme (default "dd/mm/yyyy hh:tt:ss"). */
  public boolean setMoment(String str) {
    if (str==null) return false;
    str=str.trim();
    String sch=(scheme!=null)?scheme:"dd/mm/yyyy hh:tt:ss";
    int values[]=elem.clone();
    int si=0, pi=0;
    boolean found[]=new boolean[6];
    while (si<sch.length() && pi<str.length()) {
      char c=sch.charAt(si);
      int ei=getTimeUnitIdx(c);
      if (ei<0) {
        if (!Character.isDigit(str.charAt(pi))) pi++;
        si++;
        continue;
      }
      int len=0;
      while (si<sch.length() && sch.charAt(si)==c) { si++; len++; }
      boolean nextIsSeparator=si<sch.length() && getTimeUnitIdx(sch.charAt(si))<0;
      int start=pi;
      while (pi<str.length() && Character.isDigit(str.charAt(pi)) &&
             (nextIsSeparator || si>=sch.length() || pi-start<len)) pi++;
      if (pi==start) { valid=false; return false; }
      values[ei]=Integer.parseInt(str.substring(start,pi));
      found[ei]=true;
    }
    for (int i=0; i<6; i++)
      if (has[i] && scheme!=null && !found[i]) { valid=false; return false; }
    if (scheme==null) {
      for (int i=0; i<6; i++) has[i]=found[i];
      precision=time_symbols[getHighestPossiblePrecisionIdx()];
    }
    elem=values;
    valid=true;
    return true;
  }

  public boolean isValid() { return valid; }

  public char getPrecision() { return precision; }

  public void setPrecision(char unit) {
    if (getTimeUnitIdx(unit)>=0) precision=unit;
  }

  public String getUnits() { return getTextForTimeSymbolInPlural(precision); }

  /** The date as LocalDateTime; absent elements take base values. */
  protected LocalDateTime toLocal() {
    int y=(has[0])?elem[0]:BASE_YEAR, m=(has[1])?Math.max(1,elem[1]):1;
    LocalDateTime t=LocalDateTime.of(y,Math.min(m,12),1,0,0,0);
    if (m>12) t=t.plusMonths(m-12);
    t=t.plusDays(((has[2])?elem[2]:1)-1);
    t=t.plusHours((has[3])?elem[3]:0).plusMinutes((has[4])?elem[4]:0).plusSeconds((has[5])?elem[5]:0);
    return t;
  }

  protected void fromLocal(LocalDateTime t) {
    int v[]={t.getYear(),t.getMonthValue(),t.getDayOfMonth(),t.getHour(),t.getMinute(),t.getSecond()};
    if (!has[0] && !has[1] && has[2]) {
      v[2]=(int)ChronoUnit.DAYS.between(LocalDateTime.of(BASE_YEAR,1,1,0,0),t.truncatedTo(ChronoUnit.DAYS))+1;
    } else if (!has[0] && has[1]) {
      v[1]=(t.getYear()-BASE_YEAR)*12+t.getMonthValue();
    }
    if (!has[2] && has[3]) v[3]+=24*(int)ChronoUnit.DAYS.between(
        LocalDateTime.of(BASE_YEAR,1,1,0,0),t.truncatedTo(ChronoUnit.DAYS));
    for (int i=0; i<6; i++) if (has[i]) elem[i]=v[i];
  }

  protected static LocalDateTime truncate(LocalDateTime t, int unitIdx) {
    switch (unitIdx) {
      case 0: return LocalDateTime.of(t.getYear(),1,1,0,0);
      case 1: return LocalDateTime.of(t.getYear(),t.getMonthValue(),1,0,0);
      case 2: return t.truncatedTo(ChronoUnit.DAYS);
      case 3: return t.truncatedTo(ChronoUnit.HOURS);
      case 4: return t.truncatedTo(ChronoUnit.MINUTES);
      default: return t.truncatedTo(ChronoUnit.SECONDS);
    }
  }

  public void add(long n) {
    int pi=getTimeUnitIdx(precision);
    fromLocal(toLocal().plus(n,units[pi]));
  }

  public void add(double n) { add(Math.round(n)); }

  public long subtract(TimeMoment t, char unit) {
    if (!(t instanceof Date)) return (t==null)?0:Math.round(toNumber()-t.toNumber());
    int ui=getTimeUnitIdx(unit);
    if (ui<0) ui=getTimeUnitIdx(precision);
    return units[ui].between(truncate(((Date)t).toLocal(),ui),truncate(toLocal(),ui));
  }

  public long subtract(Date d) { return subtract((TimeMoment)d); }

  public int compareTo(TimeMoment t) {
    if (t==null) return 1;
    if (!(t instanceof Date)) return Double.compare(toNumber(),t.toNumber());
    Date d=(Date)t;
    int ui=Math.min(getTimeUnitIdx(precision),getTimeUnitIdx(d.precision));
    return truncate(toLocal(),ui).compareTo(truncate(d.toLocal(),ui));
  }

  public int compareTo(Date d) { return compareTo((TimeMoment)d); }

  public boolean equals(Date d) { return d!=null && compareTo(d)==0; }

  public Date getCopy() {
    Date d=new Date();
    copyTo(d);
    return d;
  }

  public void copyTo(TimeMoment t) {
    if (!(t instanceof Date)) return;
    Date d=(Date)t;
    d.elem=elem.clone(); d.has=has.clone(); d.precision=precision; d.scheme=scheme; d.valid=valid;
  }

  /** Seconds since the base moment (the start of year 2000 for dates without a year). */
  public double toNumber() {
    return ChronoUnit.SECONDS.between(LocalDateTime.of(BASE_YEAR,1,1,0,0),toLocal());
  }

  public String toString() {
    int pi=getTimeUnitIdx(precision);
    if (scheme!=null) {
      StringBuilder sb=new StringBuilder();
      int i=0;
      while (i<scheme.length()) {
        char c=scheme.charAt(i);
        int ei=getTimeUnitIdx(c);
        if (ei<0) { sb.append(c); i++; continue; }
        int len=0;
        while (i<scheme.length() && scheme.charAt(i)==c) { i++; len++; }
        sb.append(String.format("%0"+len+"d",(ei<=pi)?elem[ei]:0));
      }
      return sb.toString();
    }
    StringBuilder sb=new StringBuilder();
    if (has[2] && pi>=2) sb.append(String.format("%02d",elem[2]));
    if (has[1] && pi>=1) { if (sb.length()>0) sb.append('/'); sb.append(String.format("%02d",elem[1])); }
    if (has[0]) { if (sb.length()>0) sb.append('/'); sb.append(String.format("%04d",elem[0])); }
    String time="";
    if (has[3] && pi>=3) time=String.format("%02d",elem[3]);
    if (has[4] && pi>=4) time+=((time.isEmpty())?"":":")+String.format("%02d",elem[4]);
    if (has[5] && pi>=5) time+=((time.isEmpty())?"":":")+String.format("%02d",elem[5]);
    if (!time.isEmpty()) { if (sb.length()>0) sb.append(' '); sb.append(time); }
    return sb.toString();
  }
}
