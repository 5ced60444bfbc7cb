/*
 * Constants carry no data; callers pick a style by comparing them.
 */
package eltator.track;

/**
 * How an RTLpath draws its track: as a ribbon, a tube or a plain line.
 */
public enum TrajectoryRenderType {
    Ribbon, Tube, Line
}
