/*
 * Converts a selected workspace XML file into a .aaxl file next to it. Eclipse calls
 * selectionChanged to store the chosen file in iFile. run then parses that file into a DOM, sets
 * an xmlns attribute on the root and walks every node with convert_child, which shortens each
 * attribute value containing "@" through get_simplevalue. The tree is serialized to an
 * intermediate file ending in a.aaxl. That file is read back line by line, namespace prefixes and
 * xsi:type attributes are removed, and the result is written to the final file ending in .aaxl.
 */
package test.popup.actions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NewAction implements IObjectActionDelegate {

    /**
     * Set by selectionChanged and read by run, so run needs a selection first; while it is still
     * null, run throws inside its try block and the exception is only printed.
     */
    IFile iFile;

    public NewAction() {
    }

    /**
     * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    }

    /**
     * @see IActionDelegate#run(IAction)
     */
    public void run(IAction action) {
    	
    	Shell s = new Shell();
        try {
        	String path = iFile.getLocation().toFile().getAbsolutePath();
			DocumentBuilderFactory domFactory = DocumentBuilderFactory
					.newInstance();
			domFactory.setValidating(false);
			domFactory.setNamespaceAware(true);
			// do not resolve external entities or DTDs
			domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			domFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder domBuilder = domFactory.newDocumentBuilder();
			Document document = domBuilder.parse(new File(path));
			Element ele = document.getDocumentElement();
			ele.setAttribute("xmlns", "AADL");
			// Passing the Document rather than the root element means the root's own attributes
			// are also rewritten, because the root is one of the Document's children.
			convert_child(document);
			TransformerFactory transf = TransformerFactory.newInstance();
			Transformer trans = transf.newTransformer();
			Source in = new DOMSource(document);
			// For a path /ws/m.xml, getfilename gives /ws/m, so this intermediate file is
			// /ws/ma.aaxl and the final output is /ws/m.aaxl.
			Result out = new StreamResult(new FileOutputStream(getfilename(path)+"a.aaxl"));
			trans.transform(in, out);
			// strip namespace prefixes and type attributes line by line
			FileReader fr = new FileReader(getfilename(path)+"a.aaxl");
			BufferedReader br = new BufferedReader(fr);
			String Line = br.readLine();
			// Passing false truncates any existing output instead of appending to it.
			FileWriter fw = new FileWriter(getfilename(path)+".aaxl",false);
			while (Line != null) {
				if (Line.indexOf("core:") > -1) {
					Line = Line.replaceAll("core:", "");
				}
				if (Line.indexOf("xmlns=\"\"") > -1) {
					Line = Line.replaceAll("xmlns=\"\"", "");
				}
				if (Line.indexOf("xmlns:property=\"http:///AADL/property\"") > -1) {
					Line = Line.replaceAll(
							"xmlns:property=\"http:///AADL/property\"", "");
				}
				if (Line.indexOf("xsi:type=\"property:ReferenceValue\"") > -1) {
					Line = Line.replaceAll(
							"xsi:type=\"property:ReferenceValue\"", "");
				}
				
				if (Line.indexOf("xsi:type=\"property:IntegerValue\"") > -1) {
					Line = Line.replaceAll(
							"xsi:type=\"property:IntegerValue\"", "");
				}
				// Catches any xsi:type left after the specific cases. "xsi:type=" is nine
				// characters, so ie+9 is its opening quote and the search from ie+10 finds the
				// closing quote; attr spans the whole attribute, including that quote.
				if (Line.indexOf("xsi:type=") > -1) {
					int ie=Line.indexOf("xsi:type=");
					int iee=Line.indexOf("\"", ie+10);
					String attr= Line.substring(ie, iee+1);
					Line = Line.replaceAll(
							attr, "");// delete the remaining xsi:type attribute
				}
				// readLine drops line terminators, so every output line ends with \n regardless of
				// the intermediate file's separators.
				fw.write(Line + '\n');
				Line = br.readLine();
			}
			fr.close();
			br.close();
			fw.close();
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    /**
     * @see IActionDelegate#selectionChanged(IAction, ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        // Assumes the selection is a TreeSelection whose first element is an IFile; any other kind
        // of selection makes these casts throw ClassCastException.
        TreeSelection treeSelection = (TreeSelection) selection;
        iFile = (IFile) treeSelection.getFirstElement(); //得到选中的文件对象
    }

    /** 
     * 获取文件名不含后缀 
     */    
		public String getfilename(String filePath) {
		        // A path with no dot gives -1 here, and substring then throws. Only the last dot
		        // counts, so /ws/a.b/m.xml yields /ws/a.b/m.
		        int i = filePath.lastIndexOf(".");
		        return filePath.substring(0, i);
		          }

		public void convert_child(Node node) {
			// Recurses depth-first over every descendant. Nodes without attributes, such as the
			// Document and text nodes, return null from getAttributes and are only descended into.
			NodeList children = node.getChildNodes();
			if (children == null) {
				return;
			} else {
				for (int i = 0; i < children.getLength(); i++) {
					Node child = children.item(i);
					NamedNodeMap attributes = child.getAttributes();
					if (attributes != null) {
						for (int j = 0; j < attributes.getLength(); j++) {

							if (attributes.item(j).getNodeValue().indexOf("@") > -1) {// the nodevalue has @
								String str_nodevalue = attributes.item(j)
										.getNodeValue();
								str_nodevalue = get_simplevalue(str_nodevalue);
								attributes.item(j).setNodeValue(str_nodevalue);
							}
						}
					}
					convert_child(child);
				}
			}
		}
		
		public String get_simplevalue(String value){
			// For "a[b=c]", i is 3 and j is 5, so the result is "c". With no "=", i is -1 and the
			// text starts at index 0; with no "]", substring throws.
			int i=value.lastIndexOf("=");
			int j=value.lastIndexOf("]");
			value=value.substring(i+1, j);
			return value;
		}
		
}
