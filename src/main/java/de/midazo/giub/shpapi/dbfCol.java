package de.midazo.giub.shpapi;

/**
 * dBaseIII file column structure. 
 */

class dbfCol extends tsColumn
{
/**
 * Column position; it stays 0 until assigned.
 */
int position=0;

public dbfCol(String name){
   super(name);
}

}
