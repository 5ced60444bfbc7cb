/*
 * Loads the track file into a data model and builds a FindOutlier for the class column named Class
 * with argument 1; load errors are only printed.
 */
package quariRix;

import io.IOUtility;

import java.io.File;
import java.io.IOException;

import model.DataModel;

public class TestFindOutlier
{

    public static void main(String[] args) {
        DataModel dm = new DataModel();
        File file = new File("./data/tracks.fv2");

        try {
            IOUtility.openDataIDataFormat(dm, file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        new FindOutlier(dm, "Class", 1);
    }

}
