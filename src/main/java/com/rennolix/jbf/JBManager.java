/*
 * Singleton that starts its own worker thread when it is created; run polls actionQueue every 100
 * ms and passes each JBAction to handleEvent, which chooses a branch by the text before the first
 * ':'. handleEvent may also be called directly on the caller's thread, as startApp does. It keeps
 * the menu nodes parsed from XML, image caches under the prefixes "si" and "mi", a "ti" cache of
 * rendered text images, and two record stores for menu and game settings. midlet must be set
 * before any action that reads app properties or the menu canvas. load_config_xml must run before
 * text images are drawn or MG is handled, because gameConfig is built there.
 */
package com.rennolix.jbf;

import com.rennolix.jbf.gadget.ScoreCheckerThread;
import com.rennolix.jbf.gadget.VersionCheckerThread;
import com.rennolix.jbf.menu.JBElement;
import com.rennolix.jbf.menu.JBMenuNode;
import com.rennolix.jbf.util.JBGameConfig;
import com.rennolix.jbf.util.JBMenuXmlParser;
import com.rennolix.jbf.util.JBUtil;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * This class helps you to manage the game actions and general settings.
 *
 */
public class JBManager implements Runnable {

    /**
     * Created when the class loads, so the queue thread is already running by the first
     * getInstance call.
     */
    private static final JBManager instance = new JBManager();

    protected JBMIDlet midlet;

    private Hashtable menuNodes = new Hashtable();
    private Hashtable resourceCaches = new Hashtable();
    private boolean running = true;
    /**
     * addAction appends to it and run removes from the front, so queued actions run in the order
     * they were added.
     */
    private Vector actionQueue = new Vector();

    public final JBRecordStore menuSettings = new JBRecordStore("MENU_SETTINGS");
    public final JBRecordStore gameSettings = new JBRecordStore("GAME_SETTINGS");

    private JBGameConfig gameConfig;
    private boolean isMenuLoaded = false;

    private JBManager() {
        new Thread(this).start();
    }

    public static JBManager getInstance() {
        return instance;
    }

    public JBMIDlet getjBMIDlet() {
        return midlet;
    }

    /**
     * Only queues the action; it runs on the worker thread at the next poll, unlike a direct
     * handleEvent call.
     */
    public void addAction(JBAction jbAction) {
        actionQueue.addElement(jbAction);
    }

    /**
     * Process each menu action
     */
    public void handleEvent(JBAction jbAction) {

        System.gc();

		// parts[0] is the action name and parts[1] its argument: "si:/res/intro.png" gives "si"
		// and "/res/intro.png".
		String[] parts = JBUtil.splitText(jbAction.getValue(), ':');

		try {
			if (parts[0].equals("load_config_xml")) {

				// The app properties "p" and "u" become the partner and user ids that the MG page
				// sends.
				String partnerId = midlet.getAppProperty("p");
				String userId = midlet.getAppProperty("u");

				gameConfig = new JBGameConfig(partnerId, userId);

			} else if (parts[0].equals("load_menu_xml")) {

				// The parser fills menuNodes. Elements without an action are options, stored under
				// "nodeId-elementKey", for example "M1-sound". A stored value selects that option;
				// otherwise the current default is stored. Everything is written once, after the
				// loop.
				new JBMenuXmlParser(menuNodes);
				for (Enumeration en = menuNodes.keys(); en.hasMoreElements();) {
					Object key = en.nextElement();
					JBMenuNode menuNode = (JBMenuNode) menuNodes.get(key);
					for (int i = 0; i < menuNode.getElements().size(); i++) {
						JBElement element = (JBElement) menuNode.getElements().elementAt(i);
						if (element.getAction() == null) {
							String storeKey = menuNode.getId() + "-" + element.getKey();
							String storeValue = menuSettings.get(storeKey);
							if (storeValue != null) {
								element.selectOption(storeValue);
							} else {
								menuSettings.put(storeKey, element.getSelectedOption());
							}
						}
					}
				}
				menuSettings.saveRecords();

				isMenuLoaded = true;

			} else if (parts[0].equals("si") || parts[0].equals("mi")) {

				// The entry goes into the cache before loading, so a failed load leaves a JBImage
				// with a null image, and getImage retries that load later.
				String url = parts[1];
				Hashtable imageCache = (Hashtable) resourceCaches.get(parts[0]);
				if (imageCache == null) {
					imageCache = new Hashtable();
					resourceCaches.put(parts[0], imageCache);
				}
				if (imageCache.get(url) == null) {
					JBImage image = new JBImage(url);
					imageCache.put(url, image);
					image.createImage();
				}

			} else if (parts[0].equals("clearti")) {

				((Hashtable) resourceCaches.get("ti")).clear();

			} else if (parts[0].equals("VN")) {

				// Shows the node, then queues clearti so the text images cached for the previous
				// node are dropped afterwards.
				midlet.mainMenuCanvas.setCurrentNode((JBMenuNode) menuNodes.get(parts[1]), null);
				addAction(new JBAction(this, "clearti"));

			} else if (parts[0].equals("CHECK")) {

				JBMenuNode node = (JBMenuNode) menuNodes.get(parts[1]);
				// Shows the node in its "check:start" state while VersionCheckerThread works on
				// that node.
				midlet.mainMenuCanvas.setCurrentNode(node, "check:start");
				addAction(new JBAction(this, "clearti"));
				new VersionCheckerThread(node).start();

			} else if (parts[0].equals("GO")) {

                /**
                 * Open the update or related games page
                 */
                if (parts[1].equals("download")) {
                    midlet.platformRequest(VersionCheckerThread.UPDATED_VERSION_URL);
                } else if (parts[1].equals("related")) {
                    midlet.platformRequest(VersionCheckerThread.GAME_LIKE_THIS_URL);
                }

                // After the page request, EG is queued so the application ends next.
                addAction(new JBAction(this, "EG:"));

            } else if (parts[0].equals("MG")) {
                /**
                 * Open the web page with the game's version and id parameters
                 */
                String addr = "http://games.example/?vj=" + gameConfig.getJbfVersion() + "&" +
                        "vc=" + gameConfig.getCoreVersion() + "&" +
                        "vg=" + gameConfig.getGameVersion() + "&" +
                        "id=" + gameConfig.getGameId() + "&" +
                        "p=" + gameConfig.getPartnerId() + "&" +
                        "u=" + gameConfig.getUserId();

                // The address carries the versions, game id, partner id and user id taken from
                // gameConfig.
                midlet.platformRequest(addr);

                addAction(new JBAction(this, "EG:"));

            } else if (parts[0].equals("TOP")) {

                JBMenuNode node = (JBMenuNode) menuNodes.get(parts[1]);
                midlet.mainMenuCanvas.setCurrentNode(node, "top:start");
                addAction(new JBAction(this, "clearti"));

            } else if (parts[0].equals("SUBMIT")) {
                /**
                 * Show the textbox if not set the player's name
                 */
                String myName = gameSettings.get("score:" + "myname");
                // The name is stored under "score:myname". If it is missing, a form asks for it
                // and the score thread starts only after Submit. Otherwise the thread starts at
                // once. In both cases clearti is queued right away.
                if (myName == null) {
                    // Local copy lets the anonymous listener reach the midlet.
                    JBMIDlet midlet = this.midlet;
                    final Form nameForm = new Form("Enter your name");
                    TextField nameField = new TextField("Name", "", 32, TextField.ANY);
                    nameForm.append(nameField);

                    nameForm.addCommand(new Command("SUBMIT", "Submit", Command.OK, 0));
                    nameForm.setCommandListener(new CommandListener() {

                        public void commandAction(Command c, Displayable d) {
                            String myName = nameField.getString();
                            JBManager.getInstance().gameSettings.putAndSave("score:" + "myname", myName);
                            new ScoreCheckerThread(midlet.mainMenuCanvas.getCurrentNode()).start();

                            midlet.showMainMenu();
                        }
                    });
                    Display.getDisplay(midlet).setCurrent(nameForm);

                } else {

                    new ScoreCheckerThread(midlet.mainMenuCanvas.getCurrentNode()).start();
                }

                addAction(new JBAction(this, "clearti"));

            } else if (parts[0].equals("RG")) {

                // Marks the menu paused, drops fonts and the image data of both caches, and
                // empties text images. The cache entries are kept, so getImage reloads an image on
                // its next use. The 500 ms sleep runs on the calling thread, delaying any later
                // queued actions.
                midlet.mainMenuCanvas.isPaused = true;
                clearFonts();
                for (Enumeration en = ((Hashtable) resourceCaches.get("si")).elements(); en.hasMoreElements();) {
                    ((JBImage) en.nextElement()).clearImage();
                }

                for (Enumeration en = ((Hashtable) resourceCaches.get("mi")).elements(); en.hasMoreElements();) {
                    ((JBImage) en.nextElement()).clearImage();
                }

                ((Hashtable) resourceCaches.get("ti")).clear();

                System.gc();

                try {
                    Thread.sleep(500);
                } catch (Exception ignore) {
                }

                midlet.pauseGame(parts[1]);

            } else if (parts[0].equals("MM")) {

                // Returns to node M0, lets the game dispose its resources, then ends the game loop
                // and drops the canvas.
                clearFonts();
                midlet.mainMenuCanvas.setCurrentNode((JBMenuNode) menuNodes.get("M0"), null);
                midlet.disposeGame();
                midlet.gameCanvas.running = false;
                midlet.gameCanvas = null;
                addAction(new JBAction(this, "clearti"));

            } else if (parts[0].equals("SG")) {
                /**
                 * Start the game
                 */
                if (midlet.mainMenuCanvas.isPaused) {
                    return;
                }

                midlet.mainMenuCanvas.isPaused = true;
                clearFonts();
                for (Enumeration en = ((Hashtable) resourceCaches.get("si")).elements(); en.hasMoreElements();) {
                    ((JBImage) en.nextElement()).clearImage();
                }

                for (Enumeration en = ((Hashtable) resourceCaches.get("mi")).elements(); en.hasMoreElements();) {
                    ((JBImage) en.nextElement()).clearImage();
                }
                ((Hashtable) resourceCaches.get("ti")).clear();

                System.gc();

                try {
                    Thread.sleep(250);
                } catch (Exception ignore) {
                }

                // startGame calls prepareGame, which must set gameCanvas, or it throws.
                midlet.startGame(parts[1]);

            } else if (parts[0].equals("EG")) {

                try {
                    // destroyApp(true) stops the menu canvas and tells the platform the MIDlet is
                    // destroyed.
                    midlet.destroyApp(true);
                } catch (MIDletStateChangeException e) {
                    e.printStackTrace();
                }

            } else if (parts[0].equals("ED")) {

                // Queued in this order, so the game is disposed before the application exits.
                addAction(new JBAction(this, "MM:"));
                addAction(new JBAction(this, "EG:"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

	/**
	 * The key has the form "si:/res/intro.png". The result is null for an unknown prefix or a path
	 * not cached by an si/mi action; an image cleared by RG or SG is loaded again.
	 */
	public Image getImage(String imageKey) {
		String[] parts = JBUtil.splitText(imageKey, ':');
		Hashtable imageCache = (Hashtable) resourceCaches.get(parts[0]);
		if (imageCache == null) {
			return null;
		}
		JBImage image = (JBImage) imageCache.get(parts[1]);
		if (image == null) {
			return null;
		}
		Image img = image.getImage();
		if (img == null) {
			image.createImage();
			img = image.getImage();
		}
		return img;
	}

	/**
	 * Cached under the text alone, using the default font.
	 */
	public Image getTextImage(String text) {
		Hashtable textCache = (Hashtable) resourceCaches.get("ti");
		if (textCache == null) {
			textCache = new Hashtable();
			resourceCaches.put("ti", textCache);
		}
		Image img = (Image) textCache.get(text);
		if (img == null) {
			img = gameConfig.getJBFont().getImage(text);
			textCache.put(text, img);
		}
		return img;
	}

	/**
	 * Cached under text plus font name, so "Play" with "big" is stored as "Playbig".
	 */
	public Image getTextImage(String text, String fontName) {
		Hashtable textCache = (Hashtable) resourceCaches.get("ti");
		if (textCache == null) {
			textCache = new Hashtable();
			resourceCaches.put("ti", textCache);
		}
		Image img = (Image) textCache.get(text + fontName);
		if (img == null) {
			img = gameConfig.getJBFont(fontName).getImage(text);
			textCache.put(text + fontName, img);
		}
		return img;
	}

	public void clearFonts() {
		gameConfig.clearFonts();
	}

	public JBMenuNode getMenuNode(String menuNodeId) {
		return (JBMenuNode) menuNodes.get(menuNodeId);
	}

	/**
	 * Drains the whole queue before sleeping; actions queued by handleEvent run in the same pass.
	 */
	public void run() {
		while (running) {
			while (actionQueue.size() > 0) {
				JBAction action = (JBAction) actionQueue.elementAt(0);
				actionQueue.removeElementAt(0);
				handleEvent(action);
			}

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The loop ends after the current pass and sleep.
	 */
	public void stopProcessing() {
		running = false;
	}

	/**
	 * Same key form as load_menu_xml, so the choice is selected again on the next menu load.
	 */
	public void saveMenuOption(JBMenuNode node, JBElement element, String selectedOption) {
		String key = node.getId() + "-" + element.getKey();
		menuSettings.putAndSave(key, selectedOption);
	}

    public JBGameConfig getJbGameConfig() {
        return gameConfig;
    }

    public boolean isMenuLoaded() {
        return isMenuLoaded;
    }

}
