/*
 * Reads an input stream line by line into a list, one entry per line without its line terminator,
 * and closes the stream afterwards. A read or close failure is rethrown as an unchecked
 * RuntimeException that carries the original exception's text.
 */
package com.pritazo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class CsvReader {

    private InputStream inputStream;

    public CsvReader(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public ArrayList<String> readLines() {
        ArrayList<String> resultList = new ArrayList<String>();
        // The reader decodes bytes with the platform default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

        try {
            String csvLine;
            while ((csvLine = reader.readLine()) != null) {
               resultList.add(csvLine);
            }

            return resultList;

        } catch (IOException ex) {
            throw new RuntimeException("Error in reading CSV file: "+ex);
        } finally {
            try {
                // This runs on success and on failure, so the stream is closed on every path; an
                // exception here replaces the returned list or any earlier read error.
                inputStream.close();
            } catch (IOException e) {
                throw new RuntimeException("Error while closing input stream CSV: "+e);
            }
        }
    }
}
