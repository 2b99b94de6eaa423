/*
 * readLines loads the whole file into memory, parse walks it byte by byte, and the resulting text
 * is split into lines. A stack saves one attribute set per open group; each set holds the skip
 * flag and the uc fallback count. Plain and hex-escaped bytes wait in a buffer until text of
 * another kind or a brace arrives. They are then decoded with the current charset and appended to
 * the document in order.
 */
package com.fendalia.rtfreader.parser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the plain text of an RTF file: \par and \line end a line, \'hh is decoded with the
 * document's \ansicpg code page, the u control word gives a Unicode character, and destination groups that hold
 * no body text (font and colour tables, styles, info, pictures, \* groups) are skipped.
 */
public class RtfReader {
    /**
     * Any of these words marks the current group as skipped. The copy made at each '{' passes the
     * flag into nested groups, so everything up to the group's closing brace is dropped.
     */
    private static final Set<String> SKIPPED = new HashSet<>(Arrays.asList(
            "fonttbl", "colortbl", "stylesheet", "info", "pict", "object", "header", "headerl", "headerr",
            "headerf", "footer", "footerl", "footerr", "footerf", "listtable", "listoverridetable",
            "rsidtbl", "latentstyles", "themedata", "colorschememapping", "datastore", "xmlnstbl",
            "generator", "filetbl", "revtbl", "fldinst"));
    /**
     * Keys in the attribute set: SKIP counts only by its presence, and UC holds the number of
     * fallback characters that follow a u control word.
     */
    private static final String SKIP = "skip";
    private static final String UC = "uc";

    private final byte[] data;
    private int pos;
    /**
     * This is the charset until an ansicpg word changes it for the rest of the document.
     */
    private Charset charset = Charset.forName("windows-1252");
    private final AdvancedRTFDocument doc = new AdvancedRTFDocument();
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    /**
     * The current group's set; it is replaced on each brace, never edited after being pushed.
     */
    private MutableAttributeSet attrs = new MutableAttributeSet();
    // Characters still to drop after a u control word (its ANSI fallback).
    private int fallback;

    private RtfReader(byte[] data) {
        this.data = data;
    }

    public static List<String> readLines(String path) throws IOException {
        // The buffer is sized from the file length and filled until it is full or the stream ends.
        byte[] data = new byte[(int) new File(path).length()];
        try (InputStream in = new FileInputStream(path)) {
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0)
                    break;
                n += r;
            }
        }
        RtfReader reader = new RtfReader(data);
        reader.parse();

        List<String> lines = new ArrayList<>();
        String text = reader.doc.getText();
        // Empty lines in between are kept, but a final newline adds no empty line. For example,
        // "a\n\nb\n" gives "a", "", "b".
        int start = 0;
        int end;
        while ((end = text.indexOf('\n', start)) >= 0) {
            lines.add(text.substring(start, end));
            start = end + 1;
        }
        if (start < text.length())
            lines.add(text.substring(start));
        return lines;
    }

    private void parse() {
        List<MutableAttributeSet> stack = new ArrayList<>();
        // A uc count of 1 is the RTF default, and child groups inherit it through the copies.
        attrs.addAttribute(UC, 1);
        while (pos < data.length) {
            int c = data[pos++] & 0xff;
            if (c == '{') {
                // Bytes read so far are decoded now, with the attributes of the group they were
                // read in.
                flush();
                stack.add(attrs);
                // The child works on a copy, so skip and uc changes made inside it end at its
                // closing brace.
                MutableAttributeSet copy = new MutableAttributeSet();
                copy.putAll(attrs);
                attrs = copy;
                // A pending fallback from a u word does not carry across a group boundary.
                fallback = 0;
            } else if (c == '}') {
                flush();
                // A stray '}' is ignored and leaves the root set in place.
                if (!stack.isEmpty())
                    attrs = stack.remove(stack.size() - 1);
                fallback = 0;
            } else if (c == '\\') {
                control();
            } else if (c != '\r' && c != '\n') {
                addByte(c);
            }
        }
        flush();
    }

    private void control() {
        if (pos >= data.length)
            return;
        int c = data[pos++] & 0xff;
        if (c == '\'') {
            // An escape needs two more bytes; with fewer it is dropped. Invalid digits use up both
            // bytes but add nothing. For example, \'e9 gives 14 * 16 + 9 = 233, which is decoded
            // later with the charset.
            if (pos + 2 <= data.length) {
                int high = Character.digit(data[pos], 16);
                int low = Character.digit(data[pos + 1], 16);
                pos += 2;
                if (high >= 0 && low >= 0)
                    addByte(high * 16 + low);
            }
            return;
        }
        if (!isLetter(c)) {
            if (c == '*') {
                attrs.addAttribute(SKIP, true);
            } else if (c == '\\' || c == '{' || c == '}') {
                addByte(c);
            } else if (c == '~') {
                addText("\u00a0");
            } else if (c == '_') {
                addText("\u2011");
            } else if (c == '\r' || c == '\n') {
                addText("\n");
            }
            return;
        }
        // The first letter was already read, so the word starts one byte back.
        int start = pos - 1;
        while (pos < data.length && isLetter(data[pos]))
            pos++;
        String word = new String(data, start, pos - start, StandardCharsets.US_ASCII);
        int numStart = pos;
        // A minus sign with no digits after it is not part of a parameter, so pos returns to just
        // after the word.
        if (pos < data.length && data[pos] == '-')
            pos++;
        int digits = pos;
        while (pos < data.length && data[pos] >= '0' && data[pos] <= '9')
            pos++;
        boolean hasParam = pos > digits;
        if (!hasParam)
            pos = numStart;
        // The parameter is parsed as a long and then narrowed to int.
        int param = hasParam ? (int) Long.parseLong(new String(data, numStart, pos - numStart, StandardCharsets.US_ASCII)) : 0;
        // One space after a control word is its delimiter, not text.
        if (pos < data.length && data[pos] == ' ')
            pos++;
        word(word, hasParam, param);
    }

    /**
     * Words that are not listed here are ignored, but control has already consumed their parameter
     * and delimiter.
     */
    private void word(String word, boolean hasParam, int param) {
        if (SKIPPED.contains(word)) {
            attrs.addAttribute(SKIP, true);
        } else if (word.equals("bin") && hasParam) {
            // binN skips N raw bytes of binary data; a negative N skips nothing.
            pos += Math.max(0, param);
        } else if (word.equals("ansicpg") && hasParam) {
            charset = codePage(param);
        } else if (word.equals("uc") && hasParam) {
            attrs.addAttribute(UC, param);
        } else if (word.equals("u") && hasParam) {
            addText(String.valueOf((char) (param < 0 ? param + 65536 : param)));
            fallback = (Integer) attrs.get(UC);
        } else if (word.equals("par") || word.equals("line") || word.equals("row") || word.equals("sect") || word.equals("page")) {
            addText("\n");
        } else if (word.equals("tab") || word.equals("cell")) {
            addText("\t");
        } else if (word.equals("emdash")) {
            addText("\u2014");
        } else if (word.equals("endash")) {
            addText("\u2013");
        } else if (word.equals("bullet")) {
            addText("\u2022");
        } else if (word.equals("lquote")) {
            addText("\u2018");
        } else if (word.equals("rquote")) {
            addText("\u2019");
        } else if (word.equals("ldblquote")) {
            addText("\u201c");
        } else if (word.equals("rdblquote")) {
            addText("\u201d");
        }
    }

    private static Charset codePage(int cp) {
        // For example, 1251 tries "windows-1251" and then "cp1251". A code page with neither name
        // supported falls back to windows-1252.
        String first = cp == 65001 ? "UTF-8" : cp == 10007 ? "x-mac-cyrillic" : "windows-" + cp;
        for (String name : new String[]{first, "cp" + cp}) {
            try {
                if (Charset.isSupported(name))
                    return Charset.forName(name);
            } catch (IllegalArgumentException ignored) {
            }
        }
        return Charset.forName("windows-1252");
    }

    private static boolean isLetter(int c) {
        // Only ASCII letters count, so a control word ends at the first digit, minus sign, space
        // or other byte.
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    private boolean skipped() {
        return attrs.containsKey(SKIP);
    }

    private void addByte(int b) {
        // The skip test comes first, so bytes in skipped groups do not use up the fallback count.
        // A hex escape counts as one fallback character, just like a raw byte.
        if (skipped())
            return;
        if (fallback > 0) {
            fallback--;
            return;
        }
        pending.write(b);
    }

    private void addText(String s) {
        if (skipped())
            return;
        // Buffered bytes are flushed first so they stay ahead of this text in the output.
        flush();
        doc.insertString(doc.sb.length(), s, attrs);
    }

    /**
     * Decodes the collected bytes together, so that double-byte code pages come out whole.
     */
    private void flush() {
        if (pending.size() > 0) {
            byte[] bytes = pending.toByteArray();
            pending.reset();
            doc.insertString(doc.sb.length(), new String(bytes, charset), attrs);
        }
    }
}
