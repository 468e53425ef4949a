/*
 * Test helpers that find Swing components by type and visible text through a depth-first walk of
 * the component tree, click buttons on the event thread, and poll the open windows for a dialog by
 * its title.
 */
package com.miladex;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import static org.junit.Assert.fail;

/**
 * Finds the components and windows that a test drives, as a user would by their text.
 */
public class Windows {
    public static <T extends Component> T find(Container root, Class<T> type, String text) {
        for (Component c : root.getComponents()) {
            String shown = c instanceof JLabel ? ((JLabel) c).getText()
                    : c instanceof AbstractButton ? ((AbstractButton) c).getText() : null;
            // A null text matches any component of the type. Otherwise only a JLabel or
            // AbstractButton whose text contains it matches, so part of a longer heading is
            // enough. A component is checked before its children, and the first match wins.
            if (type.isInstance(c) && (text == null || (shown != null && shown.contains(text)))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks on the event thread without waiting, since the click may open a modal dialog. */
    public static void clickLater(final AbstractButton button) {
        SwingUtilities.invokeLater(() -> button.doClick());
    }

    public static JDialog waitForDialog(String title) throws InterruptedException {
        // Polls 200 times with a 50 ms pause, about ten seconds, before failing. isShowing skips
        // dialogs that are already hidden or disposed.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
                    return (JDialog) w;
                }
            }
            Thread.sleep(50);
        }
        fail("no dialog \"" + title + "\"");
        return null;
    }
}
