package drametor.visual.gl;

import com.jogamp.opengl.GL3;
import com.jogamp.opengl.util.texture.Texture;
import com.jogamp.opengl.util.texture.TextureData;

import java.util.HashMap;

/** The data representing textures associated with the tiles. **/
public class TileTextureData {

    private GL3 gl = null;
    
    /**
     * Each distinct TextureData key gets exactly one GL texture, and it is reused on later
     * lookups.
     */
    private final HashMap<TextureData, Texture> textures = new HashMap<TextureData, Texture>();
    
	/** Init the object using a GL.
	 *  Needed for the texture creation. **/
	public void init(GL3 gl) {
		this.gl = gl;
	}
	
	/** Finds a texture corresponding to the passed data
	 *  and returns proper GL handle. If no such texture yet exists,
	 *  it is created. **/
    public int getOrStore(TextureData data) {
    	Texture t = textures.get(data);
    	
    	// creation
    	if(t==null) {
    		t = new Texture(gl, data);
    		
    		gl.glBindTexture(GL3.GL_TEXTURE_2D, t.getTextureObject());
    		// Mipmaps are built once, when the texture is created. The binding is then reset to 0,
    		// not to any earlier binding.
    		gl.glGenerateMipmap(GL3.GL_TEXTURE_2D);
    		gl.glBindTexture(GL3.GL_TEXTURE_2D, 0);
    		
    		textures.put(data, t);
    	}
    	
    	return t.getTextureObject(gl);
    }
	
    /** Destroys all stored textures. **/
    public void delete() {

    	for(Texture t : textures.values())
    		t.destroy(gl);
    	
    	// Clearing stops later lookups from returning destroyed handles. Because gl is nulled,
    	// init must run again before reuse.
    	textures.clear();
    	gl = null;
    }
	
}
