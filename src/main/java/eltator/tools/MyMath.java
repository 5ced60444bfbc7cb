package eltator.tools;

import gov.nasa.worldwind.geom.Vec4;

public class MyMath {
	
	/**
	 * Builds a 4x4 rotation of angle radians about the axis (x, y, z) in column-major order.
	 * Indexes 0-3 form the first column. The result is a pure rotation only for a unit-length
	 * axis. For example, angle pi/2 about (0,0,1) gives matrix[1] = 1 and matrix[4] = -1, which
	 * maps x onto y.
	 */
	public double[] createRotationMatrix (double angle, double x, double y, double z) {
		
		double sinSave;
		double cosSave;
		double oneMinusCos;
		double xx, yy, zz, xy, yz, zx, xs, ys, zs;
		double[] matrix = new double[16];
		
		// A zero axis returns an all-zero matrix, not the identity.
		if(x == 0.f && y == 0.f && z == 0.f)
			return matrix;
		
		// The float casts reduce sine and cosine to float precision.
		sinSave = (float) Math.sin( angle );
		cosSave = (float) Math.cos( angle );
		oneMinusCos = 1 - cosSave;
		
		xx = x * x;
		yy = y * y;
		zz = z * z;
		xy = x * y;
		yz = y * z;
		zx = z * x;
		
		xs = x * sinSave;
		ys = y * sinSave;
		zs = z * sinSave;
		
		// Build the matrix
		matrix[0] = (oneMinusCos * xx) + cosSave;
		matrix[4] = (oneMinusCos * xy) - zs;
		matrix[8] = (oneMinusCos * zx) + ys;
		matrix[12] = 0.0;
		
		matrix[1] = (oneMinusCos * xy) + zs;
		matrix[5] = (oneMinusCos * yy) + cosSave;
		matrix[9] = (oneMinusCos * yz) - xs;
		matrix[13] = 0.0;
		
		matrix[2] = (oneMinusCos * zx) - ys;
		matrix[6] = (oneMinusCos * yz) + xs;
		matrix[10] = (oneMinusCos * zz) + cosSave;
		matrix[14] = 0.0;
		
		matrix[3] = 0.0;
		matrix[7] = 0.0;
		matrix[11] = 0.0;
		matrix[15] = 1.0f;
		
		return matrix;
	}
	


	/**
	 * Column-major product array1 x array2. Applied to a column vector, array2 acts first and then
	 * array1, so swapping the arguments changes the result.
	 */
	public double[] multiplyMatrix (double[] array1, double[] array2)
	{
		double[] newMatrix = new double[16];
				
		newMatrix[0] = array1[0]*array2[0] + array1[4]*array2[1] + array1[8]*array2[2] + array1[12]*array2[3];
		newMatrix[4] = array1[0]*array2[4] + array1[4]*array2[5] + array1[8]*array2[6] + array1[12]*array2[7];
		newMatrix[8] = array1[0]*array2[8] + array1[4]*array2[9] + array1[8]*array2[10] + array1[12]*array2[11];
		newMatrix[12] = array1[0]*array2[12] + array1[4]*array2[13] + array1[8]*array2[14] + array1[12]*array2[15];
		
		newMatrix[1] = array1[1]*array2[0] + array1[5]*array2[1] + array1[9]*array2[2] + array1[13]*array2[3];
		newMatrix[5] = array1[1]*array2[4] + array1[5]*array2[5] + array1[9]*array2[6] + array1[13]*array2[7];
		newMatrix[9] = array1[1]*array2[8] + array1[5]*array2[9] + array1[9]*array2[10] + array1[13]*array2[11];
		newMatrix[13] = array1[1]*array2[12] + array1[5]*array2[13] + array1[9]*array2[14] + array1[13]*array2[15];
		
		newMatrix[2] = array1[2]*array2[0] + array1[6]*array2[1] + array1[10]*array2[2] + array1[14]*array2[3];
		newMatrix[6] = array1[2]*array2[4] + array1[6]*array2[5] + array1[10]*array2[6] + array1[14]*array2[7];
		newMatrix[10] = array1[2]*array2[8] + array1[6]*array2[9] + array1[10]*array2[10] + array1[14]*array2[11];
		newMatrix[14] = array1[2]*array2[12] + array1[6]*array2[13] + array1[10]*array2[14] + array1[14]*array2[15];
		
		newMatrix[3] = array1[3]*array2[0] + array1[7]*array2[1] + array1[11]*array2[2] + array1[15]*array2[3];
		newMatrix[7] = array1[3]*array2[4] + array1[7]*array2[5] + array1[11]*array2[6] + array1[15]*array2[7];
		newMatrix[11] = array1[3]*array2[8] + array1[7]*array2[9] + array1[11]*array2[10] + array1[15]*array2[11];
		newMatrix[15] = array1[3]*array2[12] + array1[7]*array2[13] + array1[11]*array2[14] + array1[15]*array2[15];
		
		return newMatrix;
	}

	/*
	 * Returns the magnitude of a 3D vector represented as an array 
	 */
	public float getVectorMagnitude (double[] v) {
		// The result is narrowed to float, which also limits normalizeVector's precision.
		return (float)Math.sqrt( v[0]*v[0] + v[1]*v[1] + v[2]*v[2] );
	}
	
	/* 
	 * Normalize the vector 
	 */
	public void normalizeVector (double[] v) {
		
		// Modifies v in place. A zero-length vector divides by 0 and yields NaN components.
		double len = getVectorMagnitude(v);

	    v[0] = v[0]/len;
	    v[1] = v[1]/len;
	    v[2] = v[2]/len;
	}
	
	public double getDotProduct (double[] vect1, double[] vect2) {
		
		double dProduct; 
		
		dProduct = vect1[0]*vect2[0] + vect1[1]*vect2[1] + vect1[2]*vect2[2];
		
		return dProduct;
	}
	

	public float[] getAverageVector (float[] vect1, float[] vect2) {
		
		return new float[] {
				(vect1[0]+vect2[0])/2, 
				(vect1[1]+vect2[1])/2, 
				(vect1[2]+vect2[2])/2};
	}
	

	/**
	 * Calculate the cross product of the vector
	 * @return returns a new vector
	 */
	public double[] getCrossProduct(double[] v1, double[] v2) {
		return new double[] {
				 v1[1] * v2[2] - v1[2] * v2[1],
				 v1[2] * v2[0] - v1[0] * v2[2], 
				 v1[0] * v2[1] - v1[1] * v2[0]};
	}
	
	/**
	 * Returns the vectors form 2 Points given, a vector with the distance value of each point is returned.
	 * @param Point 1 as triple
	 * @param Point 2 as triple
	 * @return vector as double[3]
	 */
	public double[] getVector (double p1_x, double p1_y, double p1_z, double p2_x, double p2_y, double p2_z) {
		// Points from p1 to p2.
		return new double[] {
				p2_x - p1_x,
				p2_y - p1_y,
				p2_z - p1_z};		
	}
	
	/**
	 * Calculates the normalized FaceNormal of a face. 
	 * @return Vector as Vec4. 
	 */
	public Vec4 getFaceNormal (Vec4 v1, Vec4 v2, Vec4 v3) {
		
		// The edges are v3-v1 and v2-v1. Swapping v2 and v3 flips the normal. A degenerate
		// triangle gives a zero cross product and NaN components.
		double arr1[][] = new double [2][3]; // array containing the two vectors/edges of the triangle.
		double arr2[][] = new double [3][3]; // contains the three coordinates 
		
		// Get Vec4 to double Array
		arr2[0] = v1.toArray3(arr2[0], 0);
		arr2[1] = v2.toArray3(arr2[1], 0);
		arr2[2] = v3.toArray3(arr2[2], 0);

		// Get Edges for each side of the triangle
		for (int i = 0; i < 2; i++)
			for (int j = 0; j < 3; j++)
				arr1[i][j] = arr2[2-i][j] - arr2[0][j];

		// Get Normal as cross product of the two edges
		double faceNor[] = this.getCrossProduct(arr1[0], arr1[1]);
		
		// Normalize the Normal Vector to get a Vector with length 1
		this.normalizeVector(faceNor);
		
		return new Vec4 (faceNor[0], faceNor[1], faceNor[2]);
	}
}
