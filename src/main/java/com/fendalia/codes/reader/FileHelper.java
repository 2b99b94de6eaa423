/*
 * Sorts files into text, image, archive, document-like and note groups by extension. The overloads
 * taking a name or a File get the extension from TextFileReaderJ.getExtension and delegate to the
 * string checks.
 */
package com.fendalia.codes.reader;

import com.fendalia.wordcounter.core.TextFileReaderJ;

import java.io.File;

public class FileHelper {
    /**
     * Matching uses equals against lowercase literals, so case matters ("TXT" is not text), and a
     * null extension gives false.
     */
    public static boolean isTextFile(String extension) {
        return "txt".equals(extension);
    }

    public static boolean isImageFile(String extension) {
        return "png".equals(extension)
                || "jpg".equals(extension)
                || "xml".equals(extension)
                || "bmp".equals(extension)
                || "svg".equals(extension);
    }

    public static boolean isArchiveFile(String extension) {
        return "zip".equals(extension);
    }

    public static boolean isPopularFile(String extension) {
        return "doc".equals(extension)
                || "docx".equals(extension)
                || "rtf".equals(extension)
                || "pdf".equals(extension)
                || "html".equals(extension)
                || "xls".equals(extension)
                || "xlsx".equals(extension);
    }

    public static boolean isArchiveFile(File file) {
        return isArchiveFile(TextFileReaderJ.getExtension(file.getName()));
    }

    public static boolean isNoteFile(String extension) {
        return "note".equals(extension);
    }

    public static boolean isNote(String fileName) {
        return isNoteFile(TextFileReaderJ.getExtension(fileName));
    }

    public static boolean isNote(File file) {
        return isNoteFile(TextFileReaderJ.getExtension(file.getName()));
    }

    public static boolean isText(String fileName) {
        return isTextFile(TextFileReaderJ.getExtension(fileName));
    }
}
