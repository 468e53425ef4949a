/*
 * Builds and runs a modal Swing dialog that lists devices found on the network and lets the user
 * open a selected device in a browser or start a firmware update for it. The constructor first
 * calls $$$setupUI$$$ to create and lay out every component field, then wires the list model,
 * renderer and button listeners. An MCHPDetectServer is given mainPanel and searchBar, and each
 * TEDFoundEvent it reports is appended to listModel, which backs tedList. Both action buttons read
 * the list selection and cast it to TEDFoundEvent, so the list must hold only those events. main
 * packs and shows the dialog; because it is modal, main blocks until the dialog closes and then
 * exits the JVM.
 */
package com.miladex.gui;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.miladex.net.MCHPDetectServer;
import com.miladex.net.NetUtil;
import com.miladex.net.TEDFoundEvent;
import com.miladex.net.TEDFoundListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Modal dialog whose component fields are all assigned in $$$setupUI$$$, so they stay null until
 * that method has run.
 */
public class TED5000Installer extends JDialog {
    private JPanel contentPane;
    private JButton buttonOK;
    private JLabel copyrightLabel;
    private JPanel closePanel;
    private JPanel closeButtonPanel;
    /**
     * Outer panel fixed at 640 pixels wide; it holds a 110-pixel spacer above mainPanel.
     */
    private TEDBackgroundPanel mainMenuPanel;
    private JPanel mainPanel;
    private JList tedList;
    private JButton launchButton;
    private JButton updateFirmwareButton;
    private JPanel instructionPanel;
    private JPanel buttonPanel;
    private JPanel listPanel;
    /**
     * Shows the text "Searching" and is handed to the detection server together with mainPanel.
     */
    private JProgressBar searchBar;

    /**
     * Static and public, so it is replaced each time a dialog is constructed and can be reached
     * without a reference to the dialog.
     */
    public static MCHPDetectServer mchpServer;
    /**
     * Holds the TEDFoundEvent objects added by the server listener; the cell renderer and both
     * buttons read elements of this type.
     */
    DefaultListModel listModel;
    public TED5000Installer() {
        // Must come first: every field used below is created here, and calling anything on them
        // earlier would throw NullPointerException.
        $$$setupUI$$$();
        setContentPane(contentPane);
        setModal(true);
        getRootPane().setDefaultButton(buttonOK);
        // Turning off opacity stops these components from filling their own backgrounds, so
        // whatever the enclosing panels paint stays visible behind them.
        copyrightLabel.setOpaque(false);
        // 640 by 425 matches the preferred size given to this panel in the layout constraints;
        // pack can still resize it.
        mainMenuPanel.setSize(640,425);
        mainPanel.setOpaque(false);
        mainMenuPanel.setOpaque(false);
        
        // The model has to exist before the detection server starts reporting devices, because the
        // listener appends to it.
        listModel = new DefaultListModel();
        
        // Close disposes the dialog and then ends the whole program, detection work included.
        buttonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onOK();
                System.exit(0);
            }
        });
        tedList.setOpaque(false);
        instructionPanel.setOpaque(false);
        buttonPanel.setOpaque(false);
        listPanel.setOpaque(false);
        tedList.setModel(listModel);
        // The renderer draws each TEDFoundEvent row; the bold header label above the list spaces
        // out the column titles to match.
        tedList.setCellRenderer(new ThreeColumnCellRenderer());
        // start the server to auto detect MCHP devices
        mchpServer = new MCHPDetectServer(mainPanel,searchBar);
        // Every reported event is appended as a new row with no duplicate check, so a device
        // reported twice appears twice.
        mchpServer.addTEDFoundListener(new TEDFoundListener() {
            public void tedFound(TEDFoundEvent event) {
                listModel.addElement(event);
            }
        });
        launchButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // getSelectedValue returns null when nothing is selected, which leads to the error
                // dialog below.
                Object selected = tedList.getSelectedValue();
                if (selected !=null) {
                    TEDFoundEvent device = (TEDFoundEvent)selected;
                    String url = "http://" +device.ipAddress;
                    if (device.port != 0) {
                        if (device.port != 80) {
                            url += ":" +device.port;
                        }
                    }
                    NetUtil.openURL(url);
                } else {
                       // Using mainPanel as parent places the message over the dialog.
                       JOptionPane.showMessageDialog(mainPanel,"Please select a TED 5000","Device not selected",JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        updateFirmwareButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                Object selected = tedList.getSelectedValue();
                UpdateFirmwareDialog dialog;
                if (selected !=null) {
                    TEDFoundEvent device = (TEDFoundEvent)selected;
                    // The firmware dialog receives the selected event, so it has the same address
                    // and port the launch button uses.
                    dialog = new UpdateFirmwareDialog(device);
                    
                    dialog.pack();
                    dialog.setLocationRelativeTo(null);// center on activation screen
                    dialog.setVisible(true);
                    
                } else {
                    JOptionPane.showMessageDialog(mainPanel,"Please select a TED 5000","Device not selected",JOptionPane.ERROR_MESSAGE);
                }
            }
        });
    }

    /**
     * Only disposes; the Close listener calls System.exit right after this returns.
     */
    private void onOK() {
        dispose();
    }

    /**
     * Entry point: builds the dialog, sets its icon and title, centers it and shows it.
     */
    public static void main(String[] args) {
        TED5000Installer dialog = new TED5000Installer();
        dialog.pack();
        // The icon is looked up relative to this class, that is, inside the com/miladex/gui
        // package.
        ImageIcon icon = new ImageIcon(TED5000Installer.class.getResource("footprint16.gif"));
        Image img = icon.getImage();
        dialog.setIconImage(img);
        dialog.setTitle("TED5000 Installation Utility");
        dialog.setLocationRelativeTo(null);// center on activation screen
        // The dialog is modal, so this call blocks until it is hidden; closing through the window
        // frame hides it without going through the Close listener, and the exit below then ends
        // the program.
        dialog.setVisible(true);
        System.exit(0);
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        contentPane = new JPanel();
        // Four rows by two columns: column 0 holds only a vertical spacer in row 1, while column 1
        // holds a top spacer, mainMenuPanel, buttonPanel and closePanel in rows 0 to 3.
        contentPane.setLayout(new GridLayoutManager(4, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        contentPane.setBackground(new Color(-1));
        contentPane.setEnabled(true);
        contentPane.putClientProperty("html.disable", new Boolean(false));
        closePanel = new JPanel();
        closePanel.setLayout(new GridLayoutManager(1, 3, new Insets(0, 5, 5, 5), -1, -1, false, false));
        closePanel.setBackground(new Color(-1));
        contentPane.add(closePanel, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, 1, null, null, null));
        final Spacer spacer1 = new Spacer();
        closePanel.add(spacer1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        closeButtonPanel = new JPanel();
        closeButtonPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        closePanel.add(closeButtonPanel, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, 3, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        buttonOK = new JButton();
        buttonOK.setText("Close");
        closeButtonPanel.add(buttonOK, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        copyrightLabel = new JLabel();
        copyrightLabel.setText("Copyright 2009. Example Devices Inc. All Rights Reserved.");
        closePanel.add(copyrightLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer2 = new Spacer();
        contentPane.add(spacer2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final Spacer spacer3 = new Spacer();
        contentPane.add(spacer3, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        mainMenuPanel = new TEDBackgroundPanel();
        mainMenuPanel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        // The 425-pixel preferred height matches the 110-pixel spacer in row 0 plus the 315-pixel
        // mainPanel in row 1.
        contentPane.add(mainMenuPanel, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, new Dimension(640, 425), new Dimension(640, -1), new Dimension(640, -1)));
        mainPanel = new JPanel();
        // Three rows: instructions and search bar (50 pixels high), the bold column header, and
        // the list panel (315 pixels high).
        mainPanel.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        mainMenuPanel.add(mainPanel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, new Dimension(640, 315), new Dimension(640, 315), new Dimension(640, 315)));
        instructionPanel = new JPanel();
        instructionPanel.setLayout(new GridBagLayout());
        mainPanel.add(instructionPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, new Dimension(-1, 50), new Dimension(-1, 50), new Dimension(-1, 50)));
        final JLabel label1 = new JLabel();
        Font label1Font = label1.getFont();
        // Size 10 keeps each long instruction line narrow; the text is split across two labels
        // because a plain-text JLabel does not wrap.
        label1.setFont(new Font(label1Font.getName(), label1Font.getStyle(), 10));
        label1.setText("The Installation Utility is searching for TED Devices on your network. It may take a minute for a TED 5000 to  ");
        GridBagConstraints gbc;
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        instructionPanel.add(label1, gbc);
        final JLabel label2 = new JLabel();
        Font label2Font = label2.getFont();
        label2.setFont(new Font(label2Font.getName(), label2Font.getStyle(), 10));
        label2.setText("appear on the list. Once the device is found, please select the device and press one of the buttons below.");
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        instructionPanel.add(label2, gbc);
        // With string painting on, the bar shows "Searching" instead of a percentage.
        searchBar = new JProgressBar();
        searchBar.setString("Searching");
        searchBar.setStringPainted(true);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        instructionPanel.add(searchBar, gbc);
        listPanel = new JPanel();
        // The list sits in the middle column, and the two growing spacers on either side center
        // its 575-pixel width inside the 640-pixel panel.
        listPanel.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        mainPanel.add(listPanel, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, new Dimension(-1, 315), new Dimension(-1, 315), new Dimension(-1, 315)));
        tedList = new JList();
        listPanel.add(tedList, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, new Dimension(575, -1), new Dimension(575, 50), new Dimension(575, -1)));
        final Spacer spacer4 = new Spacer();
        listPanel.add(spacer4, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        final Spacer spacer5 = new Spacer();
        listPanel.add(spacer5, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        final JLabel label3 = new JLabel();
        Font label3Font = label3.getFont();
        label3.setFont(new Font(label3Font.getName(), Font.BOLD, label3Font.getSize()));
        // The column titles are positioned with runs of spaces rather than separate components, so
        // their alignment with the rows depends on this exact string and the default font.
        label3.setText("             Device Name                                               IP Address                                          MAC Address");
        mainPanel.add(label3, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer6 = new Spacer();
        mainMenuPanel.add(spacer6, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, new Dimension(-1, 110), new Dimension(-1, 110), new Dimension(-1, 110)));
        buttonPanel = new JPanel();
        // Centered flow layout with a spacer between the two buttons.
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        contentPane.add(buttonPanel, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        launchButton = new JButton();
        launchButton.setText("Launch In Browser");
        buttonPanel.add(launchButton);
        final Spacer spacer7 = new Spacer();
        buttonPanel.add(spacer7);
        updateFirmwareButton = new JButton();
        updateFirmwareButton.setText("Update Firmware");
        buttonPanel.add(updateFirmwareButton);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        // Returns the root panel built in $$$setupUI$$$, so it is only non-null after
        // construction.
        return contentPane;
    }

}
