package calnolor.mobends.core.client.gui.view;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;

/** Finds shown views in a tree and clicks them through a screen, as the pointer would. */
public final class Views
{
	private Views() {}

	/** The texts of the shown text views, in tree order, empty ones left out. */
	public static List<String> texts(View view)
	{
		List<String> texts = new ArrayList<>();
		for (View shown : shown(view, new ArrayList<>()))
			if (shown instanceof TextView text && !text.getText().isEmpty()) texts.add(text.getText());
		return texts;
	}

	private static List<View> shown(View view, List<View> into)
	{
		if (view.visibility != 0) return into;
		into.add(view);
		if (view instanceof LinearLayout layout) layout.children.forEach(child -> shown(child, into));
		return into;
	}

	/** The n-th shown view of a type. */
	public static <T extends View> T find(View root, Class<T> type, int n)
	{
		return type.cast(shown(root, new ArrayList<>()).stream().filter(type::isInstance).skip(n).findFirst().orElseThrow());
	}

	/** The first shown text view with this text. */
	public static TextView find(View root, String text)
	{
		return shown(root, new ArrayList<>()).stream().filter(v -> v instanceof TextView t && t.getText().equals(text))
			.map(TextView.class::cast).findFirst().orElseThrow(() -> new AssertionError("not shown: " + text));
	}

	/** The innermost shown row (a hover layout) holding this text. */
	public static LinearLayout row(View root, String text)
	{
		TextView label = find(root, text);
		return shown(root, new ArrayList<>()).stream().filter(v -> v instanceof HoverLayout row && shown(row, new ArrayList<>()).contains(label))
			.map(LinearLayout.class::cast).reduce((outer, inner) -> inner).orElseThrow();
	}

	/** A child of a layout, counted from the end when the index is negative. */
	public static View child(LinearLayout layout, int index)
	{
		return layout.children.get(index < 0 ? layout.children.size() + index : index);
	}

	public static void click(Screen screen, View root, View view)
	{
		root.layout(0, 0, screen.width, screen.height);
		screen.mouseClicked(view.x + view.measuredWidth / 2.0, view.y + view.measuredHeight / 2.0, 0);
	}

	/** Clicks the option at this index in the open list of a dropdown (rows of 14 pixels) as last drawn. */
	public static void clickOption(Screen screen, View root, DropDown dropDown, int index)
	{
		root.layout(0, 0, screen.width, screen.height);
		screen.mouseClicked(dropDown.x + 10, dropDown.listTop + 14 * index + 7, 0);
	}
}
