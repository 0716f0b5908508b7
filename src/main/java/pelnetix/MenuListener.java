package pelnetix;

/**
 * listens to selections in a menu. 
 *
 */
interface MenuListener {
	
    /**
     * Called when an entry of the menu is chosen. 
     * @param item the index of the top-level item.
     * @param subItem the index of the entry in that item
     */
	void onMenuSelect(int item, int subItem);
}
