/*
 * Runs the workbench on a model file and checks the sibling file it leaves behind. One case copies
 * a sample model and expects a file ending in .aaxl whose root is AadlSpec with the plain AADL
 * default namespace, with no core: prefixes, xsi:type or property namespace left. The other case
 * feeds truncated XML and expects a SAXParseException on standard error and no output file.
 */
package test.popup.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

import eclipse.Workbench;

public class NewActionTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void convertsTheSelectedModel() throws Exception {
        File model = new File(folder.getRoot(), "model.aaxl2");
        // The source path is relative, so the test must run with the project root as its working
        // directory.
        Files.copy(Paths.get("stubs/model.aaxl2"), model.toPath());
        Workbench.main(new String[] { model.getPath() });

        // The output is expected beside the input, named with the trailing 2 dropped from the
        // extension.
        File result = new File(folder.getRoot(), "model.aaxl");
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(result).getDocumentElement();
        assertEquals("AadlSpec", root.getTagName());
        assertEquals("AADL", root.getAttribute("xmlns"));
        assertEquals("Sensor", ((Element) root.getElementsByTagName("SystemImpl").item(0)).getAttribute("compType"));
        String text = new String(Files.readAllBytes(result.toPath()), "UTF-8");
        assertFalse(text.contains("<core:"));
        assertFalse(text.contains("xsi:type"));
        assertFalse(text.contains("xmlns:property"));
    }

    @Test
    public void leavesAFileThatIsNotXmlUnconverted() throws Exception {
        File broken = folder.newFile("broken.aaxl2");
        Files.write(broken.toPath(), "<core:AadlSpec".getBytes("UTF-8"));
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        // The stream is autoflushing so the error text is in the buffer when main returns; the
        // finally block restores the real stream even if main throws.
        System.setErr(new PrintStream(err, true));
        try {
            Workbench.main(new String[] { broken.getPath() });
        } finally {
            System.setErr(stderr);
        }
        // Reaching this line means main returned normally, so the parse failure must be printed
        // rather than thrown.
        assertTrue(err.toString().contains("SAXParseException"));
        assertFalse(new File(folder.getRoot(), "broken.aaxl").exists());
        // Neither of the two output names may exist after the failed parse.
        assertFalse(new File(folder.getRoot(), "brokena.aaxl").exists());
    }
}
