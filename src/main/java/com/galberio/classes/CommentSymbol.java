package com.galberio.classes;

import com.galberio.graphics.Symbol;

/**
 * A note or comment box placed beside the symbol it annotates.
 */
public class CommentSymbol extends Symbol {
}
