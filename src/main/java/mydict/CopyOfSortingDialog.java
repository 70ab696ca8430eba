/*
 * CopyOfSortingDialog is a modal dialog that lists every column of the viewer's rank table model,
 * one ColumnPanel per column. Columns the table currently shows come first, in on-screen order,
 * with their checkboxes ticked. The columns that are not shown follow them. The column that holds
 * the table's primary sort key gets a marker appended to its label. The panel tree is built lazily
 * through the getJ* methods, each of which caches its component in a field. The list model those
 * methods create must exist before initialize fills it.
 */
package mydict;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.border.BevelBorder;

public class CopyOfSortingDialog extends JDialog {
	private MyDict mydict = null;
	private Viewer viewer = null;
	private JPanel jContentPane_setting = null;
	private JButton jButton_ok = null;
	private JButton jButton_cancel = null;
	private JPanel jPanel_button = null;
	private JPanel jPanel_center = null;
	private JButton jButton_up = null;
	private JButton jButton_down = null;
	private JButton jButton_target = null;
	private JLabel jLabel_width = null;
	private JTextField jTextField_width = null;
	private JPanel jPanel_width = null;

	/**
	 * One ColumnPanel per model column, indexed by model column number.
	 */
	private ColumnPanel[] items = null;
	/**
	 * This text is appended to the label of the primary sort column.
	 */
	final private String SORT_TARGET = " (ソート対象)";
	
	private JList jList_items = null;
	/**
	 * The model is created inside getJList_items. It stays null until the content pane has been
	 * built.
	 */
	private DefaultListModel model = null;
	private JPanel jPanel_updown = null;
	private JButton jButton_select = null;
	private JButton jButton_no_show = null;
	private JPanel jPanel_items = null;
	/**
	 * The dialog is modal, so setVisible(true) blocks the caller until the dialog closes. The
	 * dialog must therefore be fully initialised before that call.
	 */
	public CopyOfSortingDialog(MyDict mydict) {
		super(mydict.viewer.jFrame_main, true);

		this.mydict = mydict;
		this.viewer = mydict.viewer;
		initialize();

		this.setLocationRelativeTo(mydict.viewer.jFrame_main);
		this.setVisible(true);

	}
	private void initialize() {
		this.setSize(new Dimension(300,300));
		// Building the content pane reaches getJList_items through the center and items panels,
		// and that call creates model. This step has to come before the loops below call
		// model.addElement.
		this.setContentPane(getJPanel_setting());
		this.setTitle("テーブルの表示とソートの設定");
		
		// Closing the window takes the same path as the Cancel button.
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				tell_cancel();
			}
		});
		// Every model column gets a panel, including hidden ones. namelist starts with all of them
		// in model order and shrinks as displayed columns are matched.
		int num_all = viewer.defaultTableModel_rank.getColumnCount();
		items = new ColumnPanel[num_all];
		LinkedList<ColumnPanel> namelist = new LinkedList<ColumnPanel>();
		for(int i=0;i<num_all;i++) {
			String itemname = viewer.defaultTableModel_rank.getColumnName(i);
			items[i] = new ColumnPanel(itemname,i);
			namelist.add(items[i]);
		}
		//表示テーブルの順に表示する。
		int num_displayed = viewer.jTable_rank.getColumnCount();
		
		//ソート対象に(ソート対象)を付加する。
		List sortkeys = viewer.tableRowSorter.getSortKeys();
		// Only the first sort key is used. col stays -1 when there are no sort keys, and no
		// column_num is negative, so then no label is marked.
		RowSorter.SortKey key = null;
		int col = -1;
		if(!sortkeys.isEmpty()) {
			key = (RowSorter.SortKey)sortkeys.get(0);
		}
		if(key != null) {
			col = key.getColumn();
		}

		// For each displayed column i, the loop scans namelist and moves the panel whose name
		// matches into the model. Panels are matched by name, not by index. For example, if the
		// model has A, B, C and the table shows C then A, the model receives C, then A, then B.
		for(int i=0;i<num_displayed;i++) {
			String itemname = viewer.jTable_rank.getColumnName(i);
			
			//まずはテーブルに表示されているものから表示順に配置
			for(Iterator it = namelist.iterator(); it.hasNext();) {
				ColumnPanel item = (ColumnPanel)it.next();
				// A panel is marked only while it is still in namelist. Each panel is checked on
				// every pass until it is moved, so the marker is set at most once.
				if(col == item.column_num) {
					//ソート対象に(ソート対象)を付加する。
					item.label.setText(item.name + SORT_TARGET);
				}
				// A match is ticked, added to the list model and then removed through the
				// iterator. Removing it this way keeps the scan valid and stops the panel from
				// being matched again.
				if(itemname.equals(item.name)) {
					item.checkbox.setSelected(true);
					System.out.println("ADD1: " + item.name);
					model.addElement(item);
					it.remove();
				}
			}
			//表示されていない列は、最後の表示列の後に並べる
			for(Iterator it = namelist.iterator(); it.hasNext();) {
				ColumnPanel item = (ColumnPanel)it.next();
				// The leftovers are appended only on the last pass, after every displayed column
				// has been moved, so hidden columns end up after the displayed ones. When the
				// table shows no columns, this loop body never runs and the list stays empty.
				if(i == num_displayed - 1) {
					System.out.println("ADD2: " + item.name);
					model.addElement(item);
				}
			}
		}
	}
	
	/**
	 * This method initializes jContentPane
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel_setting() {
		// Each getter builds its component once and returns the cached field on later calls.
		if (jContentPane_setting == null) {
			jContentPane_setting = new JPanel();
			jContentPane_setting.setLayout(new BorderLayout());
			jContentPane_setting.add(getJPanel_button(), BorderLayout.SOUTH);
			jContentPane_setting.add(getJPanel_center(), BorderLayout.CENTER);
		}
		return jContentPane_setting;
	}

	/**
	 * This method initializes jButton_ok
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getJButton_ok() {
		if (jButton_ok == null) {
			jButton_ok = new JButton();
			jButton_ok.setText("OK");
			jButton_ok.setPreferredSize(new Dimension(100, 20));
			jButton_ok
			.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					tell_ok();
				}
			});
		}
		return jButton_ok;
	}

	/**
	 * This method initializes jButton_cancel
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getJButton_cancel() {
		if (jButton_cancel == null) {
			jButton_cancel = new JButton();
			jButton_cancel.setText("キャンセル");
			jButton_cancel.setPreferredSize(new Dimension(100, 20));
			jButton_cancel
			.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					tell_cancel();
				}
			});
		}
		return jButton_cancel;
	}

	/**
	 * This method initializes jPanel_button
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel_button() {
		if (jPanel_button == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(FlowLayout.RIGHT);
			jPanel_button = new JPanel();
			jPanel_button.setLayout(flowLayout);
			jPanel_button.add(getJButton_ok(), null);
			jPanel_button.add(getJButton_cancel(), null);
		}
		return jPanel_button;
	}

	/**
	 * This method initializes jPanel_center
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel_center() {
		if (jPanel_center == null) {
			jPanel_center = new JPanel();
			jPanel_center.setLayout(new BorderLayout());
			jPanel_center.add(getJPanel_items(), BorderLayout.CENTER);
			jPanel_center.add(getJPanel_updown(), BorderLayout.EAST);
			jPanel_center.add(getJPanel_width(), BorderLayout.SOUTH);
		}
		return jPanel_center;
	}
	void tell_cancel() {
	}
	void tell_ok() {
	}
	/**
	 * This method initializes jButton_up
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getJButton_up() {
		if (jButton_up == null) {
			jButton_up = new JButton();
			jButton_up.setText("上へ");
			jButton_up.setPreferredSize(new Dimension(100, 20));
			jButton_up
			.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					System.out.println("actionPerformed()");
				}
			});
		}
		return jButton_up;
	}

	/**
	 * This method initializes jButton_down
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getJButton_down() {
		if (jButton_down == null) {
			jButton_down = new JButton();
			jButton_down.setText("下へ");
			jButton_down.setPreferredSize(new Dimension(100, 20));
			jButton_down
			.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					System.out.println("actionPerformed()");
				}
			});
		}
		return jButton_down;
	}

	/**
	 * This method initializes jButton_target
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getJButton_target() {
		if (jButton_target == null) {
			jButton_target = new JButton();
			jButton_target.setText("ソート対象");
			jButton_target.setPreferredSize(new Dimension(100, 20));
			jButton_target
			.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					System.out.println("actionPerformed()");
				}
			});
		}
		return jButton_target;
	}

	/**
	 * This method initializes jTextField_width
	 *
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextField_width() {
		if (jTextField_width == null) {
			jTextField_width = new JTextField();
			jTextField_width.setPreferredSize(new Dimension(50, 20));
		}
		return jTextField_width;
	}

	/**
	 * This method initializes jPanel_width
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel_width() {
		if (jPanel_width == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.insets = new Insets(8, 3, 8, 5);
			gridBagConstraints.gridx = -1;
			gridBagConstraints.gridy = -1;
			gridBagConstraints.weightx = 1.0D;
			gridBagConstraints.fill = GridBagConstraints.VERTICAL;
			jPanel_width = new JPanel();
			jPanel_width.setLayout(flowLayout);
			jLabel_width = new JLabel();
			jLabel_width.setText("選択した列の幅");
			jPanel_width.add(jLabel_width, null);
			jPanel_width.add(getJTextField_width(), null);
		}
		return jPanel_width;
	}

	/**
	 * The list displays ColumnPanel objects through MyCellRenderer. Because the rows are rendered
	 * images rather than live components, clicks have to be handled by this listener on the list
	 * itself.
	 */
	private JList getJList_items() {
		if (jList_items == null) {
			jList_items = new JList();
			model = new DefaultListModel();
			jList_items.setModel(model);
			jList_items.setCellRenderer(new MyCellRenderer());
			// With single selection, at most one column is selected at a time.
			jList_items.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			jList_items.addMouseListener(new MouseListener() {
				public void mouseEntered(MouseEvent e) {
				}
				public void mouseExited(MouseEvent e) {
				}
				public void mousePressed(MouseEvent e) {
				}
				public void mouseReleased(MouseEvent e) {
				}
				public void mouseClicked(MouseEvent e) {
					Point p = e.getPoint();
					int index = jList_items.locationToIndex(p);
					// locationToIndex returns -1 when it cannot find a cell, for example when the
					// list is empty.
					if(index < 0)
						return;
					// The click is treated as a checkbox hit only when its x coordinate is
					// strictly between 10 and 20 pixels from the list's left edge. For example, x
					// = 15 flips the checkbox and x = 20 does not. Afterwards repaint redraws the
					// row with its new state.
					ColumnPanel item = (ColumnPanel)model.getElementAt(index);
					if(item == null)
						return;
					// チェックボックスの位置がクリックされたら選択を反転する
					if(p.x > 10 && p.x < 20) {
						item.checkbox.setSelected(!item.checkbox.isSelected());
						repaint();
					}
				}
			}
			);
		}
		return jList_items;
	}
	/**
	 * This method initializes jPanel_updown
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel_updown() {
		// The five buttons are stacked in one GridBagLayout column, in rows 0 to 4, with 5-pixel
		// insets around each.
		if (jPanel_updown == null) {
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints7.gridx = 0;
			gridBagConstraints7.gridy = 4;
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints6.gridy = 3;
			gridBagConstraints6.gridx = 0;
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints5.gridy = 2;
			gridBagConstraints5.gridx = 0;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints1.gridy = 1;
			gridBagConstraints1.gridx = 0;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints.gridy = 0;
			gridBagConstraints.gridx = 0;
			jPanel_updown = new JPanel();
			jPanel_updown.setLayout(new GridBagLayout());
			jPanel_updown.add(getJButton_up(), gridBagConstraints);
			jPanel_updown.add(getJButton_down(), gridBagConstraints1);
			jPanel_updown.add(getJButton_select(), gridBagConstraints5);
			jPanel_updown.add(getJButton_no_show(), gridBagConstraints6);
			jPanel_updown.add(getJButton_target(), gridBagConstraints7);
		}
		return jPanel_updown;
	}
	/**
	 * This method initializes jButton_select
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getJButton_select() {
		if (jButton_select == null) {
			jButton_select = new JButton();
			jButton_select.setText("表示");
			jButton_select.setPreferredSize(new Dimension(100, 20));
			jButton_select
			.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					System.out.println("actionPerformed()");
				}
			});
		}
		return jButton_select;
	}
	/**
	 * This method initializes jButton_no_show
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getJButton_no_show() {
		if (jButton_no_show == null) {
			jButton_no_show = new JButton();
			jButton_no_show.setText("非表示");
			jButton_no_show.setMnemonic(KeyEvent.VK_UNDEFINED);
			jButton_no_show.setPreferredSize(new Dimension(100, 20));
			jButton_no_show
			.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					System.out.println("actionPerformed()");
				}
			});
		}
		return jButton_no_show;
	}
	/**
	 * This method initializes jPanel_items
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel_items() {
		if (jPanel_items == null) {
			jPanel_items = new JPanel();
			jPanel_items.setLayout(new BorderLayout());
			jPanel_items.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			jPanel_items.add(getJList_items(), BorderLayout.CENTER);
		}
		return jPanel_items;
	}
}
