/*
 * Opens every ccis URL as a new CCISURLConnection, under the package and class name java.net.URL
 * expects of protocol handlers.
 */
package ru.talvinor.tests.net.protocol.ccis;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler {
    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        return new CCISURLConnection(url);
    }
}
