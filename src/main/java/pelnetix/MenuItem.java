package pelnetix;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * A menu entry: an image and up to four text items.
 */
public class MenuItem {
	
	/** Image representing the action to the user */
    private Image image = null;
    
    /** text description to be shown in the UI */
    private String[] items = new String[CharTable.MAX_ITEMS];
    
    /** width of the image or the widest description */
    private int width;
    
    /** height of the descriptions */
    private int height;
    
    private int count = 0;
    
    /** Font in which actions should be displayed */
    private Font font;
    
    /**
     * The image comes from "/pelnetix/res/<imageName>.png". Width starts at the image width, and
     * height starts at 0 and grows with each added entry.
     */
    public MenuItem(String imageName, Font font)
    {
        this.font = font;
        
        try
        {
            image = Image.createImage("/pelnetix/res/" + imageName + ".png");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        
        width = image.getWidth();
        height = 0;
    }
    
    public Image getImage()
    {
        return image;
    }
    
    /**
     * adds an action to this item.
     * @param action the action to be added
     * @return index of the added action, or -1 if it was not added
     */
    public int addItem(String action)
    {
    	// There are at most CharTable.MAX_ITEMS (4) entries. Further adds return -1 and change
    	// nothing.
    	if(count == CharTable.MAX_ITEMS) {
    		return -1;
    	}
    	
    	// A null action returns -1 and does not use a slot.
    	if(action != null) {
	    	int w = font.stringWidth(action);
	    	if (w > width) {
	    		width = w;
	    	}
	
	    	// Each entry adds the font height plus one pixel of spacing. With a font height of 14,
	    	// three entries give 45.
	    	height = height + font.getHeight() + 1;
	    	items[count] = action;
	    	count++;
			return count - 1;
    	}
    	return -1;
    }
    
    /**
     * This is the backing array, so slots from count up are null.
     */
    public String[] getItems()
    {
        return items;
    }

    public String getItem(int i) {
    	if(i >= count) {
    		return null;
    	}
    	
        return items[i];
    }
    
    
    /**
     * returns the width of the image or the widest action description
     * @return the width of the widest element
     */
   
    public int getWidth()
    {
        return width;
    }
    
    public int getTotalHeight()
    {
        return height;
    }
    
    public Font getFont()
    {
        return font;
    }
    
    public int getCount() {
    	return count;
    }
    
    /**
     * Wraps around. With count 3, nextIndex(2, 1) is 0 and nextIndex(0, -1) is 2. With count 0 the
     * result is 0 or -1.
     */
    public int nextIndex(int prev, int direction) {
    	int ret = prev + direction;
    	if(ret >= getCount())
    		ret = 0;
    	
    	if(ret < 0 && getCount() > 0)
    		ret = getCount() - 1;
    	return ret;
    }
}
