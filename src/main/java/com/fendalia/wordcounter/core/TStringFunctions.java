package com.fendalia.wordcounter.core;

public class TStringFunctions {
  /**
   * Parses a decimal int; null or bad input gives the default.
   */
  public static int TryParse(String s, int def) {
    if (s == null)
      return def;
    try {
      return Integer.parseInt(s.trim());
    } catch (NumberFormatException e) {
      return def;
    }
  }

  public static long TryParseLong(String s, long def) {
    if (s == null)
      return def;
    try {
      return Long.parseLong(s.trim());
    } catch (NumberFormatException e) {
      return def;
    }
  }

  /**
   * Joins parts[from..] with sep; "" when no part is left.
   */
  public static String drop(String[] parts, int from, char sep) {
    StringBuilder sb = new StringBuilder();
    for (int i = from; i < parts.length; i++) {
      if (i > from)
        sb.append(sep);
      sb.append(parts[i]);
    }
    return sb.toString();
  }

  /**
   * Escapes '|' and line breaks with a backslash, so the text can stand in a '|'-separated,
   * line-based record. Everything else ('/', ':', tab) is left as it is.
   */
  public static String encodeSlash(String s) {
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '\\':
          sb.append("\\\\");
          break;
        case '|':
          sb.append("\\p");
          break;
        case '\n':
          sb.append("\\n");
          break;
        case '\r':
          sb.append("\\r");
          break;
        default:
          sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Inverse of encodeSlash; an unknown escape is kept as it is.
   */
  public static String decodeSlash(String s) {
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '\\' && i + 1 < s.length()) {
        char n = s.charAt(i + 1);
        if (n == '\\' || n == 'p' || n == 'n' || n == 'r') {
          sb.append(n == 'p' ? '|' : n == 'n' ? '\n' : n == 'r' ? '\r' : '\\');
          i++;
          continue;
        }
      }
      sb.append(c);
    }
    return sb.toString();
  }

  private static final String VOWELS = "аеиоуыэюяё";
  // Endings of the Russian Snowball stemmer; the *_AYA groups only count after 'а' or 'я'.
  private static final String[] GERUND_AYA = {"вшись", "вши", "в"};
  private static final String[] GERUND = {"ывшись", "ившись", "ывши", "ивши", "ыв", "ив"};
  private static final String[] REFLEXIVE = {"ся", "сь"};
  private static final String[] ADJECTIVE = {"ими", "ыми", "его", "ого", "ему", "ому", "ее", "ие", "ые", "ое", "ей", "ий",
      "ый", "ой", "ем", "им", "ым", "ом", "их", "ых", "ую", "юю", "ая", "яя", "ою", "ею"};
  private static final String[] PARTICIPLE_AYA = {"ем", "нн", "вш", "ющ", "щ"};
  private static final String[] PARTICIPLE = {"ивш", "ывш", "ующ"};
  private static final String[] VERB_AYA = {"ла", "на", "ете", "йте", "ли", "й", "л", "ем", "н", "ло", "но", "ет", "ют", "ны",
      "ть", "ешь", "нно"};
  private static final String[] VERB = {"ила", "ыла", "ена", "ейте", "уйте", "ите", "или", "ыли", "ей", "уй", "ил", "ыл", "им",
      "ым", "ен", "ило", "ыло", "ено", "ят", "ует", "уют", "ит", "ыт", "ены", "ить", "ыть", "ишь", "ую", "ю"};
  private static final String[] NOUN = {"иями", "ями", "ами", "ией", "иям", "ием", "иях", "ев", "ов", "ие", "ье", "еи", "ии",
      "ей", "ой", "ий", "ям", "ем", "ам", "ом", "ах", "ях", "ию", "ью", "ия", "ья", "а", "е", "и", "й", "о", "у", "ы", "ь",
      "ю", "я"};
  private static final String[] SUPERLATIVE = {"ейше", "ейш"};

  /**
   * Length of the longest ending of rv out of the lists, or 0.
   */
  private static int ending(String rv, String[] afterAYa, String[] plain) {
    int best = 0;
    if (afterAYa != null) {
      for (String e : afterAYa) {
        int p = rv.length() - e.length() - 1;
        if (e.length() > best && p >= 0 && rv.endsWith(e) && (rv.charAt(p) == 'а' || rv.charAt(p) == 'я'))
          best = e.length();
      }
    }
    for (String e : plain) {
      if (e.length() > best && rv.endsWith(e))
        best = e.length();
    }
    return best;
  }

  /**
   * Drops the inflection ending of a lower-case Russian word (Snowball steps 1, 2 and 4, within
   * the part after the first vowel). Other words come back unchanged.
   */
  public static String removeOkonchanija(String word) {
    int start = 0;
    while (start < word.length() && VOWELS.indexOf(word.charAt(start)) < 0)
      start++;
    if (start >= word.length())
      return word;
    start++;
    String rv = word.substring(start);

    int n = ending(rv, GERUND_AYA, GERUND);
    if (n > 0) {
      rv = rv.substring(0, rv.length() - n);
    } else {
      rv = rv.substring(0, rv.length() - ending(rv, null, REFLEXIVE));
      if ((n = ending(rv, null, ADJECTIVE)) > 0) {
        rv = rv.substring(0, rv.length() - n);
        rv = rv.substring(0, rv.length() - ending(rv, PARTICIPLE_AYA, PARTICIPLE));
      } else if ((n = ending(rv, VERB_AYA, VERB)) > 0) {
        rv = rv.substring(0, rv.length() - n);
      } else {
        rv = rv.substring(0, rv.length() - ending(rv, null, NOUN));
      }
    }
    if (rv.endsWith("и"))
      rv = rv.substring(0, rv.length() - 1);
    if (rv.endsWith("ь")) {
      rv = rv.substring(0, rv.length() - 1);
    } else {
      rv = rv.substring(0, rv.length() - ending(rv, null, SUPERLATIVE));
      if (rv.endsWith("нн"))
        rv = rv.substring(0, rv.length() - 1);
    }
    return word.substring(0, start) + rv;
  }

  /**
   * Stems every word of the array in place.
   */
  public static void removeOkonchanija(String[] words) {
    for (int i = 0; i < words.length; i++) {
      if (words[i] != null)
        words[i] = removeOkonchanija(words[i]);
    }
  }
}
