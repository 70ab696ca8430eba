/*
 * Shows each ColumnPanel value itself as the list row, recolored with the list's selection or
 * normal colors; a value of any other type fails the cast.
 */
package mydict;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

//ColumnPanel をそのままリストの行として、選択色をつけて表示する
class MyCellRenderer implements ListCellRenderer {

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		ColumnPanel panel = (ColumnPanel)value;
		panel.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
		panel.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
		return panel;
	}
}
