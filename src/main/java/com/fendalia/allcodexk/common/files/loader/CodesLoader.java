/*
 * Loads a code table for a TInfoGroupCode into a TValueInfos, and keeps each entry's favorites,
 * line marks and comments in side files. LoadTable picks one of two paths. Section files
 * (isRazdel) come from a cached contents file when its stored date matches the source, and
 * otherwise from the indexer; other files are parsed as tab-separated rows, with or without a
 * header. After a successful load it may prepend a whole-file entry, then applies favorites and a
 * replacer, and sets the first and last flags last. SaveFavorite and the comment methods write
 * back to side files whose names come from TInfoGroupObject.
 */
package com.fendalia.allcodexk.common.files.loader;

import com.fendalia.allcodexk.TDensityParam;
import com.fendalia.allcodexk.TReplacer;
import com.fendalia.allcodexk.TValueInfos;
import com.fendalia.allcodexk.TValueTable;
import com.fendalia.allcodexk.structure.SubAddressData;
import com.fendalia.allcodexk.structure.TInfoGroupCode;
import com.fendalia.allcodexk.structure.TInfoGroupObject;
import com.fendalia.codes.reader.FileHelper;
import com.fendalia.rtfreader.parser.RtfReader;
import com.fendalia.wordcounter.CommentData;
import com.fendalia.wordcounter.Indexator;
import com.fendalia.wordcounter.core.ContentData;
import com.fendalia.wordcounter.core.TStringFunctions;
import com.fendalia.wordcounter.core.TextFileReaderJ;
import com.fendalia.wordcounter.filesystem.FindFileStringData;
import com.fendalia.wordcounter.filesystem.IMarkFileListener;
import com.fendalia.wordcounter.filesystem.ItemData;
import com.fendalia.wordcounter.filesystem.MarkFileData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CodesLoader{
	/**
	 * Returns null when the extension is not a text type or the load fails. The draws file is read
	 * first, and its outcome does not change the result. bLoadLines matters only for section
	 * files, where it also loads the source lines.
	 */
	public static TValueInfos LoadTable(TInfoGroupCode a_info,TDensityParam param,boolean bLoadLines){
		String filename=TInfoGroupObject.ConstructPath(a_info,a_info.file,param);
		
		if(!FileHelper.isTextFile(TextFileReaderJ.getExtension(filename)))
			return null;
		
		TValueInfos  tValTable=new TValueInfos(a_info);
		if(a_info.draws){
			tValTable.constructImageList();
			LoadDrawsFile(a_info,tValTable,param);
		}

		final boolean loaded;
		// LoadRazdel always reports success, so after the extension check only the plain-table
		// path can make LoadTable return null.
		if(a_info.isRazdel())
			loaded=LoadRazdel(a_info,tValTable,param,bLoadLines);
		else
			loaded=loadStandardTable(a_info,param,filename,tValTable);

		if(loaded){
			// The prepended entry has level 0 and group -1. Its more field encodes the encoding
			// and the file, e.g. "full:encoding:UTF-8:a.txt" for encoding UTF-8 and file a.txt.
			if(a_info.showAllFile()!=null || a_info.isRealDir()){
				TValueTable tValueTable=new TValueTable(0,-1,tValTable);
				tValueTable.setDescription(a_info.showAllFile()!=null ? a_info.showAllFile() : param.getDefaultAllFileText());
				tValueTable.more="full:encoding:"+a_info.getDefaultEncoding()+":"+a_info.file;
				tValTable.addFirst(tValueTable);
			}
			if(a_info.isEnabledFavorite())
				LoadFavorite(a_info,param,tValTable);
			if(a_info.hasReplacer())
				LoadReplacer(a_info,param,tValTable);
			// Runs after addFirst, so a prepended whole-file entry receives the first-element
			// flag.
			AddFirstLastFlags(tValTable);
		}

		return loaded ? tValTable : null;
	}

	private static void LoadReplacer(TInfoGroupCode a_info,TDensityParam param,TValueInfos tValTable){
		if(!a_info.hasReplacer())
			return;

		final String replFile=a_info.getReplacerFile(param);
		if(replFile.isEmpty())
			return;

		final TReplacer replacer=new TReplacer();
		// The shared instance is set before reading. If the file cannot be read or added, the
		// table keeps the shared instance rather than a half-filled replacer; the new replacer
		// takes over only after all lines were added.
		tValTable.setReplacer(TReplacer.getInstance());

		try{
			List<String> lines=TextFileReaderJ.readLinesFromPath(replFile,"UTF-8");
			replacer.add(lines);
			tValTable.setReplacer(replacer);
		}catch(Exception ignored){
		}
	}

	/**
	 * Returns false when the path is not a regular file or the read fails. An empty file yields
	 * true with no rows.
	 */
	@SuppressWarnings({"resource","unused"})
	private static boolean loadStandardTable(TInfoGroupCode a_info,TDensityParam param,String filename,TValueInfos tValTable){
		if(!(new File(filename)).isFile())
			return false;

		try{
			final List<String> lines=TextFileReaderJ.readLinesFromPath(filename,a_info.getEncoding(filename));
			if(!a_info.containsHeadLine){
				// Headerless format: each line is value, tab, description. Lines with no tab, or
				// starting with a tab, are skipped and do not advance the row number. E.g.
				// "A1\tAlpha" gives value A1 and description Alpha, and "A1\t" gives an empty
				// description.
				int lineNumber=0;
				for(String line: lines){
					int tabPos=line.indexOf('\t');
					if(tabPos>0){
						final TValueTable curVTab=new TValueTable(0,lineNumber++,tValTable);
						curVTab.value=line.substring(0,tabPos);
						final String descr=tabPos<line.length()-1 ? line.substring(tabPos+1) : "";
						curVTab.setDescription(descr);
						tValTable.add(curVTab);
					}
				}
			}else{
				// column indexes: tag, value, description, detail, icon
				int[] nColumn={-1,-1,-1,-1,-1};

				Iterator<String> it=lines.iterator();
				if(it.hasNext()){
					// A tab is appended so the last column also ends at a tab and is picked up by
					// the loop. A header that is empty or starts with a tab maps no columns.
					String curLine=it.next()+"\t";
					int tabPos=curLine.indexOf('\t');
					int prevPos=0;
					int nColumnNumber=0;

					// Exact names win over fallbacks. The language column and "detail <lang>" are
					// assigned unconditionally, while a generic detail column or the first unknown
					// column only fill a slot that is still empty. With langName en, the header
					// "id\tname\ten\tdetail" maps value to column 0, description to column 1 and
					// then to column 2, and detail to column 3.
					while(tabPos>0){
						String columnName=curLine.substring(prevPos,tabPos);
						if(columnName.equals("tag"))
							nColumn[0]=nColumnNumber;
						else if(columnName.equals("id")||columnName.equals("value"))
							nColumn[1]=nColumnNumber;
						else if(columnName.equals(param.langName))
							nColumn[2]=nColumnNumber;
						else if(columnName.equals("detail "+param.langName))
							nColumn[3]=nColumnNumber;
						else if(columnName.equals("icon"))
							nColumn[4]=nColumnNumber;
						else if(columnName.startsWith("detail") && nColumn[3]==-1)
							nColumn[3]=nColumnNumber;
						else if(nColumn[2]==-1)
							nColumn[2]=nColumnNumber;

						nColumnNumber++;
						prevPos=tabPos+1;
						tabPos=curLine.indexOf('\t',prevPos);
					}

					// The counter is reused as the row number and counts only the rows that are
					// kept.
					nColumnNumber=0;
					while(it.hasNext()){
						curLine=it.next()+"\t";
						tabPos=curLine.indexOf('\t');
						// Rows that are empty or start with a tab are skipped.
						if(tabPos<=0)
							continue;
						final TValueTable curVTab=new TValueTable(0,nColumnNumber++,tValTable);
						int nCurrentColumnNumber=0;
						prevPos=0;
						while(tabPos>0){
							// A slot left at -1 never matches, since cell indexes start at 0, so
							// an absent column leaves its field unset. The tag cell gets a
							// trailing space.
							if(nCurrentColumnNumber==nColumn[0])
								curVTab.tags=curLine.substring(prevPos,tabPos)+" ";
							else if(nCurrentColumnNumber==nColumn[1])
								curVTab.value=curLine.substring(prevPos,tabPos);
							else if(nCurrentColumnNumber==nColumn[2])
								curVTab.setDescription(curLine.substring(prevPos,tabPos));
							else if(nCurrentColumnNumber==nColumn[3])
								curVTab.more=curLine.substring(prevPos,tabPos);
							else if(nCurrentColumnNumber==nColumn[4])
								curVTab.idBitmap=curLine.substring(prevPos,tabPos);

							nCurrentColumnNumber++;
							prevPos=tabPos+1;
							tabPos=curLine.indexOf('\t',prevPos);
						}
						// Tag info is built once all the row's cells are set, before the row is
						// added.
						tValTable.constructTagInfo(curVTab);
						tValTable.add(curVTab);
					}
				}
			}
		}catch(IOException e){
			// Only the whole-file read throws here, so a read error returns false before any row
			// is added.
			return false;
		}

		return true;
	}

	/**
	 * Always returns true, even when rebuilding adds no rows. A cached contents file is used when
	 * it is fresh; otherwise the contents are rebuilt from the source. The rebuilt cache is saved
	 * only when the info is not a real directory, and kind 14 is parsed as RTF.
	 */
	private static boolean LoadRazdel(final TInfoGroupCode a_info,final TValueInfos tValTable,final TDensityParam param,final boolean bLoadLines){
		String filename=TInfoGroupObject.ConstructPath(a_info,a_info.file,param);
		File cont=TInfoGroupObject.generateContentFileName(filename,param);

		// The cache is used only when it exists, reads without error and its stored date matches
		// the source file.
		if(cont!=null && cont.isFile() && LoadRazdelContentsTable(cont,tValTable,filename)){
			if(bLoadLines)
				LoadSubLines(a_info,filename,tValTable);
			return true;
		}

		ConstructRazdelContents(a_info,param,filename,cont,tValTable,!a_info.isRealDir(),a_info.kind==14);

		if(bLoadLines)
			LoadSubLines(a_info,filename,tValTable);

		return true;
	}

	/**
	 * An empty table gets no flags; a single entry gets both.
	 */
	private static void AddFirstLastFlags(TValueInfos tValTable){
		final int nSize=tValTable.list.size();
		if(nSize>0){
			tValTable.list.get(0).AddFlagFirstElement();
			tValTable.list.get(nSize-1).AddFlagLastElement();
		}
	}

	private static void LoadSubLines(final TInfoGroupCode a_info,String filename,final TValueInfos tValTable){
		// Lines are read only when there are entries. On a read error the table gets no lines and
		// no error is reported.
		if(tValTable.list.size()<=0)
			return;
		try{
			// Kind 14 is read as RTF, as its sections were, so their line numbers fit these lines.
			List<String> lines=a_info.kind==14 ? RtfReader.readLines(filename) : TextFileReaderJ.readLinesFromPath(filename,a_info.getEncoding(filename));
			tValTable.setLines(lines);
		}catch(Exception e){
			// ignore error
		}
	}

	/**
	 * A read error leaves lines null, which is still passed to the indexer. If the indexer returns
	 * null, nothing is added.
	 */
	private static void ConstructRazdelContents(TInfoGroupCode a_info,TDensityParam param,String filename,File cont,TValueInfos tValTable,boolean bSaveContents,boolean bRtf){
		List<String> lines=null;
		try{
			lines=bRtf ? RtfReader.readLines(filename) : TextFileReaderJ.readLinesFromPath(filename,a_info.getEncoding(filename));
		}catch(Exception e){
			// ignore any errors
		}
		// The indexer splits sections with the same code, so its items map back to these rows.
		final List<ContentData> contents=Indexator.constructRazdelContents(param.getRazdelNames(a_info),lines);
		if(contents==null)
			return;
		addRazdels(tValTable,contents);

		// The cache is written only when the file was read, so a failed read is tried again.
		if(bSaveContents && cont!=null && lines!=null)
			Indexator.saveRazdelContents(cont,filename,contents);
	}

	/**
	 * Returns false on any exception, including a missing file, so LoadRazdel falls back to
	 * rebuilding. The reader is closed in every case.
	 */
	public static boolean LoadRazdelContentsTable(File file,TValueInfos list,String filename){
		try{
			BufferedReader reader=new BufferedReader(new FileReader(file));
			try{
				return LoadRazdelContentsTable(reader,list,filename);
			}finally{
				reader.close();
			}
		}catch(Exception e){
			return false;
		}
	}

	private static boolean LoadRazdelContentsTable(BufferedReader reader,TValueInfos list,String filename) throws IOException{
		// The first line is a header and is consumed even when no date check runs, e.g. with a
		// null filename or fewer than two fields. Its second tab field holds the source file date,
		// and an unparsable value becomes 0. A mismatch marks the cache stale and returns before
		// any section is added.
		String firstLine=reader.readLine();
		if(firstLine!=null&&filename!=null){
			String[] data=firstLine.split("\t");
			if(data.length>=2){
				long fileDate=TStringFunctions.TryParseLong(data[1],0L);
				long curDate=TextFileReaderJ.getFileDate(filename);
				if(fileDate!=curDate)
					return false;
			}
		}
		// The sections are read as the indexer reads them; a dangling description with no data line
		// is ignored and still counts as success.
		addRazdels(list,Indexator.readRazdelContents(reader));
		return true;
	}

	/**
	 * Each content item becomes one entry, in order, carrying its level, group, description and
	 * its start and end lines.
	 */
	private static void addRazdels(TValueInfos tValTable,List<ContentData> contents){
		for(ContentData data: contents){
			final TValueTable curRazdel=new TValueTable(data.level,data.levelGroup,tValTable);
			curRazdel.setDescription(data.descriptions);
			curRazdel.line=data.line;
			curRazdel.endLine=data.endLine;
			tValTable.add(curRazdel);
		}
	}

	/**
	 * Each line "key\tfile" with a tab after position 0 registers a bitmap file name. Returns
	 * false for a missing file or a read error; LoadTable ignores the result.
	 */
	@SuppressWarnings("unused")
	private static boolean LoadDrawsFile(final TInfoGroupCode a_info,TValueInfos tValTable,final TDensityParam param){
		final File file=new File(TInfoGroupObject.ConstructPath(a_info,a_info.drawFile,param));
		if(!file.isFile())
			return false;
		
		boolean bResult=false;
	
		try{
			BufferedReader reader=new BufferedReader(new FileReader(file));
			try{
				String line;
				while((line=reader.readLine())!=null){
					final int pos=line.indexOf('\t');
					if(pos>0)
						tValTable.addBitmapFileName(new String(line.substring(0,pos)),new String(line.substring(pos+1)));
				}
			}finally{
				reader.close();
			}
			bResult=true;
		}catch(IOException e){
			// ignore error
		}
	
		return bResult;
	}

	//--- favorites ----------------------------------------------------------------------------------------------------

	private static void LoadFavorite(TInfoGroupCode a_info,TDensityParam param,TValueInfos tvtlist){
		// The new-format file wins when it exists. If that path exists but is not a regular file,
		// nothing is loaded. The old format is tried only when the new path is null or absent.
		String filename=TInfoGroupObject.ConstructPath(a_info,a_info.file,param);
		File FavoriteFileName=TInfoGroupObject.generateFavoriteFileName(filename,param);

		if(FavoriteFileName!=null && FavoriteFileName.exists()){
			if(FavoriteFileName.isFile())
				LoadFavorite3FromFile(FavoriteFileName,tvtlist); // NEW
		}else{
			FavoriteFileName=TInfoGroupObject.generateFavoriteFileNameOld(filename,param);
			if(FavoriteFileName!=null && FavoriteFileName.isFile())
				LoadFavorite2FromFile(FavoriteFileName,tvtlist); // OLD
		}
	}

	/**
	 * Marks go to the heading last selected by onReadHead, and marks under a heading with no
	 * matching entry are dropped. A single-line mark is held in predLine and predHash, and addMark
	 * adds it when the next event arrives or at onComplete. A hash of 0 means nothing is pending.
	 * A read error stops loading but keeps the marks already applied.
	 */
	@SuppressWarnings("WeakerAccess")
	private static void LoadFavorite3FromFile(final File file,final TValueInfos vtlist){
		IMarkFileListener iface=new IMarkFileListener(){
			TValueTable lastSelect;
			int         predLine=-1;
			long        predHash=0;
			        
			@SuppressWarnings("unused")
			SubAddressData subAddressData=new SubAddressData();

			public void addMark(){
				if(predHash!=0 && lastSelect!=null){
					lastSelect.addMarkLine(predLine,predHash);
				}
				predLine=-1;
				predHash=0;
			}

			@Override
			public void onReadHead(int level,int levelGroup,long hash,int flags){
				addMark();
				lastSelect=vtlist.getElementFromLevel(level,levelGroup,hash);
				// Bit 0 of the flags is the favorite state, matching the 1 or 0 that SaveFavorite
				// writes.
				if(lastSelect!=null)
					lastSelect.isFavorite=(flags&1)>0;
			}

			@Override
			public void onReadLine(int cline,long hash){
				addMark();
				predLine=cline;
				predHash=hash;
			}

			@Override
			public void onReadCommentLine(int cline,long hash){
				// A comment line only flushes the pending mark and adds nothing itself.
				addMark();
			}

			@Override
			public void onReadRangeLine(int first,long firstHash,int last,long lastHash){
				predLine=-1;
				predHash=0;
				if(lastSelect!=null){
					lastSelect.addMarkLine(first,firstHash,last,lastHash);
				}
			}
			
			@Override
			public void onReadCommentIdLine(int first,long hash,int last,long id){
				predLine=-1;
				predHash=0;
				if(lastSelect!=null)
					lastSelect.addCommentLine(first,hash,last,id);
			}
			
			@Override
			public void onComplete(){
				addMark();
			}
		};
		
		try{
			MarkFileData fileData=new MarkFileData(file.getAbsolutePath(),true);
			fileData.readAll(iface);
		}catch(Exception e){
			// ignore error
		}
	}

	/**
	 * Old format: pairs of lines, "level group" followed by the entry text. E.g. "2 5" and then a
	 * heading text marks as favorite the entry with level 2 and group 5 that is found by that
	 * text. A trailing unpaired line is ignored, and unparsable numbers become 0. A first line
	 * with no space after position 0 skips the pair.
	 */
	@SuppressWarnings("resource")
	private static void LoadFavorite2FromFile(File file,TValueInfos infos){
		try{
			BufferedReader reader=new BufferedReader(new FileReader(file));
			try{
				String line1;
				String line2;
				while((line1=reader.readLine())!=null){
					line2=reader.readLine();
					if(line2==null)
						break;
					int pos=line1.indexOf(' ');
					if(pos>0){
						int level=TStringFunctions.TryParse(line1.substring(0,pos),0);
						int nGroup=TStringFunctions.TryParse(line1.substring(pos+1),0);
						final TValueTable element=infos.getElementFromLevel(level,nGroup,line2);
						if(element!=null)
							element.isFavorite=true;
					}
				}
			}finally{
				reader.close();
			}
		}catch(Exception e){
			// ignore error
		}
	}
	
	/**
	 * Does nothing when the entry has no info. Each entry in the list whose hasFavorite is true is
	 * written as one item keyed by level, group and description hash, with flag 1 for a favorite.
	 * The item then carries its line marks followed by its comment lines. Errors are swallowed, so
	 * a failed save is silent.
	 */
	public static void SaveFavorite(TValueTable a_value,TDensityParam param){
		TInfoGroupCode a_info=a_value.getInfo();
		if(a_info==null)
			return;

		try{
			File FavoriteFileName=TInfoGroupObject.generateFavoriteFileName(
				TInfoGroupObject.ConstructPath(a_info,a_info.file,param),param
			);
			if(FavoriteFileName==null) return;

			final List<ItemData> marks=new ArrayList<>();
			
			for(TValueTable element:a_value.getValueInfoList()){
				if(element.hasFavorite()){
					ItemData item=new ItemData();
					item.level     =element.level;
					item.levelGroup=element.levelGroup;
					item.itemHash  =element.descriptionHash;
					item.flags=element.isFavorite ? 1 : 0;
					item.lines.addAll(element.lineMarks);
					item.lines.addAll(element.lineComments);
					marks.add(item);
				}
			}
			
			MarkFileData fileData=new MarkFileData(FavoriteFileName.getAbsolutePath(),false);
			fileData.saveAll(marks);
		}catch(Exception ignored){
		}
	}

	/**
	 * Returns null for id 0 (no comment, as with StringAndFlag.commentId), a null selection, no
	 * comment file name or any error, so a caller cannot tell a missing comment from a failed
	 * read. The index is loaded before the lookup, and the file is closed in every case.
	 */
	public static CommentData loadCommentData(final TValueTable curSelected,long lid,TDensityParam param){
		if(lid==0)
			return null;
		if(curSelected==null)
			return null;
		try{
			TInfoGroupCode a_info=curSelected.getInfo();
			File fileName=TInfoGroupObject.generateCommentFileName(
					TInfoGroupObject.ConstructPath(a_info,a_info.file,param),param
			);
			if(fileName==null)
				return null;
			
			FindFileStringData fileData=new FindFileStringData(fileName.getAbsolutePath(),true);
			try{
				fileData.loadIndex();
				return fileData.read(lid);
			}finally{
				fileData.close();
			}
		}catch(Exception e){
			return null;
		}
	}
	
	/**
	 * Returns false without touching the file for a null selection, or for a new comment with no
	 * text and no alias. Otherwise id 0 adds the comment, an existing id with empty text and alias
	 * deletes it, and anything else updates it. The index is rebuilt before loading and again
	 * after the change. Any error returns false.
	 */
	public static boolean saveCommentData(final TValueTable curSelected,CommentData comment,TDensityParam param){
		if(curSelected==null)
			return false;
		if(comment.id==0 && comment.text.isEmpty() && comment.alias.isEmpty())
			return false;
		try{
			TInfoGroupCode a_info=curSelected.getInfo();
			File fileName=TInfoGroupObject.generateCommentFileName(
				TInfoGroupObject.ConstructPath(a_info,a_info.file,param),param
			);
			if(fileName==null)
				return false;
			
			FindFileStringData fileData=new FindFileStringData(fileName.getAbsolutePath(),false);
			try{
				fileData.reindex();
				fileData.loadIndex();
				if(comment.id==0)
					fileData.addNew(comment);
				else if(comment.text.isEmpty() && comment.alias.isEmpty()){
					fileData.delete(comment.id);
					// Resetting the id shows the caller that the comment no longer exists.
					comment.id=0;
				}else
					fileData.update(comment);
				fileData.reindex();
			}finally{
				fileData.close();
			}
			return true;
		}catch(Exception e){
			return false;
		}
	}
}
