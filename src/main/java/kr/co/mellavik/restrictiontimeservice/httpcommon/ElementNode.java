/*
 * A serializable tree node with an element name, its text value, a parent link and ordered
 * children. Path lookups split the path on "/" and descend one segment at a time, taking the first
 * child with that name at each level and returning null as soon as a segment has no match.
 */
package kr.co.mellavik.restrictiontimeservice.httpcommon;

import java.io.Serializable;
import java.util.ArrayList;

public class ElementNode implements Serializable {
	
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -5300009602244376969L;
	
	public String name;
	public String value;
	public ElementNode parent;
	
	public ArrayList<ElementNode> child = new ArrayList<ElementNode>();
	
	public ElementNode getChildElementNodeByName ( String sName ){
				
		for (ElementNode elementNode : child) {
			
			if ( elementNode.name.equals(sName) ){
				return elementNode;
			}
		}
		
		return null;
	}
	
	public ElementNode getChildElementNodeByPath ( String sPath ){
		
		String[] pathArray = sPath.split("/");
		ElementNode elementNode = this;
		

		for (int i=0; i<pathArray.length; i++) {
			if ( elementNode == null ){
				return null;
			}
			elementNode = elementNode.getChildElementNodeByName(pathArray[i]);
		}
		return elementNode;
	}
	
	public ArrayList<ElementNode> getChildArrayListByPath ( String sPath ){
		
		String[] pathArray = sPath.split("/");
		ElementNode elementNode = this;
		
		for (int i=0; i<pathArray.length; i++) {
			
			if ( elementNode == null ){
				return null;
			}

			elementNode = elementNode.getChildElementNodeByName(pathArray[i]);
		}
		if ( elementNode == null ){
			return null;
		}
		// Returns the list of the matched node's siblings (its parent's children, itself
		// included), not just that node. For example, "list/item" yields every child of list,
		// whatever their names. This relies on parent being set, as SaxHandler does.
		return elementNode.parent.child;
	}
	
	public String getChildTextByName( String sTag ){
		
		for (ElementNode elementNode : child) {
	
			if ( elementNode.name.equals(sTag) ){
				return elementNode.value;
			}
		}
		// Unlike the node lookups, a missing child yields an empty string, not null.
		return "";
	}
}
