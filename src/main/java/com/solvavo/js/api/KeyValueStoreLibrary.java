/*
 * Implements a script-facing key/value store on top of RequestParams2. createInstance makes the
 * store object, and each execute call casts paramMap[0] to that store and applies one of nine
 * operations chosen by modIndex, in the order of the methods array. With a null or nil store, has
 * returns false and every other operation returns null. Null or LuaNil arguments become Java null
 * before being passed on. Too few arguments and unknown indices raise LuaError code 108.
 */
package com.solvavo.js.api;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

import app.segment.ContentHolder;
import app.segment.RequestParams2;

/**
 * Each call takes the RequestParams2 made by createInstance as paramMap[0]; the other arguments are
 * keys, values and an optional fourth string.
 */
public final class KeyValueStoreLibrary extends JSLibrary{
	/**
	 * Both arguments are ignored, and each call returns a new RequestParams2.
	 */
	@Override
	public Object createInstance(Object[] paramMap, long timeout) {
		return new RequestParams2();
	}
	
	@Override
	public Object[] execute(int modIndex, Object[] paramMap) {
			Object[] output = null;
			
			switch(modIndex){				
				case 0:			
					// The store check comes before the argument-count check, so a nil store with
					// too few arguments returns null instead of raising an error.
					if(paramMap[0] == null || paramMap[0] == LuaNil.nil)
						break;
					if(paramMap.length < 3) throw new LuaError("Invlaid number of arguments",108);
									
					String key = null;String value = null;String hashMap = null;
					if(paramMap[1] != null && paramMap[1] != LuaNil.nil) key = (String)paramMap[1];
					if(paramMap[2] != null && paramMap[2] != LuaNil.nil){
						// A ContentHolder value is stored as a file and the method returns at
						// once, so any fourth argument is ignored on this path.
						if(paramMap[2] instanceof ContentHolder){
							ContentHolder contValue = (ContentHolder)paramMap[2];
							((RequestParams2)paramMap[0]).addFile(key, contValue);
							return output;
						}else{
							// Any other non-nil value must be a String, or the cast throws
							// ClassCastException.
							value= (String)paramMap[2];
						}
					}
					
					// The fourth argument is optional, and when it is missing or nil, null reaches
					// addPair as its third argument.
					if(paramMap.length >3)
						if(paramMap[3] != null && paramMap[3] != LuaNil.nil) hashMap=(String)paramMap[3];
					((RequestParams2)paramMap[0]).addPair(key, value, hashMap);
					break;
				case 1:
					if(paramMap[0] == null || paramMap[0] == LuaNil.nil)
						break;
					if(paramMap.length < 2) throw new LuaError("Invlaid number of arguments",108);
					String key1 = null;
					if(paramMap[1] != null && paramMap[1] != LuaNil.nil) key1 = (String)paramMap[1];
					((RequestParams2)paramMap[0]).delete(key1);
					break;
				case 2:
					if(paramMap[0] == null || paramMap[0] == LuaNil.nil)
						break;					
					// Needs only the store, so there is no argument-count check here.
					output = new Object[]{
						((RequestParams2)paramMap[0]).getPairsAsTables()
				};
				break;
				case 3:
					if(paramMap[0] == null || paramMap[0] == LuaNil.nil)
						break;	
					if(paramMap.length < 2) throw new LuaError("Invlaid number of arguments",108);
					String getValueKey = null;
					if(paramMap[1] != null && paramMap[1] != LuaNil.nil) getValueKey = (String)paramMap[1];
					output = new Object[]{
						((RequestParams2)paramMap[0]).get(getValueKey)
					};
				break;
				case 4:
					if(paramMap[0] == null || paramMap[0] == LuaNil.nil)
						break;	
					if(paramMap.length < 2) throw new LuaError("Invlaid number of arguments",108);
					String getValuesKey = null;
					if(paramMap[1] != null && paramMap[1] != LuaNil.nil) getValuesKey = (String)paramMap[1];
					output = new Object[]{
						((RequestParams2)paramMap[0]).getValues(getValuesKey)
					};
				break;
				case 5:
					// Unlike the other operations, has with a missing store returns false rather
					// than null.
					if(paramMap[0] == null || paramMap[0] == LuaNil.nil){
						output = new Object[]{
							false
						};				
					break;
				}
					if(paramMap.length < 2) throw new LuaError("Invlaid number of arguments",108);
					String hasKey = null;
					if(paramMap[1] != null && paramMap[1] != LuaNil.nil) hasKey = (String)paramMap[1];
					output = new Object[]{
						((RequestParams2)paramMap[0]).has(hasKey)
					};
				break;
				case 6:
					if(paramMap[0] == null || paramMap[0] == LuaNil.nil)
						break;		
					output = new Object[]{
						((RequestParams2)paramMap[0]).getNames()
					};
				break;
				case 7:
					if(paramMap[0] == null || paramMap[0] == LuaNil.nil)
						break;		
					if(paramMap.length < 3) throw new LuaError("Invlaid number of arguments",108);
					String setKey = null;String setValue = null;String setHashMap = null;
					if(paramMap[1] != null && paramMap[1] != LuaNil.nil) setKey = (String)paramMap[1];
					// Unlike append, set has no ContentHolder branch, so the value must be a
					// String.
					if(paramMap[2] != null && paramMap[2] != LuaNil.nil) setValue= (String)paramMap[2];
					if(paramMap.length >3)
						if(paramMap[3] != null && paramMap[3] != LuaNil.nil) setHashMap=(String)paramMap[3];
					((RequestParams2)paramMap[0]).setPair(setKey, setValue, setHashMap);
				break;
				case 8:
					if(paramMap[0] == null || paramMap[0] == LuaNil.nil)
						break;	
					output = new Object[]{
						((RequestParams2)paramMap[0]).getAllValues()
					};				
				break;
				default:
					// Any index from 9 upward lands here and raises error code 108.
					throw new LuaError("No such smethod error",108);
			}		
			return output;
	}

	@Override
	public String getNameSpace() {
		// This library reports no namespace of its own.
		return null;
	}

	// Script names of the cases above, as the form data object of a request has them.
	private static final String[] methods = {"append", "delete", "entries", "get", "getAll", "has", "keys", "set", "values"};

	/**
	 * Returns the names whose array positions are the modIndex values 0 to 8 used by execute.
	 */
	@Override
	public String[] getMethods() {
		return methods;
	}

}
