/*
 * Loads a fixed ARFF point-cloud file into a DataModel and writes it out again as an fv2 file.
 * Each step prints its own IOException, so the save still runs when loading failed.
 */
import io.IOUtility;

import java.io.File;
import java.io.IOException;

import model.DataModel;

public class fv2test {
	public static void main(String[] args) {
		DataModel dm = new DataModel();
		File file= new File("./data/PointClouds/Hullenspurentest.arff");
		File file2= new File("./data/PointClouds/Hullenspurentest2.fv2");
		try {
			IOUtility.openDataIDataFormat(dm, file);
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			IOUtility.saveDataIDataFormat(dm,file2);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
