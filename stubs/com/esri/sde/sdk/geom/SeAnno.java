// Stand-in for part of the ArcSDE Java client SDK, which no registry serves: only the members SeRow and SeShapeAnno use.
package com.esri.sde.sdk.geom;

/** Annotation: text with its placement, leader, alignment and font settings. */
public class SeAnno {
    private int justification;
    private int level;
    private double xOffset;
    private double yOffset;
    private String text;
    private double gapRatio;
    private double height;
    private int symbol;
    private SeAnnoAlign alignment = new SeAnnoAlign();
    private SeSDEShape leader;
    private SeSDEShape placement;

    public int getJustification() {
        return justification;
    }

    public void setJustification(int justification) {
        this.justification = justification;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public double getXOffset() {
        return xOffset;
    }

    public void setXOffset(double xOffset) {
        this.xOffset = xOffset;
    }

    public double getYOffset() {
        return yOffset;
    }

    public void setYOffset(double yOffset) {
        this.yOffset = yOffset;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public double getGapRatio() {
        return gapRatio;
    }

    public void setGapRatio(double gapRatio) {
        this.gapRatio = gapRatio;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public int getSymbol() {
        return symbol;
    }

    public void setSymbol(int symbol) {
        this.symbol = symbol;
    }

    public SeAnnoAlign getAlignment() {
        return alignment;
    }

    public void setAlignment(SeAnnoAlign alignment) {
        this.alignment = alignment;
    }

    public SeSDEShape getLeader() {
        return leader;
    }

    public void setLeader(SeSDEShape leader) {
        this.leader = leader;
    }

    public SeSDEShape getPlacement() {
        return placement;
    }

    public void setPlacement(SeSDEShape placement) {
        this.placement = placement;
    }

    /** A copy that shares no shape or alignment with this one. */
    public Object duplicate() throws SgShapeException {
        SeAnno a = new SeAnno();
        a.justification = justification;
        a.level = level;
        a.xOffset = xOffset;
        a.yOffset = yOffset;
        a.text = text;
        a.gapRatio = gapRatio;
        a.height = height;
        a.symbol = symbol;
        a.alignment.setTAlign(alignment.getTAlign());
        a.leader = leader == null ? null : leader.copy();
        a.placement = placement == null ? null : placement.copy();
        return a;
    }
}
