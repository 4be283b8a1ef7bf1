/*
 * A full-screen canvas that runs a game's front end as a state machine: screenState picks what
 * paint draws and how keyPressed reacts. The constructor starts an 80 ms timer task and loads the
 * intro music and the loading and intro images, then enters LOADING. Successive paints count
 * loadProgress down to INTRO, and FIRE on the intro leads to the start menu. From the menus, key
 * handling moves between instructions, description, play, pause, score submission, country choice
 * and score screens. Subclasses supply gameplay drawing, key handling, image unloading, saving and
 * level start through the abstract methods.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * A GameCanvas for loading graphics/sound and to maintain game state
 */
public abstract class GameCanvas extends FullCanvas {

	/**
	 * Pause menu items
	 */
	private String[] pauseMenuItems = { "Save Game And Exit", "Continue",
			"Sound OFF", "Main Menu", "Exit" };

	/**
	 * Startup menu items
	 */
	private String[] startMenuItems = { "Start Game", "Instructions",
			"Sound OFF", "Top Score", "Global Scorecard", "About Pebblesoft",
			"Exit" };

	/**
	 * Screen height in pixels; paint clips to WD by HT, and most screens place items relative to
	 * it.
	 */
	protected static final int HT = 208;

	protected static final int WD = 176;

	/**
	 * Index into startMenuItems; keyPressed keeps it in range by wrapping at both ends.
	 */
	private int mainMenuSelection;

	private int pauseMenuSelection;

	/**
	 * Screen state codes are plain distinct ints compared in the switches of keyPressed and paint;
	 * their values carry no order.
	 */
	protected static final int SCORECARD_MODE = 104;

	protected static final int START = 0;

	protected static final int DESCRIPTION = 3;

	protected static final int PLAYING = 11;

	protected static final int ABOUT_SCREEN = 105;

	protected static final int INSTRUCTIONS = 101;

	protected static final int HIGH_SCORE_MODE = 103;

	protected static final int INTRO = 7;

	protected static final int LOADING = 8;
	
	protected static final int CONFIRM = 143;

	protected static final int PAUSE = 12;

	protected static final int SUBMIT_SCORE_MODE = 9;
	
	protected static final int COUNTRY_MODE = 10;

	/**
	 * Index into countries, 0 to 25, one group per letter of alphabet; LEFT and RIGHT wrap it at
	 * those bounds.
	 */
	private int selectedGroup = 0;

	/**
	 * Index within countries[selectedGroup]; it is reset to 0 whenever the group changes, so it
	 * stays valid for shorter groups.
	 */
	private int selectedCountry = 0;

	private ScoreSubmitForm scoreForm;
	
	private GlobalScoreForm globalScoreForm;

	/**
	 * Holds at most one player at a time; each sound change closes the previous player before
	 * loading the next.
	 */
	protected Player music;

	protected WrappedText textPanel;

	protected GameLoop session;

	protected DimSum_N60 midlet;

	/**
	 * Serves two purposes: the LOADING countdown from 20, and in INSTRUCTIONS a gate that must be
	 * zero before FIRE advances introStep.
	 */
	protected int loadProgress;

	/*
	 * Current screen, one of the screen state constants
	 */
	protected int screenState;

	/** A list of alphabets */
	private String[] alphabet = { "a", "b", "c", "d", "e", "f", "g", "h", "i",
			"j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v",
			"w", "x", "y", "z" };

	/** A list of countries */
	private String[][] countries = {
			{ "Algeria", "Argentina", "Armenia", "Australia", "Austria",
					"Azerbaijan", "other" },
			{ "Bahrain", "Bangladesh", "Belgium", "Bolivia", "Bosnia",
					"Botswana", "Brazil", "Brunei", "Bulgaria", "other" },
			{ "Cambodia", "Canada", "Chile", "China", "Colombia", "Croatia",
					"Cuba", "Cyprus", "Czech Republic", "other" },
			{ "Denmark", "other" }, { "Ecuador", "Egypt", "Estonia",
					"Ethiopia", "other" }, { "Finland", "France", "other" },
			{ "Germany", "Ghana", "Greece", "other" },
			{ "Hong Kong", "Hungary", "other" },
			{ "India", "Indonesia", "Iran", "Ireland", "Israel", "Italy",
					"other" }, { "Jamaica", "Japan", "Jordan", "other" },
			{ "Kazakhstan", "Kenya", "Kuwait", "other" },
			{ "Latvia", "Lebanon", "Libya", "Lithuania", "other" },
			{ "Macao", "Macedonia", "Malaysia", "Mauritius", "Mexico",
					"Morocco", "other" },
			{ "Namibia", "Nepal", "Netherlands", "New Zealand", "Nigeria",
					"Norway", "other" }, { "Oman", "other" },
			{ "Pakistan", "Paraguay", "Peru", "Philippines", "Poland",
					"Portugal", "other" }, { "Qatar", "other" },
			{ "Romania", "Russia", "other" },
			{ "Saudi Arabia", "Serbia", "Singapore", "Slovakia", "Slovenia",
					"South Africa", "Spain", "Sri Lanka", "Sweden",
					"Switzerland", "Syria", "other" },
			{ "Taiwan", "Tanzania", "Thailand", "Turkey", "other" },
			{ "Uganda", "Ukraine", "United Arab Emirates", "United Kingdom",
					"United States", "Uruguay", "other" },
			{ "Venezuela", "Vietnam", "other" }, { "other" }, { "other" },
			{ "Yemen", "other" }, { "Zambia", "Zimbabwe", "other" } };

	/**
	 * Images passed to WrappedText as fonts: headerFont for titles and highlighted letters,
	 * dimFont for unselected letters, selectedImage for the highlighted country.
	 */
	protected Image selectedImage, headerFont, dimFont;
	protected Image normalFont;

	protected Image backButton;

	private Image loadingImage;

	private Image introImage;

	/**
	 * Instruction page counter; FIRE raises it up to 8, and the press after that ends the
	 * instructions.
	 */
	protected int introStep;

	/**
	 * Updates the canvas
	 * 
	 * @param graphics
	 */
	protected abstract void paintPlayfield(Graphics graphics);

	/**
	 * Receives a game action code for FIRE and the four directions, and the raw key code for any
	 * other key, so implementations must tell the two apart.
	 */
	protected abstract void handleKey(int keyCode);

	/**
	 * constructor called by sub classes
	 */
	public GameCanvas(DimSum_N60 midlet) {
		// The repaint task is scheduled before the remaining fields are set, so its first run 80
		// ms later may find the canvas still being built.
		this.midlet = midlet;
		// Start repaint thread
		new Timer().schedule(new RepaintTask(this), 80, 80);

		session = new GameLoop();
		// Starting at 20 makes the loading bar empty: its width is 5 * (20 - loadProgress).
		loadProgress = 20;

		// Load intro music
		music = MediaUtil.loadPlayer("/sound/intro.mid");
		scoreForm = new ScoreSubmitForm(midlet);
		globalScoreForm = new GlobalScoreForm(midlet);

		textPanel = new WrappedText(WD, HT);

		GameScreen.soundEnabled = true;

		// If an image fails to load, its field stays null, and paintLoading and paintIntroImage
		// then skip drawing it.
		try {
			loadingImage = Image.createImage("/graphics/loading.png");
			introImage = Image.createImage("/graphics/intro.png");
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Set last, so the first paint in LOADING sees every field above already initialised.
		screenState = LOADING;
	}

	protected abstract void unloadGameImages();

	protected abstract void unloadMenuImages();
	
	protected abstract void endInstructions();

	protected abstract void startLevel();

	protected abstract void saveGame();

	public void keyReleased(int keyCode) {
		// Releases are forwarded in every screen state, not only while playing.
		int act = getGameAction(keyCode);
		session.releaseKey(act);
	}

	public void keyPressed(int keyCode) {

		int action = getGameAction(keyCode);
		// During play, every key goes to the subclass and menu handling is skipped.
		if (screenState == PLAYING) {
			if (action == FIRE || action == UP || action == LEFT
					|| action == RIGHT || action == DOWN) {
				handleKey(action);
			} else {
				handleKey(keyCode);
			}
			return;
		}

		// Keys other than the five navigation keys: soft keys
		if (action != UP && action != FIRE && action != LEFT
				&& action != RIGHT && action != DOWN) {
			// Outside play, non-navigation keys matter only on the two screens with soft-key
			// labels; elsewhere they are ignored.
			switch (screenState) {
			case SUBMIT_SCORE_MODE:
				// KEY_SOFTKEY2 declines: it passes false with the score and shows the form
				// directly. KEY_SOFTKEY1 passes true and asks for a country first.
				if (keyCode == KEY_SOFTKEY2) {
					scoreForm.setScore(false, GameScreen.score);
					Display.getDisplay(midlet).setCurrent(scoreForm);
				} else if (keyCode == KEY_SOFTKEY1) {
					scoreForm.setScore(true, GameScreen.score);
					screenState = COUNTRY_MODE;
				}
				break;
			case SCORECARD_MODE:
				if (keyCode == KEY_SOFTKEY2) {
					screenState = START;
			    } else if (keyCode == KEY_SOFTKEY1) {
				    // The form is made current before fetchScores is called on it.
				    Display.getDisplay(midlet).setCurrent(globalScoreForm);
				    globalScoreForm.fetchScores();
			    }
		        break;	
			}
			return;
		}

		switch (screenState) {
		case START:
		case PAUSE:
			if (action == DOWN || action == UP) {
				if (screenState == PAUSE) {
					if (action == DOWN) {
						// Pre-increment and modulo wrap the cursor: from the last of five pause
						// items, (4+1) % 5 gives 0.
						pauseMenuSelection = ++pauseMenuSelection
								% pauseMenuItems.length;
					} else {
						if (pauseMenuSelection > 0) {
							--pauseMenuSelection;
						} else {
							pauseMenuSelection = pauseMenuItems.length - 1;
						}
					}
				} else {
					// Affect change in main menu
					if (action == DOWN) {
						mainMenuSelection = ++mainMenuSelection
								% startMenuItems.length;
					} else {
						// Moving UP from the first item wraps to the last, so for the seven start
						// items 0 becomes 6.
						if (mainMenuSelection > 0) {
							--mainMenuSelection;
						} else {
							mainMenuSelection = startMenuItems.length - 1;
						}
					}
				}
			} else if (action == FIRE) {
				if (screenState == PAUSE) {
					activatePauseItem();
				} else {
					activateMainItem();
				}
			}
			break;
		case DESCRIPTION:
			if (action == FIRE) {
				// Menu images are freed before startLevel, so the level loads while they are not
				// held.
				unloadMenuImages();
				startLevel();
				screenState = PLAYING;
			}
			break;
			case INTRO :
				if(action == FIRE) {
					if (music != null) {
						// Closing the intro player and dropping introImage frees both, since
						// neither is needed after the intro.
						music.close();
						music = null;
					}
					screenState = START;
					introImage = null;
				}
		    break;
		case CONFIRM:
			if(action == FIRE) {
				screenState = SUBMIT_SCORE_MODE;
			}
			break;	
		case ABOUT_SCREEN:
		case HIGH_SCORE_MODE:
			if (action == FIRE) {
				screenState = START;
			}
			break;	
		case COUNTRY_MODE:
			switch (action) {
			case UP:
				// UP from the first entry wraps to the last: in the group with two entries, 0
				// becomes 1.
				selectedCountry = selectedCountry > 0 ? --selectedCountry
						: selectedCountry + (countries[selectedGroup].length-1);
				break;
			case DOWN:
				selectedCountry = selectedCountry >= (countries[selectedGroup].length-1)
						? 0 : ++selectedCountry;
				break;
			case LEFT:
				// 25 is the last index of the 26 letter groups, so LEFT from a wraps to z and
				// RIGHT from z wraps to a.
				selectedGroup = selectedGroup <= 0 ? selectedGroup + 25 : selectedGroup - 1;
				selectedCountry=0;
				
				break;
			case RIGHT:
				selectedGroup = selectedGroup >= 25 ? 0 : selectedGroup + 1;
				selectedCountry=0;
				break;
			case FIRE:
				// The chosen name is stored on the midlet before the score form is shown.
				midlet.playerCountry = countries[selectedGroup][selectedCountry];
				Display.getDisplay(midlet).setCurrent(scoreForm);
				break;
			}
			break;
		case INSTRUCTIONS:
			if (action == FIRE) {
				// Pages 0 to 7 advance one step per FIRE, but only while loadProgress is 0; a
				// press while it is nonzero does nothing.
				if (introStep < 8) {
					if (loadProgress == 0) {
						++introStep;
						// Steps 1, 4 and 7 play a sound and set loadProgress to 8, which blocks
						// further advancing until it returns to 0.
						if (introStep == 1) {
							// Play sound effect
							if (GameScreen.soundEnabled) {
								if (music != null) {
									// The old player is stopped and closed first, so only one
									// player is held at a time.
									try {
										music.stop();
									} catch (MediaException e) {
										e.printStackTrace();
									}
									music.close();
									music = null;
								}
								music = MediaUtil.loadPlayer("/sound/500.mid");
								try {
									music.start();
								} catch (MediaException e) {
									e.printStackTrace();
								}
							}
							loadProgress = 8;
						} else if (introStep == 4) {
							loadProgress = 8;
							// Play sound effect
							if (GameScreen.soundEnabled) {
								if (music != null) {
									try {
										music.stop();
									} catch (MediaException e) {
										e.printStackTrace();
									}
									music.close();
									music = null;
								}
								music = MediaUtil
										.loadPlayer("/sound/points.mid");
								try {
									music.start();
								} catch (MediaException e) {
									e.printStackTrace();
								}
							}
						} else if (introStep == 7) {
							// Play sound effect
							if (GameScreen.soundEnabled) {
								if (music != null) {
									try {
										music.stop();
									} catch (MediaException e) {
										e.printStackTrace();
									}
									music.close();
									music = null;
								}
								music = MediaUtil.loadPlayer("/sound/500.mid");
								try {
									music.start();
								} catch (MediaException e) {
									e.printStackTrace();
								}
							}
							loadProgress = 8;
						}
					}
				} else {
					// The reset of introStep and loadProgress lets the instructions start again
					// from page 0 the next time they are opened.
					endInstructions();
					screenState = START;
					introStep = 0;
					loadProgress = 0;
				}
				break;
			}
		}
	}

	protected abstract void paintBackground(Graphics graphics);

	protected abstract void paintConfirm(Graphics graphics);
	
	protected abstract void paintFrame(Graphics graphics);

	public void paint(Graphics graphics) {
		// The clip is reset to the full screen on each paint, so a clip set by a previous screen
		// cannot hide parts of this one.
		graphics.setClip(0, 0, WD, HT);
		switch (screenState) {
		case SUBMIT_SCORE_MODE:
		    paintSubmitScore(graphics);
			break;
		case ABOUT_SCREEN:
		    paintAbout(graphics);	
			break;
		case HIGH_SCORE_MODE:
		    paintTopScores(graphics);
			break;
		case LOADING:
			// Each paint in LOADING takes one step off the countdown, so the bar fills in 20
			// paints.
			loadProgress--;
			paintLoading(graphics);
			break;
		case INTRO:
			if (GameScreen.soundEnabled && music != null) {
				// The player is started only while it is PREFETCHED. Once started it leaves that
				// state, so later paints do not start it again.
				if (music.getState() == Player.PREFETCHED) {
					try {
						music.start();
					} catch (MediaException e) {
						e.printStackTrace();
					}
				}
			}
			paintIntroImage(graphics);
			break;
		case PAUSE:
		case START:
			paintBackground(graphics);
			paintMenu(graphics, screenState);
			break;
		case DESCRIPTION:
			paintDescription(graphics);
			break;
		case PLAYING:
			paintPlayfield(graphics);
			break;
		case CONFIRM:
			paintConfirm(graphics);
			break;
		case SCORECARD_MODE:
			paintScorecard(graphics);
			break;	
		case INSTRUCTIONS:
			paintInstructions(graphics);
			break;
		case COUNTRY_MODE:
			paintCountrySelect(graphics);
			break;
		}
	}

	/**
	 * Draws nothing here; subclasses override it to draw the instruction pages.
	 */
	protected void paintInstructions(Graphics graphics) {
		
	}

	/**
	 * Draws a two-column table 100 px wide from x 38, split at x 88. Text is placed at x 63 and
	 * 113, the centres of the two 50 px columns.
	 */
	protected final void paintTopScores(Graphics graphics) {

		paintFrame(graphics);
	    graphics.drawImage(backButton, WD / 2, HT - 25, Graphics.TOP
				| Graphics.HCENTER);
		
	    graphics.setColor(0xffffff);
	    graphics.drawRect(38,91,100,89);
	    graphics.fillRect(38,101,100,1);
	    graphics.fillRect(88,91,1,89);
	    
	    // Rows sit 15 px apart from y 105, so the fifth row is at 165, inside the frame that ends
	    // at 180. At least five entries are read from numbers and names.
	    for(int i=0; i<5; i++){
	    WrappedText.drawText(graphics, DimSum_N60.numbers[i]+"", 113, 105+15*i,normalFont);
	    }
	    for(int i=0; i<5; i++){
	    WrappedText.drawText(graphics, DimSum_N60.names[i]+"", 63, 105+15*i,normalFont);
	    }
	    WrappedText.drawText(graphics, "Name", 63, 92,normalFont);
	    WrappedText.drawText(graphics, "Score", 113, 92,normalFont);
	    WrappedText.drawTitle(graphics, "TOP 5", WD / 2, HT / 2 - 24, headerFont);
		
	}

	/**
	 * Shows a sliding window of 15 letters. While the group is below 15, letters a to o are shown
	 * with the selected one highlighted; otherwise the window shifts so the selected letter is the
	 * last one.
	 */
	private void paintCountrySelect(Graphics graphics) {
		paintBackground(graphics);
		WrappedText.drawTitle(graphics, "select your country", WD / 2, HT / 2 - 24,
				headerFont);
		for (int i = 0; i < 15; i++) {
			if (selectedGroup < 15) {
				if (i == selectedGroup) {
					WrappedText.drawTitle(graphics, alphabet[i], 18 + (i * 10),
							HT / 2 - 14, headerFont);
				} else {
					WrappedText.drawTitle(graphics, alphabet[i], 18 + (i * 10),
							HT / 2 - 14, dimFont);
				}
			} else {
				// Example: for group 20 the offset is 6, so the strip shows letters 6 to 20 and
				// highlights the 15th, alphabet[20].
				if (i == 14) {
					WrappedText.drawTitle(graphics, alphabet[i + (selectedGroup - 14)],
							18 + (i * 10), HT / 2 - 14, headerFont);
				} else {
					WrappedText.drawTitle(graphics, alphabet[i + (selectedGroup - 14)],
							18 + (i * 10), HT / 2 - 14, dimFont);
				}
			}
		}
		// Entries are listed 9 px apart from y 100, with the entry at selectedCountry drawn in
		// selectedImage.
		for(int i=0; i<countries[selectedGroup].length; i++){
			if(i == selectedCountry){
				WrappedText.drawText(graphics, countries[selectedGroup][i],88,100+(i*9),selectedImage);
			}else{
				WrappedText.drawText(graphics, countries[selectedGroup][i],88,100+(i*9),normalFont);	
			}
		}
	}
	
	/**
	 * Picks the item list and cursor for START or PAUSE and delegates drawing to the subclass's
	 * paintItems.
	 */
	private void paintMenu(Graphics graphics, int mode) {
		String[] items = null;
		int selection = 0;
		paintBackground(graphics);
		if (mode == START) {
			items = startMenuItems;
			selection = mainMenuSelection;
		} else {
			// Pause menu is selected
			items = pauseMenuItems;
			selection = pauseMenuSelection;
		}
		paintItems(graphics, items, selection);
	}

	protected abstract void paintItems(Graphics graphics, String[] items,
			int selection);

	/**
	 * Items 0 and 3 both save first; item 0 then offers score submission, while item 3 frees the
	 * game images and returns to the start menu.
	 */
	private void activatePauseItem() {

		/**
		 * Pause menu items
		 */
		switch (pauseMenuSelection) {
		case 0:
			saveGame();
            screenState = SUBMIT_SCORE_MODE;
			break;
		case 1:
			unloadMenuImages();
			// Continue flips the shared paused flag before returning to play.
			GameScreen.paused = !GameScreen.paused;
			screenState = PLAYING;
			break;
		case 2:
			toggleSound();
			break;
		case 3:
			saveGame();
			unloadGameImages();
			screenState = START;
			break;
		case 4:
			try {
				midlet.destroyApp(true);
			} catch (MIDletStateChangeException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Acts on main menu selection
	 */
	private void activateMainItem() {
		// Case numbers match positions in startMenuItems, so reordering that array requires
		// changing these cases as well.
		switch (mainMenuSelection) {
		case 0:
			// Start game.. so do preparation screen
			screenState = DESCRIPTION;
			break;
		case 1:
			// Instructions
			screenState = INSTRUCTIONS;
			break;
		case 2:
			toggleSound();
			break;
		case 3:
			// High Score
			screenState = HIGH_SCORE_MODE;
			break;
		case 4:
			// Global scorecard
			screenState = SCORECARD_MODE;
			break;
		case 5:
			// About
			screenState = ABOUT_SCREEN;
			break;
		case 6:
			try {
				midlet.destroyApp(true);
			} catch (MIDletStateChangeException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * The sound flag is shared through GameScreen. Entry 2 of both menus is relabelled to name the
	 * action the next press will take: the label offers OFF while sound is on.
	 */
	protected final void toggleSound() {
		GameScreen.soundEnabled = !GameScreen.soundEnabled;
		if (GameScreen.soundEnabled) {
			startMenuItems[2] = "sound OFF";
			pauseMenuItems[2] = "sound OFF";
		} else {
			startMenuItems[2] = "sound ON";
			pauseMenuItems[2] = "sound ON";
		}

	}

	/**
	 * The shared textPanel is rewrapped on every paint, so each text screen sets its own text
	 * before drawing lines.
	 */
	protected final void paintAbout(Graphics graphics) {
		paintFrame(graphics);
		graphics.drawImage(backButton, WD / 2, HT - 25, Graphics.TOP
				| Graphics.HCENTER);
		WrappedText.drawTitle(graphics, "about pebblesoft", WD / 2, HT / 2 - 24,
				headerFont);
		textPanel.wrap(
				"",
				"Did you know that Pebblesoft is a fatal delicacy? Now experience the same heart pounding but yet deliciously prepared menu of games @ www.pebblesoft.example. What r u waiting for? Get Hooked!",
				25);
		textPanel.drawLines(graphics, HT / 2 - 34, 10, 10, headerFont,
				normalFont);
	}

	/**
	 * The description is shown after Start Game, and FIRE on it starts the level.
	 */
	protected final void paintDescription(Graphics graphics) {

		paintFrame(graphics);
		textPanel
				.wrap(
						"",
						"A sum is defined as the addition of a sequence of numbers. With Dr. Dim Sum and his revolutionary puzzle, this takes on a whole new meaning as you need more than just your mathematics skills to help you Calcul8....",
						25);
		textPanel.drawLines(graphics, HT / 2 - 34, 15, 10, selectedImage,
				normalFont);
	}

	/**
	 * The Yes and No labels drawn here sit above the soft keys that keyPressed handles in
	 * SUBMIT_SCORE_MODE.
	 */
	protected final void paintSubmitScore(Graphics graphics) {
		paintFrame(graphics);
	  WrappedText.drawTitle(graphics, "submit score", WD / 2, HT / 2 - 24,
				headerFont);
		textPanel
				.wrap(
						"",
						"Submit your score to compete with gamers all round the globe. (This feature will depend on carrier networks and handset compatibility.)",
						25);
		textPanel.drawLines(graphics, HT / 2 - 24, 10, 10, headerFont,
				normalFont);

	WrappedText.drawText(graphics, "Yes", 30, HT - 25, normalFont);
		WrappedText.drawText(graphics, "No", WD - 26, HT - 25, normalFont);
	}

	/**
	 * Continue at the left and Back at the right label the soft keys handled in SCORECARD_MODE.
	 */
	protected final void paintScorecard(Graphics graphics) {
		paintFrame(graphics);
	  WrappedText.drawTitle(graphics, "Global Scorecard", WD / 2, HT / 2 - 24,
				headerFont);
		textPanel
				.wrap(
						"",
						"Retrieval of Global Scorecard will depend on carrier networks and handset compatibility",
						25);
		textPanel.drawLines(graphics, HT / 2 - 4, 10, 10, headerFont,
				normalFont);

	WrappedText.drawText(graphics, "Continue", 38, HT - 25, normalFont);
		WrappedText.drawText(graphics, "Back", WD - 30, HT - 25, normalFont);
	}
	
	/**
	 * The loading image is centred at (88, 104), the middle of the 176 by 208 screen.
	 */
	private void paintLoading(Graphics graphics) {
		// Paint loading image
		graphics.setColor(0xffffff);
		graphics.fillRect(0, 0, WD, HT);
		if (loadingImage != null) {
			graphics.drawImage(loadingImage, 88, 104, Graphics.VCENTER
					| Graphics.HCENTER);
		}
		graphics.setColor(0, 0, 0);
		graphics.drawRect(37, 197, 101, 9);
		graphics.setColor(255, 0, 0);
		// The bar is 5 px wide per step: with loadProgress at 12 it is 40 px, and at 0 it is 100
		// px, filling the 101 px outline drawn from x 37.
		graphics.fillRect(38, 198, 5 * (20 - loadProgress), 8);
		// When the countdown reaches 0, the screen moves to INTRO and the loading image is
		// released.
		if (loadProgress == 0) {
			screenState = INTRO;
			loadingImage = null;
		}
	}

	/**
	 * Drawn at the top-left corner with no scaling, so the intro image is expected to fill the 176
	 * by 208 screen.
	 */
	private void paintIntroImage(Graphics graphics) {
		if (introImage != null) {
			graphics.drawImage(introImage, 0, 0, Graphics.TOP
					| Graphics.LEFT);
		}
	}

}
