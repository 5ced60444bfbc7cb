package eltator.frame;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLAutoDrawable;

import eltator.spline.Inter3D_Car;

import gov.nasa.worldwind.geom.Matrix;
import gov.nasa.worldwind.geom.Vec4;

import java.util.ArrayList;

/** Class for a bunch of parallel transport frames along a path */
public class Frames 
{
    //a list of points to represent the original path
    protected ArrayList<Vec4> plist;
    //a list of tangents at each path point
    protected ArrayList<Vec4> tlist;
    //a list of parallel transport frames at each path point
    protected ArrayList<Matrix>mFrames;
    //for interpoltion of points
    protected Inter3D_Car interP;
    
    public Frames(ArrayList<Vec4>pList,ArrayList<Vec4> tList){
	this.plist = pList;
	this.tlist = tList;
	mFrames = new ArrayList<Matrix>();
	interP = new Inter3D_Car();
	sampleCurve();
	buildPTF();
    }
    
    /** compute the first parallel transport frame, M0 0 <= k < n, on the curve 
     * @param fPoint -The fist point 
     * @param sPoint -The second point
     * @param tPoint -The third point
     * @return  M0 - The first frame at fPoint*/
    public Matrix fFrame(Vec4 fPoint, Vec4 sPoint, Vec4 tPoint ){
	//the tangent of the initial point fPoint
	Vec4 t = sPoint.subtract3(fPoint);
	//normalize the tangent
	t=t.normalize3();
	//the normal of the initial point fPoint
	Vec4 n = t.cross3(tPoint.subtract3(fPoint));
	//normalize the normal
	n=n.normalize3();
	  
	/** In some cases the first two curve points are not sufficient to 
	determine the initial normal of the curve.  For example, the first 
	three points could be collinear or concide.                             */
	if(n.getLength3()==0){
	    Vec4 v=new Vec4(0,0,0);
	    if(Math.abs(t.x) < Math.abs(t.y)){
		if(Math.abs(t.z) < Math.abs(t.x)) v=Vec4.UNIT_Z; else v=Vec4.UNIT_X; 
	    }
	    else{
		if(Math.abs(t.z) < Math.abs(t.y)) v=Vec4.UNIT_Z; else v=Vec4.UNIT_Y;
	    }
	    n=t.cross3(v);
	    n=n.normalize3();
	}//end of if
	 
	//the binomial of the initial point fPoint   
	Vec4 b = t.cross3(n);
	return new Matrix(b.x,n.x,t.x,fPoint.x,b.y,n.y,t.y,fPoint.y,b.z,n.z,t.z,fPoint.z,0,0,0,1);
    }
    
    /** compute the next parallel transport frame, Mk 1 <= k < n - 2, on the curve 
     * @param pMatrix - The previous frame 
     * @param pPoint - The previous point
     * @param cPoint - The current point 
     * @param pTangent -The previous tangent
     * @param cTangent - The current tangent
     * @return - The next frame at current Point*/
    public Matrix nFrame(Matrix pMatrix, Vec4 pPoint, Vec4 cPoint, Vec4 pTangent, Vec4 cTangent){
	Vec4 a=new Vec4(0);
	double r = 0;
	//when two tangents are both non-zero
	 if (pTangent.getLength3()!=0 && cTangent.getLength3()!=0){
	     pTangent=pTangent.normalize3(); cTangent=cTangent.normalize3();
	     double d=pTangent.dot3(cTangent);
	     //control the input of acos(d)
	     if(d>1) d=1; else if (d< -1) d=-1;
	     r = Math.acos(d);
	     //get a vector is proportional to the rotation axis
	     a=pTangent.cross3(cTangent);
	 }
	 //if the rotation angle is non-zero 
	 if(a.getLength3()!=0&&r!=0){
		    Matrix R=createRotation(a,r);
		    Matrix Tj = Matrix.fromTranslation(cPoint);
		    Matrix Ti =Matrix.fromTranslation(pPoint.getNegative3());
		    return	Tj.multiply(R).multiply(Ti).multiply(pMatrix);
		    }
	 //if the rotation angle is zero 
		    else {
			Matrix Tr = Matrix.fromTranslation(cPoint.subtract3(pPoint));
		return	Tr.multiply(pMatrix);
		    } 
    }
    
    /** compute the last parallel transport frame, Mn-1, on the curve 
     * @param pMatrix - The matrix of the previous frame 
     * @param pPoint - The (n - 2)-th point of the curve
     * @param lPoint - The last point of the curve
     * @return A fFrame at the last point 
     * */
    public Matrix lFrame(Matrix pMatrix, Vec4 pPoint, Vec4 lPoint){
      Matrix T = Matrix.fromTranslation(lPoint.subtract3(pPoint));
      return T.multiply(pMatrix);
    }
    
    /** create the rotation matrix
     * @param axis - The vector defining the rotation axis
     * @param angle -The angle
     * @return - A matrix of rotation*/
    protected Matrix createRotation(Vec4 axis,double angle){
	axis=axis.normalize3();
	double s=Math.sin(angle);
	double c=Math.cos(angle);
	double aa=axis.x*axis.x*(1-c)+c;
	double ab=axis.x*axis.y*(1-c)+axis.z*s;
	double ac=axis.x*axis.z*(1-c)-axis.y*s;
	double ad=0;
	double ba=axis.x*axis.y*(1-c)-axis.z*s;
	double bb=axis.y*axis.y*(1-c)+c;
	double bc=axis.y*axis.z*(1-c)+axis.x*s;
	double bd=0;
	double ca=axis.x*axis.z*(1-c)+axis.y*s;
	double cb=axis.y*axis.z*(1-c)-axis.x*s;
	double cc=axis.z*axis.z*(1-c)+c;
	double cd=0;
	double da=0;
	double db=0;
	double dc=0;
	double dd=1;	
	return new Matrix(aa,ab,ac,ad,ba,bb,bc,bd,ca,cb,cc,cd,da,db,dc,dd);
    }
    
   /** Transforms the specified vector by the specified matrix.
    * @param rhs the vector to multiply.
    * @param m a matrix.
    * @return the vector MV.
    */   
 
   protected Vec4 transformVec(Vec4 rhs, Matrix m)
    {
        double x = m.m11 * rhs.x + m.m12 * rhs.y + m.m13 * rhs.z;
        double y = m.m21 * rhs.x + m.m22 * rhs.y + m.m23 * rhs.z;
        double z = m.m31 * rhs.x + m.m32 * rhs.y + m.m33 * rhs.z;

        return new Vec4(x, y, z);
    }
    
    /** sample the curve by interpolating the given points (a sample set of control points when none are given)*/
    void sampleCurve(){
	 ArrayList <Vec4> clist = new ArrayList<Vec4>();
	 clist.add(new Vec4(0, 0, 0) );
	 clist.add(new Vec4(5.0, 1.0, 2.0) );
	 clist.add(new Vec4(-5, -1, 0)); 
	 clist.add(new Vec4(3, -4, 2)); 
	 plist = interP.getInter3D(plist != null ? plist : clist, 1, 100);
	 //build the tangents from the w components of the sampled points
	if(tlist == null){tlist = new ArrayList<Vec4>();}
  	  for(int i = 0; i < plist.size(); i++){
  	       Vec4 T=new Vec4(plist.get(i).getW());
  	       T = T.normalize3();
  	      tlist.add(T);
  	   }
    }
    
    /** build the set of parallel transport frames */
    public void buildPTF(){
	int n = tlist.size();
	if(n<3) return;
	mFrames.add(fFrame(plist.get(0),plist.get(1), plist.get(2)));
	for(int i=1; i < n-1; i++){
	    Vec4 prevT=tlist.get(i-1); Vec4 curT=tlist.get(i);
	    mFrames.add(nFrame(mFrames.get(i-1),plist.get(i-1),plist.get(i),prevT,curT));
	}
	  mFrames.add(lFrame(mFrames.get(n-2), plist.get(n-2), plist.get(n-1)));
    }
    
  /** draw the curve
   * @param lineWidth  the thickness of a line 
   * @param glDrawable object to access GL **/  
  void drawPs(float lineWidth,GLAutoDrawable glDrawable){
      GL2 gl = glDrawable.getGL().getGL2();
      if(plist.isEmpty()) return;
	  gl.glLineWidth(lineWidth);
	gl.glBegin(GL2.GL_LINES); 
	Vec4 tmp=new Vec4(0,0,0,0);
		for(int i=0; i < plist.size()-1; i++) {
		    tmp=plist.get(i);
		    gl.glVertex3d(tmp.x, tmp.y,tmp.z);
		    tmp=plist.get(i+1);
		    gl.glVertex3d(tmp.x, tmp.y,tmp.z);
		}//end of for
	    gl.glEnd();
   }//end of drawPs
  
  /** draw the tangents
   * @param lineWidth  the thickness of a line 
   * @param glDrawable object to access GL **/  
  void drawTs(float lineWidth,GLAutoDrawable glDrawable){
      GL2 gl = glDrawable.getGL().getGL2();
      if(plist.isEmpty()) return;
	  gl.glLineWidth(lineWidth);
	gl.glBegin(GL2.GL_LINES); 
	Vec4 tmp=new Vec4(0,0,0,0);
		for(int i=0; i < plist.size()-1; i++) {
		    tmp=plist.get(i); 
		    gl.glVertex3d(tmp.x, tmp.y,tmp.z);
		    tmp=plist.get(i);
		    tmp=tmp.multiply3(tmp.w*0.1);
		    gl.glVertex3d(tmp.x, tmp.y,tmp.z);
		}//end of for
	    gl.glEnd();
   }//end of drawTs
  
    /** draw a series of coordinate frame at a set of sample points;
     * X axis is represented by an orange line with length <code>lineLength</code>;
     * Y axis is represented by a magenta line with length <code>lineLength</code>; 
     * Z axis is represented by a cyan line with length <code>lineLength</code>
     * @param lineLength the length of a line that represents an axis
     * @param lineWidth  the thickness of a line  
     * @param glDrawable object to access GL**/
    void drawFrames(float lineLength, float lineWidth,GLAutoDrawable glDrawable){	
	if(plist.isEmpty()||mFrames.isEmpty()) return;
	Vec4 xAxis=null;Vec4 yAxis=null;Vec4 zAxis=null;
	GL2 gl = glDrawable.getGL().getGL2();
	gl.glLineWidth(lineWidth);
	gl.glBegin(GL2.GL_LINES); 
	Vec4 tmp=new Vec4(0,0,0,0);
	    for(int i=0; i < plist.size()-1; i++) {
		//get three axis of the parallel transport frame 
		 xAxis = transformVec(new Vec4(1,0,0), mFrames.get(i));
		 yAxis=transformVec(new Vec4(0,1,0), mFrames.get(i));
		 zAxis=transformVec(new Vec4(0,0,1), mFrames.get(i));
		 //draw lines
		 gl.glLineWidth(lineWidth); 
		 gl.glColor3f(1,0.5f,0);   
		tmp=plist.get(i); 
		gl.glVertex3d(tmp.x, tmp.y, tmp.z);
		tmp=tmp.add3(xAxis.multiply3(lineLength));
		gl.glVertex3d(tmp.x, tmp.y, tmp.z);
		gl.glColor3f(1,0,1);
		tmp=plist.get(i); 
		gl.glVertex3d(tmp.x, tmp.y, tmp.z);
		tmp=tmp.add3(yAxis.multiply3(lineLength));
		gl.glVertex3d(tmp.x, tmp.y, tmp.z);
		gl.glLineWidth(2*lineWidth); 
		gl.glColor3f(0,1,1);   
		tmp=plist.get(i); 
		gl.glVertex3d(tmp.x, tmp.y, tmp.z);
		tmp=tmp.add3(zAxis.multiply3(lineLength));
		gl.glVertex3d(tmp.x, tmp.y, tmp.z);
	    }//end of for
	    gl.glEnd();
    }//end of drawFrames
    
    /**
     * draw the frame slices of frame of both sides
     * @param scale the scale factor of a frame slice
     * @param glDrawable object to access GL
     */
    void drawFrameSlices(float scale, GLAutoDrawable glDrawable){
	Vec4 tmp=null;
	GL2 gl = glDrawable.getGL().getGL2();
	gl.glColor4f(1,1,1,0.15f);
	double[] matrix=null;
	for(int i=0;i<3;i++){
	    matrix=new double[16];
	    gl.glMatrixMode(GL2.GL_MODELVIEW);
	    gl.glPushMatrix();
	    mFrames.get(i).toArray(matrix, 0, false);
	    gl.glMultMatrixd(matrix, 0);
	    gl.glBegin(GL2.GL_QUADS);
	    tmp=new Vec4(-1,1,0).multiply3(scale);
	    gl.glVertex3d(tmp.x, tmp.y, tmp.z);
	    tmp=new Vec4(1,1,0).multiply3(scale);
	    gl.glVertex3d(tmp.x, tmp.y, tmp.z);
	    tmp=new Vec4(1,-1,0).multiply3(scale);
	    gl.glVertex3d(tmp.x, tmp.y, tmp.z);
	    tmp=new Vec4(-1,-1,0).multiply3(scale);
	    gl.glVertex3d(tmp.x, tmp.y, tmp.z);
	    gl.glEnd();
	    gl.glMatrixMode(GL2.GL_MODELVIEW);
	    gl.glPopMatrix();
	}//end of for
	
	gl.glColor4d(1,0,0,1);
	for(int i=0;i<mFrames.size();i++){
	    gl.glMatrixMode(GL2.GL_MODELVIEW);
	    gl.glPushMatrix();
	    matrix=new double[16];
	    mFrames.get(i).toArray(matrix, 0, false);
	    gl.glMultMatrixd(matrix, 0);
	    gl.glBegin(GL2.GL_LINES);
	    tmp=new Vec4(-1,1,0).multiply3(scale);
	    gl.glVertex3d(tmp.x, tmp.y, tmp.z);
	    tmp=new Vec4(1,1,0).multiply3(scale);
	    gl.glVertex3d(tmp.x, tmp.y, tmp.z);
	    
	    tmp=new Vec4(1,1,0).multiply3(scale);
	    gl.glVertex3d(tmp.x, tmp.y, tmp.z);
	    tmp=new Vec4(1,-1,0).multiply3(scale);
	    gl.glVertex3d(tmp.x, tmp.y, tmp.z);
	    
	    tmp=new Vec4(1,-1,0).multiply3(scale);
	    gl.glVertex3d(tmp.x, tmp.y, tmp.z);
	    tmp=new Vec4(-1,-1,0).multiply3(scale);
	    gl.glVertex3d(tmp.x, tmp.y, tmp.z);

	    tmp=new Vec4(-1,-1,0).multiply3(scale);
	    gl.glVertex3d(tmp.x, tmp.y, tmp.z);
	    tmp=new Vec4(-1,1,0).multiply3(scale);
	    gl.glVertex3d(tmp.x, tmp.y, tmp.z);
	    gl.glEnd();
	    gl.glMatrixMode(GL2.GL_MODELVIEW);
	    gl.glPopMatrix();
	}//end of for
    }//end of drawFrameSlices
}//end of Frames
