/*
 * Parses XML streams into DOM documents and reads streams as text. One factory is created lazily
 * and configured once, then hands out a new DocumentBuilder for each parse; every failure is
 * logged and returned as null instead of an exception.
 */
package com.meldalor.sdk.util;

import android.support.annotation.Nullable;
import android.util.Log;

import java.io.InputStream;
import java.util.Scanner;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

public class XMLUtil {

    private static DocumentBuilderFactory factory;

    @Nullable
    private static DocumentBuilder getDocumentBuilder() {

        if (factory == null) {
            // Create a DocumentBuilderFactory for future use
            factory = DocumentBuilderFactory.newInstance();
            // Refuse DOCTYPE declarations so external entities are never resolved
            try {
                // If the parser rejects this feature, the warning is logged and the factory is
                // used as it is.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                Log.w("Meldalor-Log", "XML parser does not support disabling DOCTYPE", e);
            }
        }

        // Use the factory to create a DocumentBuilder
        DocumentBuilder bldr = null;
        try {
            bldr = factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            Log.e("Meldalor-Log", "Error initializing XML document builder", e);
        }

        return bldr;
    }

    public static Document parse(InputStream inputStream) {

        DocumentBuilder builder = getDocumentBuilder();

        Document doc = null;
        if (builder != null) {
            try {
                // Any parse error, including a DOCTYPE refused by the feature above, leaves doc
                // null, so callers must check the result.
                doc = builder.parse(inputStream);
            } catch (Exception e) {
                Log.e("Meldalor-Log", "Error parsing data", e);
            }
        }

        return doc;
    }

    /**
     * Converts an InputStream to a Java String
     *
     * @param is
     *            InputStream
     * @return String output String
     */
    static String convertStreamToString(InputStream is) {

        // The \A delimiter matches only the start of input, so next() returns the whole stream as
        // one token; an empty stream yields "".
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }
}
