package com.nornetor.flags;

import com.nornetor.tags.Named;

/** A structure providing named flags.
 */
public class FlagTable implements Named {
    
    private String name;
    private String[] keys;
    private int[] values;
    
    /** Creates a new instance of FlagTable */
    public FlagTable(String name, String[] keys, int[] values) {
        setName(name);
        // Both arrays are kept by reference, not copied, so later changes made by the caller show
        // through getKeys() and getValues().
        this.keys = keys;
        this.values = values;
    }
    
    /** Returns the table name.
     */
    @Override
    public final String getName() { return name; }
    /** Sets the table name.
     */
    public void setName(String name) { this.name = name; }
    
    /** Returns the array of flag names.
     */
    public String[] getKeys() { return keys; }
    /** Returns the array of flag values.
     */
    public int[] getValues() { return values; }
    
}
