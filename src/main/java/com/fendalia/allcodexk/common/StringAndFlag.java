/*
 * Holds a text with flags, a date, a favorite mark and a comment id. Since text is public,
 * hashValue matches TValueTable.getHash of the text only when it is set through the constructor or
 * setText.
 */
package com.fendalia.allcodexk.common;

import com.fendalia.allcodexk.TValueTable;

public class StringAndFlag{
	public String  text;
	public int     flags;
	public int     date;
	public long    hashValue;
	public boolean bFavorite;
	public long    commentId; // != 0 => exists comment;
	
	public StringAndFlag(String a_text,int a_flags){
		bFavorite = false;
		commentId = 0;
		text      = a_text;
		flags     = a_flags;
		date      = 0;
		hashValue = TValueTable.getHash(a_text);
	}
	public void setText(String a_text){
		text      = a_text;
		hashValue = TValueTable.getHash(a_text);
	}

	public boolean hasComment(){
		return commentId!=0;
	}
}
