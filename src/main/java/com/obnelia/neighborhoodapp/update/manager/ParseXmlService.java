/*
 * Parses an XML stream into a map from each direct child element name of the root to its trimmed
 * text, so <update><version> 12 </version><url>u</url></update> gives version=12 and url=u.
 */
package com.obnelia.neighborhoodapp.update.manager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 解析服务器上的 version.xml: 根元素下每个子元素的名称和文字(version, versionName, info, url)
 */
public class ParseXmlService {

    public HashMap<String, String> parseXml(InputStream inStream) throws Exception {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document document = builder.parse(inStream);
        Element root = document.getDocumentElement();
        NodeList childNodes = root.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node childNode = childNodes.item(i);
            // Whitespace text and comment nodes between elements are skipped; a repeated name
            // keeps the last value, and nested elements contribute only their text.
            if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                String text = childNode.getTextContent();
                hashMap.put(childNode.getNodeName(), text == null ? "" : text.trim());
            }
        }
        return hashMap;
    }
}
