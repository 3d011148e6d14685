/*
 * Holds a toolbar gradient as a list of packed colour ints and an angle in degrees. By default it
 * is one colour parsed from DEFAULT_THEME_COLOUR, at angle 0.
 */
package meldetec.acuity.cordova.plugins.pdf.domain;

import android.graphics.Color;

public class ToolbarGradient
{
    public static final String DEFAULT_THEME_COLOUR = "#009de0";

    private int[] colors = new int[] { Color.parseColor(DEFAULT_THEME_COLOUR) };
    private int angleDegree = 0;

    public int getAngleDegree()
    {
        return angleDegree;
    }

    public int[] getColors()
    {
        return colors;
    }

    public void setAngleDegree(int angleDegree)
    {
        this.angleDegree = angleDegree;
    }

    public void setColors(int[] colors)
    {
        // Stores the caller's array reference, so later edits to that array change this gradient.
        this.colors = colors;
    }
}
