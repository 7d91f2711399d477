package com.nornetor.level;

/** A class to limit the number of characters displayed for a specific option.
 */
public class LimitRule extends TextRule {
    
    private final String key;
    private final int limit;
    
    /** Creates an input rule limiting the number of displayable characters.
     *
     *  @param text The text to change.
     *  @param name The source name.
     *  @param limit The maximum number of characters to display.
     */
    public LimitRule(String text,String name,int limit) {
        super(text);
        this.key=name;
        this.limit=limit;
    }
    
    /** A method to change the text to display, as well as any formatting, before or after rules are applied.
     *  Clamps the end offset to the limit when the name matches this rule's key.
     *
     *  @param name The source name.
     *  @param start The starting source offset.
     *  @param end The ending source offset.
     *  @param callback An object to determine where the text would be broken across a line wrap.
     *  @see RuleCallback
     */
    @Override
    public int apply(String name,int start,int end,RuleCallback callback) {
        // name must be non-null or equals throws; rules whose key differs return end unchanged.
        if (name.equals(key)) {
            // The limit is compared with the end offset itself: start 5, end 12, limit 10 gives
            // 10, while start 0, end 15 stays 15.
            if (end-start<limit) {
                if (end>=limit) end=limit;
                // The callback sees the clamped end, and its return value replaces it.
                if (callback!=null) end=callback.adjust(this,start,end);
            }
        }
        return end;
    }
    
}
