/*
 * MIDlet entry point that builds the main canvas and shows it on start. The constructor stores
 * itself as the static instance that exit, showAlert and show all use, so those calls need
 * construction first, and exit leaves the instance null.
 */
package pelnetix;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class PelneTix extends MIDlet {
	static PelneTix instance;
	MainCanvas mainScreen;
	
	public PelneTix() {
		instance = this;
		mainScreen = new MainCanvas();
	}
	
    public void startApp() {
		Display.getDisplay(this).setCurrent(mainScreen);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }
    
    public static void exit() {
    	instance.destroyApp(true);
    	instance.notifyDestroyed();
    	instance = null;
    }
    
    public static void showAlert(Alert alert, Displayable after) {
    	Display.getDisplay(instance).setCurrent(alert, after);
    }
    
    public static void show(Displayable screen) {
    	Display.getDisplay(instance).setCurrent(screen);
    }
}
