package com.galberio.core.statements;

/**
 * A block of statements (object creations, attribute and link settings): the body of a statement diagram.
 */
public class StatementBlock {
}
