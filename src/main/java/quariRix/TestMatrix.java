/*
 * Loads the track file, builds the transition matrix for the Class column, and prints every
 * transition key whose count is positive.
 */
package quariRix;

import quariRix.data.TMatrix;

import io.IOUtility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import model.DataModel;

public class TestMatrix
{


	public static void main(String[] args)
	{
		DataModel dm = new DataModel();
		File file = new File("./data/tracks.fv2");

		try
		{
			IOUtility.openDataIDataFormat(dm, file);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		CalculateMatrix cama = new CalculateMatrix(dm,"Class");
		TMatrix ma = cama.getMatrix();
		ArrayList<String> ty = dm.getTypes("Class", false);
		HashMap<String, ArrayList<Integer>> ft = new HashMap<String,ArrayList<Integer>>();
		ArrayList<String> ftl = new ArrayList<String>();
		// Keys are every ordered pair of Class types as from-to, plus from-ne for each type; two
		// types A and B give A-A, A-B, A-ne, B-A, B-B, B-ne.
		for (int i = 0; i < ty.size(); i++)
		{
			String ty1 = ty.get(i);
			for (int i1 = 0; i1 < ty.size(); i1++)
			{
				String ty2 = ty.get(i1);
				
				ft.put(ty1+"-"+ty2,new ArrayList<Integer>());
				ftl.add(ty1+"-"+ty2);
			}
			ft.put(ty1+"-ne",new ArrayList<Integer>());
			ftl.add(ty1+"-ne");
		}
		
		for (int i = 0; i < ftl.size(); i++)
		{
			int n = ma.getCount(ftl.get(i));
			if(n > 0)
			{
				System.out.println(ftl.get(i)+":"+n);
			}
		}
	}
}
