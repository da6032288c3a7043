/*
 * Exposes the "kony.ui.imagingAPI" namespace, and execute switches on the index of each name in
 * methods. Cases 0 and 1 check the type of the first argument, then pass the unchanged params to
 * KonyJSVM.createJSObject for "kony.image.Image". Cases 2 and 3 split one KonyImage into several
 * through static KonyImage helpers and return them as a list table. Case 4 hands a table to
 * findImageInGallery. Whenever a case leaves ret null, null is returned instead of a one-element
 * array.
 */
package app.segment;

import android.graphics.Rect;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.Vector;

public final class ImagingApiLibrary implements Library {

    /**
     * The index of each name here is the methodId that execute switches on.
     */
    private String[] methods = {
            "createImage", "createImageFromSnapShot", "cropImageInTiles", "cropImageInTilesForRects", "findImageInGallery"
    };

    public final String[] getMethods() {
        return methods;
    }

    public final String getNameSpace() {
        return "kony.ui.imagingAPI";
    }

    public final Object[] execute(int methodId, Object[] params) {
        Object ret = null;
        switch (methodId) {
            case 0:
                // Widgets and Bitmaps fail the type check here, so a widget snapshot has to go
                // through case 1.
                if (params == null || params.length == 0)
                    throw new LuaError(100, "Error", "Empty parameters passed to kony.image.createImage()");

                /* createImage */
                if (params[0] instanceof ContentHolder || params[0] instanceof String || params[0] instanceof KonyImage)
                    ret = (KonyImage) KonyJSVM.createJSObject("kony.image.Image", params);
                else
                    throw new LuaError(101, "Error", "Invalid types of parameters passed to kony.image.createImage()");
                break;
            case 1:
                /* createImageFromSnapShot */
                if (params == null || params.length == 0)
                    throw new LuaError(100, "Error", "Empty parameters passed to kony.image.createImageFromSnapshot()");

                // Only the first argument is checked, and any further arguments are passed on to
                // the image unchecked.
                if (!(params[0] instanceof LuaWidget))
                    throw new LuaError(101, "Error", "Invalid types of parameters passed to kony.image.createImageFromSnapshot()");
                ret = (KonyImage) KonyJSVM.createJSObject("kony.image.Image", params);
                break;

            case 2:
                /* cropImageInTiles */
                KonyImage inImage = (KonyImage) params[0];
                double x = (Double) params[1]; // tiles in x dir
                double y = (Double) params[2]; // tiles in y dir
                // The tile counts arrive as Double and the int cast truncates them, so 2.9 tiles
                // becomes 2.
                KonyImage[] images = KonyImage.splitIntoTiles(inImage, (int) x, (int) y);
                // When no tiles come back, ret stays null and the script receives no value rather
                // than an empty table.
                if (images != null && images.length > 0) {
                    LuaTable jTable = new LuaTable(images.length, 0);
                    for (KonyImage tempImage : images) {
                        jTable.list.add(tempImage);
                    }
                    ret = jTable;
                }
                break;

            case 3:
                // cropImageInTilesForRects
                KonyImage mainImage = (KonyImage) params[0];
                LuaTable jTable = (LuaTable) params[1];
                Vector jData = jTable.list;
                // Each entry of the outer table is itself a table whose first four list items are
                // the left, top, right and bottom edges.
                int numOfRects = jData.size();
                Rect[] rectvar = new Rect[numOfRects];
                for (int i = 0; i < numOfRects; i++) {
                    LuaTable temp = (LuaTable) jData.get(i);
                    Vector tempList = temp.list;
                    int l = ((Double) tempList.get(0)).intValue();
                    int t = ((Double) tempList.get(1)).intValue();
                    int r = ((Double) tempList.get(2)).intValue();
                    int b = ((Double) tempList.get(3)).intValue();

                    // cropImages reads right and bottom as width and height, so the edges are
                    // turned into those: {10, 20, 110, 70} is 100 by 50.
                    rectvar[i] = new Rect(l, t, r - l, b - t);

                }
                // images is the variable declared in case 2, because locals declared in a switch
                // case stay in scope for the rest of the switch, so this case assigns it before
                // use.
                images = KonyImage.cropImages(mainImage, rectvar);
                if (images != null && images.length > 0) {
                    LuaTable out = new LuaTable(images.length, 0);
                    for (KonyImage image : images) {
                        out.list.add(image);
                    }
                    ret = out;
                }
                break;
            case 4:

                if (params == null || params.length == 0)
                    throw new LuaError(100, "Error", "Empty parameters passed to kony.image.findImageInGallery()");

                // The table itself goes to findImageInGallery, and any other first-argument type
                // raises error 101.
                if (params[0] instanceof LuaTable) {
                    ret = KonyImage.findImageInGallery(params[0]);
                } else {
                    throw new LuaError(101, "Error", "Invalid types of parameters passed to kony.image.findImageInGallery()");
                }
                break;
        }
        return ret != null ? new Object[]{ret} : null;
    }
}
