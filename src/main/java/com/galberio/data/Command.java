package com.galberio.data;

/**
 * An undoable model change.
 */
public interface Command {
}
