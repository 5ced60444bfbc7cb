/*
 * Keeps two 1D lookup textures indexed by class number: one with an RGBA color per class, and one
 * with a single float per class taken from the encoding's filter values. init creates both texture
 * objects once. update refills both from an Encoding, and delete frees them. The texture ids are
 * package-visible fields.
 */
package drametor.visual.gl;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL3;

import java.nio.FloatBuffer;

import drametor.visual.Encoding;

public class EncodingTextureData {

	private GL3 gl = null;

	/*
	 * LUT textures
	 * 
	 * Texture LUT containing RGBA values of object classes
	 * 
	 */
	
	int colorLUT = 0;
	int filterLUT = 0;
	
	public EncodingTextureData(){}

	public void init(GL3 gl){
		this.gl = gl;

		int[] handle = new int[1];

		gl.glGenTextures(1, handle, 0);
		colorLUT = handle[0];
		gl.glBindTexture(GL3.GL_TEXTURE_1D, colorLUT);
		// Nearest filtering and edge clamping keep each lookup on a single class texel, with no
		// blending between neighbouring classes.
		gl.glTexParameteri(GL3.GL_TEXTURE_1D, GL3.GL_TEXTURE_MIN_FILTER, GL3.GL_NEAREST);
		gl.glTexParameteri(GL3.GL_TEXTURE_1D, GL3.GL_TEXTURE_MAG_FILTER, GL3.GL_NEAREST);
		gl.glTexParameteri(GL3.GL_TEXTURE_1D, GL3.GL_TEXTURE_WRAP_S, GL3.GL_CLAMP_TO_EDGE);                
		gl.glBindTexture(GL3.GL_TEXTURE_1D, 0);

		gl.glGenTextures(1, handle, 0);
		filterLUT = handle[0];
		gl.glBindTexture(GL3.GL_TEXTURE_1D, filterLUT);
		gl.glTexParameteri(GL3.GL_TEXTURE_1D, GL3.GL_TEXTURE_MIN_FILTER, GL3.GL_NEAREST);
		gl.glTexParameteri(GL3.GL_TEXTURE_1D, GL3.GL_TEXTURE_MAG_FILTER, GL3.GL_NEAREST);
		gl.glTexParameteri(GL3.GL_TEXTURE_1D, GL3.GL_TEXTURE_WRAP_S, GL3.GL_CLAMP_TO_EDGE);                
		gl.glBindTexture(GL3.GL_TEXTURE_1D, 0);
	}

	public void update(Encoding enc){
		// Based on the encoding of the data, load the color and filter LUTs
		FloatBuffer colors = Buffers.newDirectFloatBuffer(enc.classCount()*4);

		for(int i=0; i<enc.classCount(); i++){
			colors.put(enc.classColor(i));
		}
		colors.rewind();

		gl.glBindTexture(GL3.GL_TEXTURE_1D, colorLUT);
		// The width equals the class count, giving one RGBA32F texel per class.
		gl.glTexImage1D(GL3.GL_TEXTURE_1D, 0, GL3.GL_RGBA32F, enc.classCount(), 0, GL3.GL_RGBA, GL3.GL_FLOAT, colors);
		gl.glBindTexture(GL3.GL_TEXTURE_1D, 0);

		FloatBuffer filters = Buffers.newDirectFloatBuffer(enc.classCount());

		for(int i=0; i<enc.classCount(); i++){
			filters.put(enc.classFiltered(i));
		}
		filters.rewind();

		gl.glBindTexture(GL3.GL_TEXTURE_1D, filterLUT);
		// Stores one R32F texel per class, read from the red channel.
		gl.glTexImage1D(GL3.GL_TEXTURE_1D, 0, GL3.GL_R32F, enc.classCount(), 0, GL3.GL_RED, GL3.GL_FLOAT, filters);
		gl.glBindTexture(GL3.GL_TEXTURE_1D, 0);
	}

	
	public void delete(){
		gl.glDeleteTextures(2, new int[]{colorLUT, filterLUT}, 0);
		
		gl = null;
	}
}
