/*
 * Parses an XML stream with a SAX parser into a tree of ElementNode objects built by SaxHandler,
 * and returns the root. Each getResult overload builds its own factory, parser and handler, so no
 * parse state is shared between calls. The second overload wraps the stream in a reader of the
 * given charset instead of letting the parser detect the encoding. Errors are logged rather than
 * thrown, so callers get null when parsing or reading fails and must check for it.
 */
package kr.co.mellavik.restrictiontimeservice.httpcommon;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import kr.co.mellavik.restrictiontimeservice.CLog;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XmlParser
{
	private final String TAG = "XmlParser";
	private final String CLASSTAG = "[XmlParser] ";
	
	public XmlParser(){}
	
	/**
	 * Lets the parser pick the character encoding from the byte stream itself, such as from the
	 * XML declaration. Returns null if the document is malformed or the stream fails.
	 */
	public ElementNode getResult(InputStream ipSrc)
	{
		ElementNode rootNode = null;

		SAXParserFactory mSaxParserFactory=SAXParserFactory.newInstance();
		SAXParser mSaxParser = null;

		try
		{
			mSaxParser = mSaxParserFactory.newSAXParser();
			// Do not resolve external entities
			mSaxParser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
			mSaxParser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch(ParserConfigurationException e)
		{
			e.printStackTrace();
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}

		SaxHandler mSaxHandler = new SaxHandler();
		InputSource inputSource = new InputSource(ipSrc);

		try
		{
			// parse drives the SAX callbacks into mSaxHandler, and the result is read only after
			// parse returns normally, so a partly built tree is never returned.
			mSaxParser.parse(inputSource, mSaxHandler);
			rootNode = mSaxHandler.getResult();
		}
		catch(SAXParseException se)
		{
			// For malformed XML the line and column are logged to locate the problem in the input.
			CLog.e(TAG, CLASSTAG + se.toString());
     		CLog.e(TAG, CLASSTAG + "Message " + se.getMessage());
     		CLog.e(TAG, CLASSTAG + "LineNumber " + se.getLineNumber());
     		CLog.e(TAG, CLASSTAG + "ColumnNumber " + se.getColumnNumber());
		}
		catch(SAXException e)
		{
			CLog.err(e);
		}
		catch(IOException e)
		{
			CLog.err(e);
		}
		return rootNode;
	}
	
	/**
	 * Decodes the bytes with the named charset, for example "UTF-8", before parsing. An unknown
	 * charset name raises UnsupportedEncodingException, which is an IOException, so it is logged
	 * below and the result stays null.
	 */
	public ElementNode getResult(InputStream ipSrc, String encoding)
	{
		ElementNode rootNode = null;

		SAXParserFactory mSaxParserFactory=SAXParserFactory.newInstance();
		SAXParser mSaxParser = null;

		try
		{
			mSaxParser = mSaxParserFactory.newSAXParser();
			// Do not resolve external entities
			mSaxParser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
			mSaxParser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch(ParserConfigurationException e)
		{
			CLog.err(e);
		}
		catch (SAXException e)
		{
			CLog.err(e);
		}

		SaxHandler mSaxHandler = new SaxHandler();

		try
		{
			InputSource inputSource;
			// Because SAX receives a Reader, the characters are already decoded and an encoding in
			// the XML declaration does not override the given charset.
			inputSource = new InputSource(new InputStreamReader(ipSrc, encoding));
			mSaxParser.parse(inputSource, mSaxHandler);
			rootNode = mSaxHandler.getResult();
		}
		catch(SAXParseException se)
		{
			CLog.e(TAG, CLASSTAG + se.toString());
     		CLog.e(TAG, CLASSTAG + "Message " + se.getMessage());
     		CLog.e(TAG, CLASSTAG + "LineNumber " + se.getLineNumber());
     		CLog.e(TAG, CLASSTAG + "ColumnNumber " + se.getColumnNumber());
		}
		catch(SAXException e)
		{
			CLog.err(e);
		}
		catch(IOException e)
		{
			CLog.err(e);
		}
		return rootNode;
	}
}
