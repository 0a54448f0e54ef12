/*
 * Parses an XML string with the DOM parser and turns the root element recursively into a fastjson
 * JSONObject. The root's own tag name does not appear in the result.
 */
package com.dorsarex.music.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * XML 转 fastjson 的 JSONObject
 */
public class XmlTool {

    /**
     * 根节点转成 JSONObject：只有文字的子节点成为字符串，带子节点或属性的子节点成为同名 JSONArray
     * 里的一个 JSONObject（同名节点依次加入），属性成为字符串。
     */
    public static JSONObject documentToJSONObject(String xml) {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
            return elementToJSONObject(root);
        } catch (Exception e) {
            // Any parse or configuration error becomes an IllegalArgumentException whose message
            // carries the whole XML text.
            throw new IllegalArgumentException("XML解析失败: " + xml, e);
        }
    }

    private static JSONObject elementToJSONObject(Element node) {
        JSONObject result = new JSONObject();
        // Attributes are written first, so a child element with the same name as an attribute
        // replaces that attribute's value.
        NamedNodeMap attrs = node.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            result.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
        }
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            // Text, comment and other non-element nodes among the children are skipped.
            if (children.item(i).getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element e = (Element) children.item(i);
            String name = e.getTagName();
            // For <r><a>x</a><b id="1"/><b id="2"/></r> the result is
            // {"a":"x","b":[{"id":"1"},{"id":"2"}]}.
            if (e.getAttributes().getLength() == 0 && !hasChildElement(e)) {
                // Repeated plain-text children with the same name overwrite each other, so the
                // last one wins.
                result.put(name, e.getTextContent().trim());
            } else {
                // Only an existing array is reused; a string stored earlier under the same name is
                // replaced by a new array.
                if (!(result.get(name) instanceof JSONArray)) {
                    result.put(name, new JSONArray());
                }
                result.getJSONArray(name).add(elementToJSONObject(e));
            }
        }
        return result;
    }

    /**
     * Checks whether any direct child is an element; text and comment children do not count.
     */
    private static boolean hasChildElement(Element e) {
        NodeList children = e.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
                return true;
            }
        }
        return false;
    }
}
