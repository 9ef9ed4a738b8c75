package dg.widgets.hdmetallic.core;

public class Resources {
    // Drawable resource ids of the digits 0-9
    public static int[] numbers = {2130837668, 2130837669,
            2130837670, 2130837671, 2130837672,
            2130837673, 2130837674, 2130837675,
            2130837676, 2130837677};

    public static int[] digital_complex_dark = {2130837525, 2130837527,
            2130837529, 2130837531, 2130837533,
            2130837535, 2130837537, 2130837539,
            2130837541, 2130837543
    };
    public static int[] digital_complex_light = {2130837526, 2130837528,
            2130837530, 2130837532, 2130837534,
            2130837536, 2130837538, 2130837540,
            2130837542, 2130837544
    };

}
