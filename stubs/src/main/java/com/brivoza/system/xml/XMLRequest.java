/*
 * Stand-in for the enterprise server's XML interface client: sends an XML request to the server's
 * host and port over TCP and returns the reply it writes back before closing the connection.
 */
package com.brivoza.system.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class XMLRequest
{
	private static final int TIMEOUT_MILLIS = 30_000;

	private final String host;
	private final int port;
	private final byte[] request;

	public XMLRequest(String host, int port, String xml) throws UnsupportedEncodingException
	{
		this.host = host;
		this.port = port;
		this.request = xml.getBytes("UTF-8");
	}

	/** Sends the request and returns the whole reply. */
	public String execute() throws IOException
	{
		try (Socket socket = new Socket())
		{
			socket.connect(new InetSocketAddress(host, port), TIMEOUT_MILLIS);
			socket.setSoTimeout(TIMEOUT_MILLIS);
			OutputStream out = socket.getOutputStream();
			out.write(request);
			out.flush();
			socket.shutdownOutput();
			InputStream in = socket.getInputStream();
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
