package pelnetix;

/**
 * listens to position changes in a list. 
 *
 */
interface MenuListener {
	
    /**
     * Called when the current item in the list is changed. 
     * @param prev the index of the previous item.
     * @param current the index of the new current item
     */
	void onPositionChanged(final int prev, final int current);
}
