/*
 * Drains an InputStream into a String, decoding with the platform default charset, in one of two
 * ways. streamToString keeps line structure by adding "\n" after each line. readStream joins the
 * lines with no separator. Both swallow IOException, return what was read up to that point, and
 * close the source.
 */
package es.zalridex.modumapi.models.helpers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamsHelper {

    /**
     * Método que lee un flujo de entrada.
     * @param stream
     * @return el contenido del flujo de entrada como un String
     */
    public static String streamToString(InputStream stream) {

        BufferedReader buffer = new BufferedReader(new InputStreamReader(stream));
        StringBuilder sb = new StringBuilder();

        String line;
        try {
            // readLine strips \n, \r or \r\n, so "a\r\nb" becomes "a\nb\n", with a trailing
            // newline even after the last line.
            while((line = buffer.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }

        return sb.toString();
    }

    public static String readStream(InputStream in) {
        BufferedReader reader = null;
        String result = "";
        try {
            reader = new BufferedReader(new InputStreamReader(in));
            String line = "";
            // Line breaks are lost: "a\nb" becomes "ab".
            while ((line = reader.readLine()) != null) {
                result = result + line;
            }
        } catch (IOException e) {
        } finally {
            // Closing the reader also closes the wrapped InputStream.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }

        return result;
    }
}
