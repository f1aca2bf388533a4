package com.galberio.sequence;

/**
 * The kind of a sequence message. Decided: an enum with lower-case constants.
 */
public enum MessageType {
	message, create, destroy, returns
}
