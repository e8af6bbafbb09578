/*
 * A callback with a single method, create, which is handed a SwipeMenu.
 */
package brateto.com.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);

}
