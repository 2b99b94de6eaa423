/*
 * Rewrites text by substituting key/value pairs loaded through add, and tests lines against fixed
 * prefixes. Each add call stores a Triplet of key, raw value and HTML-unescaped value. replace
 * emits the raw value and replaceAsText the unescaped one; both scan left to right for the
 * earliest key. getInstance returns one shared instance, so pairs added through it are seen by
 * every caller holding it.
 */
package com.fendalia.allcodexk;

import com.fendalia.allcodexk.common.core.Triplet;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

public class TReplacer
{
    /**
     * Shared instance returned by getInstance; its repList is common to all callers that use it.
     */
    private static TReplacer NULL = new TReplacer();
    List<Triplet<String, String, String>> repList=new ArrayList<Triplet<String, String, String>>();

    public String[] tariffLines={"влечет","влекут","наказыва"};

	public String replace(String text)
	{
        if (repList.isEmpty())
            return text;

        StringBuilder res=new StringBuilder();
        while (text.length()>0)
        {
            // Example: with keys "ab" then "b" on "cab", the positions are 1 and 2, so "ab" wins;
            // "c" plus its value is emitted and "" remains. On equal positions the strict test
            // keeps the earlier-added key.
            int best=text.length();
            int bestIndex=-1;

            // pick the replacement whose key occurs earliest in the remaining text
            for (int i=0;i<repList.size();i++)
            {
                int f= text.indexOf(repList.get(i).first);
                if (f>=0 && f<best)
                {
                    best=f;
                    bestIndex=i;
                }
            }
            if (bestIndex<0)
                break;
            res.append(text.substring(0,best));
            res.append(repList.get(bestIndex).second);
            // Scanning resumes after the matched key; add never stores an empty key, so each pass
            // shortens text.
            text=text.substring(best+repList.get(bestIndex).first.length());
        }
        return res.toString()+text;
	}

    public String replaceAsText(String text)
    {
        if (repList.isEmpty())
            return text;

        StringBuilder res=new StringBuilder();
        while (text.length()>0)
        {
            int best=text.length();
            int bestIndex=-1;

            for (int i=0;i<repList.size();i++)
            {
                int f= text.indexOf(repList.get(i).first);
                if (f>=0 && f<best)
                {
                    best=f;
                    bestIndex=i;
                }
            }
            if (bestIndex<0)
                break;
            res.append(text.substring(0,best));
            res.append(repList.get(bestIndex).third);
            text=text.substring(best+repList.get(bestIndex).first.length());
        }
        return res.toString()+text;
    }

    public boolean add(List<String> list)
    {
        for (String s:list)
            add(s);
        return true;
    }

    public boolean add(String v)
    {
        int sep= v.indexOf('\t');
        // Rejects lines with no tab, a tab at index 0 (empty key) or a tab as the last character
        // (empty value).
        if (sep<=0 || sep>=v.length()-1)
            return false;
        String val=v.substring(sep+1);
        if (val.indexOf('>')>=0 || val.indexOf('<')>=0)
            return false;

        Triplet<String,String,String> entry=new Triplet<String, String, String>(v.substring(0,sep), val, StringEscapeUtils.unescapeHtml4(val));
        repList.add(entry);
        return true;
    }

    public static TReplacer getInstance()
    {
        return NULL;
    }

    public boolean isTariffLine(String shape)
    {
        for (String tarif:tariffLines)
            if (shape.startsWith(tarif))
                return true;
        return  false;
    }
}
