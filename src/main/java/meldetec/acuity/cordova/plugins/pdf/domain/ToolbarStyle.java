/*
 * Holds toolbar styling: text colour, icon colour, alignment and a gradient. The defaults are
 * white colours, left alignment and a default ToolbarGradient. deserializeFromJSON overwrites
 * these from a JSON object, mapping alignment names to Gravity constants and gradient colour
 * strings to ints.
 */
package meldetec.acuity.cordova.plugins.pdf.domain;

import android.graphics.Color;
import android.view.Gravity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToolbarStyle
{
    public static final String DEFAULT_TEXT_COLOUR = "#FFFFFF";
    public static final int ALIGN_LEFT = Gravity.LEFT;
    public static final int ALIGN_CENTER = Gravity.CENTER;
    public static final int ALIGN_RIGHT = Gravity.RIGHT;

    private String textColor = DEFAULT_TEXT_COLOUR;
    private String iconColor = DEFAULT_TEXT_COLOUR;
    private int alignment = ALIGN_LEFT;
    private ToolbarGradient gradient = new ToolbarGradient();

    private int[] jsonArrayToIntArray(JSONArray jsonArray) throws JSONException
    {
        int[] optionsArray = new int[jsonArray.length()];
        for (int i = 0; i < optionsArray.length; i++)
        {
            // Color.parseColor throws IllegalArgumentException for an unparseable entry, which is
            // not a JSONException.
            optionsArray[i] = Color.parseColor(jsonArray.getString(i));
        }
        return optionsArray;
    }

    public void deserializeFromJSON(JSONObject obj) throws JSONException
    {
        // An absent key gives "left". Unknown values also end as ALIGN_LEFT through the switch
        // default.
        String alignment = obj.optString("alignment", "left");
        // The colours stay as unparsed strings. An absent key resets the colour to white, even if
        // it was set earlier.
        textColor = obj.optString("textColor", DEFAULT_TEXT_COLOUR);
        iconColor = obj.optString("iconColor", DEFAULT_TEXT_COLOUR);
        JSONObject gradientObj = obj.optJSONObject("gradient");
        // Without a "gradient" object the current gradient is left untouched.
        if (gradientObj != null)
        {
            JSONArray gradientColors = gradientObj.optJSONArray("colors");
            // Without "colors" the old colours remain, but the angle below still resets to 0 when
            // "angleDegree" is absent.
            if (gradientColors != null)
            {
                gradient.setColors(jsonArrayToIntArray(gradientColors));
            }
            gradient.setAngleDegree(gradientObj.optInt("angleDegree", 0));
        }
        // Matching is case-sensitive, so "Center" gives ALIGN_LEFT.
        switch (alignment)
        {
            case "center":
                setAlignment(ALIGN_CENTER);
                break;
            case "right":
                setAlignment(ALIGN_RIGHT);
                break;
            default:
                setAlignment(ALIGN_LEFT);
        }
    }

    public int getAlignment()
    {
        return alignment;
    }

    public ToolbarGradient getGradient()
    {
        return gradient;
    }

    public String getIconColor()
    {
        return iconColor;
    }

    public String getTextColor()
    {
        return textColor;
    }

    public void setAlignment(int alignment)
    {
        this.alignment = alignment;
    }

    public void setGradient(ToolbarGradient gradient)
    {
        // deserializeFromJSON mutates whatever gradient object is stored here rather than
        // replacing it.
        this.gradient = gradient;
    }

    public void setIconColor(String iconColor)
    {
        this.iconColor = iconColor;
    }

    public void setTextColor(String textColor)
    {
        this.textColor = textColor;
    }
}
