package com.rennolix.jbf.menu;

import com.rennolix.jbf.JBAction;
import com.rennolix.jbf.JBManager;
import com.rennolix.jbf.util.JBUtil;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The menu screen. Until the menu is loaded it shows the intro image; then it shows node "M0" and
 * whichever node the actions open.
 */
public class JBMainMenuCanvas extends Canvas implements Runnable {

    /**
     * Set while the game screen is shown; the canvas then stops repainting.
     */
    public boolean isPaused = false;

    private boolean running = true;
    private JBMenuNode currentNode;

    public JBMainMenuCanvas() {
        // Full screen mode makes getWidth and getHeight cover the whole display, which the layout
        // below relies on.
        setFullScreenMode(true);
    }

    /**
     * The state goes to JBMenuNode.refreshVisibleElements: null for the plain menu, or one of the
     * version check and top score states.
     */
    public void setCurrentNode(JBMenuNode node, String state) {
        // The node must not be null. getMenuNode returns null for an unknown id.
        node.refreshVisibleElements(state);
        currentNode = node;
        repaint();
    }

    public JBMenuNode getCurrentNode() {
        return currentNode;
    }

    public void stopProcessing() {
        running = false;
    }

    /**
     * Asks the manager to load the menu, opens "M0" once it is loaded, then repaints about 20
     * times a second until stopProcessing.
     */
    public void run() {
        // Queued rather than called directly, so parsing runs on the manager thread while this
        // loop keeps painting the intro.
        JBManager.getInstance().addAction(new JBAction(this, "load_menu_xml:"));
        while (running) {
            // Waits for isMenuLoaded, so stored options are restored before the node first shows.
            if (currentNode == null && JBManager.getInstance().isMenuLoaded()) {
                setCurrentNode(JBManager.getInstance().getMenuNode("M0"), null);
            }
            if (!isPaused) {
                repaint();
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Up and down move the selection, fire sends the selected element's action, or steps an
     * element without one to its next option and stores it.
     */
    protected void keyPressed(int keyCode) {
        // Read once, since another thread may change currentNode during this call.
        JBMenuNode node = currentNode;
        if (node == null) {
            return;
        }
        int gameAction = getGameAction(keyCode);
        if (gameAction == UP) {
            node.selectPrevElement();
        } else if (gameAction == DOWN) {
            node.selectNextElement();
        } else if (gameAction == FIRE) {
            Vector visible = node.getVisibleElements();
            int index = node.getSelectedElementIndex();
            // The index may be out of range for the visible list. Fire then does nothing.
            if (index >= 0 && index < visible.size()) {
                JBElement element = (JBElement) visible.elementAt(index);
                if (element.getAction() != null) {
                    // Queued, so the action runs on the manager thread and not on the key event
                    // thread.
                    JBManager.getInstance().addAction(new JBAction(this, element.getAction()));
                } else if (element.getSelectedOption() != null) {
                    JBManager.getInstance().saveMenuOption(node, element, element.selectNextOption());
                }
            }
        }
        repaint();
    }

    protected void paint(Graphics g) {
        int width = getWidth();
        int height = getHeight();
        g.setColor(0x000000);
        g.fillRect(0, 0, width, height);

        JBManager manager = JBManager.getInstance();
        JBMenuNode node = currentNode;
        if (node == null) {
            // Null until an "si:/res/intro.png" action has loaded it. Only the black screen shows
            // until then.
            Image intro = manager.getImage("si:/res/intro.png");
            if (intro != null) {
                g.drawImage(intro, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
            return;
        }

        Vector bgImages = node.getBGImages();
        for (int i = 0; i < bgImages.size(); i++) {
            JBBGImage bg = (JBBGImage) bgImages.elementAt(i);
            Image img = manager.getImage(bg.getPath());
            if (img != null) {
                // On a 240-pixel-wide screen, HCENTER gives x 120 and RIGHT gives 240, before the
                // image's own offset.
                int x = bg.getAlignH() == Graphics.HCENTER ? width / 2 : bg.getAlignH() == Graphics.RIGHT ? width : 0;
                int y = bg.getAlignV() == Graphics.VCENTER ? height / 2 : bg.getAlignV() == Graphics.BOTTOM ? height : 0;
                g.drawImage(img, x + bg.getX(), y + bg.getY(), bg.getAlignH() | bg.getAlignV());
            }
        }

        // The title is one line per ";"; an empty line is a gap of the previous line's height.
        int y = node.getTop_space();
        int lineHeight = 0;
        String[] lines = JBUtil.splitText(node.getTitle(), ';');
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].length() > 0) {
                Image img = manager.getTextImage(lines[i], node.getFontKey());
                drawAligned(g, node, img, y, Graphics.TOP);
                // A leading empty line adds no gap, since lineHeight is still 0.
                lineHeight = img.getHeight();
            }
            y += lineHeight;
        }
        y += node.getTitle_padding();

        Image button = imageOf(node.getButtonPath());
        Image selectedButton = imageOf(node.getSelectedButtonPath());
        Vector visible = node.getVisibleElements();
        int selected = node.getSelectedElementIndex();
        // Without a button image, rows take the height of the last title line.
        int rowHeight = button != null ? button.getHeight() : lineHeight;
        // Scrolls up when the selected row would end below the bottom space.
        int overflow = y + (selected + 1) * rowHeight - (height - node.getBottom_space());
        if (overflow > 0) {
            y -= overflow;
        }
        for (int i = 0; i < visible.size(); i++) {
            JBElement element = (JBElement) visible.elementAt(i);
            int rowCentre = y + rowHeight / 2;
            Image back = i == selected ? selectedButton : button;
            if (back != null) {
                drawAligned(g, node, back, rowCentre, Graphics.VCENTER);
            }
            Image text = manager.getTextImage(element.getTitle(), node.getFontKey());
            Image option = null;
            int textWidth = text.getWidth();
            if (element.getSelectedOption() != null) {
                option = manager.getTextImage(element.getSelectedOption(), node.getFontKey());
                textWidth += option.getWidth();
            }
            // On a button the text is centred on it.
            int x = alignedX(node, textWidth);
            if (back != null) {
                // A 200-wide button with 120-wide text puts the text 40 pixels in from the
                // button's left edge.
                x = alignedX(node, back.getWidth()) + (back.getWidth() - textWidth) / 2;
            }
            g.drawImage(text, x, rowCentre, Graphics.LEFT | Graphics.VCENTER);
            if (option != null) {
                g.drawImage(option, x + text.getWidth(), rowCentre, Graphics.LEFT | Graphics.VCENTER);
            }
            y += rowHeight;
        }
    }

    private void drawAligned(Graphics g, JBMenuNode node, Image img, int y, int anchorV) {
        g.drawImage(img, alignedX(node, img.getWidth()), y, Graphics.LEFT | anchorV);
    }

    /**
     * The left edge of something this wide placed at the left space, the right space or centred
     * between them, as the node aligns.
     */
    private int alignedX(JBMenuNode node, int width) {
        // getAlign must not be null. Any value other than "right" or "center" aligns left.
        if (node.getAlign().equals("right")) {
            return getWidth() - node.getRight_space() - width;
        } else if (node.getAlign().equals("center")) {
            // Screen 240, left space 10, right space 30 and width 100 give (10 + 240 - 30 - 100) /
            // 2 = 60. The box is centred between 10 and 210.
            return (node.getLeft_space() + getWidth() - node.getRight_space() - width) / 2;
        }
        return node.getLeft_space();
    }

    /**
     * A node may have no button image; its path is then empty.
     */
    private Image imageOf(String path) {
        if (path == null || path.length() == 0) {
            return null;
        }
        return JBManager.getInstance().getImage(path);
    }
}
