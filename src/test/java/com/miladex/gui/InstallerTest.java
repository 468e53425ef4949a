/*
 * Drives the installer's main window against one StandInDevice. Class setup starts the device,
 * builds and packs the window, and waits for the device to appear in the list; all tests then
 * share that window, list and row. Each button test first clears the selection and checks the
 * "Device not selected" error, then selects row 0 and checks the result, so no test depends on the
 * selection another left.
 */
package com.miladex.gui;

import com.miladex.StandInDevice;
import com.miladex.Windows;
import com.miladex.net.TEDFoundEvent;

import java.awt.FontMetrics;
import java.awt.Point;
import java.io.File;
import java.nio.file.Files;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The installer's window as main builds it, with one device stand-in on the network. main itself
 * and Close end the JVM, so they are left out.
 */
public class InstallerTest {
    static StandInDevice standIn;
    static TED5000Installer installer;
    static JList list;

    @BeforeClass
    public static void start() throws Exception {
        standIn = new StandInDevice("127.0.0.41", 18041, "TED-GUI", "00:04:A3:00:00:41");
        installer = new TED5000Installer();
        installer.pack();
        list = Windows.find(installer, JList.class, null);
        // Waits at most 200 × 50 ms, about ten seconds, for the first row. The device process
        // announces itself every three seconds, so several announcements fall within that time.
        for (int i = 0; i < 200 && list.getModel().getSize() == 0; i++) {
            Thread.sleep(50);
        }
    }

    @AfterClass
    public static void stop() {
        standIn.stop();
    }

    private static JButton button(String text) {
        return Windows.find(installer, JButton.class, text);
    }

    private static void assertNothingSelectedError(String button) throws Exception {
        list.clearSelection();
        Windows.clickLater(button(button));
        JDialog error = Windows.waitForDialog("Device not selected");
        assertEquals("Please select a TED 5000", Windows.find(error, JOptionPane.class, null).getMessage());
        // Disposing the modal error ends the queued click, which frees the event thread for the
        // test's next step.
        error.dispose();
    }

    @Test
    public void startShowsTheWindowWithItsParts() throws Exception {
        // The 16-pixel icon must load from beside TED5000Installer.
        assertEquals(16, new ImageIcon(TED5000Installer.class.getResource("footprint16.gif")).getIconWidth());
        assertNotNull(Windows.find(installer, TEDBackgroundPanel.class, null));
        assertNotNull(Windows.find(installer, JLabel.class, "is searching for TED Devices"));
        assertNotNull(Windows.find(installer, JLabel.class, "please select the device"));
        assertNotNull(button("Launch In Browser"));
        assertNotNull(button("Update Firmware"));
        assertEquals(button("Close"), installer.getRootPane().getDefaultButton());
        JProgressBar bar = Windows.find(installer, JProgressBar.class, null);
        assertEquals("Searching", bar.getString());
        // A value that has changed after 600 ms shows the bar is being animated rather than
        // standing still.
        int before = bar.getValue();
        Thread.sleep(600);
        assertNotEquals("the bar sweeps", before, bar.getValue());
    }

    @Test
    public void aFoundDeviceIsARowOfThreeColumnsUnderTheHeadings() throws Exception {
        assertEquals(1, list.getModel().getSize());
        TEDFoundEvent device = (TEDFoundEvent) list.getModel().getElementAt(0);
        ThreeColumnCellRenderer row = (ThreeColumnCellRenderer) list.getCellRenderer()
                .getListCellRendererComponent(list, device, 0, false, false);
        // A renderer component sits in no container, so it is sized to the list's width and laid
        // out by hand before its labels' x positions mean anything.
        row.setSize(list.getWidth(), row.getPreferredSize().height);
        row.doLayout();
        JLabel name = Windows.find(row, JLabel.class, "TED-GUI");
        JLabel ip = Windows.find(row, JLabel.class, "127.0.0.41:18041");
        JLabel mac = Windows.find(row, JLabel.class, "00:04:A3:00:00:41");
        // The MAC label's right edge, its x plus its preferred width, must stay within the list's
        // width.
        assertTrue("the whole MAC is inside the list", mac.getX() + mac.getPreferredSize().width <= list.getWidth());
        JLabel headings = Windows.find(installer, JLabel.class, "Device Name");
        FontMetrics metrics = headings.getFontMetrics(headings.getFont());
        String text = headings.getText();
        // Each column's left edge is moved into the heading label's coordinates and must be within
        // one pixel of the width of the heading text before that column's title. For example, with
        // the list at x 10 in the label, the name column at x 7 gives 17, so the text before
        // "Device Name" must measure 16 to 18 pixels.
        Point listAt = SwingUtilities.convertPoint(list, 0, 0, headings);
        assertEquals(metrics.stringWidth(text.substring(0, text.indexOf("Device Name"))), listAt.x + name.getX(), 1);
        assertEquals(metrics.stringWidth(text.substring(0, text.indexOf("IP Address"))), listAt.x + ip.getX(), 1);
    }

    @Test
    public void launchOpensTheSelectedDeviceInTheBrowser() throws Exception {
        assertNothingSelectedError("Launch In Browser");
        File log = new File("browser.log");
        // Deleted first, so a log left by an earlier run cannot end the wait below.
        log.delete();
        list.setSelectedIndex(0);
        // On the event thread, after the click that showed the error has finished.
        SwingUtilities.invokeAndWait(() -> button("Launch In Browser").doClick());
        for (int i = 0; i < 100 && !(log.exists() && new String(Files.readAllBytes(log.toPath())).contains("</html>")); i++) {
            Thread.sleep(100);
        }
        // Expected: the device's URL, carrying its port because the port is not 80, then the page
        // the device serves at / naming itself.
        assertEquals("http://127.0.0.41:18041\n<html><body><h1>TED-GUI</h1></body></html>\n",
                new String(Files.readAllBytes(log.toPath())));
    }

    @Test
    public void updateFirmwareOpensTheDialogForTheSelectedDevice() throws Exception {
        assertNothingSelectedError("Update Firmware");
        list.setSelectedIndex(0);
        // Clicked later, unlike at 294, because the dialog this opens is modal and would block the
        // event thread until it is disposed.
        Windows.clickLater(button("Update Firmware"));
        JDialog dialog = Windows.waitForDialog("Update Firmware");
        assertTrue(dialog instanceof UpdateFirmwareDialog);
        // The dialog names the device with its address but without the port.
        assertNotNull(Windows.find(dialog, JLabel.class, "TED-GUI (127.0.0.41)"));
        dialog.dispose();
    }
}
