/*
 * Batch tool that loads raw trajectory rows from a classpath CSV, groups them into one point list
 * per trajectory, densifies each list with Inter3D_Geo_all and writes every resulting point to a
 * second CSV. main runs the steps in a fixed order: readCSVfile fills mTrajList, each trajectory
 * is interpolated into iTrajList in the same order, then writeCSVfile saves iTrajList. The output
 * path can be replaced through the eltator.intcsv.out system property.
 */
package eltator.spline;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import eltator.EltaTor;
import eltator.track.PositionT;

import gov.nasa.worldwind.geom.Angle;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import org.joda.time.Instant;

public class Intcsv {
    //Path to read raw trajectory to be interpolated
    protected static String rPath = "data/week_sinuosityIsMoreThan5.csv";
    
    //Path to interpolated trajectories
    protected static String wPath = System.getProperty("eltator.intcsv.out", "/home/user/Desktop/EltaTor/src/EltaTor/data/week_sinuosityIsMoreThan5_Interp.csv");
    
    private static ArrayList <ArrayList<PositionT>> mTrajList = null;
    private static ArrayList <ArrayList<PositionT>> iTrajList = new ArrayList<ArrayList<PositionT>>();
    
    
    public static void main(String[] args) {
        try{
            mTrajList = readCSVfile();
            
            //Interpolate coordinates from raw trajectories
            Inter3D_Geo_all sp1 = new  Inter3D_Geo_all();
            // With sFactor 1, iSeg 10 and intType 1, the spline parameter sec + d/10 stays inside
            // segment sec, so each segment that is interpolated gains 9 points at fractions 0.1 to
            // 0.9.
            int interSeg = 10;
            for (int i = 0; i < mTrajList.size(); i++) {
                ArrayList<PositionT> tmp = sp1.getInter3D(mTrajList.get(i), 1, interSeg, 1);
                iTrajList.add(tmp);
            }
            
            writeCSVfile(iTrajList);
            System.err.println("done");
            
        }catch(IOException e){
            e.printStackTrace();
        }
    }
    
    protected static void writeCSVfile(ArrayList<ArrayList<PositionT>> intL) throws IOException{  
        // Write failures, including a file that cannot be opened, are caught below and printed, so
        // none of them reach main's catch.
        try {
		CSVWriter writer = new CSVWriter(new FileWriter(wPath),',');
                String[] entries = "trID,X,Y,time,SPEED_C,ACCELERATION_C,DIFFREL_ALTITUDE,ALTITUDE,sinuosityIsMoreThan5".split(",");
		writer.writeNext(entries);
                
                for(int i= 0; i<intL.size();i++){
                    for(int ii= 0; ii<intL.get(i).size(); ii++){
                        PositionT tmpP = intL.get(i).get(ii);
                        // The row is joined with commas and then split back into cells, in the
                        // order id, longitude, latitude, time, glyph-shape, band-color,
                        // glyph-color, altitude and marked status, which matches the header
                        // labels.
                        String row = "" + tmpP.getId() + "," + tmpP.getLongitude().degrees + "," + tmpP.getLatitude().degrees + 
                                "," + tmpP.getTime() + "," + tmpP.getGlyphShapeValue() + "," + tmpP.getBandColorValue() + "," + tmpP.getGlyphColorValue()
                                + "," + tmpP.getAltitude() + "," + tmpP.getMarkedStatus();
                        entries = row.split(",");
		        writer.writeNext(entries);
                    }
                }
		writer.close();
	} catch (IOException e) {
		System.err.println(e);
	}
    }
    
    
    public static ArrayList<ArrayList<PositionT>> readCSVfile() throws IOException {
	ArrayList<PositionT> cList = new ArrayList<PositionT>();
        ArrayList<ArrayList<PositionT>> fList = new ArrayList<ArrayList<PositionT>>();
        CSVReader reader = null;
	try{
                // getResource on EltaTor resolves a relative rPath against that class's package,
                // so the input must be on the classpath beside it.
                URL url = EltaTor.class.getResource(rPath);
                InputStream in = url.openStream();
                reader = new CSVReader(new InputStreamReader(in));
                String tmpId = "";
                float cAlt = 0;
                float maxVal = 0;
                float minVal = 0;
                int i = 0;
                String [] nextLine;
		while ((nextLine = reader.readNext()) != null) {
			// i is 0 only for the first row, which is skipped as the header.
			if(i!=0){
                            // nextLine[] is an array of values from the line, used to create a point:
                            String dId = nextLine[0];
                            // Empty speed, acceleration or vertical-speed cells become 0, but an
                            // empty latitude, longitude, altitude or marked cell throws
                            // NumberFormatException.
                            double dLatitude = Double.valueOf(nextLine[3]);
                            double dLongitude = Double.valueOf(nextLine[4]);
                            Instant dTime = EltaTor.dateTimeStringToInstant(nextLine[5]);
                            double dSpeed = nextLine[7].isEmpty() ? 0 : Double.valueOf(nextLine[7]);
                            double dAltitude = Double.valueOf(nextLine[11]);
                            double dAcc = nextLine[8].isEmpty() ? 0 : Double.valueOf(nextLine[8]);
                            double dVspeed = nextLine[13].isEmpty() ? 0 : Double.valueOf(nextLine[13]);
                            int dMarked = Integer.valueOf(nextLine[14]);
                            
                            // A trajectory ends when the id changes, so its rows must be
                            // contiguous; for example, ids A, A, B, A produce three lists.
                            if (!tmpId.isEmpty() && !tmpId.equals(dId)) {
                                fList.add(cList);
                                cList = new ArrayList<PositionT>();
                            }
                            tmpId = dId;
                            cList.add(new PositionT(Angle.fromDegrees(dLongitude), Angle.fromDegrees(dLatitude), 
                                        dAltitude, dTime, dId, dAcc, dSpeed, dVspeed, dMarked));
                            cAlt = (float) dAltitude; 
                            if (cAlt > maxVal){ maxVal = cAlt;}
                            if (cAlt < minVal){ minVal = cAlt;}
                        }
                        i++;    
		}		
		// The last trajectory has no id change after it, so it is added here.
		if (!cList.isEmpty()) fList.add(cList);
	} catch (IOException e) {
                // On a read error the trajectories completed so far are returned and the one in
                // progress is dropped; finally still closes the reader.
                System.err.println(e);
		return fList;
        }  finally {
            if (reader!= null){reader.close();}
        }
        return fList;
    }
    
  
}
