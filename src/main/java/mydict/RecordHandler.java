/*
 * A worker thread that drains mydict.recordQueue. Under mydict.lock it looks at the head record,
 * then, outside the lock, fetches the search URL over HTTP and keeps the first ul block of the
 * page. On success it writes that block as a one-entry zip under cache/ and shows it through
 * mydict.showZipCache or the viewer. Another thread cancels a fetch by setting record.status to
 * RESET or STOP and closing record.urlconn and record.br. The pending read then throws, and
 * getDocument either retries or gives up with null.
 */
package mydict;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

public class RecordHandler extends Thread {

	//状態
	static final int NORMAL			= 0;
	static final int RESET			= 1;
	static final int STOP			= 2; 

	/**
	 * Set true when run starts and false once the loop finds the queue empty.
	 */
	boolean isRunning;

	private MyDict mydict = null;
	HttpURLConnection urlconn = null; 
	SearchRecord execRecord = null;
	/**
	 * When true, progress messages, timings and stack traces are printed.
	 */
	boolean debug = false;

	public RecordHandler(MyDict mydict) {
		this.mydict = mydict;
	}

	/*
	  キューの先頭のレコードを、キューが空になるまで処理する
	  キューへのアクセスは排他処理を行う
	 */
	public void run() {
		this.isRunning = true;

		while(true) {
			//キューからレコードを取得する
			mydict.lock.lock();
			try {
				// The size check and the peek share one lock hold, so no other lock holder can
				// empty the queue between them; break still passes through finally, so the lock is
				// released.
				if (mydict.recordQueue.size() == 0) {
					break;
				} else {
					// get(0) only peeks and does not remove. The loop stops only when a check
					// finds the queue empty, so each handled head must leave the queue before the
					// next pass or it is handled again.
					execRecord = mydict.recordQueue.get(0);
				}
			} finally {
				mydict.lock.unlock();
			}			

			//取得したレコードを処理する
			run_once(execRecord);
		}
		this.isRunning = false;
	}
	/*
	  キューから送られたレコードを処理する
	  ファイルを取得し、成功したときはキャッシュファイルを生成してから表示する
	*/
	public void run_once(SearchRecord record) {
		// A record already stopped before its turn is finalized as failed, with no network access.
		if (record.status == SearchRecord.STOP) {
			mydict.search_finalize(record.searchWord, false);
			return;
		}

		//URLエンコード
		String searchWord_encoded = null;
		try {
			// The word becomes one URL path segment; URLEncoder turns spaces into '+', so "ice
			// cream" becomes "ice+cream".
			searchWord_encoded = URLEncoder.encode(record.searchWord, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		//URL設定
		final String request = mydict.search_url + searchWord_encoded + "/UTF-8/";

		//実際の取得(指定したURLからドキュメントを取得する)
		String document = getDocument(request, record);

		//検索が成功したフラグ
		String subdoc = "";
		boolean isSearchSuccess = false;
		if (document != null && document.length() != 0) {
			String temp = HtmlTinyParser.getTagBlock("ul" ,document, true);
			// Success needs a ul block and no "naviArea2" anywhere in the page. Otherwise a fixed
			// paragraph is shown in place of results.
			isSearchSuccess = (temp != null && document.indexOf("naviArea2") < 0);
			if(isSearchSuccess) {
				subdoc += temp;	
			} else {
				subdoc += "<p>\u8a72\u5f53\u3059\u308b\u30a8\u30f3\u30c8\u30ea\u30fc\u306f\u898b\u3064\u304b\u308a\u307e\u305b\u3093\u3067\u3057\u305f\u3002</p>";
			}
			// Both outcomes are wrapped in html and body tags, so the cache entry and the display
			// get a whole page.
			subdoc = "<html><body>\n" + subdoc + "</body></html>\n";

		} else { //document == null or document.lenght == 0
			//何らかの理由でアクセスに失敗した
			isSearchSuccess = false;

			// A stopped search keeps subdoc empty, so nothing is shown for it.
			if(record.status != SearchRecord.STOP) {
				//画面用のHTMLを作成
				subdoc = "<p>\u30b5\u30fc\u30d0\u306b\u30a2\u30af\u30bb\u30b9\u3067\u304d\u307e\u305b\u3093\u3067\u3057\u305f\u3002</p>";
			}
			//クライアント側でキャッシュファイルを作成しない
		}

		// Only a successful search writes a cache file, so a failed word is fetched again next
		// time.
		if(isSearchSuccess) {
			//取得したファイルをキャッシュする
			PrintWriter pw = null;
			try{

				//zipファイルの作成

				//cacheディレクトリが存在しなければ作成する
				File folder = new File("cache/");
				if(!folder.exists()){
					// mkdir creates one level, relative to the working directory.
					folder.mkdir();
				}

				// A word holding "../" resolves outside the folder and is rejected. For example,
				// the word "../x" gives cache/../x.zip.
				if (!isInsideFolder(folder, record.searchWord_file)) {
					throw new IOException("Cache file path is outside the cache folder: " + record.searchWord_file);
				}

				ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(record.searchWord_file));
				// Entry names inside the zip are written in MS932.
				zos.setEncoding("MS932");
				ZipEntry entry = new ZipEntry(record.searchWord_zipentry);
				zos.putNextEntry(entry);
				pw = new PrintWriter(zos);
				pw.print(subdoc);
				// The flush moves the PrintWriter's buffered text into the entry before
				// closeEntry. pw.close then closes the zip stream and the file.
				pw.flush();
				zos.closeEntry();
				pw.close();

			}catch (Exception e){
				if(pw != null) { pw.close(); }
				e.printStackTrace();
			}

			//画面に展開する（キャッシュから表示できなければ取得したものを表示する）
			if(!mydict.showZipCache(record.searchWord)) {
				// When the cache cannot be shown, the fetched page is shown directly and the
				// search is finalized as a success here.
				mydict.viewer.print_searchResult(subdoc);
				mydict.search_finalize(record.searchWord, true);
			}
		}
		else if(record.status != SearchRecord.STOP) {
			//画面に展開する
			mydict.viewer.print_searchResult(subdoc);
		}

		//検索の終了処理（成功したときは上で済んでいる）
		if(!isSearchSuccess)
			mydict.search_finalize(record.searchWord, isSearchSuccess);
	}

	//ファイルがフォルダ内にあるかを判定する
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		// The trailing separator keeps a sibling folder such as cache2/ from matching the prefix
		// of cache.
		String base = folder.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	//ドキュメントを取得する。リセットされた場合は取得をやり直す
	String getDocument(String surl, SearchRecord record) {
		String document = null;

		// The body runs once, and again only when a fetch fails while the status is RESET.
		for(boolean loop = true; loop; ) {
			loop = false;
			// Each attempt starts as NORMAL unless already stopped. A reset closes br, the read
			// throws, and the fetch runs again. A stop ends it with null.
			if (record.status != SearchRecord.STOP) record.status = SearchRecord.NORMAL;
			try {
				document = getDocImpl_HttpURLConnection(surl, record);
			} catch (IOException e) {
				// The retry first sets the status back to NORMAL at the top of the loop, which the
				// fetch's status checks require.
				if(record.status == SearchRecord.RESET) {
					loop = true;
					if (debug) {
						System.out.println("search reset!!: " + record.searchWord);
					}
					continue;
				} else if (record.status == SearchRecord.STOP) {
					if (debug) {
						System.out.println("search stop!!: " + record.searchWord);
					}
					break;
				}
				// Any other I/O error ends the loop, and the document stays null.
				if (debug) {
					e.printStackTrace();
				}
			}
		}
		return document;
	}

	//ソケットで直接ドキュメントを取得する
	private String getDocImpl_Socket(String surl, SearchRecord record) throws IOException {
		boolean log = false;
		String document = "";
		long cur_time = 0;
		long prev_time = 0;

		Socket sock = null;
		try {
			if (log) {
				prev_time = cur_time;
				cur_time = System.currentTimeMillis();
				System.out.println("SOCKET: start getting1");
			}

			int idx_host = surl.indexOf("http://");
			idx_host += 7;
			String s1 = surl.substring(idx_host);
			String[] url_parts = s1.split("/", 2);
			String[] host_parts = url_parts[0].split(":", 2);
			String http_host = host_parts[0];
			int http_port = 80;
			if(host_parts.length == 2) {
				http_port = Integer.parseInt(host_parts[1]);
			}
			String http_file = "/" + url_parts[1];

			String header_contenttype = "Content-Type: text/html\n";
			String header_host = "Host: " + http_host + "\n";
			String header = null;
			// Through a proxy the request line carries the full URL; a direct connection sends
			// only the path.
			if(mydict.isProxyEnable) {
				int proxy_port = Integer.parseInt(mydict.proxyPort);
				header = "GET " + surl + " HTTP/1.1\n" + header_contenttype + header_host + "\n";
				sock = new Socket(mydict.proxyHost, proxy_port);
			} else {
				header = "GET " + http_file + " HTTP/1.1\n" + header_contenttype + header_host + "\n";
				sock = new Socket(http_host, http_port);
			}

			OutputStream out = sock.getOutputStream();
			byte[] data = header.getBytes();

			if (log) {
				prev_time = cur_time;
				cur_time = System.currentTimeMillis();
				System.out.println("start getting2");
			}

			out.write(data);
			out.flush();

			if (log) {
				prev_time = cur_time;
				cur_time = System.currentTimeMillis();
				System.out.println("start getting3");
			}

			// A reset or stop made while connecting aborts here, before any response is read.
			if (record.status != SearchRecord.NORMAL) {
				throw new IOException("Connection canceled");
			}

			//サーバへアクセス
			InputStream inputStream = sock.getInputStream();
			record.br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			String line = record.br.readLine();
			// The status line must contain "200 OK", otherwise null is returned as a failure.
			if(line.indexOf("200 OK") < 0) {
				return null;
			}

			//空行を読み飛ばす
			while(line.equals("")) {
				line = record.br.readLine();
			}

			if (log) {
				prev_time = cur_time;
				cur_time = System.currentTimeMillis();
				System.out.println("start getting4");
			}

			if (record.status != SearchRecord.NORMAL) {
				throw new IOException("Connection canceled");
			}

			while(true) {
				line = record.br.readLine();
				if(line == null) {
					break;
				}
				document += line + "\n";
			}		

		} finally {
			// Both the reader and the socket are closed on every exit, and errors while closing
			// are ignored.
			if ( record.br != null ) {
				try {
					record.br.close();
				} catch (IOException e) {}
			}
			if ( sock != null ) {
				try {
					if(! sock.isClosed()) {
						sock.close();
					}
				} catch (IOException e) {}
			}
		}
		return document;
	}

	/**
	 * Returns the body with each line ended by "\n", or null for any status other than 200.
	 * Cancellation surfaces as an IOException.
	 */
	private String getDocImpl_HttpURLConnection(String surl, SearchRecord record) throws IOException {
		String document = null;
		long cur_time = 0;
		long prev_time = 0;

		HttpURLConnection urlconn = null; 
		try {
			// A 200 response with an empty body returns "", which run_once treats as a failure
			// just like null.
			document = "";

			if (debug) {
				prev_time = cur_time;
				cur_time = System.currentTimeMillis();
				System.out.println("HTTP_CON: start getting1");
			}			

			URL url = new URL(surl);
			urlconn = (HttpURLConnection)url.openConnection();
			// The connection is published in the record so resetSearch and stopSearch in
			// SearchRecord can disconnect it from another thread.
			record.urlconn = urlconn;

			if (debug) {
				prev_time = cur_time;
				cur_time = System.currentTimeMillis();
				System.out.println("start getting2 : " + (cur_time - prev_time));
			}			

			// Only the connect has a timeout. A blocked read ends when another thread disconnects
			// record.urlconn or closes br.
			urlconn.setConnectTimeout(5000);
			urlconn.setRequestMethod("GET");
			urlconn.setRequestProperty("Content-Type", "text/html"); 
			urlconn.connect();

			if (debug) {
				prev_time = cur_time;
				cur_time = System.currentTimeMillis();
				System.out.println("start getting3 : " + (cur_time - prev_time));
			}			

			// The status is checked after each blocking step so a cancellation made meanwhile
			// stops the fetch early.
			if (record.status != SearchRecord.NORMAL) {
				throw new IOException("Connection canceled");
			}

			//サーバへアクセス
			int code = urlconn.getResponseCode();
			if(code == HttpURLConnection.HTTP_OK) {
				if (record.status != SearchRecord.NORMAL) {
					throw new IOException("Connection canceled");
				}

				if (debug) {
					prev_time = cur_time;
					cur_time = System.currentTimeMillis();
					System.out.println("start getting4 : " + (cur_time - prev_time));
				}			

				InputStream inputStream = urlconn.getInputStream();
				record.br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
				String line = null;

				while(true) {
					line = record.br.readLine();
					if(line == null) {
						break;
					}
					document += line + "\n";
				}		
			} else {
				return null;
			}

		} finally {
			// Closing here also covers the cancellation path, where br may already have been
			// closed by SearchRecord.
			if ( record.br != null ) {
				try {
					record.br.close();
				} catch (IOException e) {}
			}
		}
		return document;
	}
}
