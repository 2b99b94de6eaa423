package com.fendalia.codes.reader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    /**
     * Reads the whole file into memory and parses it as one JSON object; a top-level array or bad
     * JSON throws JSONException.
     */
    public static JSONObject jsonObjectFromFile(File file) throws IOException, JSONException {

        //get the file as a string using a BufferedReader and a StringBuilder
        StringBuilder sb = new StringBuilder();
        BufferedReader br = new BufferedReader(new FileReader(file));

        try {

            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
                // Line breaks are normalised to "\n"; a final newline is added even if the file
                // had none.
                sb.append("\n");
            }

        } finally {
            // The reader is closed even when a read fails, before parsing starts.
            br.close();
        }

        //parse the fetched json-encoded string and return the corresponding
        //JSONObject
        return new JSONObject(sb.toString());

    }

}
