/*
 * End-to-end tests of the rank table: the Rank button folding the split pane, header sorting,
 * searching by double click, editing and deleting through the right-click menu, and the column
 * sorting dialog. Most tests seed history with writeDataV1_3 and cached pages, so no server is
 * needed, and they read cells in view order.
 */
package mydict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class RankTest extends MyDictTestBase {

	@Test
	public void rankButtonHidesAndShowsThePanel() throws Exception {
		start();
		JSplitPane split = find(JSplitPane.class, null);
		int shown = split.getDividerLocation();
		click(find(JButton.class, "Rank"));
		// Hiding moves the divider to the far edge, width minus divider size; a second click
		// restores the earlier location.
		assertEquals(split.getWidth() - split.getDividerSize(), split.getDividerLocation());
		click(find(JButton.class, "Rank"));
		assertEquals(shown, split.getDividerLocation());
	}

	@Test
	public void headersSortWordsAndCountsAsNumbers() throws Exception {
		writeDataV1_3("book", 10, "apple", 9, "dog", 2);
		write("cache/dog.html", "<html><body><ul><li>dog page</li></ul></body></html>");
		start();
		// Seeded counts are book 10, apple 9 and dog 2; searching dog from its cached page makes
		// it 3 in model row 2.
		search("dog");		//回数が増える（前回の検索は期間外）
		assertEquals(3, mydict.viewer.defaultTableModel_rank.getValueAt(2, 2));

		JTable table = mydict.viewer.jTable_rank;
		Rectangle count = table.getTableHeader().getHeaderRect(2);
		// One click on the count header gives dog 3, apple 9, book 10, so counts sort as numbers;
		// as text, "10" would come first.
		clickAt(table.getTableHeader(), count.x + 5, count.y + 5, MouseEvent.BUTTON1, 1);
		assertEquals("dog", cell(0, 0));
		assertEquals("apple", cell(1, 0));
		assertEquals("book", cell(2, 0));

		Rectangle word = table.getTableHeader().getHeaderRect(0);
		clickAt(table.getTableHeader(), word.x + 5, word.y + 5, MouseEvent.BUTTON1, 1);
		// The word header sorts alphabetically.
		assertEquals("apple", cell(0, 0));
		assertEquals("book", cell(1, 0));
		assertEquals("dog", cell(2, 0));
	}

	@Test
	public void doubleClickSearchesTheWord() throws Exception {
		writeDataV1_3("apple", 1, "book", 1);
		write("cache/book.html", "<html><body><ul><li>book page</li></ul></body></html>");
		start();
		// Double-clicking view row 1 (book) searches it: book goes to the top of the word history
		// and its count rises from 1 to 2.
		clickRow(1, MouseEvent.BUTTON1, 2);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return resultText().contains("book page");
			}
		});
		assertEquals("book", mydict.viewer.jComboBox_tango.getItemAt(0));
		assertEquals(2, cell(1, 2));
	}

	@Test
	public void editTakesANewWordOrCountAndRefusesADuplicate() throws Exception {
		writeDataV1_3("apple", 1, "book", 1);
		start();
		JTable table = mydict.viewer.jTable_rank;

		// edit opens the editor from the menu's Edit item and commits; a new word is accepted and
		// the editor closes.
		edit(0, "novel");
		assertFalse(table.isEditing());
		assertEquals("novel", cell(0, 0));

		// A duplicate is refused: the cell keeps "novel" and the editor stays open until a valid
		// value is committed.
		edit(0, "book");		//ほかの行にある単語
		assertEquals("novel", cell(0, 0));
		assertTrue(table.isEditing());
		stopEditing("novel");
		assertFalse(table.isEditing());

		// Committing 12 in the count column of row 1 leaves an Integer 12 in the cell, not text.
		Rectangle r = table.getCellRect(1, 2, true);
		clickAt(table, r.x + 5, r.y + 5, MouseEvent.BUTTON3, 1);
		click(find(JMenuItem.class, "編集"));
		stopEditing("12");
		assertEquals(12, cell(1, 2));

		clickRow(0, MouseEvent.BUTTON3, 1);
		click(find(JMenuItem.class, "編集"));
		// Esc cancels the edit; the model reports the cell as not editable, so editing starts only
		// from the menu.
		edt(new Runnable() {
			public void run() {
				Component field = table.getEditorComponent();
				field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));	//Esc
			}
		});
		assertFalse(table.getModel().isCellEditable(0, 0));		//ダブルクリックで編集にならない
	}

	@Test
	public void sortingDialogListsHiddenColumnsAfterShownOnes() throws Exception {
		start();
		final JTable table = mydict.viewer.jTable_rank;
		edt(new Runnable() {
			public void run() {
				// The dialog lists five columns and puts the removed level column last, at index
				// 4.
				table.removeColumn(table.getColumnModel().getColumn(1));	//レベルを表から外す
			}
		});
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new CopyOfSortingDialog(mydict);
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return find(JList.class, null) != null;
			}
		});
		ListModel items = find(JList.class, null).getModel();
		assertEquals(5, items.getSize());
		assertEquals("レベル", ((ColumnPanel)items.getElementAt(4)).name);
	}

	void edit(int row, String text) throws Exception {
		clickRow(row, MouseEvent.BUTTON3, 1);
		click(find(JMenuItem.class, "編集"));
		stopEditing(text);
	}

	//編集欄に入力して Enter と同じく確定する
	void stopEditing(String text) throws Exception {
		final JTable table = mydict.viewer.jTable_rank;
		type((JTextField)table.getEditorComponent(), text);
		edt(new Runnable() {
			public void run() {
				table.getCellEditor().stopCellEditing();
			}
		});
	}

	@Test
	public void deleteRemovesRowAndCacheFiles() throws Exception {
		writeDataV1_3("apple", 1, "book", 1);
		write("cache/book.zip", "zip");
		write("cache/book.html", "html");
		write("cache/apple.html", "html");
		start();
		// The count label goes from 2 to 1; only the deleted word's .zip and .html cache files are
		// removed.
		assertNotNull(find(JLabel.class, "件数：2"));
		clickRow(1, MouseEvent.BUTTON3, 1);
		click(find(JMenuItem.class, "削除"));
		assertEquals(1, mydict.viewer.defaultTableModel_rank.getRowCount());
		assertEquals("apple", cell(0, 0));
		assertFalse(new File("cache/book.zip").exists());
		assertFalse(new File("cache/book.html").exists());
		assertTrue(new File("cache/apple.html").exists());
		assertNotNull(find(JLabel.class, "件数：1"));
	}
}
