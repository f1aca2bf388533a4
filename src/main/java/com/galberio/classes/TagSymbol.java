package com.galberio.classes;

import com.galberio.core.Tag;
import com.galberio.core.TagParameter;
import com.galberio.data.NameException;
import com.galberio.graphics.Symbol;
import com.galberio.graphics.TypingTarget;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A comment symbol that shows a Tag (an annotation or a comment); compartment 1 lists the tag parameters.
 */
public class TagSymbol extends CommentSymbol {
	private final Tag tag;

	private TagSymbol(Tag tag, Symbol owner) {
		super(owner);
		this.tag = tag;
	}

	public static TagSymbol create(Tag tag, Symbol owner) {
		return new TagSymbol(tag, owner);
	}

	public Tag getTag() {
		return tag;
	}

	@Override
	protected String[][] getCompartments() {
		String[] lines = tag.getName().split("\n");
		if (!tag.isAnnotation())
			return new String[][] { lines };
		return new String[][] { { lines[0] }, Arrays.copyOfRange(lines, 1, lines.length) };
	}

	/** The selected parameter, or the tag. */
	@Override
	public Object getSelectedData() {
		TagParameter[] params = tag.getParameters();
		if (selectedCompartment == 1 && selectedLine >= 0 && selectedLine < params.length)
			return params[selectedLine];
		return tag;
	}

	public int getSelectedCompartment() {
		return selectedCompartment;
	}

	public int getSelectedLine() {
		return selectedLine;
	}

	private List<String> lines() {
		return new ArrayList<String>(Arrays.asList(tag.getNameStatic().split("\n")));
	}

	private void setLines(List<String> lines) throws NameException {
		tag.setName(String.join("\n", lines));
	}

	/** Types the first line of the tag (a comment: its whole text, on one line). */
	public TypingTarget typeName() {
		return new TypingTarget() {
			public String getText() {
				return tag.isAnnotation() ? lines().get(0) : tag.getNameStatic().replace('\n', ' ');
			}

			public Rectangle getBounds() {
				return getLineBounds(0, 0);
			}

			public void setText(String text) throws Exception {
				List<String> lines = lines();
				if (!tag.isAnnotation()) {
					lines.clear();
				} else if (!text.trim().startsWith("@"))
					throw new NameException("An annotation starts with @");
				if (lines.isEmpty())
					lines.add(text);
				else
					lines.set(0, text);
				setLines(lines);
			}
		};
	}

	/** Types a new last line of the compartment (1: a new parameter of an annotation). */
	public TypingTarget typeNewLine(final int compartment) throws NameException {
		final int line = getCompartments()[compartment].length;
		return new TypingTarget() {
			public String getText() {
				return "";
			}

			public Rectangle getBounds() {
				return getLineBounds(compartment, line);
			}

			public void setText(String text) throws Exception {
				if (text.trim().length() == 0)
					return;
				List<String> lines = lines();
				lines.add(text.trim());
				setLines(lines);
			}
		};
	}

	/** Deletes a line of the compartment (1: a parameter). */
	public void deleteLine(int compartment, int line) {
		List<String> lines = lines();
		lines.remove(compartment + line);
		try {
			setLines(lines);
		} catch (NameException e) {
			throw new IllegalStateException(e);
		}
		selectedLine = -1;
	}
}
