/*
 * Turns a string holding the whole XML text into a DOM Document with a default JAXP parser; a
 * fresh factory and builder are made on every call and nothing is shared.
 */
package com.solrinix.tv.kral.models;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * XML helpers for the live-stream list.
 */
public class XMLFunctions
{
	/**
	 * Parses already decoded text. A malformed document throws, so that the caller can try
	 * another encoding.
	 */
	public static Document XMLfromString(String xml) throws Exception
	{
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml)));
	}
}
