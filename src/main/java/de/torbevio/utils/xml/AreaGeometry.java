/*
 * Enumerates area shape kinds, each tied to a tag name, and finds a constant from a tag name by
 * matching the whole name, ignoring case.
 */
package de.torbevio.utils.xml;

public enum AreaGeometry
{
    /**
     * SVG circle element
     */
    CIRCLE("circle"),
    /**
     * SVG ellipse element
     */
    ELLIPSE("ellipse"),
    /**
     * SVG polygon element
     */
    POLYGON("polygon"),
    /**
     * RECTANGLE, RECT and BBOX have no doc comment, unlike the constants above.
     */
    RECTANGLE("rectangle"),
    RECT("rect"),
    BBOX("bbox");

    private String tagName;

    private AreaGeometry(String tag)
    {
        tagName = tag;
    }

    public String getTagName()
    {
        return tagName;
    }

    public static AreaGeometry getGeometryForTagName(String tag)
    {
        AreaGeometry result = null;
        // Scans the constants in declaration order and returns the first whole-name match. "RECT"
        // gives RECT, not RECTANGLE. A null or unknown tag returns null.
        for (AreaGeometry ag : AreaGeometry.values())
        {
            if (ag.tagName.equalsIgnoreCase(tag))
            {
                result = ag;
                break;
            }
        }

        return result;
    }

}
