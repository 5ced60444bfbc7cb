/*
 * Converts tab-separated fv2 feature tables into ARFF files written next to each input. A
 * fileToFile overload stores the subfolder, onlyFeatures and classifier settings on the instance
 * and then calls loadFiles. loadFiles handles either a single file or a directory, and recurses
 * into subfolders through new instances when that is enabled. Files ending in .fv are first
 * converted to .fv2 by FvToFv2 before transformFile reads them. transformFile turns the header row
 * into @ATTRIBUTE declarations and copies the remaining rows as comma-separated data.
 */
package tools;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;

public class Fv2ToArff{
	
	String path;
	
	private boolean includeSubFolders = false;
	private boolean onlyFeatures = false;
	private String classifier = "";
	/**
	 * Column indexes found in the header row that onlyFeatures mode drops from every data row; the
	 * set is filled only while reading a header and is never cleared.
	 */
	private HashSet<Integer> badCollumns = new HashSet<Integer>();
	
	public static void main(String args[])
	{
		Fv2ToArff fta = new Fv2ToArff();
		fta.fileToFile("C:/Users/user/Desktop/sublink/data/ISOLET", false, true, "Class");
	}
	
	public void fileToFile(String path)
	{
		this.path = path;
		loadFiles();
	}
	
	/**
	 * Leaves classifier at its current value, which is empty on a fresh instance.
	 */
	public void fileToFile(String path, boolean includeSubFolders, boolean onlyFeatures)
	{
		this.includeSubFolders = includeSubFolders ;
		this.onlyFeatures = onlyFeatures;
		fileToFile( path);
	}

	public void fileToFile(String path, boolean includeSubFolders, boolean onlyFeatures, String classifier)
	{
		this.includeSubFolders = includeSubFolders ;
		this.onlyFeatures = onlyFeatures;
		this.classifier = classifier;
		fileToFile( path);
	}

	
	private void transformFile(File fileIn)
	{
		String pathOut = fileIn.getAbsolutePath();
		// Drops the last three characters, so "a.fv2" becomes "a." and then "a.arff"; this relies
		// on the input ending in fv2.
		pathOut = pathOut.substring(0,pathOut.length()-3);
		pathOut += "arff";
		File out = new File(pathOut);
		FileOutputStream ausgabe = null;
		BufferedReader in = null;
		try {
			ausgabe = new FileOutputStream(out);
			in = new BufferedReader(new FileReader(fileIn));
		} catch (FileNotFoundException e) {
	
			e.printStackTrace();
			return;
		}
		DataOutputStream raus = new DataOutputStream(ausgabe);
		String line = "";
		int i = 0;
		try {
			raus.writeBytes("@RELATION "+fileIn.getName() +"\n\n");
			
			while(( line = in.readLine() ) != null )
			{
				// Row 0 is the tab-separated header; each column becomes an @ATTRIBUTE line, and
				// the columns after ObjectID are declared as numeric features.
				if( i == 0)
				{
					boolean feature = false;
					String fl[] = line.split("	");
					for(int col = 0; col < fl.length;col++)
					{
						if( feature)
						{
							raus.writeBytes("@ATTRIBUTE " +fl[col] + " NUMERIC\n");
						}
						else
						{
							// Every non-classifier column up to and including ObjectID is marked
							// for dropping, so only the classifier column and the features remain.
							if(this.onlyFeatures)
							{
								if( !fl[col].equals(classifier))
								{
									badCollumns.add(col);
									if(fl[col].equals("ObjectID"))
									{
										feature = true;
									}
								}
								else
								{
									raus.writeBytes("@ATTRIBUTE "+ fl[col] +"  STRING\n");
								}
							}
							else
							{
								// Column 0 is always declared as TimeID, whatever its header text
								// says.
								if( col == 0)
								{
									raus.writeBytes("@ATTRIBUTE TimeID NUMERIC\n");
								}
								else
								{
									if(fl[col].equals("ObjectID"))
									{
										raus.writeBytes("@ATTRIBUTE ObjectID NUMERIC\n");
										feature = true;
									}
									else
									{
										raus.writeBytes("@ATTRIBUTE "+ fl[col] +"  STRING\n");
									}
									
								}
							}
						}
					}
					raus.writeBytes("\n@data\n");
				}
				else
				{
					// Data rows become comma-separated; in onlyFeatures mode the indexes recorded
					// from the header are skipped and the trailing comma is trimmed.
					line=line.replaceAll("	", ",");
					if( this.onlyFeatures){
						
						String la[] = line.split(",");
						line = "";
						for(int col = 0; col < la.length;col++)
						{
							if( !badCollumns.contains(col))
							{
								line += la[col] + ",";
							}
						}
						if( line.length() > 0)
						{
							line = line.substring(0, line.length()-1);
						}
					}
					raus.writeBytes(line + "\n");
					if(i%100 == 0)
					{
						System.out.println(i);
					}
				}
				i++;
					
			}
			
		
			raus.close();
		} catch (IOException e) {
		
			e.printStackTrace();
		}
		
	}
	
	
	private void loadFiles()
	{
		File file = new File(this.path);
		if( file.isDirectory())
		{
			File[] files = file.listFiles();
			for(int i = 0;i< files.length;i++)
			{
				if( files[i].isDirectory())
				{
					if( !this.includeSubFolders)
					{
						continue;
					}
					// A fresh instance carries the same settings into the subfolder, so its
					// dropped-column set starts empty.
					Fv2ToArff fta = new Fv2ToArff();
					fta.fileToFile(files[i].getAbsolutePath(), this.includeSubFolders, this.onlyFeatures,this.classifier);
				}
				else
				{
					System.out.println(files[i].getName());
					if( files[i].getName().toLowerCase().endsWith(".fv2"))
					{
						transformFile(files[i]);
							
					}
					else if(files[i].getName().toLowerCase().endsWith(".fv"))
					{
						// convert to fv2 first, then transform the generated file
						new FvToFv2(files[i].getAbsolutePath());
						String newPath = files[i].getAbsolutePath();
						// Removes "fv" and appends "fv2", giving the name FvToFv2 writes to, e.g.
						// "x.fv" becomes "x.fv2".
						newPath = newPath.substring(0, newPath.length()-2);
						newPath = newPath +"fv2";
						System.out.println(newPath);
						files[i] = new File (newPath);
						transformFile(files[i]);
					}
					
				}	
			}
		}
		else
		{
			// A single file is transformed whatever its extension.
			transformFile(file);
		}
	}
	
}
