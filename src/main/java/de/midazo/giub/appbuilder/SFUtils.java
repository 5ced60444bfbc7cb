/*
 * Saves and loads feature collections, feature types and arrays of byte arrays with Java object
 * serialization, appending .jfc, .jft or .wkb to the given base name. Every method assigns the
 * shared static file field before opening its stream, so that field holds only the last path used.
 * Failures are printed and swallowed: readers return null, and writers give the caller no signal.
 */
package de.midazo.giub.appbuilder;

import de.midazo.giub.sfjava.CFeatureCollection;
import de.midazo.giub.sfjava.CFeatureType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

/**
 * Utility class for reading/writing Feature Collections/ Feature Types from disk.
 * 
 * 
 */

public class SFUtils {

  private static File file = null;

  /**
   * Reads one serialized CFeatureCollection from the name plus .jfc. On a missing file, a corrupt
   * stream, an unknown class or another I/O error, it prints a message and returns null.
   */
  public static CFeatureCollection readFeatureCollection(String filename) {
    file = new File(filename + ".jfc");
    CFeatureCollection fea = null;
    try {
      ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file));
      fea = (CFeatureCollection)ois.readObject();
      ois.close();
    }
    catch (StreamCorruptedException sce) {
      System.out.println("Input file is corrupted, no data read.");
    }
    catch (FileNotFoundException fnfe) {
      System.out.println("File not found, no data read.");
    }
    catch (ClassNotFoundException cnfe) {
      System.out.println("File includes unknown class, no data read.");
    }
    catch (IOException ioe) {
      System.out.println("Error while reading file, no data read.");
    }
    return fea;

  }

  /**
   * Does the same as readFeatureCollection but for the name plus .jft and a CFeatureType, and adds
   * the exception message to each printed line.
   */
  public static CFeatureType readFeatureType(String filename) {
    file = new File(filename + ".jft");
    CFeatureType fet = null;

    try {
      ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file));
      fet = (CFeatureType)ois.readObject();
      ois.close();
    }
    catch (StreamCorruptedException sce) {
      System.out.println("Input file is corrupted, no data read:" + sce.getMessage() + "\n");
    }
    catch (FileNotFoundException fnfe) {
      System.out.println("File not found, no data read:" + fnfe.getMessage() + "\n");
    }
    catch (ClassNotFoundException cnfe) {
      System.out.println("File includes unknown class, no data read:" + cnfe.getMessage() + "\n");
    }
    catch (IOException ioe) {
      System.out.println("Error while reading file, no data read" + ioe.getMessage() + "\n");
    }
    return fet;
  }

  /**
   * Writes the collection as a single serialized object to the name plus .jfc, and
   * FileOutputStream truncates any existing file. If the collection's object graph is not
   * serializable, the resulting IOException is only printed.
   */
  public static void writeFeatureCollection(String filename, CFeatureCollection feature) {
    file = new File(filename + ".jfc");
    try {
      ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file));
      oos.writeObject(feature);
      oos.flush();
      oos.close();
    }
    catch (IOException ioe) {
      System.out.println("Error while writing Feature Collection to disk: " + ioe.getMessage());
    }

  }

  /**
   * Counterpart of readFeatureType, writing to the name plus .jft; its printed error omits the
   * exception message.
   */
  public static void writeFeatureType(String filename, CFeatureType fet) {
    file = new File(filename + ".jft");

    try {
      ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file));
      oos.writeObject(fet);
      oos.flush();
      oos.close();
    }
    catch (IOException ioe) {
      System.out.println("Error while writing Feature Type to disk");
    }

  }

  /**
   * Serializes the whole two-dimensional byte array as one object to the name plus .wkb, and first
   * logs the target path to standard error.
   */
  public static void writeWKBObjects(String filename, byte[][] objects) {
    file = new File(filename + ".wkb");
    System.err.println("save to: " + file.toString());
    try {
      // Any existing file is deleted first; a SecurityException from the check or the delete is
      // caught below along with the I/O errors.
      if (file.exists())
        file.delete();
      ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file));
      oos.writeObject(objects);
      oos.flush();
      oos.close();
    }
    catch (SecurityException se) {
      System.err.println(se.toString());
    }
    catch (FileNotFoundException fe) {
      System.err.println(fe.toString());
    }
    catch (IOException ioe) {
      System.err.println(ioe.toString());
    }
  }

}
