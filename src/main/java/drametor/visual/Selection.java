/*
 * Holds a selection flag for each trajectory index, plus one highlighted trajectory, point and
 * data class, each -1 when unset. reset must run first because it allocates the flags for the
 * given trajectory count and clears the highlight.
 */
package drametor.visual;

import java.io.Serializable;
import java.util.Arrays;

public class Selection implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean[] selectedTrajectories;
    private int highlightedTrajectory = -1;
    private int highlightedPoint = -1;
    private int highlightedClass = -1;

    public void reset(int length) {
        selectedTrajectories = new boolean[length];
        highlightedTrajectory = -1;
        highlightedPoint = -1;
        highlightedClass = -1;
    }

    /**
     * The values are stored without checks; -1 for the trajectory means nothing is highlighted.
     */
    public void setHighlight(int highlightedTrajectory, int highlightedPoint, int highlightedClass) {
        this.highlightedTrajectory = highlightedTrajectory;
        this.highlightedPoint = highlightedPoint;
        this.highlightedClass = highlightedClass;
    }

    public void setSelected(int trajectory, boolean selected) {
        selectedTrajectories[trajectory] = selected;
    }

    public void toggleSelected(int trajectory) {
        selectedTrajectories[trajectory] = !selectedTrajectories[trajectory];
    }

    public void clearSelected() {
        // Only the flags are cleared; the highlight stays as it is.
        Arrays.fill(selectedTrajectories, false);
    }

    /**
     * Looks only at the trajectory; a highlighted point or class alone does not count.
     */
    public boolean isHighlighted() {
        if (highlightedTrajectory != -1)
            return true;
        return false;
    }

    /**
     * Called with -1 this returns true when nothing is highlighted, because -1 is the unset value.
     */
    public boolean isHighlighted(int trajectory) {
        if (highlightedTrajectory == trajectory)
            return true;
        return false;
    }

    public boolean isSelected(int trajectory) {
        return selectedTrajectories[trajectory];
    }

    /**
     * As with trajectories, -1 matches the unset class value.
     */
    public boolean isHighlightedClass(int dataClass) {
        if (highlightedClass == dataClass)
            return true;
        return false;
    }

    int highlightedTrajectory() {
        return highlightedTrajectory;
    }

    int highlightedPoint() {
        return highlightedPoint;
    }

    int highlightedClass() {
        return highlightedClass;
    }
}
