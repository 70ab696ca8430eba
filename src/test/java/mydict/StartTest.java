/*
 * End-to-end tests of startup and shutdown: writing the settings and data files on the first start
 * and reading them later, keeping the word history and rank across an exit, converting both older
 * data formats, the input filters on text fields, and HtmlTinyParser's tag block extraction.
 */
package mydict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.security.Permission;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.Test;

public class StartTest extends MyDictTestBase {

	@Test
	public void firstStartWritesFilesAndLaterStartReadsThem() throws Exception {
		start();
		assertEquals("MyDict ver.1.4", mydict.viewer.jFrame_main.getTitle());
		assertTrue(new File("MyDict_prop.xml").exists());
		assertTrue(new File("MyDict_data.zip").exists());
		assertTrue(resultText().contains("MyDict_prop.xml を読み込めなかったため、新しくファイルを作成しました。"));
		assertTrue(resultText().contains("MyDict_data.xml を読み込めなかったため、新しくファイルを作成しました。"));
		closeWindows();

		start();
		assertTrue(resultText().contains("MyDict_prop.xml を読み込みました。"));
		assertTrue(resultText().contains("MyDict_data.zip を読み込みました。"));
	}

	@Test
	public void closingKeepsWordHistoryAndRank() throws Exception {
		write("cache/apple.html", "<html><body><ul><li>apple page</li></ul></body></html>");
		start();
		search("apple");
		search("book");		//見つからない単語も入力履歴には残る
		waitSearchEnd();

		// stop_exec exits the JVM, so a security manager that allows everything but throws on exit
		// lets the test go on and check what was saved.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {}
			public void checkExit(int status) {
				throw new SecurityException("exit");
			}
		});
		try {
			mydict.stop_exec();
			fail("stop_exec should exit");
		} catch (SecurityException e) {
		} finally {
			System.setSecurityManager(null);
		}

		// After the restart the history holds book and then apple, but only apple has a rank row,
		// with count 1.
		start();
		assertEquals(2, mydict.viewer.jComboBox_tango.getItemCount());
		assertEquals("book", mydict.viewer.jComboBox_tango.getItemAt(0));
		assertEquals("apple", mydict.viewer.jComboBox_tango.getItemAt(1));
		assertEquals(1, mydict.viewer.defaultTableModel_rank.getRowCount());
		assertEquals("apple", cell(0, 0));
		assertEquals(1, cell(0, 2));
	}

	@Test
	public void oldDataFilesAreConverted() throws Exception {
		writeDataV1_3("apple", 3, "book", 5);
		start();
		assertTrue(resultText().contains("古いデータファイル MyDic_data.xml が見つかったため"));
		assertEquals(2, mydict.viewer.defaultTableModel_rank.getRowCount());
		// Counts carry over, so model row 1 is book with 5, and apple heads the history as the
		// first combo word.
		assertEquals(5, mydict.viewer.defaultTableModel_rank.getValueAt(1, 2));
		assertEquals("apple", mydict.viewer.jComboBox_tango.getItemAt(0));
		assertTrue(new File("MyDict_data.zip").exists());
		closeWindows();

		cleanFolder();
		// The text format holds dog with count 7 and an entry with an empty word; only the dog row
		// is kept.
		write("MyDic_data.txt", "<combo><item>dog</item></combo>\n<statistics>\n"
				+ "<item><word>dog</word><times>7</times><date>100</date></item>\n"
				+ "<item><word></word><times>1</times></item>\n</statistics>\n");
		start();
		assertTrue(resultText().contains("古いデータファイル MyDic_data.txt が見つかったため"));
		assertEquals(1, mydict.viewer.defaultTableModel_rank.getRowCount());
		assertEquals("dog", cell(0, 0));
		assertEquals(7, cell(0, 2));
		assertEquals("dog", mydict.viewer.jComboBox_tango.getItemAt(0));
		closeWindows();

		//変換したファイルが次の起動で読まれる
		new File("MyDic_data.txt").delete();
		start();
		assertTrue(resultText().contains("MyDict_data.zip を読み込みました。"));
		assertEquals("dog", cell(0, 0));
	}

	@Test
	public void inputFiltersDropCharacters() throws Exception {
		start();
		// The word box drops / and #.
		type(wordBox(), "ap/ple#");
		assertEquals("apple", wordBox().getText());

		openSettings();
		JTextField time = fieldBeside("同一単語検索時にカウントしない期間");
		// The x is dropped, so 14x40 becomes 1440.
		type(time, "14x40");
		assertEquals("1440", time.getText());
		click(find(find(JDialog.class, null), JCheckBox.class, null));	//ホストはプロキシを有効にして入力する
		JTextField host = fieldBeside("プロキシホスト名");
		// The underscore is dropped; the dots, hyphen and digit stay.
		type(host, "my_proxy.local-1");
		assertEquals("myproxy.local-1", host.getText());
		click(find(JButton.class, "キャンセル"));
	}

	@Test
	public void htmlTinyParserTakesOutermostBlocks() throws Exception {
		String html = "<div><P class=x>a<p>b</p></P><p>c</p></div>";
		// Only the outermost blocks are returned, matched without regard to case; the nested
		// <p>b</p> stays inside the first block, and the flag chooses whether the outer tags are
		// included.
		assertEquals(Arrays.asList("a<p>b</p>", "c"), HtmlTinyParser.getTagBlocks("p", html, false));
		assertEquals(Arrays.asList("<P class=x>a<p>b</p></P>", "<p>c</p>"), HtmlTinyParser.getTagBlocks("p", html, true));
		assertNull(HtmlTinyParser.getTagBlock("ul", html, true));
		// A <pre> tag is not taken for <p>.
		assertEquals(Arrays.asList("a", "c"), HtmlTinyParser.getTagBlocks("p", "<p>a</p><pre>b</pre><p>c</p>", false));

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Output is captured as UTF-8 and restored in finally, so main's printed lines can be
		// compared.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			HtmlTinyParser.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("段落\n段落\n", printed.toString("UTF-8"));
		assertFalse(printed.toString("UTF-8").contains("<p>"));
	}
}
