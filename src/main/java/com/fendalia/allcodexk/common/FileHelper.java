/*
 * Classifies file names by the extension that TextFileReaderJ.getExtension returns. Every test is
 * an exact, case-sensitive match against fixed strings, so "PNG" is not an image. A null extension
 * gives false, because equals is called on the literal.
 */
package com.fendalia.allcodexk.common;

import com.fendalia.wordcounter.core.TextFileReaderJ;

import java.io.File;

public class FileHelper {
    public static boolean isImageFile(String ext){
        // "xml" and "svg" are counted as image extensions here along with the bitmap formats.
        return "png".equals(ext)||"jpg".equals(ext)||"xml".equals(ext)||"bmp".equals(ext)||"svg".equals(ext);
    }
    public static boolean isTextFile(String ext){
        return "txt".equals(ext);
    }
    public static boolean isArchiveFile(String ext){
        return "zip".equals(ext);
    }
    public static boolean isArchiveFile(File f){
        return isArchiveFile(TextFileReaderJ.getExtension(f.getName()));
    }
    
    public static boolean isNoteFile(String ext){
        return "note".equals(ext);
    }
    
    public static boolean isNote(String shortfilename){
        return isNoteFile(TextFileReaderJ.getExtension(shortfilename));
    }
    public static boolean isNote(File f){
        return isNoteFile(TextFileReaderJ.getExtension(f.getName()));
    }
    
    public static boolean isText(String filename){
        return isTextFile(TextFileReaderJ.getExtension(filename));
    }
}
