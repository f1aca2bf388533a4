package com.galberio.sequence;

/**
 * The kind of a sequence message.
 */
public enum MessageType {
	message, create, destroy, returns
}
