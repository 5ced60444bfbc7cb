package de.midazo.giub.sfjava;

import java.lang.reflect.Array;

import org.opengis.sfcorba.PropertyDef;
import org.opengis.sfcorba.PropertyDefIterator;
import org.opengis.sfcorba.exceptions.IteratorInvalid;

public class CPropertyDefIterator implements PropertyDefIterator{

    /**
     * Position of the next definition to hand out. reset() sets it back to 0.
     */
    int index = 0;
    PropertyDef[] propertyDefs;

    CPropertyDefIterator(PropertyDef[] propertyDef){
        // Keeps the given array itself, so later changes to it show through.
        propertyDefs = propertyDef;
     };

    public void destroy(){
    };
  
    /**
     * Copies name, type and required into the caller's object. At the end it returns false and
     * leaves the object unchanged.
     */
    public boolean next(PropertyDef property_def) throws IteratorInvalid{
        if (index < Array.getLength(propertyDefs)){
            property_def.name = propertyDefs[index].name;
            property_def.type = propertyDefs[index].type;
            property_def.required = propertyDefs[index].required;
            index++;
            return true;
        }
        return false;
    };
  
    /**
     * Returns false only if nothing is left at the start. With 3 left and how_many 5, slots 0-2
     * are filled, 3-4 are set to null, and the result is true. property_defs needs at
     * least how_many slots.
     */
    public boolean next_n(int how_many, PropertyDef[] property_defs) throws IteratorInvalid{
        boolean nodef = false;
        PropertyDef pd = null;
        int empty = 0;
        if( index >= Array.getLength(propertyDefs)) return false;
        for(int i = 0 ; i<how_many ; i++){
          // each slot gets its own object for next() to fill
          pd = new PropertyDef();
	  if(next(pd)){
               property_defs[i] = pd;
          } else {
              property_defs[i] = null;
              nodef = true;
              empty++;
          }
        }
        if (nodef){
            PropertyDef property_def[] = new PropertyDef[how_many-empty];
            for(int i = 0 ; i<how_many-empty ; i++){
                property_def[i] = property_defs[i];
            }
            property_def = property_def;
        }
        return true;
    };

    public void reset() throws IteratorInvalid{
        index = 0;
    };
 }
