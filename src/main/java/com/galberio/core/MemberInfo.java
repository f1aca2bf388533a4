package com.galberio.core;

import com.galberio.data.Data;

/**
 * A class member (attribute, association end or operation) with its owning classifier.
 */
public interface MemberInfo extends Data {

	Classifier getClassifier();
}
