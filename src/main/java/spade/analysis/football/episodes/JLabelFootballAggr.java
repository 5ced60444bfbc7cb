/*
 * Renders a table cell whose value is a Vector of per-episode hashtables. It keeps the vector in
 * vht for the later paintData call, so the renderer call must come first. For the second key of
 * the command list, paintData draws each episode's point array faintly and then their
 * point-by-point average in full colour. For each pass key, it groups passes by sender side and
 * success, averages each group into one line, and draws failed groups dotted and successful ones
 * thicker.
 */
package spade.analysis.football.episodes;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JTable;

import spade.vis.geometry.RealPoint;

/**
 * Table cell renderer that shows aggregated (averaged) football episode data
 */
public class JLabelFootballAggr extends JLabelFootball {
    Vector<Hashtable<String, Object>> vht=null;
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // A value that is not a Vector sets the kept vector to null, so paintData draws nothing
        // for this cell.
        if (value instanceof Vector)
            vht=(Vector<Hashtable<String, Object>>)value;
        else
            vht=null;
        // The tooltip image is three times 105 by 68, so 315 by 204 pixels.
        int factor=3;
        int ttImageW = factor*105;
        int ttImageH = factor*68;
        String sLegend="";
        // Only the first episode's keys form the legend, each on its own line after a break.
        if (vht!=null && vht.size()>0) {
            for (String key : vht.elementAt(0).keySet()) {
                sLegend += "<br>" + key;
            }
        }
        setToolTipTextWithImage(ttImageW, ttImageH, column, row, sLegend);
        return this;
    }

    protected void paintData (Graphics2D g, int x1, int y1, int w, int h, double scaleFactorX, double scaleFactorY) {
        // Returns on a missing or empty vector, or an empty first hashtable; keyFound and the
        // averaging below rely on these checks.
        if (vht==null || vht.size()==0 || vht.elementAt(0).size()==0) return;
        int centerX=x1+w/2, centerY=y1+h/2;

        // The antialiasing hint and stroke are saved here and restored at the end, so the shared
        // Graphics is left as it was found.
        Object rh=g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        Stroke prevStroke = g.getStroke();
        g.setStroke(new BasicStroke(1,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND));

        int cmd=0;
        if (keyFound(TableViewerGameEpisodes.sCmd[0][cmd])) {
        }
        cmd++;
        if (keyFound(TableViewerGameEpisodes.sCmd[0][cmd])) {
            // Each episode's line is drawn at 20% of cBall's alpha so overlapping episodes build
            // up darker areas under the opaque average.
            Color c=multiplyAlpha(cBall, 0.2f);
            AvgRealPoints arps=new AvgRealPoints();
            for (int i = 0; i < vht.size(); i++) {
                RealPoint points[]=(RealPoint[])vht.elementAt(i).get(TableViewerGameEpisodes.sCmd[0][cmd]);
                drawVector(g, c, centerX, centerY, scaleFactorX, scaleFactorY, points);
                arps.addPoints(points);
            }
            RealPoint[] pp=arps.getAvgPoints();
            drawVector(g, cBall, centerX, centerY, scaleFactorX, scaleFactorY, pp);
        }
        for (cmd=0; cmd<TableViewerGameEpisodes.sCmd[11].length; cmd++)
            if (keyFound(TableViewerGameEpisodes.sCmd[11][cmd])) {
                Color cLeft=multiplyAlpha(cTeamLeft, 0.2f), cRight=multiplyAlpha(cTeamRight, 0.2f);
                AvgRealPoints passesLeftOk=new AvgRealPoints(), passesLeftNotOk=new AvgRealPoints(), passesRightOk=new AvgRealPoints(), passesRightNotOk=new AvgRealPoints();
                for (int i = 0; i < vht.size(); i++) {
                    // Episodes without this key give null and are skipped by the check below.
                    ArrayList<Pass> passes=(ArrayList)vht.elementAt(i).get(TableViewerGameEpisodes.sCmd[11][cmd]);
                    if (passes==null || passes.size()<=0) continue;
                    for (Pass pass:passes) {
                        if (pass.p0==null || pass.pEnd==null) continue;
                        // A pass counts as successful only if ok is set and it stays within one
                        // team; only sender team -1 goes to the left groups, so any other value
                        // goes to the right ones.
                        if (pass.ok && pass.senderTeam==pass.receiverTeam)
                            if (pass.senderTeam==-1) passesLeftOk.addPoints(new RealPoint[]{pass.p0,pass.pEnd});
                            else passesRightOk.addPoints(new RealPoint[]{pass.p0,pass.pEnd});
                        else if (pass.senderTeam==-1) passesLeftNotOk.addPoints(new RealPoint[]{pass.p0,pass.pEnd});
                        else passesRightNotOk.addPoints(new RealPoint[]{pass.p0,pass.pEnd});
                    }
                }
                // Failed-pass averages use a dotted 1-pixel stroke, successful ones a 2-pixel
                // solid stroke drawn afterwards.
                g.setStroke(new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10f, new float[]{1, 2}, 0f));
                if (passesLeftNotOk.isOk()) {
                    g.setColor(cTeamLeft);
                    drawVector(g, centerX, centerY, scaleFactorX, scaleFactorY, passesLeftNotOk.getAvgPoints());
                }
                if (passesRightNotOk.isOk()) {
                    g.setColor(cTeamRight);
                    drawVector(g, centerX, centerY, scaleFactorX, scaleFactorY, passesRightNotOk.getAvgPoints());
                }
                g.setStroke(new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                if (passesLeftOk.isOk()) {
                    g.setColor(cTeamLeft);
                    drawVector(g, centerX, centerY, scaleFactorX, scaleFactorY, passesLeftOk.getAvgPoints());
                }
                if (passesRightOk.isOk()) {
                    g.setColor(cTeamRight);
                    drawVector(g, centerX, centerY, scaleFactorX, scaleFactorY, passesRightOk.getAvgPoints());
                }
                // The thin solid stroke is reset so the next pass key starts from the same state.
                g.setStroke(new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            }
        g.setStroke(prevStroke);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,rh);
    }

    /**
     * True when any episode, not only the first, holds the key.
     */
    protected boolean keyFound(String cmd) {
        for (int i = 0; i < vht.size(); i++)
            if (vht.elementAt(i).containsKey(cmd)) return true;
        return false;
    }

    public static Color multiplyAlpha(Color c0, float alpha) {
        if (alpha==1) return c0;
        // Example: an opaque colour (alpha 255) with alpha factor 0.2 gives float alpha 0.2, which
        // Color stores as 51.
        float r0=((float)c0.getRed())/255.f, g0=((float)c0.getGreen())/255.f, b0=((float)c0.getBlue())/255.f, a0=((float)c0.getAlpha())/255.f;
        return new Color(r0,g0,b0, bound01(a0*alpha));
    }

    private static float bound01(float x) {
        if (x<0) x=0;
        if (x>1) x=1;
        return x;
    }

    /**
     * Averages arrays of points slot by slot: passes (0,0)->(10,4) and (2,2)->(20,8) average to
     * (1,1)->(15,6).
     */
    class AvgRealPoints {
        AvgRealPoint[] arp=null;

        public void addPoints(RealPoint[] p) {
            if (arp==null) {
                // The slot count is fixed by the first array added.
                arp=new AvgRealPoint[p.length];
                for (int i = 0; i < p.length; i++)
                    arp[i]=new AvgRealPoint();
            }
            for (int i = 0; i < p.length; i++)
                arp[i].addPoint(p[i]);
        }

        /**
         * Checks the first slot's count, so a group with no added arrays reports false and is not
         * drawn.
         */
        public boolean isOk() {
            return arp!=null && arp[0].nPoints>0;
        }

        public RealPoint[] getAvgPoints() {
            if (arp==null) return null;
            RealPoint p[]=new RealPoint[arp.length];
            for (int i = 0; i < arp.length; i++)
                p[i]=arp[i].getAvgPoint();
            return p;
        }
    }

    class AvgRealPoint {
        RealPoint sumOfPoints=new RealPoint(0,0);
        int nPoints=0;

        public void addPoint(RealPoint p) {
            nPoints++;
            sumOfPoints.x+=p.x;
            sumOfPoints.y+=p.y;
        }

        public RealPoint getAvgPoint() {
            // With no points the running sum, still (0,0), is returned itself rather than a new
            // point.
            return nPoints==0 ? sumOfPoints : new RealPoint(sumOfPoints.x/nPoints,sumOfPoints.y/nPoints);
        }
    }
}
