/*
 * Static helpers that condense Russian legal text into short summaries. They find the latest "от
 * DD.MM.YYYY" date in a text, detect repeal markers, and measure a leading paragraph number.
 * getTariffText is the main path: it splits a penalty clause into tokens and maps known words to
 * abbreviations. It sends the remaining tokens through chisla to read numerals, then writes summed
 * amounts with formatValue. The result is one summary line appended to a caller-owned
 * StringBuilder.
 */
package com.fendalia.allcodexk.common;

import com.fendalia.allcodexk.common.core.TwoIntegerResult;

import java.text.NumberFormat;

public class CodesStrings
{
  /**
   * Formatter reads the long as milliseconds since the epoch and prints date plus 24-hour time in
   * the default time zone, e.g. "2020-03-15 14:05".
   */
  public static String dateTime(long unix)
  {
    return String.format("%tF %tR", unix, unix);
  }

  // Finds the latest "от DD.MM.YYYY" date in the text, returned as year * 12 + month.
  public static int getDateFromLine(String bodyLines)
  {
    // Each candidate "от DD.MM.YYYY" spans 13 characters, so stopping 13 short of the end keeps
    // every charAt below within the string.
    int l = bodyLines.length() - 7 - 2 - 4;
    int result = 0;
    cyc:
    for (int i = 0; i < l; i++)
    {
      if (bodyLines.charAt(i) == 'о' && bodyLines.charAt(i + 1) == 'т')
      {
        // Jumps from the "о" to the dot after the day, so the month sits at i+1..i+2, the second
        // dot at i+3 and the year at i+4..i+7. The day digits and the space are never checked, and
        // after a failed check the scan resumes just past the jump.
        i += 5;
        if (bodyLines.charAt(i) != '.')
          continue;
        if (bodyLines.charAt(i + 3) != '.')
          continue;
        for (int m : new int[]{1, 2, 4, 5, 6, 7})
        {
          if (bodyLines.charAt(i + m) < '0' || bodyLines.charAt(i + m) > '9')
            continue cyc;
        }
        int date = 0;
        date += (bodyLines.charAt(i + 4) - '0') * 1000
            + (bodyLines.charAt(i + 5) - '0') * 100
            + (bodyLines.charAt(i + 6) - '0') * 10
            + (bodyLines.charAt(i + 7) - '0');
        // Example: "от 15.03.2020" gives 2020*12 + 3 = 24243. The result stays 0 if no date
        // matches.
        date *= 12;
        date += (bodyLines.charAt(i + 1) - '0') * 10
            + (bodyLines.charAt(i + 2) - '0');
        if (date > result)
          result = date;
      }
    }
    return result;
  }

  public static String getTariffText(StringBuilder tarifConn, String body, String law)
  {
    String prefixNot = "";

    TwoIntegerResult chislaResult = new TwoIntegerResult();

    // Only clauses opening with a penalty verb are condensed; anything else returns the original
    // body and leaves tarifConn untouched.
    if (!(law.startsWith("влечет") || law.startsWith("влекут") || law.startsWith("наказыва")))
      return body;

    StringBuilder tarifText = new StringBuilder();

    // Adjacent separators yield empty tokens, which the loop skips.
    String[] lsp = law.split("[ \\.\\,\\:\\;]");

    // numberCycle marks numerals that are read but not yet written. sumRab holds the pending
    // multiplier, and sumChas holds amounts already scaled by a thousand or a million.
    boolean numberCycle = false;
    int sumRab = 0;
    int sumChas = 0;

    for (String sp : lsp)
    {
      if (sp.length() == 0)
        continue;

      String word = "";
      boolean chisla = false;

      // Known words map to abbreviations; tokens left as "" fall through to numeral parsing below.
      switch (sp)
      {
        case "до":
        case "лет":
        case "сотой":
        case "сотых":
        case "доходов":
        case "дохода":
        case "выручки":
        case "полутора":
        case "стоимости":
        case "билета":
        case "FIFA":
        case "права":
          word = sp;
          break;
        case "часов":
          word = "ч";
          break;
        case "суток":
          word = "сут.";
          break;
        case "месяцев":
          word = "мес.";
          break;
        case "года":
          word = "г";
          break;
        case "рублей":
          word = "р";
          break;
        case "предупреждение":
          word = "предупр.";
          break;
        case "лишение":
        case "лишением":
          word = "лиш.";
          break;
        case "ограничением":
          word = "огр.";
          break;
        case "дисквалификацию":
          word = "дискв.";
          break;
        case "арестом":
        case "арест":
          word = "арест";
          break;
        case "свободы":
          word = "своб.";
          break;
        case "работы":
        case "работами":
          word = "раб.";
          break;
        case "должностных":
          word = "ДЛ:";
          break;
        case "юридических":
          word = "ЮрЛ:";
          break;
        case "физических":
          word = "ФЛ:";
          break;
        case "принудительными":
          word = "принуд.";
          break;
        case "исправительными":
          word = "испр.";
          break;
        case "обязательными":
          word = "обяз.";
          break;
        case "либо":
          word = "\n";
          break;
        case "процентов":
        case "процента":
          word = "%";
          break;
        // "за" and "не" only set a prefix and skip the reset below, so they affect just the next
        // token, e.g. "не более" stays "не более".
        case "за":
          prefixNot = "за ";
          continue;
        case "не":
          prefixNot = "не ";
          continue;
        case "более":
        case "менее":
          word = prefixNot + sp;
          break;
        case "период":
          if ("за ".equals(prefixNot))
            word = prefixNot + sp;
          else
            word = "";
          break;
        case "тот":
        case "же":
        case "предпринимательскую":
        case "деятельность":
        case "без":
        case "образования":
          // collected into the prefix for the following word
          prefixNot += sp + " ";
          continue;
        // "юридического" becomes "П без ЮрЛ:" only right after the exact four-word run; without
        // their prefixes, this word, "период" and "срок" are dropped.
        case "юридического":
          if ("предпринимательскую деятельность без образования ".equals(prefixNot))
            word = "П без ЮрЛ:";
          else
            word = "";
          break;
        case "срок":
          if ("тот же ".equals(prefixNot))
            word = "на " + prefixNot + sp;
          else
            word = "";
          break;

        default:
          word = "";
      }

      // Any token reaching here ends a prefix chain, so "тот же" must be immediately followed by
      // "срок" to produce "на тот же срок".
      if (!prefixNot.isEmpty())
        prefixNot = "";

      if (!word.equals(""))
      {
        // Pending numerals are flushed before the word, which follows with no space. A "до" right
        // after a number becomes a dash: "пяти до десяти тысяч рублей" yields " 5 – 10 000р", with
        // the separator set by the locale.
        if (numberCycle)
        {
          tarifText.append(" ");
          tarifText.append(formatValue(sumRab + sumChas));

          if (word.equals("до"))
          {
            tarifText.append(" –");
            word = "";
          }
          sumRab = 0;
          sumChas = 0;
        }
        else
        {
          if (!word.equals(","))
            tarifText.append(" ");
        }
        tarifText.append(word);


        if (!chisla)
          numberCycle = false;

      }
      else
      {
        // A plain value adds to sumRab, and a thousand or million moves sumRab, scaled, into
        // sumChas. "одного миллиона пятисот тысяч" gives 1,000,000 plus 500*1000 = 1,500,000, and
        // "100 000" splits into "100" and "000" to give 100,000.
        chisla(sp, chislaResult);
        if (chislaResult.result)
        {
          numberCycle = true;
          chisla = true;

          sumRab += chislaResult.value;
          if (chislaResult.degree != 1)
          {
            // A bare "тысячи" with no numeral before it counts as one thousand.
            if (sumRab == 0 && sumChas == 0)
              sumRab = 1;
            sumChas += sumRab * chislaResult.degree;
            sumRab = 0;
          }
        }
        else
        {
          // A token that is neither a known word nor a numeral flushes any pending total and is
          // otherwise ignored.
          if (numberCycle)
          {
            tarifText.append(" ");
            tarifText.append(formatValue(sumRab + sumChas));
            sumChas = 0;
            sumRab = 0;
          }
        }
      }

      if (!chisla)
        numberCycle = false;
    }
    // Numerals that end the clause are written here.
    if (numberCycle)
    {
      tarifText.append(" ");
      tarifText.append(formatValue(sumRab + sumChas));
    }

    // When a summary was built, body and summary go into tarifConn as one line, and "" tells the
    // caller the body was consumed.
    if (tarifText.length() > 0)
    {
      tarifConn.append(body);
      tarifConn.append(tarifText);
      tarifConn.append('\n');
      body = "";
    }
    return body;
  }

  public static String getExcludeText(String body)
  {
    // Returns the repeal marker without its opening parenthesis, or null when body does not start
    // with one.
    if (body.startsWith("(утратила силу"))
      return "утратила силу";
    if (body.startsWith("(утратили силу"))
      return "утратили силу";
    if (body.startsWith("(утратил силу"))
      return "утратил силу";
    if (body.startsWith("(исключена"))
      return "исключена";
    return null;
  }

  public static int getParagraphNumber(String body)
  {
    // Returns the length of the leading run of digits and dots, not the number itself: "12.3.
    // Текст" gives 5, and text starting with neither gives 0.
    int i = 0;
    for (; i < body.length(); i++)
    {
      char c = body.charAt(i);
      if (c != '.' && (c < '0' || c > '9'))
        break;
    }
    return i;
  }

  public static String formatValue(int value)
  {
    // A fresh instance per call means no NumberFormat is shared between calls; the grouping
    // separator follows the default locale.
    NumberFormat format = NumberFormat.getInstance();
    format.setGroupingUsed(true);
    return format.format(value);
  }

  public static void chisla(String line, TwoIntegerResult result)
  {
    // Writes (ok, value, degree) into result, which getTariffText reads back. Degree 1 means a
    // plain amount, while 1000 or 1000000 means a multiplier with value 0.
    int degree = 1;
    // initial value is kept for "двадцатипятикратной"
    int value = 25;
    boolean ok = true;
    switch (line)
    {
      case "один":
      case "одной":
      case "одного":
        value = 1;
        break;
      case "два":
      case "двух":
        value = 2;
        break;
      case "три":
      case "трех":
        value = 3;
        break;
      case "четырех":
        value = 4;
        break;
      case "пяти":
        value = 5;
        break;
      case "шести":
        value = 6;
        break;
      case "семи":
        value = 7;
        break;
      case "восьми":
        value = 8;
        break;
      case "девяти":
        value = 9;
        break;
      case "десяти":
        value = 10;
        break;
      case "двенадцати":
        value = 12;
        break;
      case "пятнадцати":
        value = 15;
        break;
      case "восемнадцати":
        value = 18;
        break;
      case "двадцати":
      case "двадцатикратной":
        value = 20;
        break;
      case "тридцати":
      case "тридцатикратной":
        value = 30;
        break;
      case "сорока":
        value = 40;
        break;
      case "пятидесяти":
        value = 50;
        break;
      case "шестидесяти":
        value = 60;
        break;
      case "семидесяти":
        value = 70;
        break;
      case "восьмидесяти":
        value = 80;
        break;
      case "девяноста":
        value = 90;
        break;
      case "ста":
        value = 100;
        break;
      case "двухсот":
        value = 200;
        break;
      case "трехсот":
        value = 300;
        break;
      case "четыреста":
      case "четырехсот":
        value = 400;
        break;
      case "пятисот":
        value = 500;
        break;
      case "шестисот":
        value = 600;
        break;
      case "семисот":
        value = 700;
        break;
      case "восьмисот":
        value = 800;
        break;
      case "девятисот":
        value = 900;
        break;
      case "тысяч":
      case "тысячи":
      case "000":
        degree = 1000;
        value = 0;
        break;
      case "миллионов":
      case "миллиона":
        degree = 1000000;
        value = 0;
        break;

      case "двадцатипятикратной":
        degree = 1;
        break;

      default:
        // Any other token counts only if all its characters are digits, e.g. "500" gives 500; the
        // first non-digit stops the scan and reports failure.
        value = 0;
        for (int i = 0; i < line.length() && ok; i++)
        {
          char c = line.charAt(i);
          if (c >= '0' && c <= '9')
            value = 10 * value + c - '0';
          else
            ok = false;
        }
    }
    result.set(ok, value, degree);
  }
}
