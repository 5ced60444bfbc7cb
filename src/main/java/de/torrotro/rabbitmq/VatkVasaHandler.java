/*
 * Connects a message-queue session to the VAT-K analysis UI in both directions. Incoming
 * selection, time-frame and viewport events are applied to the time-graph panels, their
 * highlighters and the current map view. Pan and zoom changes on the map canvas are sent back as
 * setViewport commands. The last applied extent, centre and zoom level are shared between the two
 * directions so that a viewport the handler just applied is not echoed back. The constructor
 * registers with the connection first and the map listener last, and shutdown undoes both.
 */
package de.torrotro.rabbitmq;

import com.google.common.base.Joiner;
import com.rabbitmq.client.ShutdownSignalException;

import de.fendedor.igd.iva.vasamq.connection.VasaConnection;
import de.fendedor.igd.iva.vasamq.handler.VasaHandler;

import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import spade.analysis.system.ESDACore;
import spade.analysis.system.Supervisor;
import spade.time.FocusInterval;
import spade.time.TimeMoment;
import spade.time.vis.TimeGraphPanel;
import spade.vis.action.Highlighter;
import spade.vis.database.Parameter;
import spade.vis.dmap.DLayerManager;
import spade.vis.dmap.DOSMLayer;
import spade.vis.dmap.MapCanvas;
import spade.vis.geometry.RealRectangle;
import spade.vis.map.MapContext;
import spade.vis.map.MapDraw;
import spade.vis.space.LayerManager;
import spade.vis.spec.SaveableTool;

import ui.SimpleMapView;

public class VatkVasaHandler implements VasaHandler,
		PropertyChangeListener {
	// configuration
	
	private static final boolean INVERT_ZOOMLEVEL = true;
	/**
	 * Zoom level sent when the map has no OSM layer to read a level from.
	 */
	private static final int DEFAULT_OSM_ZOOMLEVEL = 13;
	private static final String PROP_NAME_MAP_CANVAS_PAN_ZOOM = "MapScale";
	private static final String PROP_NAME_MAP_CANVAS_CONTENT = "MapContent";
	
	// own state
	
	private final VasaConnection _mqConn;
	/**
	 * Set only when shutdown closes the connection, so shutdown(false) can run again later.
	 */
	private boolean isShutdown = false;
	
	// VAT-K state
	
	private final spade.analysis.system.ESDACore _core;
	private final Parameter[] _tParams;
	
	/**
	 * NaN, null and -1 mean no viewport is known yet, and a null extent turns off echo suppression
	 * in propertyChange.
	 */
	private double _lastLat = Double.NaN;
	private double _lastLon = Double.NaN;
	private RealRectangle _lastMapExtent = null;
	private double _lastZL = -1;
	
	/**
	 * @param core VAT-K core
	 */
	public VatkVasaHandler(VasaConnection c,
			spade.analysis.system.ESDACore core,
			Parameter[] tParams) {
		_mqConn = c;
		// Registration comes before the map-viewer check, so the handler receives queue events
		// even when no map listener is added.
		_mqConn.registerHandler(this);
		
		_core = core;
		
		_tParams = tParams;
		
		// Without a map view (or before the map has a territory) there is no viewport to remember.
		if (_core.getUI().getCurrentMapViewer() == null)
			return;
		// The remembered centre is the midpoint of the visible territory, e.g. rx1=8 and rx2=10
		// give lon=9.
		MapDraw md = _core.getUI().getCurrentMapViewer().getMapDrawer();
		MapContext mctx = md.getMapContext();
		_lastMapExtent = mctx.getVisibleTerritory();
		if (_lastMapExtent != null) {
			_lastLon = (_lastMapExtent.rx1 + _lastMapExtent.rx2) / 2d;
			_lastLat = (_lastMapExtent.ry1 + _lastMapExtent.ry2) / 2d;
		}
		registerListeners();
	}
	
	private void registerListeners() {
		MapDraw md = _core.getUI().getCurrentMapViewer().getMapDrawer();
		md.addPropertyChangeListener(this);
		
	}
	
	/**
	 * Only a call with closeConnection=true sets isShutdown and makes later calls do nothing.
	 */
	public void shutdown(boolean closeConnection) {
		if (isShutdown) {
			return;
		}
		
		// remove listeners
		if (_core.getUI().getCurrentMapViewer() != null)
			_core.getUI().getCurrentMapViewer().getMapDrawer().removePropertyChangeListener(this);
		
		if (closeConnection) {
			// close connection
			try {
				_mqConn.close();
			} catch (IOException e) {
				System.err.println("Error closing connection to MQ server "+
						"(Reason: "+e.getMessage()+") ["+e.getClass().getName()+"]");
			} catch (ShutdownSignalException e) {
				System.err.println("Error closing connection to MQ server "+
						"(Reason: "+e.getMessage()+") ["+e.getClass().getName()+"]");
			}
			isShutdown = true;
		}
	}
	
	@Override
	public void onSetSelection(String[] ids) {
		String msg = "New selection: ["+Joiner.on(',').join(ids)+"]";
		
		_core.getSupervisor().getUI().showMessage(msg);
		System.out.println(msg);
		
		// notify highlighters (if any)
		
		// get all attached Ids
		Set<Highlighter> highlighters = new HashSet<Highlighter>();
		
		Supervisor sup = _core.getSupervisor();
		
		// Gathers the highlighters for every identity set shown in any time-graph panel, and the
		// Set holds each highlighter once even when several panels share it.
		for (int i = 0; i < sup.getSaveableToolCount(); i++) {
			SaveableTool st = sup.getSaveableTool(i);
			if (st instanceof TimeGraphPanel) {
				TimeGraphPanel tg = (TimeGraphPanel)st;
				
				List<String> idl = tg.getIdentitySetIds();
				for (String esid : idl) {
					Highlighter hl = sup.getHighlighter(esid);
					if (hl != null) {
						highlighters.add(hl);
					}
				}
			}
		}
		
		// build selection vector
		Vector<String> selection = filterSelection(ids, highlighters);
		
		// Clearing before selecting makes the incoming ids replace each highlighter's selection
		// rather than add to it.
		Iterator<Highlighter> hli = highlighters.iterator();
		while (hli.hasNext()) {
			Highlighter hl = hli.next();
			hl.clearSelection(this);
			hl.makeObjectsSelected(this, selection);
		}
	}
	
	/**
	 * Returns the ids in their given order, sized to the array up front.
	 */
	private Vector<String> filterSelection(String[] ids, Set<Highlighter> highlighters) {
		// vector expected
		Vector<String> selection = new Vector<String>(ids.length);
		
		// simple concat
		for (String id : ids) {
			selection.add(id);
		}
		
		// TODO: removal of non-selected elements
		
		return selection;
	}


	@Override
	public void onSetTimeFrame(Date startTime, Date endTime) {
		// Only a strictly earlier start counts as a range, so equal or reversed times become a
		// single current moment at endTime.
		if (startTime.before(endTime)) {
			handleTimeRangeSelection(startTime, endTime);
		} else {
			handleCurrentTimeSelection(endTime); 
		}
	}
	
	private void handleTimeRangeSelection(Date startTime, Date endTime) {
		// notify time-graph windows
		Supervisor sup = _core.getSupervisor();
		
		String msg = "New temporal range: "+startTime.toString()+" to "+endTime.toString();
		sup.getUI().showMessage(msg);
		System.out.println(msg);
		
		// convert dates
		TimeMoment start = dateToTimeMoment(startTime);
		TimeMoment end = dateToTimeMoment(endTime);
		
		for (int i = 0; i < sup.getSaveableToolCount(); i++) {
			SaveableTool st = sup.getSaveableTool(i);
			if (st instanceof TimeGraphPanel) {
				TimeGraphPanel tg = (TimeGraphPanel)st;
				
				// Each panel's focus interval is set to the same converted range.
				tg.getFocusInterval().setCurrInterval(start, end);
			}
		}
	}
	
	private void handleCurrentTimeSelection(Date currTime) {
		// notify time-graph windows
		Supervisor sup = _core.getSupervisor();
		
		String msg = "New current time moment: "+currTime.toString();
		sup.getUI().showMessage(msg);
		System.out.println(msg);
		
		// convert dates
		TimeMoment ctm = dateToTimeMoment(currTime);
		
		for (int i = 0; i < sup.getSaveableToolCount(); i++) {
			SaveableTool st = sup.getSaveableTool(i);
			if (st instanceof TimeGraphPanel) {
				TimeGraphPanel tg = (TimeGraphPanel)st;
				
				FocusInterval fi = tg.getFocusInterval();
				// Keeps each panel's data start and moves only the interval end to the received
				// moment.
				fi.setCurrInterval(fi.getDataIntervalStart(), ctm);
			}
		}
	}
	
	/**
	 * The GregorianCalendar uses the default time zone and locale when it takes the Date's
	 * instant.
	 */
	public static TimeMoment dateToTimeMoment(Date dt) {
		spade.time.Date tm = new spade.time.Date();
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(dt);
		tm.setDate(gc);
		return tm;
	}
	
	public static int adjustZoomLevel(int zoomLevel) {
		if (INVERT_ZOOMLEVEL) {
			// The level is mirrored around 15 and then clamped to 1..15, e.g. 13 becomes 2, 0
			// becomes 15, and 16 becomes -1 and is clamped to 1. The same mapping serves incoming
			// levels and outgoing OSM levels, so 13 sent out as 2 comes back as 13.
			zoomLevel = 15 - zoomLevel;
		}
		
		// bounds check
		zoomLevel = (zoomLevel > 15) ? 15 : (zoomLevel < 1) ? 1 : zoomLevel;
		
		return zoomLevel;
	}
	
	@Override
	public void onSetViewport(double lat, double lon, int zoomLevel) {
		// The adjusted value is computed only for the log here and is applied on the next line.
		System.out.printf(Locale.US, "New viewport: center (%.6f, %.6f) (lat/lon), zoom level: %d (modified: %d)\n", lat, lon, zoomLevel, adjustZoomLevel(zoomLevel));
		
		zoomLevel = adjustZoomLevel(zoomLevel);
		
		SimpleMapView mv = (SimpleMapView)_core.getUI().getCurrentMapViewer();
		MapCanvas mc = (MapCanvas)_core.getUI().getCurrentMapViewer().getMapDrawer();
		MapContext mctx = mc.getMapContext();
		
		// zoom in according to supplied zoom level
		// we have to calculate this
		
		int tileIdxY = DOSMLayer.getTileNumberY(zoomLevel, lat);
		int tileIdxX = DOSMLayer.getTileNumberX(zoomLevel, lon);
		
		// upper left: tileIdx
		// lower right: tileIdx+1
		
		double latMin = DOSMLayer.getTileLatitude(zoomLevel, tileIdxY);
		double latMax = DOSMLayer.getTileLatitude(zoomLevel, tileIdxY + 1);
		double lonMin = DOSMLayer.getTileLongitude(zoomLevel, tileIdxX);
		double lonMax = DOSMLayer.getTileLongitude(zoomLevel, tileIdxX + 1);
		
		// Absolute values make both spans positive whichever way the tile coordinates run.
		double dLat = Math.abs(latMax - latMin);
		double dLon = Math.abs(lonMax - lonMin);
		
		// correct aspect ratio, use larger component
		Rectangle vp = mctx.getViewportBounds();
		// One span is replaced to match the viewport's shape, e.g. 800x400 gives ratio 2 and dLon
		// = 2*dLat, while 400x800 gives ratio 0.5 and dLat = 2*dLon.
		double ratio = vp.getWidth() / vp.getHeight();
		if (ratio < 1) {
			dLat = dLon / ratio;
		} else {
			dLon = dLat * ratio;
		}
		
		// Halved so the extent is centred on the received lat/lon.
		dLat /= 2d;
		dLon /= 2d;
		
		// zoom to tile border inside current viewport
		mv.showTerrExtent((float)(lon - dLon), (float)(lat - dLat),
				(float)(lon + dLon), (float)(lat + dLat));
		
		// save last extent
		_lastMapExtent = mctx.getVisibleTerritory();
		_lastLat = lat;
		_lastLon = lon;
		_lastZL = zoomLevel;
		
		// TODO zoom to zoom level (or more likely use the best fit in which that level is displayed)
	}

	// ### additional event handlers, only logged
	
	@Override
	public void onSetSimulationBranch(String branchId, int step) {
		System.out.printf("Received SetSimulationBranch event: branchId='%s', step=%d\n", branchId, step);
	}

	@Override
	public void onSendEvent(String type, String element,
			Map<String, Object> param) {
		// A null parameter map is logged as size 0.
		System.out.printf("Received general onSendEvent: type='%s', element='%s', |params|=%d\n", type, element, (param != null ? param.size() : 0));
	}


	// sends the current viewport to VAT when the map canvas is panned or zoomed
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Every property change is logged, including changes that are then ignored.
		System.out.println("Map Property change: "+evt.getPropertyName());
		
		MapCanvas mc = (MapCanvas)_core.getUI().getCurrentMapViewer().getMapDrawer();
		
		// Only changes from the current map canvas are forwarded.
		if (evt.getSource() != mc) {
			return;
		}
		
		if (PROP_NAME_MAP_CANVAS_PAN_ZOOM.equals(evt.getPropertyName())) {
			// forward params
			
			// _lastMapExtent, lat, lon in WGS84
			RealRectangle rr = (RealRectangle)evt.getNewValue();
			double lon = (rr.rx1 + rr.rx2) / 2d;
			double lat = (rr.ry1 + rr.ry2) / 2d;
			
			MapContext mctx = mc.getMapContext();
			
			// If the visible territory still equals the last applied extent, the change came from
			// an applied viewport and is not sent back.
			if (_lastMapExtent != null) {
				RealRectangle currMap = mctx.getVisibleTerritory();
				if (_lastMapExtent.equals(currMap)) {
					System.out.printf(Locale.US, "Suppress re-send of viewport update for: lat=%.6f, lon=%.6f, zoomLevel=%d\n", _lastLat, _lastLon, (int) _lastZL);
					return;
				}
			}
			
			// TODO: workaround; assume Dosm layer and figure out zoom level from that
			
			int zoomLevel = DEFAULT_OSM_ZOOMLEVEL;
			LayerManager lman = _core.getUI().getCurrentMapViewer().getLayerManager();
			if (lman instanceof DLayerManager) {
				DLayerManager dlm = (DLayerManager)lman;
				DOSMLayer osml = dlm.getOSMLayer();
				
				if (osml != null) {
					zoomLevel = adjustZoomLevel(osml.getCurrZoomLevel());
				}
			}
			
			System.out.printf(Locale.US, "Sending setViewport command to MQ with params: lat=%.6f, lon=%.6f, zoomLevel=%d\n", lat, lon, zoomLevel);
			
			// Only a MapScale change that passes the checks above reaches the queue.
			_mqConn.setViewport(lat, lon, zoomLevel);
		}
		
	}

}
