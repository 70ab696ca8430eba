/*
 * Builds and drives the main Swing window of a dictionary lookup tool: a word combo box with
 * search, rank and settings buttons, a proxy checkbox, a result pane, a sortable history table and
 * a status strip of words being searched. Each component is built lazily by a getX method, and the
 * constructor reaches all of them through getJFrame_main, so the package-visible methods below
 * need that construction to have finished. User actions go to the shared MyDict object (search,
 * stop_search, changeProxy, stop_exec), and MyDict calls back into print_searchResult,
 * print_result_text, setRecordNum, changeProxyMark and the add/remove panel methods.
 */
package mydict;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.text.AbstractDocument;
import javax.swing.text.DocumentFilter;
import javax.swing.text.html.HTMLDocument;

public class Viewer {

	/**
	 * Shared controller: every button, key and window event is forwarded to it, and its NUM_*
	 * fields give the column indices used throughout the history table.
	 */
	private MyDict mydict;
	JFrame jFrame_main = null;
	private JPanel jContentPane_main = null;
	private JPanel jPanel_input = null;
	private JButton jButton_tango = null;
	JButton jButton_setting = null;
	private JPanel jPanel_left = null;
	private JPanel jPanel_right = null;
	JComboBox jComboBox_tango = null;
	private JScrollPane jScrollPane_result = null;
	private JEditorPane jEditorPane_result = null;
	private JButton jButton_rank = null;
	private JSplitPane jSplitPane_main = null;
	private JScrollPane jScrollPane_rank = null;
	JTable jTable_rank = null;
	DefaultTableModel defaultTableModel_rank = null;
	TableRowSorter tableRowSorter = null;
	private JPopupMenu jPopupMenu_rank = null;
	private AbstractAction deleteAction = null;
	private AbstractAction editAction = null;
	private AbstractAction sortSettingAction = null;
	private DefaultCellEditor cellEditor = null;
	private JPanel jPanel_message = null;
	private JLabel jLabel_message = null;
	private Icon icon_x = null;
	/**
	 * editRow and editColumn hold the view cell being edited through the popup, or -1 when no such
	 * edit is running; editingCanceled puts them back to -1.
	 */
	private int editRow = -1;
	private int editColumn = -1;
	/**
	 * Word as it was before the popup edit began, so a duplicate can be rolled back.
	 */
	private String beforeEdit = null;
	/**
	 * Initial divider position of the split pane in pixels, from the left edge.
	 */
	private int tableLocation;
	/**
	 * Toggled by the Rank button and tells whether the history panel is currently visible.
	 */
	private boolean isHistoryShown = false;

	//各種定数
	final String INVALID_CHRS = "\t!\"#$%&()*+,/:;<=>?@[\\]^_`{|}~";
	final String VALID_CHRS = " -.0123456789"
			+ "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
			+ "abcdefghijklmnopqrstuvwxyz";
	private JCheckBox jCheckBox_easyproxy = null;
	private JLabel jLabel_easyproxy = null;
	private JPanel jPanel_easyproxy = null;
	private JPanel jPanel_rank = null;
	private JPanel jPanel_records_num = null;
	private JLabel jLabel_records_num = null;

	//コンストラクタ
	public Viewer(MyDict mydict){
		this.mydict = mydict;
		//各種パラメータの設定
		tableLocation = 600;
		// Matches the split pane, which starts with its divider at tableLocation and so shows the
		// history panel.
		isHistoryShown = true;
		// Loads the icon used on the per-word stop buttons made by getSearchingWordPanel.
		getIcon();
		// Builds the whole component tree, so print_result_text below can use jEditorPane_result.
		if(jFrame_main == null){
			getJFrame_main();
		}
		// A null argument centres the window on the screen.
		jFrame_main.setLocationRelativeTo(null);
		//初期表示データ
		print_result_text(null,false);
		// メインウインドウを表示
		jFrame_main.setVisible(true);
	}

	//アイコン画像の読み込み
	private void getIcon(){
		ClassLoader classLoader = this.getClass().getClassLoader();
		URL resUrl = classLoader.getResource("resources/x-button.png");
		icon_x = new ImageIcon(resUrl);
	}

	private JPanel getJPanel_message() {
		if (jPanel_message == null) {
			jLabel_message = new JLabel();
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(java.awt.FlowLayout.LEFT);
			jPanel_message = new JPanel();
			jPanel_message.setLayout(flowLayout);
			// The label is always the panel's first child, so the add and remove methods below
			// treat a component count of 1 as "no words are being searched".
			jPanel_message.add(jLabel_message, null);
		}
		return jPanel_message;
	}

	private JFrame getJFrame_main() {
		if (jFrame_main == null) {
			jFrame_main = new JFrame();
			try {
				// If this look and feel class cannot be loaded, the exception is printed and the
				// default look and feel remains.
				UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
				SwingUtilities.updateComponentTreeUI(jFrame_main);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			jFrame_main.setSize(new java.awt.Dimension(800, 600));
			// The window title is the version string held by MyDict.
			jFrame_main.setTitle(mydict.version);
			jFrame_main.setContentPane(getJContentPane_main());
			jFrame_main.addWindowListener(new java.awt.event.WindowAdapter() {
				public void windowClosing(java.awt.event.WindowEvent e) {
					// Closing the window hands shutdown over to MyDict.
					mydict.stop_exec();
				}
			});
		}
		return jFrame_main;
	}

	private JPanel getJContentPane_main() {
		if (jContentPane_main == null) {
			jContentPane_main = new JPanel();
			jContentPane_main.setLayout(new BorderLayout());
			jContentPane_main.add(getJPanel_message(), BorderLayout.SOUTH);
			jContentPane_main.add(getJPanel_input(), BorderLayout.NORTH);
			jContentPane_main.add(getJSplitPane_main(), BorderLayout.CENTER);
		}
		return jContentPane_main;
	}

	private JPanel getJPanel_input() {
		if (jPanel_input == null) {
			jPanel_input = new JPanel();
			jPanel_input.setLayout(new BorderLayout());
			jPanel_input.add(getJPanel_left(), BorderLayout.WEST);
			jPanel_input.add(getJPanel_right(), BorderLayout.EAST);
		}
		return jPanel_input;
	}

	private JButton getJButton_tango() {
		if (jButton_tango == null) {
			jButton_tango = new JButton();
			jButton_tango.setText("検索");
			jButton_tango.setPreferredSize(new java.awt.Dimension(60,20));
			jButton_tango.addActionListener(
					new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							// Same entry point as Enter in the combo box and a double-click in the
							// history table.
							mydict.search();
						}
					});
		}
		return jButton_tango;
	}

	private JButton getJButton_setting() {
		if (jButton_setting == null) {
			jButton_setting = new JButton();
			jButton_setting.setText("設定");
			jButton_setting.setPreferredSize(new java.awt.Dimension(60,20));
			jButton_setting.addActionListener(
					new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							// Nothing in this class re-enables the button; the field is
							// package-visible.
							showDialog();
						}
					});
		}
		return jButton_setting;
	}

	//設定ダイアログの表示
	private void showDialog(){
		// ダイアログ表示の際，設定ボタンを不活性とする
		jButton_setting.setEnabled(false);
		new SettingDialog(mydict);
	}

	private JPanel getJPanel_left() {
		if (jPanel_left == null) {
			jPanel_left = new JPanel();
			jPanel_left.add(getJComboBox_tango(), null);
			jPanel_left.add(getJButton_tango(), null);
			jPanel_left.add(getJButton_rank(), null);
		}
		return jPanel_left;
	}

	private JPanel getJPanel_easyproxy() {
		if (jPanel_easyproxy == null) {
			jPanel_easyproxy = new JPanel();
			jPanel_easyproxy.setLayout(new GridBagLayout());
			jPanel_easyproxy.add(getJCheckBox_easyproxy(),
					new GridBagConstraints());
			// jLabel_easyproxy must already exist here; getJPanel_right creates it before calling
			// this method.
			jPanel_easyproxy.add(jLabel_easyproxy, new GridBagConstraints());
			jPanel_easyproxy.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					// Clicks on the label or on empty panel space have to toggle the checkbox by
					// hand, then follow the same path as a click on the checkbox itself.
					jCheckBox_easyproxy.setSelected(
							!jCheckBox_easyproxy.isSelected());
					changeProxy();
				}
			});
		}
		return jPanel_easyproxy;
	}

	private JCheckBox getJCheckBox_easyproxy() {
		if (jCheckBox_easyproxy == null) {
			jCheckBox_easyproxy = new JCheckBox();
			jCheckBox_easyproxy.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					changeProxy();
				}
			});
		}
		return jCheckBox_easyproxy;
	}

	private JPanel getJPanel_right() {
		if (jPanel_right == null) {
			jLabel_easyproxy = new JLabel();
			jLabel_easyproxy.setText("プロキシ　　");
			jPanel_right = new JPanel();
			jPanel_right.add(getJPanel_easyproxy(), null);
			jPanel_right.add(getJButton_setting(), null);
		}
		return jPanel_right;
	}

	//プロキシの制御
	private void changeProxy(){
		boolean b = jCheckBox_easyproxy.isSelected();
		jCheckBox_easyproxy.setSelected(b);
		// The flag is written before mydict.changeProxy runs, so that call sees the new state.
		mydict.isProxyEnable = b;
		mydict.changeProxy();
	}

	//プロキシのオン・オフ表示
	void changeProxyMark(boolean b){
		// setSelected fires no ActionEvent, so showing a proxy state coming from MyDict does not
		// call changeProxy again.
		jCheckBox_easyproxy.setSelected(b);
	}

	private JComboBox getJComboBox_tango() {
		if (jComboBox_tango == null) {
			jComboBox_tango = new JComboBox();
			jComboBox_tango.setPreferredSize(new java.awt.Dimension(200,20));
			jComboBox_tango.setEditable(true);
			// The drop-down list shows at most comboMax rows before it scrolls.
			jComboBox_tango.setMaximumRowCount(mydict.comboMax);
			Component c = jComboBox_tango.getEditor().getEditorComponent();
			if (c instanceof javax.swing.JTextField) {
				// The editable field gets a StringDocumentFilter built from INVALID_CHRS; the
				// popup's cell editor receives the same filter setup.
				DocumentFilter df = new StringDocumentFilter(null, INVALID_CHRS);
				JTextField jtf = (JTextField)c;
				((AbstractDocument)jtf.getDocument()).setDocumentFilter(df);
			}
			c.addFocusListener(new java.awt.event.FocusListener() {
				public void focusGained(java.awt.event.FocusEvent e) {
					// Selecting everything on focus means the next typed word replaces the
					// previous one.
					jComboBox_tango.getEditor().selectAll();
				}

				public void focusLost(java.awt.event.FocusEvent e){
				}
			});
			c.addKeyListener(new KeyListener() {
				public void keyTyped(KeyEvent e) {
					// Enter in the editor field starts a search, just like the search button.
					if (e.getKeyChar() == '\n') mydict.search();
				}
				public void keyPressed(KeyEvent e) {}
				public void keyReleased(KeyEvent e) {}
			});
		}
		return jComboBox_tango;
	}

	private JScrollPane getJScrollPane_result() {
		if (jScrollPane_result == null) {
			jScrollPane_result = new JScrollPane();
			jScrollPane_result.setHorizontalScrollBarPolicy(
					ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			jScrollPane_result.setViewportView(getJEditorPane_result());
		}
		return jScrollPane_result;
	}

	private JEditorPane getJEditorPane_result() {
		if (jEditorPane_result == null) {
			jEditorPane_result = new JEditorPane();
			// Read-only, because the pane only displays search results and messages.
			jEditorPane_result.setEditable(false);
		}
		return jEditorPane_result;
	}

	private JButton getJButton_rank() {
		if (jButton_rank == null) {
			jButton_rank = new JButton();
			jButton_rank.setText("Rank");
			jButton_rank.setPreferredSize(new java.awt.Dimension(70,20));
			jButton_rank.addActionListener(
					new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							// Example: the divider starts at 600; hiding moves it to the far right
							// (1.0), and showing moves it back to the previous location, 600,
							// through getLastDividerLocation.
							if (isHistoryShown){
								isHistoryShown = false;
								jSplitPane_main.setDividerLocation(1.0d);
							}
							else {
								isHistoryShown = true;
								jSplitPane_main.setDividerLocation(
										jSplitPane_main.getLastDividerLocation());
							}
						}
					}
					);
		}
		return jButton_rank;
	}

	private JSplitPane getJSplitPane_main() {
		if (jSplitPane_main == null) {
			jSplitPane_main = new JSplitPane();
			// A 1-pixel divider is hard to drag, so the Rank button is the main way to show or
			// hide the history.
			jSplitPane_main.setDividerSize(1);
			jSplitPane_main.setLeftComponent(getJScrollPane_result());
			jSplitPane_main.setRightComponent(getJPanel_rank());
			// In the 800-pixel-wide frame this leaves about 200 pixels for the history panel.
			jSplitPane_main.setDividerLocation(tableLocation);
		}
		return jSplitPane_main;
	}

	private JScrollPane getJScrollPane_rank() {
		if (jScrollPane_rank == null) {
			jScrollPane_rank = new JScrollPane();
			jScrollPane_rank.setHorizontalScrollBarPolicy(
					ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			jScrollPane_rank.setViewportView(getJTable_rank());
		}
		return jScrollPane_rank;
	}

	private JTable getJTable_rank() {
		if (jTable_rank == null) {
			jTable_rank = new JTable();
			// Single selection keeps edit, delete and double-click acting on exactly one row.
			jTable_rank.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
			jTable_rank.setModel(getDefaultTableModel_rank());
			// Column indices are MyDict's NUM_* numbers here and in getColumnClass, so columns must
			// not be dragged out of order.
			jTable_rank.getTableHeader().setReorderingAllowed(false); //項目のドラッグ不可
			jTable_rank.getColumnModel().getColumn(
					mydict.NUM_word).setPreferredWidth(50);
			jTable_rank.getColumnModel().getColumn(
					mydict.NUM_times).setPreferredWidth(10);
			// The level and both date columns are hidden by forcing their width to 0. They stay in
			// the model and can still be sorted on.
			jTable_rank.getColumnModel().getColumn(
					mydict.NUM_level).setMinWidth(0);
			jTable_rank.getColumnModel().getColumn(
					mydict.NUM_level).setMaxWidth(0);
			jTable_rank.getColumnModel().getColumn(
					mydict.NUM_last_search_date).setMinWidth(0);
			jTable_rank.getColumnModel().getColumn(
					mydict.NUM_last_search_date).setMaxWidth(0);
			jTable_rank.getColumnModel().getColumn(
					mydict.NUM_first_search_date).setMinWidth(0);
			jTable_rank.getColumnModel().getColumn(
					mydict.NUM_first_search_date).setMaxWidth(0);
			jTable_rank.addMouseListener(
					new java.awt.event.MouseAdapter() {
						public void mouseClicked(java.awt.event.MouseEvent e) {
							// row is a view index, which is what getValueAt expects, so lookups
							// stay correct after sorting.
							int row =jTable_rank.getSelectedRow();
							if (SwingUtilities.isRightMouseButton(e)) {
								// mouse right button : edit or delete
								Point p = e.getPoint();
								int newrow = jTable_rank.rowAtPoint(p);
								int newcolumn = jTable_rank.columnAtPoint(p);
								// A right-click first moves the selection to the clicked cell, so
								// the popup actions work on the row under the mouse.
								jTable_rank.changeSelection(newrow,newcolumn,false,false);
								if (newrow < 0) jTable_rank.clearSelection();
								row =jTable_rank.getSelectedRow();
								// rowAtPoint gives -1 below the last row, and the selection is then
								// cleared, so edit and delete are disabled for that click.
								boolean isSelected = (row > -1);
								editAction.setEnabled(isSelected);
								deleteAction.setEnabled(isSelected);
								jPopupMenu_rank.show(e.getComponent(),
										e.getX() + 1, e.getY() + 1);
							} else if (e.getClickCount() >= 2 &&
									jButton_tango.isEnabled()){
								//ダブルクリックで選択した単語を検索
								String selected =
										(String) jTable_rank.getValueAt(row,
												mydict.NUM_word);
								// Setting both the selected item and the editor text keeps what is
								// shown in sync with the word mydict.search will find in the combo
								// box.
								jComboBox_tango.setSelectedItem(selected);
								jComboBox_tango.getEditor().setItem(selected);
								jComboBox_tango.getEditor().selectAll();
								mydict.search();
							}
						}
					}
					);
			//Esc の取り消しをセルエディタから行い、そのリスナー（editingCanceled）にも伝える
			jTable_rank.getActionMap().put("cancel", new AbstractAction(){
				public void actionPerformed(ActionEvent e) {
					if (jTable_rank.isEditing()) jTable_rank.getCellEditor().cancelCellEditing();
				}
			});
			// The popup is built after the table because its actions read jTable_rank.
			jPopupMenu_rank = getJPopupMenu_rank();
		}
		return jTable_rank;
	}

	//TableModelの変更（編集を制限）
	private DefaultTableModel getDefaultTableModel_rank() {
		if (defaultTableModel_rank == null) {
			defaultTableModel_rank =new
					DefaultTableModel(){
				@SuppressWarnings("unchecked")
				@Override
				public Class getColumnClass(int column) {
					// Declaring Integer for the numeric columns makes TableRowSorter compare them
					// as numbers, so 10 sorts after 9 and not before it as text would.
					if (column == mydict.NUM_word) return String.class;
					else if (column == mydict.NUM_level) return Integer.class;
					else if (column == mydict.NUM_times) return Integer.class;
					else if (column == mydict.NUM_last_search_date) return Integer.class;
					else if (column == mydict.NUM_first_search_date) return Integer.class;
					else return String.class;
				}

				@Override
				public boolean isCellEditable(int rowIndex,
						int colmunIndex) {
					// Cells are editable only while a popup edit is active (cellEditor set), so a
					// plain double-click searches instead of opening an editor.
					if (cellEditor != null) return true;
					return false;
				}
			};
			//カラム数の設定．
			defaultTableModel_rank.setColumnCount(5);
			//カラムの名前を指定
			defaultTableModel_rank.setColumnIdentifiers(
					new String[] {"単語", "レベル","回数","前回時","初回時" });//ここ固定
			// This runs from inside getJTable_rank after jTable_rank has been assigned, which is
			// why jTable_rank.setRowSorter works here.
			tableRowSorter = new TableRowSorter(defaultTableModel_rank);
			jTable_rank.setRowSorter(tableRowSorter);
		}
		return defaultTableModel_rank;
	}

	//レコード（単語数）の表示
	void setRecordNum(){
		// Counts model rows, so rows hidden by a sorter filter are still counted.
		jLabel_records_num.setText("件数：" + defaultTableModel_rank.getRowCount());
	}

	//ランクからの編集・削除
	private JPopupMenu getJPopupMenu_rank() {
		if (jPopupMenu_rank == null) {
			jPopupMenu_rank = new JPopupMenu();
			//列のセルを編集
			editAction = new AbstractAction("編集", null){
				public void actionPerformed(ActionEvent e) {
					// Both are view indices, which editCellAt and getValueAt take directly.
					editRow = jTable_rank.getSelectedRow();
					editColumn = jTable_rank.getSelectedColumn();
					//単語を編集
					if (editColumn == mydict.NUM_word)	{
						// The old value is kept only for the word column, the only column checked
						// for duplicates.
						beforeEdit = jTable_rank.getValueAt(
								editRow,mydict.NUM_word).toString();
					}
					cellEditor = (DefaultCellEditor)jTable_rank.getCellEditor(editRow,editColumn);
					// A new listener is attached for each edit and removes itself in
					// editingCanceled, so listeners do not pile up across edits.
					cellEditor.addCellEditorListener(
							new javax.swing.event.CellEditorListener(){
								public void editingCanceled(ChangeEvent e){
									//該当カラムの編集を終了（確定したときもここを通る）
									cellEditor.removeCellEditorListener(this);
									cellEditor = null;
									editRow = -1;
									editColumn = -1;
								}
								// Non-word columns and unchanged words fall straight through to
								// editingCanceled; a changed word is first checked against every
								// other row.
								public void editingStopped(ChangeEvent e){
									if (editColumn == mydict.NUM_word) {
										String afterEdit = cellEditor.getCellEditorValue().toString();
										// 変更すべき文字があれば重複チェック
										//そのまま終了ならスルーする
										if (afterEdit != null &&
												!afterEdit.equals(beforeEdit)) {
											//重複に関するチェック
											for (int i = 0; i < jTable_rank.getRowCount(); i++) {
												// Row editRow is skipped because, once the edit is
												// committed, it already holds the new word and would
												// always match.
												if (i != editRow && afterEdit.equals(jTable_rank.getValueAt(
														i,mydict.NUM_word).toString())) {
													System.out.println("Can't set duplicated  string");
													// On a duplicate, the old word is put back and the
													// editor reopened. The listener and cellEditor stay
													// in place, so the edit continues until a unique or
													// unchanged word is entered or the edit is cancelled.
													jTable_rank.setValueAt(beforeEdit,editRow,editColumn);
													jTable_rank.editCellAt(editRow,editColumn);
													return;
												}
											}
										}
									}
									//該当カラムの編集を終了
									editingCanceled(e);
								}
							}
							);
					// Limits the characters typed into the cell editor, as for the combo box.
					Component c = cellEditor.getComponent();
					//編集できる文字種を制限
					if (c instanceof javax.swing.JTextField) {
						DocumentFilter df = new StringDocumentFilter(null, INVALID_CHRS);
						JTextField jtf = (JTextField)c;
						((AbstractDocument)jtf.getDocument()).setDocumentFilter(df);
					}
					// Opens the editor now; isCellEditable allows it because cellEditor is set.
					jTable_rank.editCellAt(editRow,editColumn);
				}
			};
			jPopupMenu_rank.add(editAction);

			//Delete the selected word from the history table
			deleteAction = new AbstractAction("削除", null){
				public void actionPerformed(ActionEvent e) {
					// The selection is a view row: getValueAt takes it as is, but removeRow needs
					// the model row. Example: sorted by count, view row 0 may be model row 7.
					int displayed_row = jTable_rank.getSelectedRow();
					String word = jTable_rank.getValueAt(
							displayed_row, mydict.NUM_word).toString();
					int model_row = tableRowSorter.convertRowIndexToModel(displayed_row);
					defaultTableModel_rank.removeRow(model_row);
					// Refreshes the count label after removal.
					setRecordNum();
					// Cached results for the word are kept as cache/<word>.zip and
					// cache/<word>.html, relative to the working directory, and both are removed
					// with the row.
					File searchWord_file = new File(
							"cache/" + word + ".zip");
					if (searchWord_file.exists()) searchWord_file.delete();
					searchWord_file = new File(
							"cache/" + word + ".html");
					if (searchWord_file.exists()) searchWord_file.delete();
					// Clearing the selection stops a later action from using a row index that has
					// shifted.
					jTable_rank.clearSelection();
					jTable_rank.repaint();
				}
			};
			jPopupMenu_rank.add(deleteAction);

			//ソート設定（メニューには追加しない）
			sortSettingAction = new AbstractAction("ソート設定", null){
				public void actionPerformed(ActionEvent e) {
					new SortingDialog(mydict);
				}
			};
		}
		return jPopupMenu_rank;
	}

	//検索結果の表示（File, InputStream, String）
	void print_searchResult(Object o){
		// A null result leaves the pane unchanged.
		if (o == null) {
			return;
		} else {
			// HTML is set before the type checks, so a String argument is also rendered as HTML.
			jEditorPane_result.setContentType("text/html");
		}
		if (o instanceof File){
			File file = (File)o;
			// A missing file, or one whose name does not end in .html, leaves the pane unchanged.
			if (!file.exists()) return;
			String name = file.getName();
			try {
				URL url = file.toURL();
				if (name.endsWith(".html")) {
					jEditorPane_result.setPage(url);
				}
			} catch (Exception e) {
				System.out.println("Error");
				e.printStackTrace();
			}
		} else if (o instanceof InputStream) {
			InputStream is = (InputStream)o;
			try {
				// The stream is read into a fresh HTMLDocument, replacing the current one, and the
				// caret is moved to 0 so the view starts at the top.
				HTMLDocument doc =
						(HTMLDocument)jEditorPane_result.
						getEditorKit().createDefaultDocument();
				jEditorPane_result.read(is, doc);
				jEditorPane_result.setCaretPosition(0);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (o instanceof String) {
			String subdoc = (String)o;
			jEditorPane_result.setText(subdoc);
		}
	}

	//jPanel 内に配置するコンポーネント
	JPanel getSearchingWordPanel(String word){
		JPanel panel = new JPanel();
		// The word is stored as the component name; the panel and the button both carry it.
		panel.setName(word);
		JButton button = new JButton(word, icon_x);
		button.setName(word);
		button.addActionListener
		(new  java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				JButton button = (JButton)e.getSource();
				// The listener reads the word from the clicked button's name, not from the
				// enclosing method's parameter.
				String word = button.getName();
				mydict.stop_search(word);
				// Disabling the button means the stop request for that word is sent only once.
				button.setEnabled(false);
			}
		});
		panel.add(button);
		return panel;
	}

	//jPanelに追加
	void addSearchingWordPanel(SearchRecord sh){
		// Uses MyDict's lock, which the add and remove methods share, so the component-count
		// checks and the changes to the panel happen as one step.
		mydict.lock.lock();
		try {
			// A count of 1 means only the label is present, so this is the first word being
			// searched and the heading is shown.
			if (jPanel_message.getComponentCount() == 1)
				jLabel_message.setText("検索中の単語: ");
			jPanel_message.add(sh.panel);
			jPanel_message.revalidate();
			jPanel_message.repaint();
		} finally{
			mydict.lock.unlock();
		}
	}

	//jPanelから削除
	void removeSearchingWordPanel(SearchRecord sh){
		mydict.lock.lock();
		try {
			jPanel_message.remove(sh.panel);
			// Once the last word panel is removed only the label remains, and the heading is
			// cleared.
			if (jPanel_message.getComponentCount() == 1)
				jLabel_message.setText("");
			jPanel_message.validate();
			jPanel_message.repaint();
		}finally{
			mydict.lock.unlock();
		}
	}

	//Viewer上にテキスト表示
	void print_result_text(Object o, boolean additional){
		// Switches to plain text; with additional set, the new text is added to the current text,
		// so "a" followed by "b" gives "ab".
		jEditorPane_result.setContentType("text/plain");
		// A null message turns into an empty string, so print_result_text(null, false) clears the
		// pane, which the constructor uses.
		if (o == null) o = "";
		String s = o.toString();
		String pre = "";
		if (additional) pre = jEditorPane_result.getText();
		jEditorPane_result.setText(pre + s);
	}

	//メイン画面を閉じる
	void dispose(){
		// Releases the main window; the window listener's stop_exec is not triggered by this.
		jFrame_main.dispose();
	}

	private JPanel getJPanel_rank() {
		if (jPanel_rank == null) {
			jPanel_rank = new JPanel();
			jPanel_rank.setLayout(new BorderLayout());
			jPanel_rank.add(getJPanel_records_num(), BorderLayout.NORTH);
			jPanel_rank.add(getJScrollPane_rank(), BorderLayout.CENTER);
		}
		return jPanel_rank;
	}

	private JPanel getJPanel_records_num() {
		if (jPanel_records_num == null) {
			jLabel_records_num = new JLabel();
			// Placeholder text that setRecordNum replaces with the row count.
			jLabel_records_num.setText("JLabel");
			jPanel_records_num = new JPanel();
			jPanel_records_num.setLayout(new GridBagLayout());
			jPanel_records_num.add(jLabel_records_num,
					new GridBagConstraints());
		}
		return jPanel_records_num;
	}

}
