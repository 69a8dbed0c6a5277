/*
 * Callback receiving a ScrollViewExt with its new and previous scroll positions.
 */
package marketing.cyberconsorts.com.marketing;

public interface ScrollViewListener {

    void onScrollChanged(ScrollViewExt scrollView,
                         int x, int y, int oldx, int oldy);

}
