/*
 * Builds an XMLRequest for a host, port and request body; JdePasswordResetUtility calls it through
 * a replaceable static field.
 */
package com.galtebex.tlx10.server.jde;

import com.brivoza.system.xml.XMLRequest;

import java.io.UnsupportedEncodingException;

public class XMLRequestFactory {
    public XMLRequest createXMLRequest(String requestString, String host, int port) throws UnsupportedEncodingException {
        return new XMLRequest(host, port, requestString);
    }
}
