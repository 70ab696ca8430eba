/*
 * Builds a modal dialog that lists every column of the viewer's rank table as one row, holding its
 * name, a 表示/非表示 choice and a ソート mark. `initialize` reads the viewer's table model, its visible
 * columns with their widths, and its first sort key, then fills the dialog's own table model. Each
 * widget is built once by a lazy getter that caches it in a field, and `getJTable_items` also
 * creates that model, so the panels must be built before any row is added. Clicking a row moves
 * the single sort mark to it, and the OK button, the cancel button and closing the window call
 * `tell_ok` or `tell_cancel`.
 */
package mydict;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SortingDialog extends JDialog{
	private MyDict mydict = null;
	private Viewer viewer = null;
	private JPanel jContentPane_setting = null;
	private JButton jButton_ok = null;
	private JButton jButton_cancel = null;
	private JPanel jPanel_button = null;
	private JPanel jPanel_center = null;
	private JButton jButton_up = null;
	private JButton jButton_down = null;
	/**
	 * One entry per model column of the viewer's rank table, indexed by model column number,
	 * filled in `initialize`.
	 */
	private ColumnData[] items = null;

	private JPanel jPanel_updown = null;
	private JScrollPane jScrollPane_items = null;
	private JTable jTable_items = null;

	/**
	 * Created inside `getJTable_items`, so it stays null until the content pane has been built.
	 */
	private DefaultTableModel model = null;
	
	public SortingDialog(MyDict mydict){
		// The dialog is modal and owned by the main frame, so `setVisible(true)` below blocks and
		// the constructor returns only after the dialog closes.
		super(mydict.viewer.jFrame_main, true);
		this.mydict = mydict;
		this.viewer = mydict.viewer;
		initialize();
		setLocationRelativeTo(mydict.viewer.jFrame_main);
		setVisible(true);
	}

	private void initialize(){
		setSize(new Dimension(300, 240));
		// Must come before the row-filling code below, because building the panels is what creates
		// `model` through `getJTable_items`.
		setContentPane(getJPanel_setting());
		setTitle("テーブルの表示とソートの設定");
		this.addWindowListener(new WindowAdapter(){
			@Override
			public void windowClosing(WindowEvent e) {
				tell_cancel();
			}});

		// Counts columns of the table model, not of the view, so hidden or removed view columns
		// are included too.
		int num_all = viewer.defaultTableModel_rank.getColumnCount();
		items = new ColumnData[num_all];
		// Working list of columns not yet added as rows; entries are removed as they are placed.
		LinkedList<ColumnData> namelist = new LinkedList<ColumnData>();
		for(int i=0; i<num_all; i++){
			String itemname = viewer.defaultTableModel_rank.getColumnName(i);
			items[i] = new ColumnData(itemname, i);
			namelist.add(items[i]);
		}

		int num_displayed = viewer.jTable_rank.getColumnCount();
		TableColumnModel columnModel = viewer.jTable_rank.getColumnModel();


		// Only the first sort key is used; `sortedColumn` stays -1 when the table is unsorted,
		// which matches no `column_num`.
		List sortkeys = viewer.tableRowSorter.getSortKeys();
		RowSorter.SortKey key = null;
		int sortedColumn = -1;
		if(!sortkeys.isEmpty()){
			key = (RowSorter.SortKey)sortkeys.get(0);
		}
		if(key != null){
			// Sort keys carry model column indexes, which is why this is compared with
			// `column_num` rather than a view position.
			sortedColumn = key.getColumn();
		}
		// Displayed columns are listed first, in their on-screen order
		for(int i=0; i<num_displayed; i++){
			String itemname = viewer.jTable_rank.getColumnName(i);
			// A width of 0 is taken as hidden: such a column gets its width recorded but is not
			// marked selected and stays in `namelist`.
			int length =columnModel.getColumn(i).getWidth();
			Iterator<ColumnData> it = namelist.iterator();
			while(it.hasNext()){
				ColumnData item = it.next();
				if(itemname.equals(item.name)) item.length = length;
				if(sortedColumn == item.column_num){
					item.isSortTarget = true;
				}
				if(itemname.equals(item.name) && length > 0){
					item.isSelected = true;
					model.addRow(item.getRow());
					// Removing the entry keeps the column from being added twice, once here and
					// again by the leftover loop below.
					it.remove();
				}
			}
		}

		// Columns not placed above are appended in model order. For example, with model columns A,
		// B, C, D and a view showing C then A, where A has width 0, the rows become C, A, B, D,
		// and only C is marked selected.
		Iterator<ColumnData> it = namelist.iterator();
		while(it.hasNext()){
			ColumnData item = it.next();
			model.addRow(item.getRow());
		}

		//"表示", "非表示"
		final JComboBox cb = new JComboBox(new String[]{"表示", "非表示"});
		cb.setBorder(BorderFactory.createEmptyBorder());
		TableColumn col = (jTable_items.getColumnModel()).getColumn(ColumnData.TITLE_SELECT);
		final DefaultCellEditor e = new DefaultCellEditor(cb);
		// This replaces the combo editor already set on the 表示 column in getJTable_items.
		col.setCellEditor(e);
		e.addCellEditorListener(new CellEditorListener(){
			@Override
			public void editingStopped(ChangeEvent e) {
			}@Override
			public void editingCanceled(ChangeEvent e) {
			}});
	}// end initialize()


	/**
	 * The content pane puts OK/キャンセル at the bottom and the up/down buttons above the column table.
	 */
	private JPanel getJPanel_setting(){
		if(jContentPane_setting == null){
			jContentPane_setting = new JPanel();
			jContentPane_setting.setLayout(new BorderLayout());
			jContentPane_setting.add(getJPanel_button(), BorderLayout.SOUTH);
			jContentPane_setting.add(getJPanel_center(), BorderLayout.CENTER);
		}
		return jContentPane_setting;
	}

	private JButton getJButton_ok(){
		if(jButton_ok == null){
			jButton_ok = new JButton();
			jButton_ok.setText("OK");
			jButton_ok.setPreferredSize(new Dimension(100, 20));
			jButton_ok.addActionListener(new java.awt.event.ActionListener(){
				public void actionPerformed(java.awt.event.ActionEvent e){
					tell_ok();
				}});
		}
		return jButton_ok;
	}

	private JButton getJButton_cancel(){
		if(jButton_cancel == null){
			jButton_cancel = new JButton();
			jButton_cancel.setText("キャンセル");
			jButton_cancel.setPreferredSize(new Dimension(100, 20));
			jButton_cancel.addActionListener(new java.awt.event.ActionListener(){
				public void actionPerformed(java.awt.event.ActionEvent e){
					tell_cancel();
				}});
		}
		return jButton_cancel;
	}

	private JPanel getJPanel_button(){
		if(jPanel_button == null){
			FlowLayout flowLayout = new FlowLayout();
			// Right alignment puts OK and キャンセル at the lower right of the dialog.
			flowLayout.setAlignment(FlowLayout.RIGHT);
			jPanel_button = new JPanel();
			jPanel_button.setLayout(flowLayout);
			jPanel_button.add(getJButton_ok(), null);
			jPanel_button.add(getJButton_cancel(), null);
		}
		return jPanel_button;
	}

	private JPanel getJPanel_center(){
		if(jPanel_center == null){
			jPanel_center = new JPanel();
			jPanel_center.setLayout(new BorderLayout());
			jPanel_center.add(getJScrollPane_items(), BorderLayout.CENTER);
			jPanel_center.add(getJPanel_updown(), BorderLayout.NORTH);
		}
		return jPanel_center;
	}

	void tell_cancel(){
	}

	void tell_ok(){
	}
	private JButton getJButton_up(){
		if(jButton_up == null){
			jButton_up = new JButton();
			jButton_up.setText("上へ");
			jButton_up.setPreferredSize(new Dimension(60, 20));
			jButton_up.addActionListener(new java.awt.event.ActionListener(){
				public void actionPerformed(java.awt.event.ActionEvent e){
					System.out.println("actionPerformed()");
				}});
		}
		return jButton_up;
	}

	private JButton getJButton_down(){
		if(jButton_down == null){
			jButton_down = new JButton();
			jButton_down.setText("下へ");
			jButton_down.setPreferredSize(new Dimension(60, 20));
			jButton_down.addActionListener(new java.awt.event.ActionListener(){
				public void actionPerformed(java.awt.event.ActionEvent e){
					System.out.println("actionPerformed()");
				}});
		}
		return jButton_down;
	}

	private JPanel getJPanel_updown(){
		if(jPanel_updown == null){
			// Both buttons sit in grid row 0, with 上へ at x 0 and 下へ at x 1, each padded by 5
			// pixels on every side.
			GridBagConstraints gridBagConstraints_down = new GridBagConstraints();
			gridBagConstraints_down.insets = new java.awt.Insets(5,5,5,5);
			gridBagConstraints_down.gridy = 0;
			gridBagConstraints_down.gridx = 1;
			GridBagConstraints gridBagConstraints_up = new GridBagConstraints();
			gridBagConstraints_up.insets = new Insets(5,5,5,5);
			gridBagConstraints_up.gridy = 0;
			gridBagConstraints_up.gridx = 0;
			jPanel_updown = new JPanel();
			jPanel_updown.setLayout(new GridBagLayout());
			jPanel_updown.add(getJButton_up(), gridBagConstraints_up);
			jPanel_updown.add(getJButton_down(), gridBagConstraints_down);
		}
		return jPanel_updown;
	}

	private JScrollPane getJScrollPane_items(){
		if(jScrollPane_items == null){
			jScrollPane_items = new JScrollPane();
			// Calling `getJTable_items` here is the point where `jTable_items` and `model` first
			// come into existence.
			jScrollPane_items.setViewportView(getJTable_items());
		}
		return jScrollPane_items;
	}

	private JTable getJTable_items(){
		if(jTable_items == null){
			jTable_items = new JTable();
			model = new DefaultTableModel(){
				@Override
				public boolean isCellEditable(int row, int column){
					if(column == ColumnData.TITLE_NAME || column == ColumnData.TITLE_SORT){
						return false;
					}
					return true;
				}};
			jTable_items.setModel(model);
			// With header reordering off, view column indexes stay equal to model indexes, so the
			// ColumnData.TITLE_* numbers keep meaning the same columns.
			jTable_items.getTableHeader().setReorderingAllowed(false);
			// Columns are added in `ColumnData.TITLES` order, so their positions line up with the
			// `ColumnData.TITLE_*` indexes used elsewhere.
			for(int i=0; i<ColumnData.TITLES.length; i++){
				model.addColumn(ColumnData.TITLES[i]);
			}

			//"表示", "非表示"
			final JComboBox cb = new JComboBox(new String[]{"表示", "非表示"});
			cb.setBorder(BorderFactory.createEmptyBorder());
			// Users choose visibility from a drop-down limited to 表示 and 非表示 instead of typing
			// free text.
			TableColumn col = (jTable_items.getColumnModel()).getColumn(ColumnData.TITLE_SELECT);
			final DefaultCellEditor e = new DefaultCellEditor(cb);
			col.setCellEditor(e);
			e.addCellEditorListener(new CellEditorListener(){
				@Override
				public void editingStopped(ChangeEvent e) {
				}@Override
				public void editingCanceled(ChangeEvent e) {
				}});

			// A left click puts the mark in the ソート column of the selected row and clears every
			// other row, so at most one row holds it; with no selection the row is -1 and all marks
			// are cleared.
			jTable_items.addMouseListener(new MouseAdapter(){
				@Override
				public void mouseClicked(MouseEvent e) {
					// The selected row is read before the right-button check; a right click leaves
					// every mark unchanged.
					int row = jTable_items.getSelectedRow();
					if(javax.swing.SwingUtilities.isRightMouseButton(e)){
						return;
					}
					for(int i=0; i<jTable_items.getRowCount(); i++){
						// JTable.setValueAt does not check isCellEditable, so it writes the ソート
						// column even though users cannot edit that column.
						jTable_items.setValueAt(i == row ? "ソート対象" : "" , i, ColumnData.TITLE_SORT);
					}
				}});
		}// end if
		return jTable_items;
	}

}// end SortingDialog class
