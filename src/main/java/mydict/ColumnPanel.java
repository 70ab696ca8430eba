/*
 * ColumnPanel is a white row that shows a checkbox followed by a text label for one table column.
 * It keeps the column name and model index alongside the widgets. It listens to its own mouse
 * clicks and flips the checkbox when a click lands on it.
 */
package mydict;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

class ColumnPanel extends JPanel implements  MouseListener {
	JCheckBox checkbox;
	JLabel label;
	String name;
	int column_num;
	ColumnPanel(){
	}
	ColumnPanel(String name,int num){
		this.name = name;
		column_num = num;
		setName(name);
		setBackground(Color.white);
		FlowLayout flowLayout = new FlowLayout();
		flowLayout.setAlignment(FlowLayout.LEFT);
		flowLayout.setVgap(0);
		setLayout(flowLayout);
		checkbox = new JCheckBox();
		label = new JLabel();
		label.setText(name);
		this.add(checkbox);
		this.add(label);
		
		System.out.println("addMouseListener");
		this.addMouseListener(this);
		// This lookup only prints the child found at a fixed point. It does not change the panel's
		// state.
		Component test = this.getComponentAt(15, 10);
		System.out.println("Test:" + test);
	}
	@Override
	public void mouseClicked(MouseEvent e) {
		
		System.out.println("mouseClicked2()");
		Point p = e.getPoint();
		System.out.println("p:" + p);
		// getComponentAt returns the child under the point. When no child is there, it returns the
		// panel itself.
		Component comp = this.getComponentAt(p);
		// Only a hit on the checkbox child toggles it. A click on the label or on empty panel
		// space returns without changing anything.
		if(comp == null || !(comp instanceof JCheckBox)) {
			System.out.println("no JCheckBox:" + comp);
			System.out.println("visible:" + this.isVisible());
			return;
		}
		JCheckBox cb = (JCheckBox)comp;
		boolean selected = cb.isSelected();
		cb.setSelected(!selected);
		this.repaint();
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}
	
}
