/*
 * Helpers the tests share that the phone helpers do not cover. They provide a box blur for the
 * blur check, a depth-first walk of a view tree, a typed search over that walk, and the item texts
 * of the screen's result list.
 */
package mellerel.net.moto;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What the tests look at beyond the phone: blurred pages and the result lists. */
final class TestSupport
{
	static BufferedImage blurred(BufferedImage page)
	{
		// A 15 by 15 kernel of equal weights summing to 1, so each pixel becomes the mean of its
		// neighbourhood and overall brightness stays. EDGE_NO_OP leaves the 7-pixel border as it
		// was.
		float[] box = new float[15 * 15];
		Arrays.fill(box, 1f / box.length);
		return new ConvolveOp(new Kernel(15, 15, box), ConvolveOp.EDGE_NO_OP, null).filter(page, null);
	}

	/** view and all the views inside it, in order, added to views. */
	static List<View> viewsOf(View view, List<View> views)
	{
		// Pre-order: a parent is added before its children, so find returns the outermost match
		// first.
		views.add(view);
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				viewsOf(((ViewGroup) view).getChildAt(i), views);
		}
		return views;
	}

	/** The first view of the given type in view, or null. */
	static <T extends View> T find(View view, Class<T> type)
	{
		for (View inside : viewsOf(view, new ArrayList<View>()))
		{
			if (type.isInstance(inside))
				return type.cast(inside);
		}
		return null;
	}

	/** The items of the result list that the screen puts into contents. */
	static List<String> listed(ViewGroup contents)
	{
		List<String> items = new ArrayList<String>();
		// An empty container means no results. Otherwise the first child is taken as the ListView,
		// and each adapter item's toString is collected.
		if (contents.getChildCount() > 0)
		{
			ListView list = (ListView) contents.getChildAt(0);
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				items.add(list.getAdapter().getItem(i).toString());
		}
		return items;
	}
}
