/*
 * Loads a feature file into a new data model and stops there; a failed read only prints the stack
 * trace.
 */
package quariRix;

import io.IOUtility;

import java.io.File;
import java.io.IOException;

import model.DataModel;

public class TestFIP
{

    public static void main(String[] args) {
        DataModel dm = new DataModel();
        File file = new File("./data/TiPS_input/fv-2011-09-26-15-37-33.fv2");

        try {
            IOUtility.openDataIDataFormat(dm, file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
