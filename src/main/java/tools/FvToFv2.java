/*
 * Converts space-separated fv text files into normalized fv2 files. The constructor runs loadFiles
 * at once, which handles a single file or every .fv file in a directory, recursing into
 * subfolders. transform builds a DataModel with features named F0, F1 and so on plus the class
 * columns Path and Class. It then scales the model with NormalizeDataModel and saves it with
 * IOUtility beside the input.
 */
package tools;

import io.IOUtility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import model.DataModel;

import tools.IDataSource.IO.Files.TextIO;

public class FvToFv2 {
String path;
	
	
	public static void main(String args[])
	{
		new FvToFv2("C:/Users/user/Desktop/sublink/data/ISOLET/IsoletPCA10.fv");
		
	}
	
	

	
	private void loadFiles()
	{
		File file = new File(this.path);
		if( file.isDirectory())
		{
			File[] files = file.listFiles();
			for(int i = 0;i< files.length;i++)
			{
				if( !files[i].isDirectory())
				{
					System.out.println(files[i].getName());
						if( files[i].getName().toLowerCase().endsWith(".fv"))
						{
							transform(files[i]);
							
						}
	
				}
				else
				{
					new FvToFv2(files[i].getAbsolutePath());
				}
	        }
		}
		else
		{
				transform(file);
		}
	}
	
	public FvToFv2(String path)
	{
		this.path = path;
		loadFiles();
	}
	

	private void transform(File file)
	{
		TextIO tio = new TextIO();
		
		ArrayList<String> in = tio.readFile(file.getAbsolutePath());
		DataModel dm = new DataModel();
		// first line holds the number of features
		for(int i =0;i< Integer.valueOf(in.get(0));i++)
		{
			dm.addFeature("F"+String.valueOf(i));
		}
		dm.addClass("Path");
		dm.addClass("Class");
		
		for(int i =1; i<in.size();i++)
		{
			// Token 0 goes to Path and token 2 to Class; token 1 is not read, and tokens from
			// index 3 on are the features.
			String line[] = in.get(i).split(" ");
			ArrayList<Double> features = new ArrayList<>();
			ArrayList<String> clasifications = new ArrayList<>();
			clasifications.add(line[0]);
			clasifications.add(line[2]);
			if(line[2].equals("-1"))
			{
			}
			for(int j = 3; j< line.length;j++)
			{
				features.add(Double.valueOf(line[j]));
			}
			
			
			// Every row gets time ID 1 and its row position as object ID, so the first data line
			// becomes object 0.
			dm.add(1L, i-1, clasifications, features);
		}
		NormalizeDataModel.normalizeLinear(dm);
		String p = file.getAbsolutePath();
		// Cutting "fv" and adding "fv2" turns "x.fv" into "x.fv2".
		p = p.substring(0,p.length()-2);
		p = p+"fv2";
		System.out.println(p);
		File outFile = new File(p);
		
		try {
			IOUtility.saveDataIDataFormat(dm, outFile);
		} catch (IOException e) {
		
			e.printStackTrace();
		}
		
	}
	

}
