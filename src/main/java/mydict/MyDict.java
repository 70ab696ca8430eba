/*
 * Runs a desktop dictionary lookup tool. The constructor derives a DES key, builds the Viewer,
 * loads proxy settings from an XML properties file and loads search history: it tries the zipped
 * current format first, then two older formats that it converts. search normalizes the typed word
 * and updates the combo-box history. It then shows a cached page from cache/ if one exists, or
 * else queues a SearchRecord that a RecordHandler thread runs. search_finalize updates the ranking
 * table and drops the pending record; recordMap, recordQueue and that table update are guarded by
 * one ReentrantLock. stop_exec writes the history back to the zip before exiting.
 */
package mydict;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.mail.internet.MimeUtility;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Central controller passed to the Viewer, SearchRecord and RecordHandler objects it creates, each
 * of which receives this instance in its constructor.
 */
public class MyDict {

	/**
	 * Written as the comment of the stored properties file and as the version attribute of the
	 * mydic root element in the history XML.
	 */
	String version = "MyDict ver.1.4";
	/**
	 * Created in the constructor before settings are read, because readProperties and setProxy
	 * report their results through it.
	 */
	Viewer viewer;
	String search_url="http://eow.alc.co.jp/";
	
	//プロキシ関係のプロパティ(初期値)
	boolean isProxyEnable = false;
	/**
	 * Proxy fields default to empty strings so the equals("") checks in setProxy work both before
	 * and after readProperties, which also turns missing properties into "".
	 */
	String proxyHost = "";
	String proxyPort = "";
	String proxyUser = "";
	String proxyPassword = "";
	
	/**
	 * Cached pages are looked up first as cache/<word>.zip holding an entry named <word>.html,
	 * then as cache/<word>.html.
	 */
	final String CACHE_DIR = "cache/";			//キャッシュが保存されるディレクトリ
	final String CACHE_HTML = ".html";			//キャッシュHTMLファイルの拡張子
	final String CACHE_ZIP = ".zip";			//キャッシュHTMLのzipファイルの拡張子
	final String HTML_CODEC = "UTF-8";
	/**
	 * Entry-name encoding passed to ZipFile when opening the cached zip files.
	 */
	final String ZIP_CODEC = "MS932";
	
	/**
	 * Besides the combo trimming in search, both XML history readers and the ver.1.2 reader load
	 * at most this many combo entries.
	 */
	int comboMax = 30;								//コンボボックスに表示する履歴の数
	/**
	 * search_finalize multiplies this by 60000 to get milliseconds, so the default 1440 gives
	 * 86,400,000 ms, one day.
	 */
	int uncountTime = 1440;					//同じ単語の検索を1回とカウントしない時間。単位は分

	//各ファイルの名前
	private String file_prop = "MyDict_prop.xml";
	private String file_oldprop = "MyDic_prop.xml";
	/**
	 * Current history format: a zip whose single XML entry is named by innerfile_data.
	 */
	private String zipfile_data = "MyDict_data.zip";
	private String innerfile_data = "MyDict_data.xml";			//zipファイルに含まれる内部ファイルの名前
	/**
	 * Older history files are read only when the zip is missing or unreadable, and reading either
	 * one rewrites the data into the zip format.
	 */
	private String file_olddataV1_2 = "MyDic_data.txt";
	private String file_olddataV1_3 = "MyDic_data.xml";

	/**
	 * Background thread that works through recordQueue; search replaces it with a new one when it
	 * is null or no longer running.
	 */
	RecordHandler handler = null;
	/**
	 * Pending searches keyed by the trimmed, lower-cased word and mirrored in recordQueue; this
	 * class changes both only while holding lock.
	 */
	HashMap<String, SearchRecord> recordMap = null;
	ArrayList<SearchRecord> recordQueue = null;

	//暗号化/復号用のアルゴリズム、キー、シードなど
	private String encryptionAlgorithm = "DES";				//暗号化アルゴリズム
	/**
	 * Fixed seed for SHA1PRNG, so every run derives the same DES key and can decrypt the password
	 * stored by an earlier run.
	 */
	private int randomSeed = 1000;
	/**
	 * Stays null if key generation fails, in which case the constructor returns before anything
	 * else is set up.
	 */
	private SecretKey encryptionKey = null;		//秘密鍵
	
	//排他制御用のロック
	ReentrantLock lock = null;
	
	//XMLタグ名
	private final String XML_mydic = "mydic";
	/**
	 * Tag and attribute names shared by the XML readers and writeHistory, so both sides use one
	 * layout.
	 */
	private final String XML_version = "version";
	private final String XML_combo = "combo";
	private final String XML_statistics = "statistics";
	private final String XML_word = "word";
	private final String XML_level = "level";
	private final String XML_times = "times";
	private final String XML_first_search_date = "first_search_date";
	private final String XML_last_search_date = "last_search_date";

	//ランキングリストの列の順番
	final int NUM_word = 0;
	/**
	 * Column indexes into the ranking table model; every row array built here has five slots
	 * indexed by these, and the date columns hold millisecond times as strings, or "0" when
	 * unknown.
	 */
	final int NUM_level = 1;
	final int NUM_times = 2;
	final int NUM_last_search_date = 3;
	final int NUM_first_search_date = 4;

	/**
	 * All startup work happens in the constructor.
	 */
	public static void main(String args[]) {
		new MyDict();
	}

	/**
	 * Order matters: the lock exists before the Viewer is built, the Viewer before settings and
	 * history are read since both print through it, and the proxy is applied only after settings
	 * load. History falls back from the zip format to ver.1.3 XML, then ver.1.2 text, and finally
	 * an empty data file.
	 */
	public MyDict() {

		//秘密鍵の生成
		KeyGenerator keyGen = null;
		SecureRandom random = null;
		try{
			keyGen = KeyGenerator.getInstance(encryptionAlgorithm);
			random = SecureRandom.getInstance("SHA1PRNG");		//シードだけで決まる乱数（毎回同じ鍵）
		} catch(Exception e){
			e.printStackTrace();
			return;
		}
		// Seeding before the first use makes the generator's output depend on the seed alone;
		// keyGen.init then uses it to produce a 56-bit DES key.
		random.setSeed(randomSeed);
		keyGen.init(56,random);
		encryptionKey = keyGen.generateKey();

		lock = new ReentrantLock();

		viewer = new Viewer(this);

		readProperties();
		setProxy();

		//履歴データの読み込み。
		if(!readHistoryV1_4()){
			if(!readOldHistoryV1_3()){
				if(!readOldHistoryV1_2()){
					makeDataFile();
				}
			}
		}
		// Refreshes the viewer's record count after the loaders have added rows to the ranking
		// table.
		viewer.setRecordNum();

		// Created after history loading; search, stop_search and search_finalize all dereference
		// these without null checks.
		recordMap = new HashMap<String, SearchRecord>();
		recordQueue = new ArrayList<SearchRecord>();

	}

	//設定ダイアログを閉じる
	void closeDialog(SettingDialog dialog, boolean isOK){
		// Only an OK close saves and applies the settings; either way the dialog is disposed and
		// the settings button is enabled again.
		if(isOK)
			changeProxy();

		dialog.dispose();
		viewer.jButton_setting.setEnabled(true);

	}

	//プロパティの変更を反映
	void changeProxy() {
		// Saves the current field values, then setProxy reapplies the system properties and
		// authenticator from those same fields.
		writeProperties();
		viewer.print_result_text(null, false);
		setProxy();
	}

	//検索実行
	void search(){
		// A null selection, or text that is blank after trimming, ends the search without changes;
		// the word is lower-cased, so "Apple " and "apple" share one history entry, cache file and
		// ranking row.
		String searchWord = (String)viewer.jComboBox_tango.getSelectedItem();
		if(searchWord==null) return;
		searchWord = searchWord.trim().toLowerCase();
		if(searchWord.equals("")) return;

		// The new word goes to index 0 first, and the loop below removes older copies of it.
		viewer.jComboBox_tango.insertItemAt(searchWord, 0);

		//検索履歴の重複を削除
		int num = viewer.jComboBox_tango.getItemCount();
		// Starting at 1 skips the entry just inserted; after a removal i steps back and num is
		// refreshed, because later items shift down one place.
		for(int i=1; i<num; i++){
			String s = (String)viewer.jComboBox_tango.getItemAt(i);
			if(s!=null && s.equals(searchWord)){
				viewer.jComboBox_tango.removeItemAt(i);
				i--;
				num = viewer.jComboBox_tango.getItemCount();
			}
		}
		// Only the last entry is dropped: with comboMax 30 and 30 distinct items, the insert makes
		// 31 and index 30 is removed; if the word was already present, removing the duplicate has
		// already brought num back.
		if(num > comboMax)
			viewer.jComboBox_tango.removeItemAt(num-1);

		//コンボボックスの先頭を選択状態とする
		if(viewer.jComboBox_tango.getItemCount() > 0)
			viewer.jComboBox_tango.setSelectedIndex(0);
		viewer.jComboBox_tango.getEditor().selectAll();

		//キャッシュを検索
		if(showZipCache(searchWord)){
			// showZipCache has already displayed the page and called search_finalize.
			return;
		}
		// The plain HTML cache is checked only when no zip cache was shown.
		File searchWord_file = new File(CACHE_DIR + searchWord + CACHE_HTML);

		//キャッシュファイルがあればそれを表示
		if(searchWord_file.exists()){
			viewer.print_searchResult(searchWord_file);
			// A cache hit counts as a successful search, so it updates the ranking like a network
			// result.
			search_finalize(searchWord, true);
		}
		
		else{
			// Holding the lock makes the containsKey/put pair and the handler check atomic against
			// search_finalize and stop_search.
			lock.lock();
			try{
				// A word already pending is not queued twice; its existing record is restarted
				// with resetSearch instead.
				if(recordMap.containsKey(searchWord)){
					SearchRecord sh = recordMap.get(searchWord);
					sh.resetSearch();
				}else{
					SearchRecord record = new SearchRecord(this, searchWord);
					recordQueue.add(record);
					recordMap.put(searchWord, record);
					
					// A new handler thread is started only when none exists or the previous one
					// reports it is no longer running.
					if(handler==null || handler.isRunning==false){
						handler = new RecordHandler(this);
						handler.start();
					}
				}
			}finally{
				lock.unlock();
			}
		}
	}
	
	//zipファイルのキャッシュをチェック
	boolean showZipCache(String searchWord){
		// Returns false when the zip is missing, lacks an entry named <word>.html, or cannot be
		// read, so search falls back to the HTML cache; returns true only after showing the page
		// and calling search_finalize.
		File searchWord_file = new File(CACHE_DIR + searchWord + CACHE_ZIP);
		if(!searchWord_file.exists()) return false;
		
		ZipFile zfile = null;
		try{
			zfile = new ZipFile(searchWord_file, ZIP_CODEC);
			ZipEntry entry = zfile.getEntry(searchWord + CACHE_HTML);
			if(entry!=null){
				InputStream is = zfile.getInputStream(entry);
				viewer.print_searchResult(is);
			}else{
				return false;
			}
		}catch(IOException e){
			e.printStackTrace();
			return false;
		}finally{
			//後処理
			try{
				// Closing in finally covers the early return for a missing entry as well as the
				// exception path.
				if(zfile!=null) zfile.close();
			}catch(IOException e){};
		}
		search_finalize(searchWord, true);
		return true;
	}

	//SearchRecordオブジェクトの検索を停止。
	void stop_search(String word){
		// Does nothing for a word with no pending record, for example one that has already been
		// finalized.
		lock.lock();
		try{
			if(!recordMap.containsKey(word)) return;
			
			SearchRecord sh = recordMap.get(word);
			sh.stopSearch();
			
		}finally{
			lock.unlock();
		}
	}

	//ランキングリストへの登録
	void search_finalize(String searchWord, boolean isSearchSuccess){
		// Runs for any outcome: only a successful search touches the ranking table, but the
		// pending record is removed and disposed either way, so a later search of the word queues
		// a new one.
		lock.lock();
		try{
			//ランキングリストへの登録
			if(isSearchSuccess){
				boolean updated = false;
				long currenttime = System.currentTimeMillis();
				
				// Linear scan of the model for the word's row; this method adds a row only when no
				// match is found.
				for(int i=0;i<viewer.defaultTableModel_rank.getRowCount(); i++){
					String s = (String)viewer.defaultTableModel_rank.getValueAt(i, NUM_word);
					if(!searchWord.equals(s)) continue;
	
					//同じ単語が見つかった。
					String text = (String)viewer.defaultTableModel_rank.getValueAt(i, NUM_last_search_date);
					long lasttime = Long.parseLong(text);
					//前回の検索から uncountTime [分] を超えていたら、その単語の検索回数を1回増やす。
					if(currenttime > (lasttime+uncountTime*60000)){
						text = viewer.defaultTableModel_rank.getValueAt(i, NUM_times).toString();
						int count = Integer.parseInt(text);
						count++;
						viewer.defaultTableModel_rank.setValueAt(count, i, NUM_times);
					}
					// Stored as a string of epoch milliseconds, the form parsed by Long.parseLong
					// above and written to the history XML.
					viewer.defaultTableModel_rank.setValueAt(""+currenttime, i, NUM_last_search_date);
					updated = true;
					break;
				}
				if(!updated){
					//テーブルに新たな行を追加。
					Object[] row = new Object[5];
					row[NUM_word]=searchWord;
					row[NUM_level]=0;
					row[NUM_times]=1;
					row[NUM_last_search_date]= currenttime+"";
					row[NUM_first_search_date]= row[NUM_last_search_date];
					viewer.defaultTableModel_rank.addRow(row);
					viewer.setRecordNum();
				}
	
				//ソート
				viewer.tableRowSorter.sort();
				
				// After sorting, view row indexes differ from model indexes, so the word is found
				// again through jTable_rank in order to select it.
				for(int j=0; j<viewer.jTable_rank.getRowCount(); j++){
					if(searchWord.equals(viewer.jTable_rank.getValueAt(j, NUM_word))){
						viewer.jTable_rank.changeSelection(j, NUM_word, false, false);
						break;
					}
				}
				
			}
			
			//HashMapからの削除
			SearchRecord r = recordMap.remove(searchWord);
			// r is null for cache hits and for words never queued; otherwise the record is
			// disposed and dropped from both collections.
			if(r!=null){
				r.dispose();
				recordQueue.remove(r);
			}			
		}finally{
			lock.unlock();
		}
	}

	//プロキシの設定を反映。
	private void setProxy(){
		// Both branches rewrite the process-wide http.proxyHost and http.proxyPort properties and
		// the default Authenticator.
		viewer.changeProxyMark(isProxyEnable);
		// A missing host or port disables the proxy even when isProxyEnable is true; empty strings
		// are set rather than the properties being cleared.
		if(isProxyEnable==false || proxyHost.equals("") || proxyPort.equals("")){
			System.setProperty("http.proxyHost","");
			System.setProperty("http.proxyPort","");
			Authenticator.setDefault(null);
			viewer.print_result_text("プロキシを使用しません。\n", true);
		}else{
			System.setProperty("http.proxyHost",proxyHost);
			System.setProperty("http.proxyPort",proxyPort);

			//プロキシ認証の設定を反映
			if(!proxyUser.equals("")){
				HttpAuthenticator http_authenticator = new HttpAuthenticator();
				http_authenticator.setData(proxyUser, proxyPassword);
				Authenticator.setDefault(http_authenticator);
			}else{
				Authenticator.setDefault(null);
			}

			viewer.print_result_text("プロキシを使用します。："
										+ proxyHost + ":" + proxyPort + "\n" , true);
		}		
		// localhost is excluded from proxying in both branches.
		System.setProperty("http.nonProxyHosts","localhost");
	}

	//設定を読み込む
	private void readProperties(){
		// With no settings file, the current defaults are written out so the next start finds one.
		File file = new File(file_prop);
		if(!file.exists()){
			writeProperties();
			viewer.print_result_text(file_prop + " を読み込めなかったため、" + "新しくファイルを作成しました。\n", true);
			return;
		}
	
		Properties prop;
		prop = new Properties();
		
		try{
			// Keys match those written by writeProperties; a missing key keeps the field's
			// default, and the string fields become "" rather than null.
			prop.loadFromXML(new FileInputStream(file));
			
			String item = prop.getProperty("http.isProxyEnable");
			if(item!=null && !item.equals("")){
				// Any value other than exactly "true" turns the proxy off, while an empty value
				// keeps the current setting.
				isProxyEnable = item.equals("true");
			}

			proxyHost = prop.getProperty("http.proxyHost");
			if(proxyHost==null) proxyHost="";

			proxyPort = prop.getProperty("http.proxyPort");
			if(proxyPort==null) proxyPort="";

			proxyUser = prop.getProperty("http.proxyUser");
			if(proxyUser==null) proxyUser="";

			// The stored password is Base64 text of DES ciphertext; if decoding yields null the
			// password stays empty, and a failed decryption is printed and also leaves it empty.
			String encoded64 = prop.getProperty("http.proxyPassword");
			proxyPassword = "";
			if(encoded64!=null){
				byte[] encrypted = decode_base64(encoded64);
				if(encrypted!=null){
					try{
						Cipher cipher = Cipher.getInstance(encryptionAlgorithm);
						cipher.init(Cipher.DECRYPT_MODE, encryptionKey);
						byte[] clearbyte = cipher.doFinal(encrypted);
						proxyPassword = new String(clearbyte);
					}catch(Exception e){
						e.printStackTrace();
					}
					if(proxyPassword==null)
						proxyPassword = "";
				}
			}

			item = prop.getProperty("comboMax");
			if(item!=null && !item.equals("")){
				comboMax = Integer.parseInt(item);
			}

			item = prop.getProperty("uncountTime");
			if(item!=null && !item.equals("")){
				uncountTime = Integer.parseInt(item);
			}
			viewer.print_result_text(file_prop + " を読み込みました。\n", true);

		}catch(IOException e){
			e.printStackTrace();
		}
	}

	//設定を保存する
	private void writeProperties(){
		Properties prop = new Properties();

		// Every value is stored as text: the boolean and ints are turned into strings by
		// concatenation and read back with equals and Integer.parseInt.
		prop.setProperty("http.isProxyEnable", isProxyEnable+"");
		prop.setProperty("http.proxyHost",proxyHost);
		prop.setProperty("http.proxyPort",proxyPort);
		prop.setProperty("http.proxyUser",proxyUser);

		//proxyPassword を暗号化する。
		//また最後に、暗号化でさらにBase64エンコードされた文字列を、パスワードとしてセットする。
		String encrypted="";
		// If cipher setup or encryption throws, encrypted keeps its empty default and that is what
		// gets stored.
		try{
			Cipher cipher = Cipher.getInstance(encryptionAlgorithm);
			cipher.init(Cipher.ENCRYPT_MODE, encryptionKey);
			byte[] cipherbyte = cipher.doFinal(proxyPassword.getBytes());
			encrypted = encode_base64(cipherbyte);
		}catch(Exception e){
			e.printStackTrace();
		}
		prop.setProperty("http.proxyPassword", encrypted);

		prop.setProperty("comboMax", comboMax+"");
		prop.setProperty("uncountTime", uncountTime+"");

		File file = new File(file_prop);
		try{
			// Overwrites file_prop entirely; the version string becomes the comment of the stored
			// XML.
			FileOutputStream fos = new FileOutputStream(file);
			prop.storeToXML(fos, version);
			fos.flush(); fos.close();
		}catch(IOException e){
			e.printStackTrace();
		}

	}

	//履歴データのファイルを新規作成する。引数はない。
	private void makeDataFile(){
		// Writes the current combo box and ranking contents as a new zip data file.
		writeHistory();
		viewer.print_result_text(innerfile_data + " を読み込めなかったため、" + "新しくファイルを作成しました。\n", true);
	}

	//ver.1.2 の履歴データを読み込む
	private boolean readOldHistoryV1_2(){
		// ver.1.2 data is tag-style text cut apart with HtmlTinyParser: combo holds item blocks,
		// and statistics holds item blocks containing word, times and date tags.
		File file = new File(file_olddataV1_2);
		if(!file.exists()) return false;

		//ファイル全体を文字列 document_sb に読み込む
		StringBuffer document_sb = new StringBuffer();
		try{
			// Lines are appended without separators, so the tag search runs over one joined
			// string.
			BufferedReader br = new BufferedReader(new FileReader(file));
			String line = null;
			while(true){
				line = br.readLine();
				if(line==null)
					break;
				document_sb.append(line);
			}
			br.close();
		}catch(IOException e){
			return false;
		}
		
		String document = document_sb.toString();
		String combo = HtmlTinyParser.getTagBlock("combo", document, false);
		if(combo != null){
			String item;
			ArrayList<String> list = HtmlTinyParser.getTagBlocks("item", combo, false);
			// Only the first comboMax items are loaded.
			int num = Math.min(list.size(), comboMax);
			for(int i=0; i<num; i++){
				item = list.get(i);
				viewer.jComboBox_tango.addItem(item);
			}
		}

		String statistics = HtmlTinyParser.getTagBlock("statistics", document, false);
		if(statistics != null){
			ArrayList<String> list = HtmlTinyParser.getTagBlocks("item", statistics, false);
			for(int i=0; i<list.size(); i++){
				String item = list.get(i);
				String word = HtmlTinyParser.getTagBlock("word", item, false);
				String times = HtmlTinyParser.getTagBlock("times", item, false);
				String last_search_date = HtmlTinyParser.getTagBlock("date", item, false);
				// This format has no level or first-search date, so both are set to "0"; missing
				// times or dates also become "0", and items without a word are skipped.
				String level="0", first_search_date="0";
				if(word!=null && !word.equals("")){
					if(times==null || times.equals("")) times = "0";
					if(last_search_date==null || last_search_date.equals("")) last_search_date = "0";
					
					Object[] row = new Object[5];
					row[NUM_word]=word;
					row[NUM_level]=level;
					row[NUM_times]=Integer.parseInt(times);
					row[NUM_last_search_date]= last_search_date;
					row[NUM_first_search_date]= first_search_date;
					viewer.defaultTableModel_rank.addRow(row);

				}
			}
		}

		//この古いファイルを変換して、新しい形式のファイルを作成。
		writeHistory();
		// After conversion the zip exists, so the next start tries it before this file.
		viewer.print_result_text("古いデータファイル "+ file_olddataV1_2 
									+ " が見つかったため、新しいデータファイル "
									+ zipfile_data + " に変換しました。\n", true);
		return true;
	}

	//ver.1.3 の履歴データを読み込む
	private boolean readOldHistoryV1_3(){
		// Expects the same XML layout that readHistoryV1_4 reads, but as a plain file rather than
		// inside a zip.
		File file = new File(file_olddataV1_3);
		if(!file.exists()) return false;

		try{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			//外部エンティティを読み込まない
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(file);

			//mydic タグがあるかどうかのチェック
			NodeList nodes_mydic = document.getElementsByTagName(XML_mydic);
			// A document without a mydic element counts as unreadable, and the constructor moves
			// on to the ver.1.2 reader.
			if(nodes_mydic.getLength()==0) return false;
			Element el_mydic = (Element)nodes_mydic.item(0);
			
			//コンボボックスのデータ読み込み
			NodeList nodes_combo = el_mydic.getElementsByTagName(XML_combo);
			if(nodes_combo.getLength() > 0){
				Element el_combo = (Element)nodes_combo.item(0);
				NodeList nodes_word = el_combo.getElementsByTagName(XML_word);
				// Only the first comboMax word elements are loaded, each taken from its first
				// child text node.
				int num = Math.min(nodes_word.getLength(), comboMax);
				for(int i=0; i<num; i++){				
					Node el_word = nodes_word.item(i);
					Node el_text = el_word.getFirstChild();
					viewer.jComboBox_tango.addItem(el_text.getNodeValue());
				}
			}
			//統計部分を読み込む。
			NodeList nodes_statistics = el_mydic.getElementsByTagName(XML_statistics);
			if(nodes_statistics.getLength() > 0){
				Element el_statistics = (Element)nodes_statistics.item(0);
				NodeList nodes_word = el_statistics.getElementsByTagName(XML_word);
				// Each statistics word element carries its values as attributes; a missing or
				// empty attribute becomes "0", and null or empty words are skipped.
				for(int i=0; i<nodes_word.getLength(); i++){				
					Node el_word = nodes_word.item(i);
					Node el_text = el_word.getFirstChild();
					String word = el_text.getNodeValue();
					if(word==null || word.equals("")) continue;
					
					String times=null, level=null, first_search_date=null, last_search_date=null;
					NamedNodeMap map = el_word.getAttributes();
					Node node_times = map.getNamedItem(XML_times);
					if(node_times!=null){
						times=node_times.getNodeValue();
					}
					if(times==null||times.equals("")) times = "0";
					Node node_level = map.getNamedItem(XML_level);
					if(node_level!=null){
						level=node_level.getNodeValue();
					}
					if(level==null || level.equals("")) level = "0";
					Node node_first_search_date = map.getNamedItem(XML_first_search_date);
					if(node_first_search_date!=null){
						first_search_date=node_first_search_date.getNodeValue();
					}
					if(first_search_date==null || first_search_date.equals("")) first_search_date = "0";
					Node node_last_search_date = map.getNamedItem(XML_last_search_date);
					if(node_last_search_date!=null){
						last_search_date=node_last_search_date.getNodeValue();
					}
					if(last_search_date==null || last_search_date.equals("")) last_search_date = "0";

					Object[] row = new Object[5];
					row[NUM_word]=word;
					row[NUM_level]=level;
					// times becomes an Integer for the table, while level and the dates stay
					// strings.
					row[NUM_times]=Integer.parseInt(times);
					row[NUM_last_search_date]= last_search_date;
					row[NUM_first_search_date]= first_search_date;
					viewer.defaultTableModel_rank.addRow(row);
				}
			}
		}catch(Exception e){
			// Any parse error, including a non-numeric times attribute, returns false so the
			// constructor tries the ver.1.2 file.
			e.printStackTrace();
			return false;
		}
		//この古いファイルを変換して、新しい形式のファイルを作成。
		writeHistory();
		viewer.print_result_text("古いデータファイル "+ file_olddataV1_3 
									+ " が見つかったため、新しいデータファイル "
									+ zipfile_data + " に変換しました。\n", true);
		return true;
	}

	//ver.1.4 の履歴データを読み込む
	private boolean readHistoryV1_4(){

		//この場合だけzipファイルから読み込むので注意する。
		File file = new File(zipfile_data);
		ZipFile zfile = null;
		// A missing zip, or a zip without the inner XML entry, returns false so the constructor
		// moves on to the ver.1.3 file.
		if(!file.exists()) return false;

		try{
			// Opened with ZipFile's default entry-name encoding, unlike the cache zips, which use
			// ZIP_CODEC.
			zfile = new ZipFile(file);
			ZipEntry entry = zfile.getEntry(innerfile_data);
			if(entry == null) return false;
			InputStream is = zfile.getInputStream(entry);

			//ParserとしてXML文書を読み込み
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			//外部エンティティを読み込まない
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(is);

			//mydic タグがあるかどうかのチェック
			NodeList nodes_mydic = document.getElementsByTagName(XML_mydic);
			if(nodes_mydic.getLength()==0) return false;
			Element el_mydic = (Element)nodes_mydic.item(0);
			
			//コンボボックスのデータ読み込み
			NodeList nodes_combo = el_mydic.getElementsByTagName(XML_combo);
			if(nodes_combo.getLength() > 0){
				Element el_combo = (Element)nodes_combo.item(0);
				NodeList nodes_word = el_combo.getElementsByTagName(XML_word);
				int num = Math.min(nodes_word.getLength(), comboMax);
				for(int i=0; i<num; i++){				
					Node el_word = nodes_word.item(i);
					Node el_text = el_word.getFirstChild();
					viewer.jComboBox_tango.addItem(el_text.getNodeValue());
				}
			}
			//統計部分を読み込む。
			NodeList nodes_statistics = el_mydic.getElementsByTagName(XML_statistics);
			if(nodes_statistics.getLength() > 0){
				Element el_statistics = (Element)nodes_statistics.item(0);
				NodeList nodes_word = el_statistics.getElementsByTagName(XML_word);
				for(int i=0; i<nodes_word.getLength(); i++){				
					Node el_word = nodes_word.item(i);
					Node el_text = el_word.getFirstChild();
					String word = el_text.getNodeValue();

					if(word==null || word.equals("")) continue;
					String times=null, level=null, first_search_date=null, last_search_date=null;
					NamedNodeMap map = el_word.getAttributes();
					Node node_times = map.getNamedItem(XML_times);
					if(node_times!=null){
						times=node_times.getNodeValue();
					}
					if(times==null||times.equals("")) times = "0";
					Node node_level = map.getNamedItem(XML_level);
					if(node_level!=null){
						level=node_level.getNodeValue();
					}
					if(level==null || level.equals("")) level = "0";
					Node node_first_search_date = map.getNamedItem(XML_first_search_date);
					if(node_first_search_date!=null){
						first_search_date=node_first_search_date.getNodeValue();
					}
					if(first_search_date==null || first_search_date.equals("")) first_search_date = "0";
					Node node_last_search_date = map.getNamedItem(XML_last_search_date);
					if(node_last_search_date!=null){
						last_search_date=node_last_search_date.getNodeValue();
					}
					if(last_search_date==null || last_search_date.equals("")) last_search_date = "0";

					Object[] row = new Object[5];
					row[NUM_word]=word;
					row[NUM_level]=level;
					// Integer.parseInt throws for a non-numeric times attribute, which sends
					// control to the catch and returns false.
					row[NUM_times]=Integer.parseInt(times);
					row[NUM_last_search_date]= last_search_date;
					row[NUM_first_search_date]= first_search_date;
					viewer.defaultTableModel_rank.addRow(row);

				}
			}
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}finally{
			// zfile is closed here on every exit path, including the early returns for a missing
			// entry or root element.
			try{
				if(zfile!=null) zfile.close();
			}catch(IOException e){}
		}
		// Reached only when the XML was parsed and loaded without an exception.
		viewer.print_result_text(zipfile_data + " を読み込みました。" + "\n" , true);
		return true;
	}

	//履歴データの書き込み
	private boolean writeHistory(){

		// Builds the whole DOM in memory from the combo box and ranking table, then serializes it
		// into the zip; any exception is printed and returns false.
		try{
			//Document をメモリ上に作成。
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			DOMImplementation domImpl = builder.getDOMImplementation();
			// Created with no root, so mydic can be appended once its children are built.
			Document document = domImpl.createDocument(null, null, null);

			//コンボボックスデータ
			Element el_combo = document.createElement(XML_combo);
			// The newline and two-space text nodes serve only as indentation in the written file.
			el_combo.appendChild(document.createTextNode("\n"));
			for(int i=0; i<viewer.jComboBox_tango.getItemCount(); i++){
				el_combo.appendChild(document.createTextNode("  "));
				Element el_word = document.createElement(XML_word);
				// Items are converted by string concatenation, so a null item would be written as
				// the text "null".
				Text tn_word = document.createTextNode(viewer.jComboBox_tango.getItemAt(i)+"");
				el_word.appendChild(tn_word);
				el_combo.appendChild(el_word);
				el_combo.appendChild(document.createTextNode("\n"));
			}

			//統計データ
			Element el_statistics = document.createElement(XML_statistics);
			el_statistics.appendChild(document.createTextNode("\n"));
			for(int i=0; i<viewer.defaultTableModel_rank.getRowCount(); i++){

				// Each cell is read through toString, so Integer and String cells are both written
				// as attribute text.
				String word = viewer.defaultTableModel_rank.getValueAt(i, NUM_word).toString();
				String level = viewer.defaultTableModel_rank.getValueAt(i, NUM_level).toString();
				String times = viewer.defaultTableModel_rank.getValueAt(i, NUM_times).toString();
				String last_search_date = viewer.defaultTableModel_rank.getValueAt(i, NUM_last_search_date).toString();
				String first_search_date = viewer.defaultTableModel_rank.getValueAt(i, NUM_first_search_date).toString();
				
				Element el_word = document.createElement(XML_word);
				Text tn_word = document.createTextNode(word);
				el_word.appendChild(tn_word);
				el_word.setAttribute(XML_level, level);
				el_word.setAttribute(XML_times, times);
				el_word.setAttribute(XML_last_search_date, last_search_date);
				el_word.setAttribute(XML_first_search_date, first_search_date);				
				
				el_statistics.appendChild(document.createTextNode("  "));
				el_statistics.appendChild(el_word);
				el_statistics.appendChild(document.createTextNode("\n"));
			}

			//document の作成
			Element el_mydic = document.createElement(XML_mydic);
			// No reader here checks this attribute.
			el_mydic.setAttribute("version", version);
			el_mydic.appendChild(document.createTextNode("\n"));
			el_mydic.appendChild(el_combo);
			el_mydic.appendChild(document.createTextNode("\n"));
			el_mydic.appendChild(el_statistics);
			el_mydic.appendChild(document.createTextNode("\n"));
			document.appendChild(el_mydic);
			
			//Documentをzipで圧縮
			TransformerFactory tfactory = TransformerFactory.newInstance();
			Transformer transformer = tfactory.newTransformer();
			// Replaces any existing zip; the XML is its single entry, named innerfile_data, which
			// readHistoryV1_4 looks up by the same name.
			ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipfile_data));
			ZipEntry entry = new ZipEntry(innerfile_data);
			zos.putNextEntry(entry);
			transformer.transform(new DOMSource(document), new StreamResult(zos));
			// closeEntry and close finish the entry and write the zip's central directory.
			zos.closeEntry(); zos.close();

		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}

	//終了処理
	void stop_exec(){
		// History is saved before the window is disposed and the JVM exits; a failed write is only
		// printed, and the exit still happens.
		writeHistory();
		viewer.dispose();
		System.exit(0);		
	}
	
	//Base64エンコード
	public static String encode_base64(byte[] ba){
		// Returns null for null input or any encoding failure, so callers must handle a null
		// result.
		if(ba == null) return null;
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		OutputStream out = null;
		try {
			// The MIME base64 stream buffers partial groups; close flushes the final padded group,
			// so the buffer is read only after close.
			out = MimeUtility.encode(bao, "base64");
			out.write(ba);
			out.close();
			// Base64 output is ASCII, so reading the bytes as ISO-8859-1 keeps each character
			// unchanged.
			return bao.toString("iso-8859-1");
		} catch (Exception e) {
			return null;
		}
	}
	
	//Base64デコード
	public static byte[] decode_base64(String str){
		if(str == null) return null;
		ByteArrayOutputStream out = null;
		try {
			// Base64 text is ASCII, so the platform charset used by getBytes leaves it
			// byte-for-byte unchanged.
			InputStream in = MimeUtility.decode(new ByteArrayInputStream(str.getBytes()), "base64");
			// The decoded stream is drained in 1 KB chunks; null is returned for null input or any
			// read error.
			byte[] buf = new byte[1024];
			out = new ByteArrayOutputStream();
			int len = 0;
			while ((len = in.read(buf))!=-1) {
				out.write(buf, 0, len);
			}
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

}
