/*
 * Exposes the "kony.image" script namespace: createInstance builds a KonyImage from the first
 * argument, and execute dispatches method ids to operations on an existing KonyImage. The ids in
 * execute are positions in the methods array, so 0 is getImageAsRawBytes and 7 is rotate, and
 * reordering that array changes which case each name reaches. Script numbers arrive as Double and
 * are narrowed to int or float before they reach KonyImage.
 */
package app.segment;

import android.graphics.Bitmap;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

public final class ImageLibrary extends JSLibrary {

    private static final String[] methods = {
            "getImageAsRawBytes", "getImageWidth", "getImageHeight", "cropToRect",
            "scale", "compress", "writeToMediaGallery", "rotate"
    };

    @Override
    public final Object createInstance(Object[] aObjs, long anInstId) {
        // A null or empty argument array is rejected with code 100, while an argument of an
        // unmatched type falls through to code 101 at the end.
        if (aObjs == null || aObjs.length == 0) {
            throw new LuaError(100, "Error", "Empty parameters passed to kony.image.createImage()");
        }

        Object o = aObjs[0];
        // The type of the first argument picks the KonyImage constructor, with ContentHolder,
        // String and KonyImage checked before widget and Bitmap.
        if (o instanceof ContentHolder) {
            return new KonyImage((ContentHolder) o, anInstId);
        } else if (o instanceof String) {
            return new KonyImage((String) o, anInstId);
        } else if (o instanceof KonyImage) {
            return new KonyImage((KonyImage) o, anInstId);
        } else {
            if (o instanceof LuaWidget) {

                // The optional second argument is read only for widget snapshots, and an absent or
                // nil one keeps the two-argument constructor.
                if (aObjs.length > 1 && aObjs[1] != null && aObjs[1] != LuaNil.nil) {
                    Object oo = CommonUtil.convertType(aObjs[1], 0);
                    if (oo == null)
                        throw new LuaError(101, "Error", "Invalid type of parameter passed to kony.image.CreateImageFromSnapshot(),Expected:Type-Boolean");
                    boolean isTransparent = (boolean) ((Boolean) oo);
                    // Only a true flag selects the constructor taking byte 0, and false falls
                    // through to the two-argument one.
                    if (isTransparent) return new KonyImage((LuaWidget) o, anInstId, (byte) 0);
                }
                return new KonyImage((LuaWidget) o, anInstId);

            } else if (o instanceof Bitmap) {
                return new KonyImage((Bitmap) o, anInstId);
            }
        }

        throw new LuaError(101, "Error", "Invalid types of parameters passed to kony.image.createImage()");

    }

    @Override
    public final Object[] execute(int aFuncId, Object[] aObjs) {
        Object ret = null;
        // aObjs[0] is the image the method acts on, and without it every method returns null.
        KonyImage jImage = (aObjs != null && aObjs.length != 0) ? (KonyImage) aObjs[0] : null;
        if (jImage == null) {
            return null;
        }
        switch (aFuncId) {
            case 0: /* getImageAsRawBytes */
                // When no second argument is given, -1 is passed to toRawBytes.
                ret = jImage.toRawBytes(aObjs.length > 1 ? ((Double) aObjs[1]).intValue() : -1);
                break;
            case 1: /* getWidth */
                int width = jImage.getWidth();
                // Width and height go back as Double, the same numeric type the other cases read
                // script numbers as.
                Double ddWidth = new Double(width);
                ret = ddWidth;
                break;
            case 2: /* getHeight */
                int height = jImage.getHeight();
                Double ddHeight = new Double(height);
                ret = ddHeight;
                break;
            case 3: /* crop */
                // The rectangle arrives as a table whose first four list entries go to crop in
                // order, so {0, 0, 50, 40} becomes crop(0, 0, 50, 40).
                LuaTable jTable = (LuaTable) aObjs[1];
                Vector jData = jTable.list;
                jImage.crop(((Double) jData.get(0)).intValue(), ((Double) jData.get(1)).intValue(),
                        ((Double) jData.get(2)).intValue(), ((Double) jData.get(3)).intValue());
                break;
            case 4: /* scale */
                jImage.scale(((Double) aObjs[1]).floatValue());
                break;
            case 5: /* compress */
                jImage.compress(1, ((Double) aObjs[1]).floatValue());
                break;
            case 6: /* writeToMediaGallery */
                if (aObjs.length > 1) {
                    jImage.writeToMediaGallery2(aObjs[1]);
                } else {
                    jImage.writeToMediaGallery2(null);
                }
                break;
            case 7: /* rotate */
                jImage.rotate2(aObjs);
                break;
        }
        // Operations that change the image in place leave ret null, so the script gets no return
        // value instead of an empty array.
        return ret != null ? new Object[]{ret} : null;
    }

    public final String[] getMethods() {
        return methods;
    }

    public final String getNameSpace() {
        return "kony.image";
    }
}
