/*
 * Parses XML from an input stream into a DOM Document. A DocumentBuilderFactory created on first
 * use is shared across calls, while each call gets a fresh builder with a custom entity resolver.
 * Configuration or parse failures are logged and come back as null. A helper reads a whole stream
 * into one string.
 */
package com.elsaren.util;

import android.util.Log;

import java.io.InputStream;
import java.io.StringReader;
import java.util.Scanner;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class XMLUtil {

    /**
     * Created on the first getDocumentBuilder call and reused by every later call.
     */
    private static DocumentBuilderFactory factory;

    /**
     * Returns null when the factory cannot create a builder, and parse checks for that.
     */
    private static DocumentBuilder getDocumentBuilder() {
        if (factory == null) {
            factory = DocumentBuilderFactory.newInstance();
        }
        DocumentBuilder builder = null;
        try {
            builder = factory.newDocumentBuilder();
            // External entities are never resolved
            builder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
        } catch (ParserConfigurationException e) {
            Log.e("Meldalor-Log", "Error initializing XML document builder", e);
        }
        return builder;
    }

    /**
     * Returns null when the builder is unavailable or when parsing throws anything. The stream is
     * not closed here, so the caller still owns it.
     */
    public static Document parse(InputStream is) {
        DocumentBuilder builder = getDocumentBuilder();
        Document document = null;
        if (builder != null) {
            try {
                document = builder.parse(is);
            } catch (Exception e) {
                Log.e("Meldalor-Log", "Error parsing data", e);
            }
        }
        return document;
    }

    static String convertStreamToString(java.io.InputStream is) {
        // The delimiter "\\A" matches only at the start of input, so the first token is the entire
        // stream. An empty stream returns "".
        java.util.Scanner s = new java.util.Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }
}
