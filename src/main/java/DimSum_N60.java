/*
 * Runs the game as a MIDlet: the constructor builds the game screen, loads stored scores and
 * parses the saved score text into the static names and numbers tables, and startApp then shows
 * the screen. showMenu sends the canvas back to its START state.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class DimSum_N60 extends MIDlet {


	public String playerName = "";
	public String playerEmail = "";
	public String playerCountry;
	
	public GameCanvas canvas;

	public DimSum_N60() {
		canvas = new GameScreen(this);
		ScoreSubmitForm.loadScores();
		// loadScores has already run at this point, so the parse reads scoreData after it.
		loadSettings(ScoreSubmitForm.scoreData);
	}

	public static String[] names = new String[] {"A", "B", "C", "D", "E"};
	public static int[] numbers = new int[] {0,0,0,0,0};


	//##########################################################################
	//Midlet specific stuff
	//##########################################################################

	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		// A conditional request returns without calling notifyDestroyed, so the MIDlet keeps
		// running.
		if (unconditional) {
			notifyDestroyed();
		}
	}

	protected void pauseApp() {

	}
	public final void showMenu(){
		canvas.screenState = GameCanvas.START;
	}
	
	protected void startApp() throws MIDletStateChangeException {
		Display.getDisplay(this).setCurrent(canvas);
	}
	
	// Parses five name/number pairs separated by the delimiters @ / * ~ ^ ( ) ! # %
	static void loadSettings(String temp){
		System.out.println("temp "+temp);
		try {			
			// Each field ends at the first occurrence of its delimiter; "AAA@120/BBB*90~..." gives
			// names[0] "AAA" and numbers[0] 120.
			names[0] = temp.substring(0, temp.indexOf('@'));
			numbers[0] = Integer.parseInt(temp.substring(temp.indexOf('@')+1, temp.indexOf('/')));
			names[1] = temp.substring(temp.indexOf('/')+1, temp.indexOf('*'));
			numbers[1] = Integer.parseInt(temp.substring(temp.indexOf('*')+1, temp.indexOf('~')));
			names[2] = temp.substring(temp.indexOf('~')+1, temp.indexOf('^'));
			numbers[2] = Integer.parseInt(temp.substring(temp.indexOf('^')+1, temp.indexOf('(')));
			names[3] = temp.substring(temp.indexOf('(')+1, temp.indexOf(')'));
			numbers[3] = Integer.parseInt(temp.substring(temp.indexOf(')')+1, temp.indexOf('!')));
			names[4] = temp.substring(temp.indexOf('!')+1, temp.indexOf('#'));
			numbers[4] = Integer.parseInt(temp.substring(temp.indexOf('#')+1, temp.indexOf('%')));
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Here is an exception in reading Game settings"+e);
		}
	}
}
