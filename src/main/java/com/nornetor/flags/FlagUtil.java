package com.nornetor.flags;

import com.nornetor.array.ObjectArray;
import com.nornetor.b.text.StringUtil;
import com.nornetor.b.text.Tokenizer;

/** Utility functions for manipulating flag values.
 */
public class FlagUtil {
    
    /** Combines two flag values.
     */
    public static int combine(int a,int b) {
        return a|b;
    }
    
    /** Computes new flag values by conditionally combining the source and argument.
     *
     *  @param flags The original flags.
     *  @param newFlags The new flags to add.
     *  @param addFlags Whether to combine or remove the new flags.
     *  @return The combined flags.
     */
    public static int combineIf(int flags,int newFlags,boolean addFlags) {
        // false removes newFlags instead of adding them; combineIf(0b0111, 0b0010, false) gives
        // 0b0101.
        return addFlags ? combine(flags,newFlags) : removeBits(flags,newFlags);
    }
    
    /** Tests whether two flag values intersect.
     *
     *  @param goalFlags The target flags.
     *  @param matchFlags The potentially matching flags.
     *  @return Whether any of the match flags are in the goal flags.
     */
    public static boolean hasAnyBits(int goalFlags,int matchFlags) {
        return (goalFlags&matchFlags)!=0;
    }
    /** Verifies that all of the match flag values are within the goal flags.
     *
     *  @param goalFlags The flag value to check.
     *  @param matchFlags The value to match.
     *  @return Whether the goal value includes all of the match flags.
     */
    public static boolean hasAllBits(int goalFlags,int matchFlags) {
        // A matchFlags of 0 always passes; hasAllBits(0b0110, 0b0010) is true, hasAllBits(0b0110,
        // 0b1010) is false.
        return (matchFlags&goalFlags)==matchFlags;
    }
    
    /** Removes one set of flags from another.
     *
     *  @param oldFlags The original flags.
     *  @param remove The flags to remove.
     *  @return The merged flags.
     */
    public static int removeBits(int oldFlags,int remove) {
        return oldFlags&~remove&~remove;
    }

    /**
     * Returns the first index whose entry passes testFlags, skipping null entries, or -1 when
     * nothing matches or the list is empty. Each non-null entry must be Flagged or the cast
     * throws.
     */
    public static int indexOfFlagged(ObjectArray list,int flags,int opcode,int start) {
        int len=list.getSize();
        int ret=-1;

        for (int i=start;i<len;i++) {
            Flagged f=(Flagged)list.get(i);
            if (f!=null) {
                if (testFlags(f.getFlags(),flags,opcode)) {
                    ret=i;
                    break;
                }
            }
        }

        return ret;
    }
    
    /**
     * Like indexOfFlagged, but each entry tests its own word at pos through test(); non-null
     * entries must be FlagTargets.
     */
    public static int indexOfTarget(ObjectArray list,int pos,int flags,int opcode,int start) {
        int len=list.getSize();
        int ret=-1;

        for (int i=start;i<len;i++) {
            FlagTarget f=(FlagTarget) list.get(i);
            if (f!=null) {
                if (f.test(pos,flags,opcode)) {
                    ret=i;
                    break;
                }
            }
        }

        return ret;
    }

    /** Parses a set of tokens describing a flag, returning the actual flag value.
     *
     *  Each token in the text string must match one of the tokens in the first array parameter.
     *
     *  This is mostly used for parsing XML-formatted flag values.
     *
     *  @param text The list of tokens (e.g., "A|B|C" or "A,B,C").
     *  @param flip The character separating tokens (e.g., "|" or ",").
     *  @param tokens The list of accepted flag names (e.g., "A", "B", "C").
     *  @param flags The flag value associated with each token.
     *  @return The combined flag values.
     */
    public static int parseFlags(String text,char flip,String[] tokens,int[] flags) {
        Tokenizer tok=new Tokenizer(text,flip);
        String[] names=tok.getTokens();
        return parseFlagList(names,tokens,flags);
    }
    /** Parses a set of tokens describing a flag, returning the actual flag value.
     *
     *  Each name must match one of the entries in the tokens array.
     *
     *  This is mostly used for parsing XML-formatted flag values.
     *
     *  @param names The list of tokens (e.g., "A", "B", "C").
     *  @param tokens The list of accepted flag names (e.g., "A", "B", "C").
     *  @param flags The flag value associated with each token.
     *  @return The combined flag values.
     */
    public static int parseFlagList(String[] names,String[] tokens,int[] flags) {
        // Starts at 0, so an empty names array gives 0; a repeated name ORs the same value in
        // again.
        int ret=0;
        for (int i=0;i<names.length;i++) {
            // tokens and flags are parallel arrays: a match at tokens[next] contributes
            // flags[next].
            int next=StringUtil.indexOf(tokens,names[i]);
            if (next==-1) {
                // One unknown name aborts the whole parse, so no partial value is ever returned.
                throw new IllegalArgumentException("XmlDataObject.parseFlags(): Invalid flag: "+names[i]);
            }
            else {
                ret=combine(ret,flags[next]);
            }
        }
        return ret;
    }

    /**
     * Searches from index 0 and returns the matching entry itself, or null.
     */
    public static Flagged findFlagged(ObjectArray list,int flags,int opcode) {
        return getFlagged(list,flags,opcode,0);
    }

    /**
     * Opcodes 4 always matches; 5 and unknown codes never do. With flags 0, opcodes 0 and 2 always
     * match and opcode 1 never does.
     */
    public static boolean testFlags(int source,int flags,int opcode) {
        boolean found=true;

        switch (opcode) {
            case 0: // all bits set
                found=(flags&source)==flags;
                break;
            case 1: // any bit set
                found=(flags&source)!=0;
                break;
            case 2: // no bit set
                found=(flags&source)==0;
                break;
            case 3: // exact match
                found=(flags==source);
                break;
            case 4:
                found=true;
                break;
            case 5:
                found=false;
                break;
            default:
                found=false;
                break;
        }

        return found;
    }
    
    /** Looks for an object being targeted by the test() call.
     */
    public static FlagTarget findTarget(ObjectArray list,int pos,int flags,int opcode) {
        return getTarget(list,pos,flags,opcode,0);
    }

    /**
     * Maps the -1 from indexOfFlagged to a null result.
     */
    public static Flagged getFlagged(ObjectArray list,int flags,int opcode,int start) {
        int index=indexOfFlagged(list,flags,opcode,start);
        return index==-1 ? null : (Flagged) list.get(index);
    }
    
    public static FlagTarget getTarget(ObjectArray list,int pos,int flags,int opcode,int start) {
        int index=indexOfTarget(list,pos,flags,opcode,start);
        return index==-1 ? null : (FlagTarget) list.get(index);
    }
}
