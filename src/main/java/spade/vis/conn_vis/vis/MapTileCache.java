/*
 * Caches one OpenGL texture per TextureData key, so an image is uploaded once and the same Texture
 * is returned on later calls. getOrStore builds and mipmaps a texture on a miss, setGLProfile
 * drops all entries when the profile changes, and destroy frees every cached texture. All three
 * methods synchronize on the cache instance.
 */
package spade.vis.conn_vis.vis;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLProfile;
import com.jogamp.opengl.util.texture.Texture;
import com.jogamp.opengl.util.texture.TextureData;

import java.util.HashMap;

/**
 * Simple (not even LRU) OpenGL texture cache
 * accepts instances of {@link TextureData},
 * keeps and re-uses textures for them
 *
 */
public class MapTileCache {
  private final HashMap<TextureData, Texture> texCache = new HashMap<TextureData, Texture>();

  private GLProfile glProfile = null;

  public MapTileCache(GLProfile glProfile) {
    this.glProfile = glProfile;
  }

  public synchronized void setGLProfile(GLProfile glProfile) {
    if (this.glProfile == glProfile)
      return;
    texCache.clear();
    this.glProfile = glProfile;
  }

  public synchronized Texture getOrStore(GL2 gl, TextureData data) {
    if (data == null)
      return null;
    Texture t = texCache.get(data);
    if (t == null) {
      // The flip flag is set before the Texture is built, because the constructor uploads the data
      // with it.
      data.setMustFlipVertically(true);
      t = new Texture(gl, data);
      // After mipmaps are generated, the texture is unbound (0) so GL_TEXTURE_2D is not left bound
      // for the caller.
      gl.glBindTexture(GL2.GL_TEXTURE_2D, t.getTextureObject());
      gl.glGenerateMipmap(GL2.GL_TEXTURE_2D);
      gl.glBindTexture(GL2.GL_TEXTURE_2D, 0);
      texCache.put(data, t);
    }
    return t;
  }

  public synchronized void destroy(GL2 gl) {
    for (Texture t : texCache.values())
      t.destroy(gl);
    texCache.clear();
  }
}
