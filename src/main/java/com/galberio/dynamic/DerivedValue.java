package com.galberio.dynamic;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * A reactive computation: evaluate() runs on start() and again whenever a dynamic value it read changes.
 * Re-evaluation is synchronous, on the thread that made the change; a value that is already evaluating
 * on this thread is not re-entered, so an evaluate() that sets values cannot loop.
 */
public abstract class DerivedValue extends DynamicValue {

	private static final ThreadLocal<Deque<DerivedValue>> evaluating = ThreadLocal.withInitial(ArrayDeque::new);

	protected Logger valueLog = Logger.getLogger(getClass());

	private final Set<DynamicValue> dependencies = new LinkedHashSet<DynamicValue>();
	private boolean running;

	protected DerivedValue(DynamicParent parent, String source) {
		super(parent, source);
	}

	protected abstract void evaluate();

	/** The derived value now evaluating on this thread, or null. */
	static DerivedValue current() {
		return evaluating.get().peek();
	}

	public void start() {
		running = true;
		run();
	}

	public void stop() {
		running = false;
		clearDependencies();
	}

	public void dispose() {
		stop();
		super.dispose();
	}

	boolean isRunning() {
		return running;
	}

	void dependOn(DynamicValue value) {
		synchronized (dependencies) {
			dependencies.add(value);
		}
	}

	void dependencyChanged() {
		if (running && !evaluating.get().contains(this)) {
			run();
		}
	}

	private void run() {
		clearDependencies();
		Deque<DerivedValue> stack = evaluating.get();
		stack.push(this);
		try {
			evaluate();
		} catch (RuntimeException e) {
			valueLog.warn(getSource() + ": evaluation failed", e);
		} finally {
			stack.pop();
		}
	}

	private void clearDependencies() {
		ArrayList<DynamicValue> old;
		synchronized (dependencies) {
			old = new ArrayList<DynamicValue>(dependencies);
			dependencies.clear();
		}
		for (DynamicValue value : old) {
			value.removeDependent(this);
		}
	}
}
