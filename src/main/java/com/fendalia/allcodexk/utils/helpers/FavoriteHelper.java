/*
 * Rebuilds the favorite marks of valueTable from the displayed lines and then persists them
 * through CodesLoader. Each line that has a comment is recorded by its index, hash and comment id.
 * Each run of consecutive favorite lines becomes one mark holding the index and hash of its first
 * and last line.
 */
package com.fendalia.allcodexk.utils.helpers;

import com.fendalia.allcodexk.TDensityParam;
import com.fendalia.allcodexk.TValueTable;
import com.fendalia.allcodexk.common.StringAndFlag;
import com.fendalia.allcodexk.common.files.loader.CodesLoader;
import com.fendalia.allcodexk.structure.SelectTableState;

import java.util.List;

public class FavoriteHelper {


    public static void saveFavorite(SelectTableState ST, List<StringAndFlag> data, TValueTable valueTable,
                                    TDensityParam densityParam) {
        // Without a table nothing is cleared or saved.
        if (valueTable == null)
            return;

        // Clearing first makes the marks mirror data exactly instead of adding to marks from an
        // earlier save.
        valueTable.clearMarkLists();

        //Заполняем заметки
        int i = 0;
        long prevValue = 0;
        long nextCodeVal = 0;
        int nextBeginLine = -1;
        int nextEndLine = -1;

        for (StringAndFlag el : data) {
            if (el.hasComment()) {
                valueTable.addCommentLine(i, el.hashValue, 1, el.commentId);
            }

            if (el.bFavorite) {
                if (prevValue == 0) {
                    prevValue = el.hashValue;
                    nextBeginLine = i;
                }
                nextCodeVal = el.hashValue;
                nextEndLine = i;
            } else if (prevValue != 0) {
                valueTable.addMarkLine(nextBeginLine, prevValue, nextEndLine, nextCodeVal);
                prevValue = 0;
                nextCodeVal = 0;
            }
            i++;
        }

        // A run that reaches the last line has no later non-favorite line to close it, so it is
        // flushed here.
        if (prevValue != 0) {
            valueTable.addMarkLine(nextBeginLine, prevValue, nextEndLine, nextCodeVal);
        }

        CodesLoader.SaveFavorite(valueTable, densityParam);
    }

    public static void loadFavorite(SelectTableState ST, List<StringAndFlag> listShow, TValueTable valueTable,
                                    TDensityParam densityParam) {
    }



}
