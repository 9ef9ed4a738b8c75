/*
 * Plain holder pairing a key and a value with a date; all fields are public and null until set.
 */
package dg.widgets.hdmetallic.core;

import java.util.Date;

public class SettingObject {
    public Date date;
    public String key;
    public String value;
}
