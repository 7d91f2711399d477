package com.nornetor.level;

/**
 * Returns the adjusted end offset, which LimitRule returns as its own result.
 */
public interface RuleCallback {
    
    /**
     *  @param rule The TextRule object requesting the adjustment.
     *  @param start The initial source offset.
     *  @param end The initial end offset
     */
    public int adjust(TextRule rule,int start,int end);
    
}
