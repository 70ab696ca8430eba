package mydict;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;

import javax.swing.JPanel;

import org.apache.tools.zip.ZipEntry;

/*
  1検索ワードに関しての情報(検索単語、ZIPファイル等)や状態を保持する
 */
public class SearchRecord {

	private MyDict mydict = null;

	String searchWord = null; 					//検索単語
	File searchWord_file = null; 				//zipファイル
	File searchWord_oldfile = null; 			//古いキャッシュファイル(html)
	ZipEntry searchWord_zipentry = null;		//zipエントリ名
	/**
	 * Written by the stop and reset calls from other threads, and read by the fetch thread between
	 * its steps.
	 */
	int status = NORMAL;						//状態

	//状態
	static final int NORMAL			= 0;
	static final int RESET			= 1;
	static final int STOP			= 2;

	//Socket、HttpURLConnection共通
	BufferedReader br = null;
	HttpURLConnection urlconn = null;			//取得中の接続

	JPanel panel = null;	//検索中パネル

	public SearchRecord(MyDict mydict, String word) {
		this.mydict = mydict;

		this.searchWord = word;
		// The paths come straight from the word, which is why RecordHandler checks the zip path
		// before writing.
		this.searchWord_file = new File("cache/" + word + ".zip");
		this.searchWord_oldfile = new File("cache/" + word + ".html");
		this.searchWord_zipentry = new ZipEntry(word + ".html");

		//検索中パネル追加
		panel = mydict.viewer.getSearchingWordPanel(word);
		mydict.viewer.addSearchingWordPanel(this);
	}

	//破棄処理
	void dispose() {
		//検索中パネル削除
		mydict.viewer.removeSearchingWordPanel(this);
	}

	//検索中の処理をリセット
	void resetSearch() {
		// A repeated reset is ignored. Disconnecting urlconn and closing br make a pending read in
		// the fetch throw, so getDocument restarts it.
		if (status == RESET) {
			return;
		}
		status = RESET;
		try {
			if (urlconn != null) urlconn.disconnect();
			if (br != null) {
				br.close();
			}
		} catch (IOException e) {}
	}

	//検索中の処理を停止
	void stopSearch() {
		// Like reset, but the fetch gives up and the search is finalized as failed.
		if (status == STOP) {
			return;
		}
		status = STOP;
		try {
			if (urlconn != null) urlconn.disconnect();
			if (br != null) {
				br.close();
			}
		} catch (IOException e) {}
	}
}
