/*
 * Exposes file operations to scripts under kony.io. createInstance wraps a path String or a File
 * into a FileObject tagged with the given uniqueId. execute expects that FileObject as the first
 * argument and calls the FileObject method chosen by the index, taking optional later arguments by
 * position. It wraps any non-null answer in a one-element array.
 */
package com.solvavo.js.api;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;

import java.io.File;

import app.segment.FileObject;

/**
 *  This file library file has file io APIs that run from Java Script space.
 *
 */
public final class FileLibrary extends JSLibrary {

    /**
     * Names of the methods exposed to JavaScript, in index order
     */
    private static final String[] methodNames = {
            "copyTo", "moveTo", "remove", "rename", "createFile" , "createDirectory" , "exists" , "getFilesList", "isFile", "isDirectory", "read","write"
    };

    @Override
    public final Object createInstance(Object[] inputArray, long uniqueId){
        // An empty array, or a first argument that is neither a String nor a File, yields null and
        // no FileObject.
        if(inputArray.length > 0){
            Object obj = inputArray[0];
            if( obj instanceof  String){
               return new FileObject((String)obj , uniqueId);

            }else if( obj instanceof  File){
                return new FileObject((File)obj , uniqueId);
            }
        }

        return null;
    }

    @Override
    public final Object[] execute(int methodIndex, Object[] inputData) {
        final int argCnt = inputData.length;
        // The cast runs before the null check, so a first argument of another type throws
        // ClassCastException; only a missing or null first argument gets LuaError 100.
        FileObject kmis =  (FileObject) (argCnt > 0 ? inputData[0] : null);
        if(kmis == null) {
            throw new LuaError("File object cannot be null", 100);
        }
        Object returnValue = null;
        switch (methodIndex) {
            case 0:
                // Missing destination arguments are passed as null, and arguments that are not
                // Strings fail the cast.
                returnValue = kmis.copyTo(
                                (argCnt >= 2 ? (String)inputData[1] : null),
                            (argCnt >=3 ? (String)inputData[2] : null));
                break;
            case 1:
                returnValue = kmis.moveTo(
                        (argCnt >= 2 ? (String)inputData[1] : null),
                        (argCnt >=3 ? (String)inputData[2] : null));
                break;
            case 2:
                // The flag defaults to FALSE when omitted, and remove returns nothing, so this
                // index always yields null.
                kmis.remove((Boolean) (argCnt >= 2 ? inputData[1] : Boolean.FALSE));
                break;
            case 3:
                returnValue = kmis.rename(
                        (argCnt >= 2 ? (String)inputData[1] : null));
                break;
            case 4:
                returnValue = kmis.createFile();
                break;
            case 5:
                returnValue = kmis.createDirectory();
                break;
            case 6:
                returnValue = kmis.exists();
                break;
            case 7:
                returnValue = kmis.getFilesList();
                break;
            case 8:
                returnValue = kmis.isFile();
                break;
            case 9:
                returnValue = kmis.isDirectory();
                break;
            case 10:
                returnValue = kmis.read();
                break;
            case 11:
                // The data argument is passed untyped, and the flag defaults to FALSE.
                returnValue = kmis.write(
                        (argCnt >= 2 ? inputData[1] : null),
                        (Boolean) (argCnt >=3 ? inputData[2] : Boolean.FALSE));
                break;
        }
        // A null answer, or an index outside 0 to 11, returns null instead of an array.
        if(returnValue != null){
            return new Object[]{returnValue};
        }
        return null;
     }


    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    @Override
    public final String getNameSpace() {
        return "kony.io";
    }
}
