package de.fendedor.igd.iva.vasamq.handler;

import java.util.Date;
import java.util.Map;

/**
 * Callbacks for view, time, simulation, selection and event commands. Implement all of them, or
 * extend VasaHandlerAdapter and override only the callbacks you need.
 */
public interface VasaHandler {

    /**
     * Set the map viewport.
     * @param lat     latitude in degree
     * @param lon     longitude in degree
     * @param zoomLevel zoom level
     */
    void onSetViewport(double lat, double lon, int zoomLevel);

    /**
     * Set the time frame that is centered on the current time
     * @param start  start timepoint
     * @param end    end timepoint
     */
    void onSetTimeFrame(Date start, Date end);

    /**
     * Move the simulation version to another location in the simulation tree.
     * @param id            simulation id
     * @param simStateIndex simulation state in this simulation branch
     */
    void onSetSimulationBranch(String id, int simStateIndex);

    /**
     * Set the names of new selected elements in OpenVA.
     * @param ids array of element IDs
     */
    void onSetSelection(String[] ids);

    /**
     * Send an arbitrary event to the listeners.
     * @param type      the type of the event
     * @param element   a list of comma separated element IDs
     * @param param     arbitrary event parameters (e.g. marker ID)
     */
    void onSendEvent(String type, String element, final Map<String, Object> param);

}
