package com.galberio.importjdbc;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Parses a Groovy text and replaces the bodies ({} or [] blocks) that follow BLOCK(name) tags.
 */
public class ReplaceGroovyBlock implements Comparable<ReplaceGroovyBlock> {
    
    private static final String BLOCK_END = ")";
    
    private static final String BLOCK_START = "BLOCK(";

    @SuppressWarnings("unused")
	private static final Logger log = Logger.getLogger(ReplaceGroovyBlock.class);
    
    /**
     * Like new ReplaceGroovyBlock(groovyText) but parses all blocks in the text.
     */
    public static List<ReplaceGroovyBlock> parse(String groovyText) throws IllegalArgumentException {
        // Each search starts at the previous block's end, so blocks are returned in text order. A
        // "BLOCK(" with no ')' or no closing bracket throws.
        ArrayList<ReplaceGroovyBlock> list = new ArrayList<ReplaceGroovyBlock>();
        ReplaceGroovyBlock block;
        int fromIndex = 0;
        while (groovyText.indexOf(BLOCK_START,fromIndex) >= 0) {
            block = new ReplaceGroovyBlock(groovyText,fromIndex);
            list.add(block);
            fromIndex = block.end;
        }
        return list;
    }

    private String name;

    private String blockStart;

    // offset of the block body start
    private int start;
    
    // offset, points past the block body end
    private int end;

    private String orgText;
    
    private String newText;
    
    /**
     * Construct a block from a Groovy file source code containing a single
     * block within BLOCK( ).
     */
    public ReplaceGroovyBlock(String groovyText) throws IllegalArgumentException {
        this(groovyText,0);
    }
    
    public ReplaceGroovyBlock(String groovyText, int fromIndex) throws IllegalArgumentException {
        int[] bodyStartAndEnd = findBodyStartAndEnd(groovyText,fromIndex);
        start = bodyStartAndEnd[0];
        end = bodyStartAndEnd[1];
        // The stored text is the whole body, including its closing bracket. newText starts equal
        // to it until setText is called.
        orgText = groovyText.substring(start, end);
        newText = orgText;
    }
    
    public int getEnd() {
        return end;
    }
    
    public String getName() {
        return name;
    }

    public String getText() {
        return newText;
    }
    
    private int[] findBodyStartAndEnd(String groovyText, int fromIndex) {
        int functionEnd;
        if (name == null) {
            // parse the GROOVY text from scratch, find function name
            int functionStart = groovyText.indexOf(BLOCK_START,fromIndex); 
            if (functionStart < 0) throw new IllegalArgumentException("Did not find 'BLOCK('");
            functionStart += BLOCK_START.length();
            functionEnd = groovyText.indexOf(BLOCK_END, functionStart);
            if (functionEnd < 0) throw new IllegalArgumentException("Did not find ')'");
            name = groovyText.substring(functionStart, functionEnd);
        } else {
            // name is already known, find its block tag
            String blockTag = BLOCK_START + name + BLOCK_END;
            // Finds the first occurrence of this exact tag from the start of the text, so generate
            // works on a changed text as long as the tag is still present. functionEnd is at its
            // ')', as when the text is parsed from scratch.
            int functionStart = groovyText.indexOf(blockTag); 
            functionEnd = functionStart + blockTag.length() - BLOCK_END.length();
        }
        int braces = 0;
        // After ')' only line breaks are skipped, and counting starts one character after
        // bodyStart. For "// BLOCK(t)\ndef t = [a, b]" the body is "def t = [a, b]".
        int bodyStart = afterNewLine(groovyText,functionEnd+1);
        for (int i = bodyStart+1; i<groovyText.length(); i++) {
            char ch = groovyText.charAt(i);
            // { and [ are counted together without matching kinds, including any inside strings or
            // comments.
            if (ch=='{' || ch=='[') {
                braces++;
            } else if (ch=='}' || ch==']') {
                if (--braces==0) {
                    int bodyEnd = i + 1;
                    return new int[] {bodyStart, bodyEnd};
                }
            }
        }
        throw new IllegalArgumentException("Did not find function end");
    }
    
    /**
     * Skips only '\r' and '\n'. Spaces after ')' stay part of the body.
     */
    private int afterNewLine(String groovyText, int i) {
        for (; i < groovyText.length(); i++) {
            char ch = groovyText.charAt(i);
            if (!isNewLine(ch)) break;
         }
        return i;
    }

    private boolean isNewLine(char ch) {
        if (ch=='\r' || ch=='\n') return true;
        return false;
    }

    private int beforeNewLine(String groovyText, int i) {
        for (; i-1 >= 0; i--) {
           if (!Character.isWhitespace(groovyText.charAt(i-1))) break;
        }
        return i;
    }

    /**
     * Change block body (between { or [ and  } or ])
     * @param newText new block body
     */
    public void setText(String newText) {
        this.newText = newText;
    }
    
    /**
     * The body is found again in the given text instead of reusing stored offsets, so blocks can
     * be replaced one after another on a changing text.
     */
    public String generate(String orgGroovyText) {
        if (name == null) throw new IllegalStateException("block name is not set");
        int[] bodyStartAndEnd = findBodyStartAndEnd(orgGroovyText,0);
        int bodyStart = bodyStartAndEnd[0];
        int bodyEnd = bodyStartAndEnd[1];
        return  orgGroovyText.substring(0,bodyStart) + newText + orgGroovyText.substring(bodyEnd);
    }

    /**
     * Orders blocks by name. Every constructed block has a name, since the constructor either sets
     * it or throws.
     */
    public int compareTo(ReplaceGroovyBlock other) {
        return this.name.compareTo(other.name);
    }

}
