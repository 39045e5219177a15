/*
 * SAX callback handler that rebuilds the parsed document as an ElementNode tree. It starts from an
 * empty placeholder that the first element replaces as the root. Depth is inferred from event
 * order: two starts in a row go one level deeper, two ends in a row come one level up, and parent
 * moves to the last started element or back to its own parent.
 */
package kr.co.mellavik.restrictiontimeservice.httpcommon;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

class SaxHandler extends DefaultHandler {

	ElementNode result;
	ElementNode element;
	ElementNode parent;
	ElementNode bkElement;
	final int START_ELEMENT = 1;
	final int END_ELEMENT = 2;
	final int TEXT = 3;
	int depth = 0;
	int bkDepth = 0;
	int preInfo = 0;

	StringBuffer sbValue = new StringBuffer();


	SaxHandler () {
		result = new ElementNode();
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {

		// Text can arrive in several chunks, so it is accumulated and value is rewritten each
		// time. The buffer is cleared at the next start tag. Text after an end tag, such as the
		// indentation between elements, belongs to no element's value.
		if ( preInfo == END_ELEMENT ){
			return;
		}
		sbValue.append(String.copyValueOf(ch, start, length));
		element.value = sbValue.toString();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

		element = new ElementNode();


		// Trace for <a><b><c/></b><d/></a>. a is the root at depth 0. b goes to depth 1 under a,
		// and c goes to depth 2 under b. The end of b drops the depth to 1 and moves parent back
		// to a. d starts after an end, so it stays at depth 1 and is added under a.
		if ( preInfo == START_ELEMENT ){
			++depth;
		}

		if ( bkElement != null ){
			if ( depth > bkDepth ){
				parent = bkElement;
			}
		}

		if ( !qName.equals("") ){
			element.name = qName;
		}else{
			if ( !localName.equals("") ){
				element.name = localName;
			}
		}

		// Only a depth-0 start creates the root, so getResult returns the last top-level element,
		// or the empty placeholder if none arrived.
		if ( depth == 0 ){
			result = element;
			parent = result;

		}else{
			element.parent = parent;
			parent.child.add(element);
		}

		bkElement = element;
		bkDepth = depth;
		preInfo = START_ELEMENT;

		int length = sbValue.length();

		if ( length > 0 ){
			sbValue.delete(0, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		

		if ( preInfo == END_ELEMENT ){
			--depth;
		}

		if ( bkElement != null ){
			if ( depth < bkDepth ){
				// Leaving a level moves parent up by one, mirroring the increment in startElement.
				parent = parent.parent;
			}
		}
		preInfo = END_ELEMENT;
	}

	public ElementNode getResult (){
		return result;
	}

	@Override
	public void fatalError(SAXParseException e) throws SAXException {
		super.fatalError(e);
	}

	@Override
	public void error(SAXParseException e) throws SAXException {
		super.error(e);
	}
}
