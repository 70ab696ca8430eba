/*
 * HtmlTinyParser cuts the outermost blocks of a given tag out of an HTML string. It matches the
 * tag name case-insensitively against a lowercased copy, but returns substrings of the original
 * text. getTagBlock and getTagBlockWithString both pick one result from getTagBlocks.
 */
package mydict;

import java.util.ArrayList;

public class HtmlTinyParser {
	public static void main(String[] args) {
	ArrayList ret = getTagBlocks("p","<html><head><title>タイトル</title></head><body ><p>段落</p><p>段落</p></body></html>",false);
	for(int i=0;i<ret.size();i++) {
		System.out.println(ret.get(i));
	}
}

	
	/**
	 * Opening-tag positions are pushed onto a stack. A closing tag pops one position, and a block
	 * is emitted only when the pop empties the stack, so nested blocks of the same tag stay inside
	 * their parent. A closing tag with no opener is skipped. An opener that is never closed
	 * produces nothing.
	 */
	public static ArrayList getTagBlocks(String tagname,String target,boolean include_root) {
		ArrayList<String> ret = new ArrayList<String>();
		String full = null;
		int start_pos = 0;
		int end_pos = 0;
		int pos = 0;
		int taglen = tagname.length();
		int targetlen = target.length();
		String target_low = target.toLowerCase();
		ArrayList<Integer> start = new ArrayList<Integer>();
		tagname = tagname.toLowerCase();
		while(pos < targetlen) {
			// Both searches restart from pos, so on each pass the code compares the nearer opening
			// tag with the nearer closing tag.
			start_pos = target_low.indexOf("<" + tagname ,pos);
			//名前が続く別のタグ（<p> に対する <pre> など）は開始タグとしない
			while(start_pos > -1 && start_pos + taglen + 1 < targetlen && Character.isLetterOrDigit(target_low.charAt(start_pos + taglen + 1)))
				start_pos = target_low.indexOf("<" + tagname ,start_pos + 1);
			end_pos = target_low.indexOf("</" + tagname + ">",pos);
			if(start_pos == -1 && end_pos == -1) {
				//既に終了
				pos = targetlen;
				break;
			}
			// An opening tag found before any closing tag is recorded, and the scan moves one
			// character past it.
			if(end_pos == -1 || (start_pos > -1 && start_pos < end_pos)) {
				//開始が先の場合
				// <p>が出現した記録を残し、</p>を探す
				start.add(start_pos);
				pos = start_pos + 1;
			} else if(start_pos == -1 || (end_pos > -1 && end_pos < start_pos)) {
				//終了が先の場合
				// </p>が出現したので<p>を取り出す。無ければ無視
				if(start.isEmpty()) {
					pos = end_pos + 1;
					continue;
				}
				// The popped position is the innermost opener still waiting for a close.
				start_pos = start.remove(start.size()-1); 
				// With include_root, the slice runs to end_pos + taglen + 3, which is the length
				// of "</", the tag name and ">". For "<p>a</p>" that gives substring(0, 8), the
				// whole text. Without it, the slice starts after the first ">" following the
				// opener, which gives "a".
				if(start.size() == 0) {
					//開始タグがただしいものとして切り出し
					if(include_root) {
						//開始から終了までのタグ自体含む文字列を切り出す。
						full = target.substring(start_pos,end_pos+taglen+3); // ">"まで検出
					} else {
						//root部分を捨ててcontentsのみを切り出す。
						full = target.substring(target.indexOf(">",start_pos)+1,end_pos);
					}
					ret.add(full);
				}
				pos = end_pos + 1;
			}
		}
		return ret;
	}
	/**
	 * The result is the first outermost block, or null when there is none.
	 */
	public static String getTagBlock(String tagname,String target,boolean include_root) {
		ArrayList<String> list = getTagBlocks(tagname,target,include_root);
		if(list.size() == 0)
			return null;
		return list.get(0);
	}
	/**
	 * The result is the first block whose text contains key, using a case-sensitive match, or null
	 * when none does.
	 */
	public static String getTagBlockWithString(String tagname,String target,boolean include_root,String key) {
		ArrayList<String> list = getTagBlocks(tagname,target,include_root);
		for(int i=0;i<list.size();i++) {
			String tgt = list.get(i);
			int pos = tgt.indexOf(key);
			if(pos >= 0)
				return tgt;
		}
		return null;
	}
}
