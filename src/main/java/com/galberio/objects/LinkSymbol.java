package com.galberio.objects;

import com.galberio.graphics.Symbol;

/**
 * A link line between two object symbols.
 */
public class LinkSymbol extends Symbol {
}
