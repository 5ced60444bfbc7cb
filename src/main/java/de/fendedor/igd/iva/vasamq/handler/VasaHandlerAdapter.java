/*
 * Implements every VasaHandler callback with an empty body, so a subclass overrides only the
 * callbacks it needs and the rest do nothing.
 */
package de.fendedor.igd.iva.vasamq.handler;

import java.util.Date;
import java.util.Map;

public class VasaHandlerAdapter implements VasaHandler {
    @Override
    @Unused
    public void onSetViewport(double lat, double lon, int zoomLevel) {

    }

    @Override
    @Unused
    public void onSetTimeFrame(final Date start, final Date end) {

    }

    @Override
    @Unused
    public void onSetSimulationBranch(String id, int simStateIndex) {

    }

    @Override
    @Unused
    public void onSetSelection(String[] ids) {

    }

    /**
     * The event type, element list and parameter map are all ignored.
     */
    @Override
    @Unused
    public void onSendEvent(final String type, final String element,
            final Map<String, Object> param) {

    }
}
