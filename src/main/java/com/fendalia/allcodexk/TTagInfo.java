/*
 * Tag display data: colors, an opaque-black font default and space-padded description text.
 */
package com.fendalia.allcodexk;

public class TTagInfo
{
	public int color=0;
	public int fontcolor=0xff000000;
	public String description= "";

	public TTagInfo()
	{
	}

	@Override
	public String toString()
	{
		return " "+description+" ";
	}
}
