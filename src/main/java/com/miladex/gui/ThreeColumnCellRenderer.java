/*
 * Renders each list entry, cast to TEDFoundEvent, by reusing one panel of three fixed-width
 * labels. The constructor builds that grid once, and every getListCellRendererComponent call
 * overwrites all three texts and the opacity and returns the same panel. Because one component
 * draws every row, any state that varies by row must be set on every call, or one row's values
 * would show in the next.
 */
package com.miladex.gui;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.miladex.net.TEDFoundEvent;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/**
 * Draws each TEDFoundEvent of the device list as three columns, name, address and MAC, lined up
 * under the column headings above the list.
 */
public class ThreeColumnCellRenderer extends JPanel implements ListCellRenderer {
    private JLabel nameLabel;
    private JLabel ipLabel;
    private JLabel macLabel;

    public ThreeColumnCellRenderer() {
        $$$setupUI$$$();
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        TEDFoundEvent device = (TEDFoundEvent) value;
        nameLabel.setText(device.netBIOSName);
        // As in TEDFoundEvent.toString, ports 80 and 0 are left out of the address.
        if ((device.port != 80) && (device.port != 0)) {
            ipLabel.setText(device.ipAddress + ":" + device.port);
        } else {
            ipLabel.setText(device.ipAddress);
        }
        macLabel.setText(device.macAddress);
        // The list is not opaque, so only the selected row paints a background of its own.
        setOpaque(isSelected);
        // The colour is set on every row but only shows when the row is opaque, which is only
        // while it is selected.
        setBackground(list.getSelectionBackground());
        return this;
    }

    /**
     * The name and address columns start under their headings in label3 of TED5000Installer, whose
     * padding spaces set them; the MAC column starts where a whole MAC still fits in the 575-wide
     * list, which can be left of its heading when the bold font is wide.
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        // One row of three columns with a 7-pixel left inset and no horizontal gap, so the name
        // column starts at x 7, the address column at 7 + 278 = 285 and the MAC column at 285 +
        // 160 = 445.
        setLayout(new GridLayoutManager(1, 3, new Insets(0, 7, 0, 0), 0, -1, false, false));
        nameLabel = new JLabel();
        add(nameLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(278, -1), new Dimension(278, -1), new Dimension(278, -1)));
        ipLabel = new JLabel();
        add(ipLabel, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(160, -1), new Dimension(160, -1), new Dimension(160, -1)));
        macLabel = new JLabel();
        // Unlike the other two, this column has no fixed size and may grow into what is left of
        // the row after 445 pixels. FILL_NONE with ANCHOR_WEST keeps the label at its own width on
        // the column's left edge.
        add(macLabel, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    }
}
