/*
 * Loads an image packaged with the classes: the named resource is read whole into memory and
 * decoded by the AWT toolkit. The result is null when the name is null, when the resource is
 * missing or when reading fails; the last two cases are logged.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class JarImage {
    
    public Image getImageFromJAR(String jarFileName) {
        Image image = null;
        if (jarFileName != null) {
            // A relative name resolves against this class's package; a leading slash makes it
            // absolute.
            InputStream data = getClass().getResourceAsStream(jarFileName);
            if (data != null) {
                try {
                    // available() may be less than the whole resource, and one read may not fill
                    // an array, so the stream is read until its end.
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    byte[] chunk = new byte[8192];
                    int count;
                    while ((count = data.read(chunk)) != -1) {
                        buffer.write(chunk, 0, count);
                    }
                    byte[] datasource = buffer.toByteArray();
                    // The toolkit decodes lazily, so width and height may be unknown until the
                    // image has loaded.
                    image = Toolkit.getDefaultToolkit().createImage(datasource);
                } catch(IOException e){
                    Trace.logError("VideoViewer", "(jarImage getImageFromJar) ", e);
                }
            } else {
                Trace.logError("VideoViewer", "(jarImage getImageFromJar in == null");
            }
        }
        return image;
    } 
}
