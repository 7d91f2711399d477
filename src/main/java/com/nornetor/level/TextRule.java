package com.nornetor.level;

/** A class to customize the displayed text.
 */
public abstract class TextRule {
    
    private final String text;
    
    /** Creates a new instance of TextRule
     *
     *  @param text The text to change.
     */
    public TextRule(String text) {
        // The field is final, so the text never changes after construction; a null text is not
        // rejected here.
        this.text=text;
    }
    
    /** A method to change the text to display, as well as any formatting, before or after rules are applied.
     *
     *  @param name The source name.
     *  @param start The starting source offset.
     *  @param end The ending source offset.
     *  @param callback An object to determine where the text would be broken across a line wrap.
     *  @return The adjusted end offset.
     *  @see RuleCallback
     */
    public abstract int apply(String name,int start,int end,RuleCallback callback);
    
    /** Returns the text to change.
     *
     *  @return The text parameter used by the constructor.
     */
    public final String getText() { return text; }
    
}
