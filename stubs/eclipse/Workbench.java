/*
 * Stand-in for the Eclipse workbench, which is not rebuilt here. It does the host's part only:
 * reads plugin.xml, creates the registered action, hands it each selected file and runs it.
 */
package eclipse;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.w3c.dom.Element;

public class Workbench {

    public static void main(String[] paths) throws Exception {
        Element action;
        try (InputStream in = Workbench.class.getResourceAsStream("/plugin.xml")) {
            action = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getElementsByTagName("action").item(0);
        }
        IObjectActionDelegate delegate = (IObjectActionDelegate) Class.forName(action.getAttribute("class"))
                .getDeclaredConstructor().newInstance();
        for (String path : paths) {
            File file = new File(path).getAbsoluteFile();
            Object iFile = Proxy.newProxyInstance(IFile.class.getClassLoader(), new Class<?>[] { IFile.class },
                    (proxy, method, args) -> {
                        switch (method.getName()) {
                        case "getLocation": return new Path(file.getPath());
                        case "hashCode": return System.identityHashCode(proxy);
                        case "equals": return proxy == args[0];
                        default: throw new UnsupportedOperationException(method.getName());
                        }
                    });
            // This passes null as the action to selectionChanged and run and never calls
            // setActivePart, unlike Eclipse, which hands the delegate its action proxy.
            delegate.selectionChanged(null, new TreeSelection(new TreePath(new Object[] { iFile })));
            delegate.run(null);
        }
    }
}
