/*
 * Describes the selectable analog clock looks, each pairing a display name with drawable resource
 * ids for its preview, background and glass layers, and getItems builds the full catalogue.
 */
package dg.widgets.hdmetallic.core;

import dg.widgets.hdmetallic.R;

import java.util.ArrayList;
import java.util.List;

public class AnalogClockSkin {

    public final int previewID;
    public final int backgroundID;
    public final String name;
    public final int glassID;

    /**
     * Arguments come as name, preview, background, glass, which is not the order the fields are
     * declared in.
     */
    public AnalogClockSkin(String name, int previewID, int backgroundID, int glassID) {
        this.name = name;
        this.backgroundID = backgroundID;
        this.previewID = previewID;
        this.glassID = glassID;
    }

    /**
     * Builds a new list on each call in a fixed order, so index 0 is Circle Clock and index 1 is
     * Square Clock.
     */
    public static List<AnalogClockSkin> getItems() {
        List<AnalogClockSkin> list = new ArrayList<AnalogClockSkin>();
        list.add(new AnalogClockSkin("Circle Clock", R.drawable.analog_clock_preview_1, R.drawable.analog_clock_back_1, R.drawable.analog_clock_glass1));
        list.add(new AnalogClockSkin("Square Clock", R.drawable.analog_clock_preview_2, R.drawable.analog_clock_back_2, R.drawable.analog_clock_glass2));
        return list;
    }
}
