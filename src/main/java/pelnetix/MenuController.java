package pelnetix;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Text box for entering a file name.
 */
public class MenuController extends TextBox implements CommandListener {
	private static final int MODE_SAVE = 2;
	private static final int MODE_OPEN = 3;
	
	ChoiceGroup choices;
	TextField textField;
	private MainCanvas owner = null;
	private int mode = 0;
	
	private int index = 0;
	
	public MenuController(MainCanvas owner) {
		// Title, empty initial text, at most 30 characters, any input.
		super("Enter File Name", "", 30, TextField.ANY);
		this.owner = owner;
		
		setCommandListener(this);
		try {
			addCommands();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    private void addCommands() throws Exception {
    	addCommand(new Command("OK", Command.OK, 1));
    	addCommand(new Command("Cancel", Command.BACK, 2));
    }
    
	public void commandAction(Command c, Displayable d) {
		switch (c.getCommandType()) {
			case Command.OK:
				String name = getString();
				
				// The mode set by showSaveDialog or showOpenDialog decides what OK does. Before
				// either call, mode is 0, so OK only returns to the owner.
				switch(mode) {
					case MODE_SAVE:
						// The index saved by showSaveDialog goes to startTask together with the
						// entered name.
						owner.startTask(name, index);
					break;
					case MODE_OPEN:
						owner.startOpen(name);
					break;
				}
							
				PelneTix.show(owner);
			break;
			
			case Command.BACK:
				// Cancel returns to editing, as an empty name does.
				owner.state = 0;
				PelneTix.show(owner);
			break;
		}
	}
	
	public void showSaveDialog(int index) {
		this.index = index;
		mode = MODE_SAVE;
		// The text is cleared on every entry, so a name from a previous use does not carry over.
		setString("");
		PelneTix.show(this);
	}
	
	public void showOpenDialog() {
		index = 0;
		mode = MODE_OPEN;
		setString("");
		PelneTix.show(this);
	}
}
