package com.galberio.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Groups commands so that one undo reverts them all.
 */
public class CompositeCommand implements Command {

	private final String name;
	private final List<Command> commands;

	public CompositeCommand(String name, Command[] commands) {
		this.name = name;
		this.commands = new ArrayList<Command>(Arrays.asList(commands));
	}

	public void add(Command command) {
		commands.add(command);
	}

	public void execute() {
		for (Command command : commands) {
			command.execute();
		}
	}

	/** Undoes the commands in reverse order. */
	public void undo() {
		for (int i = commands.size() - 1; i >= 0; i--) {
			commands.get(i).undo();
		}
	}

	public String toString() {
		return name;
	}
}
