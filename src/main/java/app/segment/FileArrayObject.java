/*
 * Wraps a Java File array as a script object: a "length" lookup reports its size, and getFile
 * builds a new "kony.io.File" script object around one entry on each call.
 */
package app.segment;

import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vmintf.KonyJSVM;

import java.io.File;

public final class FileArrayObject extends KonyJSObject {

    private File[] files = null;

    public FileArrayObject(File[] jArray, long instId) {
        this.files = jArray;
        jsHandle = instId;
    }

    public final Object getTable(Object aObj) {
        String jString = (String) aObj;
        // intern() lets the reference comparison match the "length" literal, and any other key
        // yields null.
        if (jString.intern() == "length") {
            return (files == null ? 0 : files.length);
        }
        return null;
    }

    public final FileObject getFile(int id) {
        if (files != null && id >= 0 && id < files.length) {
            return (FileObject) KonyJSVM.createJSObject("kony.io.File", new Object[]{files[id]});
        } else {
            return null;
        }
    }
}
