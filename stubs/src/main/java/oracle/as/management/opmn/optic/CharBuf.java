// Stand-in for the OPTIC client (see standin.ProcessManager): the whole text of one answer of
// the process manager.
package oracle.as.management.opmn.optic;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CharBuf {
    private final String text;

    public CharBuf(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    /** The child elements named childName of the root element, which must be named rootName. */
    List<Element> children(String rootName, String childName) throws OpticBadResponseException {
        Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(text))).getDocumentElement();
        } catch (Exception e) {
            throw new OpticBadResponseException("Unreadable OPMN response: " + e.getMessage(), e);
        }
        if (!root.getTagName().equals(rootName)) {
            throw new OpticBadResponseException("Expected <" + rootName + "> but got <" + root.getTagName() + ">", null);
        }
        return childElements(root, childName);
    }

    static List<Element> childElements(Element parent, String name) {
        List<Element> elements = new ArrayList<Element>();
        NodeList nodes = parent.getElementsByTagName(name);
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getParentNode() == parent) {
                elements.add((Element) nodes.item(i));
            }
        }
        return elements;
    }
}
