package de.midazo.giub.shpapi;

/**
 *This class encapsulates the information of a table column.
 */



class tsColumn
{
/**
 * Public mutable fields; only name is set by the constructor.
 */
public String name=null; 
public String type=null; 
public int size=0;       
public String table=null;

tsColumn(String name)
{
   this.name=name;
}

}
