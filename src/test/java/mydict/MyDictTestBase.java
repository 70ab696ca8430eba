package mydict;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;

/**
 * Helpers for the tests: each starts the program as main does, in the working folder that the
 * build gives (target/work), and drives its window as a user would.
 */
abstract class MyDictTestBase {

	/**
	 * Data files and the cache folder that the program uses, by relative name; each one, and a
	 * folder's contents, is deleted before every test.
	 */
	static final String[] FILES = {"MyDict_prop.xml", "MyDict_data.zip", "MyDic_data.xml", "MyDic_data.txt", "cache"};
	static List<Process> standIns = new ArrayList<Process>();
	MyDict mydict;

	@Before
	public void cleanFolder() throws Exception {
		// Refuses to run outside a target folder, because the loop below deletes files by relative
		// name.
		assertInTarget();
		for (String name : FILES) delete(new File(name));
	}

	@After
	public void closeWindows() throws Exception {
		// Runs on the event thread and waits for it, so the next step sees no windows; tests also
		// call this directly to simulate a restart.
		edt(new Runnable() {
			public void run() {
				for (Window w : Window.getWindows()) w.dispose();
			}
		});
	}

	@AfterClass
	public static void stopStandIns() {
		for (Process p : standIns) p.destroy();
		standIns.clear();
	}

	static void assertInTarget() {
		if (!new File("").getAbsolutePath().contains(File.separator + "target" + File.separator))
			throw new IllegalStateException("tests must run in a folder under target/");
	}

	static void delete(File f) {
		// listFiles gives null for a plain or missing file, which ends the recursion; children go
		// first so that each folder is empty when deleted.
		File[] children = f.listFiles();
		if (children != null) for (File c : children) delete(c);
		f.delete();
	}

	MyDict start() {
		mydict = new MyDict();
		return mydict;
	}

	//stubs/ の辞書サイトの代役を起動し、そのポートを返す
	static int startStandIn(String... userAndPassword) throws Exception {
		List<String> cmd = new ArrayList<String>();
		// Runs the server's single source file with the current Java installation, from the
		// basedir folder; port 0 lets the system pick a free port.
		cmd.add(System.getProperty("java.home") + "/bin/java");
		cmd.add("stubs/DictionaryServer.java");
		cmd.add("0");
		for (String s : userAndPassword) cmd.add(s);
		Process p = new ProcessBuilder(cmd).directory(new File(System.getProperty("basedir")))
				.redirectErrorStream(true).start();
		standIns.add(p);
		// Blocks until the first output line, for example "listening on 54321", which gives 54321;
		// if startup fails, that line is error text and parsing it throws.
		String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
		return Integer.parseInt(line.substring(line.lastIndexOf(' ') + 1));
	}

	//設定ダイアログの OK と同じ経路でプロキシを向ける
	void useProxy(int port) throws Exception {
		mydict.isProxyEnable = true;
		mydict.proxyHost = "localhost";
		mydict.proxyPort = "" + port;
		edt(new Runnable() {
			public void run() {
				mydict.changeProxy();
			}
		});
	}

	static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls every 50 ms and fails after 15 seconds; the condition runs on the test thread.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(50);
		}
	}

	//表示中のウインドウから、型と文字列（null なら問わない）の合う部品を探す
	static <T extends Component> T find(Class<T> type, String text) {
		// A window itself matches only when no text is asked for; otherwise its children are
		// searched depth-first and the first showing match is returned.
		for (Window w : Window.getWindows()) {
			if (!w.isShowing()) continue;
			if (type.isInstance(w) && text == null) return type.cast(w);
			T found = find(w, type, text);
			if (found != null) return found;
		}
		return null;
	}

	static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && child.isShowing() && (text == null || text.equals(textOf(child))))
				return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container)child, type, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/**
	 * Only buttons, menu items, check boxes and labels have text to compare, so other components
	 * match only when text is null.
	 */
	static String textOf(Component c) {
		if (c instanceof AbstractButton) return ((AbstractButton)c).getText();
		if (c instanceof JLabel) return ((JLabel)c).getText();
		return null;
	}

	//ラベルの横（同じ高さ）にある入力欄
	static JTextField fieldBeside(String label) {
		// The field is the one at the label's exact y within the same parent; a missing label
		// throws.
		JLabel l = find(JLabel.class, label);
		for (Component c : l.getParent().getComponents())
			if (c instanceof JTextField && c.getY() == l.getY()) return (JTextField)c;
		return null;
	}

	//設定ボタンを押す（ダイアログはモーダルなので押すのは後回しにし、開くのを待つ）
	JDialog openSettings() throws Exception {
		// This uses invokeLater because doClick blocks inside the modal dialog, so waiting for the
		// click would never return; the dialog is found by polling instead.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				find(JButton.class, "設定").doClick();
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return find(JDialog.class, null) != null;
			}
		});
		return find(JDialog.class, null);
	}

	static String resultText() throws Exception {
		JEditorPane pane = find(JEditorPane.class, null);
		return pane.getDocument().getText(0, pane.getDocument().getLength());
	}

	JTextField wordBox() {
		return (JTextField)mydict.viewer.jComboBox_tango.getEditor().getEditorComponent();
	}

	//キーを打つように一文字ずつ入力する（キー入力と同じ replaceSelection を通る）
	static void type(final JTextComponent field, final String s) throws Exception {
		edt(new Runnable() {
			public void run() {
				// Clearing first and inserting one character per call sends each character through
				// the document's filter, as typing does.
				field.setText("");
				for (char ch : s.toCharArray()) field.replaceSelection("" + ch);
			}
		});
	}

	//単語を入力して Enter（入力欄の確定と、Enter キーの keyTyped が呼ぶ search）
	void search(String word) throws Exception {
		final JTextField field = wordBox();
		type(field, word);
		edt(new Runnable() {
			public void run() {
				field.postActionEvent();
				mydict.search();
			}
		});
	}

	void waitSearchEnd() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// An empty recordMap means no search is in progress; the empty task then runs
				// after anything the search queued, so its results are visible.
				return mydict.recordMap.isEmpty();
			}
		});
		edt(new Runnable() {
			public void run() {}
		});
	}

	//部品の上の点を、ウインドウに届いたマウス操作としてクリックする（中の部品への振り分けは AWT が行う）
	static void clickAt(final Component c, final int x, final int y, final int button, final int count) throws Exception {
		edt(new Runnable() {
			public void run() {
				Window w = SwingUtilities.getWindowAncestor(c);
				Point p = SwingUtilities.convertPoint(c, x, y, w);
				int mask = button == MouseEvent.BUTTON3 ? MouseEvent.BUTTON3_DOWN_MASK : MouseEvent.BUTTON1_DOWN_MASK;
				long now = System.currentTimeMillis();
				w.dispatchEvent(new MouseEvent(w, MouseEvent.MOUSE_PRESSED, now, mask, p.x, p.y, count, false, button));
				w.dispatchEvent(new MouseEvent(w, MouseEvent.MOUSE_RELEASED, now, 0, p.x, p.y, count, false, button));
				w.dispatchEvent(new MouseEvent(w, MouseEvent.MOUSE_CLICKED, now, 0, p.x, p.y, count, false, button));
			}
		});
	}

	void clickRow(int row, int button, int count) throws Exception {
		Rectangle r = mydict.viewer.jTable_rank.getCellRect(row, 0, true);
		clickAt(mydict.viewer.jTable_rank, r.x + 5, r.y + 5, button, count);
	}

	static void click(final AbstractButton b) throws Exception {
		edt(new Runnable() {
			public void run() {
				b.doClick();
			}
		});
	}

	//ver.1.3 の履歴データ（単語と回数の組）を作る
	static void writeDataV1_3(Object... wordsAndTimes) throws Exception {
		StringBuilder sb = new StringBuilder("<mydic><combo>");
		// Arguments are word and count pairs: ("apple", 3) puts <word>apple</word> in the combo
		// list and <word times="3" last_search_date="0">apple</word> in statistics.
		for (int i = 0; i < wordsAndTimes.length; i += 2) sb.append("<word>").append(wordsAndTimes[i]).append("</word>");
		sb.append("</combo><statistics>");
		for (int i = 0; i < wordsAndTimes.length; i += 2)
			sb.append("<word times=\"").append(wordsAndTimes[i + 1]).append("\" last_search_date=\"0\">")
					.append(wordsAndTimes[i]).append("</word>");
		sb.append("</statistics></mydic>");
		write("MyDic_data.xml", sb.toString());
	}

	static void write(String name, String text) throws Exception {
		File f = new File(name);
		if (f.getParentFile() != null) f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	Object cell(int viewRow, int column) {
		// Reads through the table view, so the row index follows the current sort, unlike
		// defaultTableModel_rank.getValueAt.
		return mydict.viewer.jTable_rank.getValueAt(viewRow, column);
	}
}
