/*
 * Holds a parsed collection of value tables together with the tag dictionary, optional bitmaps and
 * the text replacer used with them. Loaders add tables and turn each table's tag text into
 * TTagInfo objects through tagList. After constructImageList, they attach bitmaps loaded from
 * files or drawn for values starting with "*". The getElementFromLevel methods and findItem search
 * the list in order, so addFirst gives an entry priority.
 */
package com.fendalia.allcodexk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.fendalia.allcodexk.structure.SubAddressData;
import com.fendalia.allcodexk.structure.TInfoGroupCode;
import com.fendalia.allcodexk.structure.TInfoGroupObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TValueInfos
{
	public List<TValueTable> list=new ArrayList<TValueTable>();
	public HashMap<String,TTagInfo> tagList=new HashMap<String,TTagInfo>();
	private boolean bContainsImage=false;
	private HashMap<String,Bitmap> imageList=null;
	private HashMap<String, String> imageFileNameList=null;
    /**
     * Defaults to the shared TReplacer instance; setReplacer swaps in another.
     */
    private TReplacer replacer = TReplacer.getInstance();
    public int minLevel=1;

    private List<String> lines=null;
    private TInfoGroupCode info=null;

    public TValueInfos(TInfoGroupCode info)
	{
        this.info=info;
	}
	
	public void setLines(List<String> lines)
	{
		this.lines=lines;
	}
	
	public List<String> getLines()
	{
		return this.lines;
	}
	
	public int getLinesCount()
	{
		// -1 marks that no lines were set, distinct from 0 for an empty list.
		if (lines!=null)
			return lines.size();
		else
			return -1;
	}

	public TReplacer getReplacer()
	{
		return replacer;
	}

	public void add(TValueTable bat)
	{
		list.add(bat);
	}
	
	public void addFirst(TValueTable bat)
	{
		list.add(0,bat);
	}
	
	public void constructTagInfo(TValueTable bat)
	{
		String desc=bat.tags;
		
		// known space-terminated tags become tag infos, the rest stay as text
		int pos = desc.indexOf(' ');
		int pos1 = 0;
		StringBuilder newtags=new StringBuilder("");
		// Example: tags "a b " with only "a" in tagList add a's info and leave tags "b ". A tag
		// must be followed by a space to be looked at, and the scan runs only if the first space
		// is past index 0.
		while (pos>0)
		{
			String key = desc.substring(pos1, pos);
			TTagInfo value = tagList.get(key);
			if (value!=null)
			{
				bat.tagInfos.add(value);
			}
			else
			{
				newtags.append(key);
				newtags.append(' ');
			}
			pos1 = pos + 1;
			pos = desc.indexOf(' ', pos1);
		}
		
		bat.tags=newtags.toString();
	}
		
	/**
	 * Must run before constructImage, getBitmap, getIconFileName or addBitmapFileName, since both
	 * maps stay null until then.
	 */
	public void constructImageList()
	{
		bContainsImage=true;
		imageList=new HashMap<String,Bitmap>();
		imageFileNameList = new HashMap<String, String>();
	}
	
	public Bitmap getBitmap(String key)
	{
		return imageList.get(key);
	}
	
	public boolean isContainsImage()
	{
		return bContainsImage;
	}
	
	public boolean constructImage(String name, String value, TDensityParam param)
	{
		if (value == null)
			return false;
		
		if (value.startsWith("*"))
		{
			return constructDescriptionAsImage(name, value, param.density);
		}
		
		try
		{
            // The file path is resolved from the group info, the value and the density parameters;
            // a file that cannot be decoded returns false and stores nothing.
            String imagefile = TInfoGroupObject.ConstructPath(info, value, param);
			Bitmap b = BitmapFactory.decodeFile(imagefile);
			if (b!=null)
			{
				imageList.put(name, b);
				return true;
			}
			else
				return false;
		}
		catch(Exception e)
		{
			return false;
		}
	}
	
	private boolean constructDescriptionAsImage(String name, String value, float density)
	{
		Bitmap b= null;
		if (value.startsWith("*"))
		{
            // Example: density 2.0 gives a bitmap 144 wide and 96 high, the width being one and a
            // half times the height.
            int h = (int)(48*density);
            int w = h*3/2;

			b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);

            final Canvas cvs = new Canvas(b);
            TInfoGroupObject.flagDrawer.Draw(cvs, value, w, h);
		}
        if (b != null)
		{
			imageList.put(name, b);
			return true;
		}
		else
			return false;
	}
	
	public String getIconFileName(String name)
	{
		return imageFileNameList.get(name);
	}
	
	public void addBitmapFileName(String name, String filename)
	{
		imageFileNameList.put(name, filename);
	}

	public TInfoGroupCode getInfo()
	{
		return info;
	}

	/**
	 * Returns the first element at this level and group, or null.
	 */
	public TValueTable getElementFromLevel(int level, int levelgroup)
	{
		TValueTable result=null;
		
		for (TValueTable i:list)
		{
            if (i.isLevel(level, levelgroup))
            {
            	result=i;
            	break;
    		}
		}
		return result;
	}

	/**
	 * An entry matching isLevel with hash vh is returned at once; otherwise the last entry with
	 * the same level number and hash is kept. Example: B (level 1, other group, vh) followed by A
	 * (isLevel, vh) returns A, while B alone returns B.
	 */
	public TValueTable getElementFromLevel(int level, int levelgroup, long vh)
	{
		TValueTable result=null;
		
		for (TValueTable i:list)
		{
			if (i.isLevel(level, levelgroup))
			{
				if (i.descriptionHash==vh)
				{
					result=i;
					break;
				}
			}
			else if (i.level==level)
			{
				if (i.descriptionHash==vh)
					result=i;
			}
		}
		return result;
	}

	public TValueTable getElementFromLevel(int level, int levelgroup, String vf)
	{
		TValueTable result=null;
		// Level 0 with group 0 never matches here; otherwise matching follows the hash variant,
		// using a descriptions prefix instead of the hash.
		if (level==0 && levelgroup==0)
			return result;
		
		for (TValueTable i:list)
		{
			if (i.isLevel(level, levelgroup))
			{
				if (i.descriptions.startsWith(vf))
				{
					result=i;
					break;
				}
			}
			else if (i.level==level)
			{
				if (i.descriptions.startsWith(vf))
					result=i;
			}
		}
		return result;
	}

	public void setReplacer(TReplacer replacer)
	{
        this.replacer = replacer;
	}

    public TValueTable findItem(SubAddressData s)
    {
        return getElementFromLevel(s.level, s.levelGroup, s.textValue);
    }
}
