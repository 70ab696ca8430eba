/*
 * End-to-end tests of the settings: OK saving every field to MyDict_prop.xml and applying it,
 * Cancel and window closing leaving the fields and the file unchanged, the proxy check box and its
 * label switching the proxy, and proxy credentials being sent and kept across a restart.
 */
package mydict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

import org.junit.Test;

public class SettingsTest extends MyDictTestBase {

	@Test
	public void okSavesAndAppliesCancelAndClosingChangeNothing() throws Exception {
		start();
		JDialog dialog = openSettings();
		click(find(dialog, JCheckBox.class, null));
		type(fieldBeside("プロキシホスト名"), "localhost");
		type(fieldBeside("プロキシポート"), "3128");
		type(fieldBeside("ユーザID"), "taro");
		type(find(dialog, JPasswordField.class, null), "himitsu");
		type(fieldBeside("記録する入力履歴数"), "20");
		type(fieldBeside("同一単語検索時にカウントしない期間"), "60");
		click(find(dialog, JButton.class, "OK"));

		Properties prop = saved();
		assertEquals("true", prop.getProperty("http.isProxyEnable"));
		assertEquals("localhost", prop.getProperty("http.proxyHost"));
		assertEquals("3128", prop.getProperty("http.proxyPort"));
		assertEquals("taro", prop.getProperty("http.proxyUser"));
		assertEquals("20", prop.getProperty("comboMax"));
		assertEquals("60", prop.getProperty("uncountTime"));
		// The saved password property must not contain the typed text, so it is not stored as
		// typed.
		assertFalse(prop.getProperty("http.proxyPassword").contains("himitsu"));
		assertTrue(resultText().contains("プロキシを使用します。：localhost:3128"));
		// OK also sets the JVM-wide http.proxyHost property, not only the program's fields.
		assertEquals("localhost", System.getProperty("http.proxyHost"));
		assertEquals(20, mydict.comboMax);
		assertTrue(find(JButton.class, "設定").isEnabled());

		// The file's bytes are kept, so the later comparison proves that Cancel and closing wrote
		// nothing.
		byte[] file = Files.readAllBytes(Paths.get("MyDict_prop.xml"));
		dialog = openSettings();
		type(fieldBeside("プロキシホスト名"), "otherhost");
		click(find(dialog, JButton.class, "キャンセル"));
		final JDialog closing = openSettings();
		type(fieldBeside("プロキシポート"), "8888");
		edt(new Runnable() {
			public void run() {
				// WINDOW_CLOSING is sent as the title bar's close button would send it, and the
				// test expects the edit to be dropped.
				closing.dispatchEvent(new WindowEvent(closing, WindowEvent.WINDOW_CLOSING));
			}
		});
		assertEquals("localhost", mydict.proxyHost);
		assertEquals("3128", mydict.proxyPort);
		assertTrue(Arrays.equals(file, Files.readAllBytes(Paths.get("MyDict_prop.xml"))));
		assertTrue(find(JButton.class, "設定").isEnabled());
	}

	static Properties saved() throws Exception {
		Properties prop = new Properties();
		prop.loadFromXML(new FileInputStream("MyDict_prop.xml"));
		return prop;
	}

	@Test
	public void proxyCheckBoxAndItsLabelSwitchTheProxy() throws Exception {
		start();
		// Host and port are set first because the check box applies the proxy and saves it at
		// once.
		mydict.proxyHost = "localhost";
		mydict.proxyPort = "3128";
		JCheckBox box = find(JCheckBox.class, null);
		click(box);
		assertTrue(mydict.isProxyEnable);
		assertEquals("true", saved().getProperty("http.isProxyEnable"));
		assertTrue(resultText().contains("プロキシを使用します。：localhost:3128"));

		JLabel label = find(JLabel.class, "プロキシ　　");
		// Clicking the label also toggles the box, which turns the proxy off and empties
		// http.proxyHost.
		clickAt(label, 5, 5, MouseEvent.BUTTON1, 1);
		assertFalse(box.isSelected());
		assertFalse(mydict.isProxyEnable);
		assertEquals("false", saved().getProperty("http.isProxyEnable"));
		assertTrue(resultText().contains("プロキシを使用しません。"));
		assertEquals("", System.getProperty("http.proxyHost"));
	}

	@Test
	public void proxyAskingForCredentialsGetsTheSavedOnesAfterARestart() throws Exception {
		int proxy = startStandIn("taro", "himitsu");
		start();
		mydict.proxyUser = "taro";
		mydict.proxyPassword = "wrong";
		useProxy(proxy);
		search("apple");
		waitSearchEnd();
		assertTrue(resultText().contains("サーバにアクセスできませんでした。"));

		mydict.proxyPassword = "himitsu";
		useProxy(proxy);
		// After the right password is stored, a restart must load it back, and the next search
		// succeeds.
		closeWindows();
		start();
		assertEquals("himitsu", mydict.proxyPassword);
		search("apple");
		waitSearchEnd();
		assertTrue(resultText().contains("りんご"));
	}
}
