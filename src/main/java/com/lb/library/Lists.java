package com.lb.library;

import java.util.Iterator;
import java.util.List;

/**
 * Utility methods for working with instances of {@link List}
 */
public class Lists {

	/**
	 * This interface is used to decide whether a list item should be removed using {@link #removeMatching(List, ItemMatcher)} 
	 */
	public interface ItemMatcher<T> { 
		
		/**
		 * Test an item of the list
		 * @param item The current item being tested.
		 * @return true if the item should be removed, false otherwise.
		 */
		boolean matches(T item); 
	}
	
	/**
	 * Remove items of a given list according to a matcher.
	 * @param list the list to remove from
	 * @param matcher This object will decide which items to remove.
	 * @see ItemMatcher#matches(Object)
	 */
	public static <T> void removeMatching(List<T> list, ItemMatcher<? super T> matcher) {
		// Removing through the iterator keeps the walk valid; calling list.remove inside the loop
		// would throw ConcurrentModificationException on most lists.
		Iterator<T> itr = list.iterator();
		while (itr.hasNext()) {
			// next() is called once per pass, so each item is tested exactly once.
			if (matcher.matches(itr.next()))
				itr.remove();
		}
	}
}
