/*
 * Converts fv2 files back into the space-separated fv text layout, writing a .fv file beside each
 * input. Each file is loaded into a DataModel through IOUtility. Each constructor stores its
 * settings and immediately runs loadFiles. loadFiles handles one file or every .fv2 file in a
 * directory, recursing into subfolders with the single-path constructor.
 */
package tools;

import io.IOUtility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import model.DataEntry;
import model.DataModel;

import tools.IDataSource.IO.Files.TextIO;

public class Fv2ToFv {
	String path;
	String name, klasse;
	/**
	 * nb and kb choose whether the name and class tokens come from the named class columns; only
	 * the three-argument constructor sets them.
	 */
	boolean nb = false, kb = false;
	public static void main(String args[])
	{
		// With these arguments the Path column is written first and the Class column third, the
		// token positions FvToFv2 reads them from.
		new Fv2ToFv("./applicationData/combined.fv2", "Class", "Path");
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
						if( files[i].getName().toLowerCase().endsWith(".fv2"))
						{
							transform(files[i]);
							
						}
	
				}
				else
				{
					new Fv2ToFv(files[i].getAbsolutePath());
				}
	        }
		}
		else
		{
				transform(file);
		}
	}
	
	public Fv2ToFv(String path)
	{
		this.path = path;
		loadFiles();
	}
	
	public Fv2ToFv(String path, String NameOfNameClassification, String NameOfClassClassification)
	{
		name = NameOfNameClassification;
		klasse = NameOfClassClassification;
		this.nb = true;
		this.kb = true;
		this.path = path;
		loadFiles();
	}

	private void transform(File file)
	{
		TextIO tio = new TextIO();
		DataModel dm = new DataModel();
		try {
			IOUtility.openDataIDataFormat( dm, file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		ArrayList<String> out = new ArrayList<>();
		// The first output line is the feature count, as the fv layout expects.
		out.add(""+dm.getFeatureCount());
		ArrayList<Long> t = dm.getTimeIDs(false);
		ArrayList<Integer> oi = dm.getObjectIDs(false);
		int ni=0;
		if(nb)
		{
			ni = dm.getClassIndex(this.name);
		}
		int ki=0;
		if(kb)
		{
			ki = dm.getClassIndex(this.klasse);
		}
		for(int i =0;i< oi.size();i++)
		{
			String line = "";
			// Only the first time ID is read, so each object yields exactly one line.
			DataEntry de = dm.get( t.get(0), oi.get(i));
			de.getTypes();
			String kOut="1";
			String nOut;
			if(nb)
			{
				nOut = de.getTypes().get(ni);
			}
			else
			{
				nOut = ""+oi.get(i);
			}
			if(kb)
			{
				kOut= de.getTypes().get(ki);
			}
			// Each line is class, object ID, name, then the features, e.g. "1 7 7 0.2 0.5" when no
			// class columns are named.
			line += kOut +" "+oi.get(i)+" "+nOut;
			ArrayList<Double> feat = de.getFeatures();
			for(int j = 0;j< feat.size();j++)
			{
				line += " " +feat.get(j);
			}
			out.add(line);
		}
		String p = file.getAbsolutePath();
		p= p.substring(0,p.length()-3);
		p = p+ "fv";
		tio.saveFile(out, p);
	}
	
}
