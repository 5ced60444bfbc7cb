package drametor.tiles;

import com.jogamp.opengl.GLProfile;
import com.jogamp.opengl.util.texture.TextureData;
import com.jogamp.opengl.util.texture.TextureIO;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;

import javax.vecmath.Point3i;
import javax.vecmath.Tuple3i;

/**
 * A lazy asynchronous map tile loader. Given a tile x,y,z coordinate
 * it returns a {@link com.jogamp.opengl.util.texture.TextureData} object for this tile. Tile images are loaded
 * asynchronously via a prioritized request queue. Repeat calls for the same tile return the same result.
 *
 * Changing the GL profile or the tile handler drops all loaded texture data and pending requests.
 *
 */
public class TileLoader
{
	/**
	 * Separate tile loading thread
	 */
	class TileLoaderThread extends Thread
	{
		/**
		 * The GL profile currently used. Presumed to be the profile used while drawing.
		 */
		private GLProfile glProfile;

		/**
		 * The tile handler this loader is currently using. All stored texture data objects belong to this tile
		 * handler.
		 */
		private TileHandler tileHandler;

		/**
		 * A {@code Runnable} executed on this loader thread after every load attempt via
		 * {@link com.jogamp.opengl.util.texture.TextureIO#newTextureData(com.jogamp.opengl.GLProfile, java.net.URL, boolean, String)}.
		 * May be {@code null} if no such operation is required.
		 */
		private Runnable onTileLoadedRunnable;

		/**
		 * Pending tile requests defined by their x,y,z coordinates, and the mapping of asynchronously created
		 * {@link com.jogamp.opengl.util.texture.TextureData} objects for these tiles. The request queue is a first in
		 * first out queue; prioritized requests are moved to its front.
		 */
		private final LinkedList<Tuple3i> requestQueue = new LinkedList<>();
		/**
		 * A key mapped to null has been requested but holds no data: it is either still pending or
		 * its load failed. containsKey separates this from a key never requested.
		 */
		private final HashMap<Tuple3i, TextureData> textureDataStore = new HashMap<>();

		TileLoaderThread()
		{
			setName("TileLoaderThread");
		}

		/**
		 * Drop all current request and texture data objects then set a new GL profile. Wakes up this
		 * worker thread if a new GL profile is received.
		 *
		 * @param glProfile the new profile
		 */
		synchronized void setGLProfile(GLProfile glProfile)
		{
			if(glProfile == null) {
				throw new IllegalArgumentException("GL profile must not be null!");
			}

			// Compared by reference, so setting the same profile again keeps all loaded data.
			if(this.glProfile != glProfile) {
				this.glProfile = glProfile;

				// Drop texture data and requests made for the previous profile.
				clear();

				// Wake up this tile loader thread to proceed with load operations. (if a tile handler is also set)
				notify();
			}
		}

		/**
		 * Drop all current request and texture data objects then set a new tile handler. Wakes up this
		 * worker thread if a new tile handler is received.
		 *
		 * @param tileHandler the new tile handler
		 */
		synchronized void setTileHandler(TileHandler tileHandler)
		{
			if(tileHandler == null) {
				throw new IllegalArgumentException("Tile handler must not be null!");
			}

			if(this.tileHandler != tileHandler) {
				this.tileHandler = tileHandler;

				// Drop texture data and requests made for the previous tile handler.
				clear();

				// Wake up this tile loader thread to proceed with load operations. (if a GL profile is also set)
				notify();
			}
		}

		/**
		 * Set the {@code Runnable} object to be invoked for every tile loaded.
		 *
		 * @param onTileLoadedRunnable the runnable to invoke, or {@code null}
		 */
		synchronized void setOnTileLoadedRunnable(Runnable onTileLoadedRunnable)
		{
			this.onTileLoadedRunnable = onTileLoadedRunnable;
		}

		/**
		 * Destroy all stored texture data and drop all requests.
		 */
		synchronized void clear()
		{
			// Null entries (pending or failed) have nothing to destroy.
			for(TextureData texData : textureDataStore.values()) {
				if(texData != null) {
					texData.destroy();
				}
			}

			textureDataStore.clear();
			requestQueue.clear();
		}

		/**
		 * Requests the texture data object for a specific tile defined by it's x,y,z coordinates.
		 * If the tile has not been requested previously it will be registered, queued, and
		 * this worker thread will be woken up for processing.
		 *
		 * @param key    X, Y, Z tile coordinates
		 * @return tile texture data if it has been created or {@code null}
		 */
		private synchronized TextureData request(Tuple3i key)
		{
			// A key already present is never queued again. A failed load therefore stays null and
			// is not retried until clear() runs.
			if(!textureDataStore.containsKey(key)) {
				// New comers will be added to the back of the request queue
				textureDataStore.put(key, null);
				requestQueue.addLast(key);
				notify();

				return null;

			} else {
				return textureDataStore.get(key);
			}
		}

		private synchronized void prioritize(Tuple3i key)
		{
			// An already loaded tile is left alone. Only a request still in the queue is moved to
			// the front.
			if(!textureDataStore.containsKey(key)) {
				// Add request and put the request on the top of the request queue
				textureDataStore.put(key, null);
				requestQueue.addFirst(key);
				notify();

			} else if(requestQueue.contains(key)) {
				// Put request on the top of the request queue
				requestQueue.remove(key);
				requestQueue.addFirst(key);
				notify();
			}
		}

		/**
		 * This worker thread creates tile texture data objects, handling requests from the request queue as they get
		 * added.
		 */
		@Override
		public void run()
		{
			while(true) {
				Tuple3i key;
				TextureData texData;
				GLProfile profile;
				TileHandler handler;

				synchronized(this) {
					// Wait until there is a request, a GL profile, and a tile handler
					while(((key = requestQueue.peek()) == null) || (tileHandler == null) || (glProfile == null)) {
						try {
							wait();

						} catch(InterruptedException e) {
							// Interrupting the thread ends it for good.
							return;
						}
					}
					profile = glProfile;
					handler = tileHandler;
				}

				// The load runs outside the lock, so request and prioritize are not blocked during
				// the I/O.
				texData = null;

				// Load the texture data for a single tile. If there is a problem
				// 'null' will be placed in the data store for this tile.
				try {
					texData = TextureIO.newTextureData(profile,
							handler.getTileURL(key.x, key.y, key.z), true, handler.getFileSuffix());

				} catch(IOException e) {
					e.printStackTrace();
				}

				// Only store the data if the request has not been dropped meanwhile.
				synchronized(this) {
					// Remove request and place data in the data store for this tile
					if(handler == tileHandler && profile == glProfile && requestQueue.remove(key)) {
						// Once requested tile data will be mapped and cached until cleanup
						textureDataStore.put(key, texData);
					}
				}

				// Notify the listener about the loaded tile
				if(onTileLoadedRunnable != null) {
					// Runs on the loader thread, not the caller's, and also after a failed load.
					onTileLoadedRunnable.run();
				}
			}
		}
	}

	// Start once and keep running
	private final TileLoaderThread loaderThread = new TileLoaderThread();

    public TileLoader()
    {
        // The thread is started once here and runs until interrupted.
        loaderThread.start();
    }

	public void setGLProfile(GLProfile glProfile)
	{
		loaderThread.setGLProfile(glProfile);
	}

	public void setTileHandler(TileHandler tileHandler)
	{
		loaderThread.setTileHandler(tileHandler);
	}

	/**
	 * Set the {@code Runnable} object to be invoked for every tile loaded.
	 *
	 * @param onTileLoadedRunnable the runnable to invoke, or {@code null}
	 */
	public void setOnTileLoadedRunnable(Runnable onTileLoadedRunnable)
	{
		loaderThread.setOnTileLoadedRunnable(onTileLoadedRunnable);
	}

	/**
	 * Requests the texture data of a tile for the currently set GL profile and the tile handler set through
	 * {@link drametor.tiles.TileLoader#setTileHandler(TileHandler)}
	 *
	 * @param x the x-index of the requested tile
	 * @param y the y-index of the requested tile
	 * @param zoom the zoom level of the requested tile
	 * @return The texture data for this tile if available; otherwise {@code null}
	 */
    public TextureData getTile(int x, int y, int zoom)
    {
        // Point3i compares by its components, so a fresh key still matches the entry made by an
        // earlier call.
        Tuple3i key = new Point3i(x, y, zoom);
        // The first call only queues the tile and returns null. Later calls return the data once
        // it is loaded.
        return loaderThread.request(key);
    }

	/**
	 * Prioritizes the loading for a tile defined by the given tile's x, y, z coordinates.
	 *
	 * @param x the x-index of the requested tile
	 * @param y the y-index of the requested tile
	 * @param zoom the zoom level of the requested tile
	 */
	public void prioritizeTile(int x, int y, int zoom)
	{
		Tuple3i key = new Point3i(x, y, zoom);
		loaderThread.prioritize(key);
	}
}
