package mydict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JButton;

import org.junit.BeforeClass;
import org.junit.Test;

public class SearchTest extends MyDictTestBase {

	static int site;

	@BeforeClass
	public static void startSite() throws Exception {
		site = startStandIn();
	}

	@Test
	public void foundWordIsShownCachedRankedAndThenReadFromCache() throws Exception {
		start();
		mydict.uncountTime = 0;		//検索のたびに数える
		useProxy(site);
		search("water");
		search("apple");
		waitSearchEnd();
		assertTrue(resultText().contains("りんご"));
		assertTrue(resultText().contains("リンゴの木"));
		assertTrue(new File("cache/apple.zip").exists());
		assertEquals("apple", mydict.viewer.jComboBox_tango.getItemAt(0));
		assertEquals("water", mydict.viewer.jComboBox_tango.getItemAt(1));
		assertEquals(2, mydict.viewer.defaultTableModel_rank.getRowCount());
		assertEquals("apple", mydict.viewer.defaultTableModel_rank.getValueAt(1, 0));
		assertEquals(1, mydict.viewer.defaultTableModel_rank.getValueAt(1, 2));	//一回の検索は一回

		//二度目はサイトに聞かずにキャッシュから
		useProxy(closedPort());
		search("water");
		search("apple");
		assertTrue(resultText().contains("リンゴの木"));
		// Because uncountTime is 0, apple's count goes from 1 to 2, and the history still holds
		// two words.
		assertEquals(2, mydict.viewer.defaultTableModel_rank.getValueAt(1, 2));
		assertEquals("apple", mydict.viewer.jComboBox_tango.getItemAt(0));
		assertEquals(2, mydict.viewer.jComboBox_tango.getItemCount());	//重複しない
	}

	@Test
	public void wordBoxHistoryKeepsAtMostComboMax() throws Exception {
		start();
		mydict.comboMax = 2;
		useProxy(site);
		search("apple");
		search("book");
		search("dog");
		waitSearchEnd();
		// With comboMax 2, three searches keep the newest two, newest first, so apple is dropped.
		assertEquals(2, mydict.viewer.jComboBox_tango.getItemCount());
		assertEquals("dog", mydict.viewer.jComboBox_tango.getItemAt(0));
		assertEquals("book", mydict.viewer.jComboBox_tango.getItemAt(1));
	}

	@Test
	public void missesShowMessagesAndLeaveNoTrace() throws Exception {
		start();
		useProxy(site);
		search("nosuchword");
		waitSearchEnd();
		// A word the site lacks shows the not-found message, leaves no cache zip and adds no rank
		// row.
		assertTrue(resultText().contains("該当するエントリーは見つかりませんでした。"));
		assertFalse(new File("cache/nosuchword.zip").exists());
		assertEquals(0, mydict.viewer.defaultTableModel_rank.getRowCount());

		useProxy(closedPort());
		search("book");
		waitSearchEnd();
		assertTrue(resultText().contains("サーバにアクセスできませんでした。"));
		assertEquals(0, mydict.viewer.defaultTableModel_rank.getRowCount());

		String before = resultText();
		// A blank word starts nothing: the pane is unchanged, no search is running, and the
		// history keeps only its two words.
		search("   ");
		assertEquals(before, resultText());
		assertTrue(mydict.recordMap.isEmpty());
		assertEquals(2, mydict.viewer.jComboBox_tango.getItemCount());
	}

	@Test
	public void stopButtonEndsAndSameWordRestartsASearchInProgress() throws Exception {
		// Connections are accepted and never answered, so the search stays in progress; closing
		// the socket makes accept throw and ends the thread.
		final ServerSocket silent = new ServerSocket(0);	//受け付けるだけで答えないサーバ
		final List<Socket> accepted = new ArrayList<Socket>();
		Thread acceptor = new Thread() {
			public void run() {
				try {
					while (true) {
						Socket s = silent.accept();
						synchronized (accepted) {
							accepted.add(s);
						}
					}
				} catch (Exception e) {
				}
			}
		};
		acceptor.start();
		try {
			start();
			useProxy(silent.getLocalPort());
			search("book");
			waitAccepted(accepted, 1);
			// While the search runs, a button labelled with the word is showing; searching the
			// same word opens a second connection.
			assertNotNull(find(JButton.class, "book"));
			search("book");		//検索中の同じ単語はやり直す
			waitAccepted(accepted, 2);

			// Clicking the button stops the search, with no rank row, no failure message and no
			// third connection.
			click(find(JButton.class, "book"));
			waitSearchEnd();
			assertNull(find(JButton.class, "book"));
			assertEquals(0, mydict.viewer.defaultTableModel_rank.getRowCount());
			assertFalse(resultText().contains("サーバにアクセスできませんでした。"));
			assertEquals(2, accepted.size());
		} finally {
			silent.close();
		}
	}

	static void waitAccepted(final List<Socket> accepted, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				synchronized (accepted) {
					return accepted.size() >= n;
				}
			}
		});
	}

	@Test
	public void oldHtmlCacheIsShown() throws Exception {
		// A page in the older cache/<word>.html form is shown with the network unreachable, and
		// the word is still ranked.
		write("cache/novel.html", "<html><body><ul><li>old page of novel</li></ul></body></html>");
		start();
		useProxy(closedPort());
		search("novel");
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return resultText().contains("old page of novel");
			}
		});
		assertEquals("novel", mydict.viewer.defaultTableModel_rank.getValueAt(0, 0));
	}

	static int closedPort() throws Exception {
		// Binding port 0 and closing at once gives a port with, most likely, no listener.
		ServerSocket s = new ServerSocket(0);
		s.close();
		return s.getLocalPort();
	}
}
