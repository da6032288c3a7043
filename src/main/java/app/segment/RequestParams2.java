/*
 * Keeps ordered name/value pairs for a request, which may repeat names, and an optional map of
 * named file contents. It presents the pairs to scripts as LuaTables. Every pair operation locks
 * the pair list, but the file map is not locked. getPairs returns the live list, so a caller
 * iterating it later does so outside the lock.
 */
package app.segment;

import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class RequestParams2 {

	private ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
	private Hashtable<String,ContentHolder> files = null;

	/**
	 * Appends without replacing, so a name can occur several times. A null name is ignored, but a
	 * null value is kept.
	 */
	public final void addPair(String name,String value,String type){

		synchronized(pairs){
			if(name != null){
				pairs.add(new BasicNameValuePair(name,value));
			}
		}
	}

	/**
	 * A null name or content is ignored. The map is created on first use, and a repeated name
	 * replaces the earlier file.
	 */
	public final void addFile(String name,ContentHolder contentHolder){

		if(name != null && contentHolder != null){
			if(files == null){
				files = new Hashtable<String,ContentHolder>();
			}
			files.put(name, contentHolder);
		}

	}

	/**
	 * Collects every value stored under the name in insertion order; a null name yields an empty
	 * table.
	 */
	public final LuaTable getValues(String name){

		synchronized(pairs){
			LuaTable values = new LuaTable();

			if(pairs.isEmpty()){
				return values;
			}

			if(name != null){
				
	
				for (NameValuePair pair : pairs) {

					if(pair.getName().equals(name)){
						values.add(pair.getValue());
					}
				}
			}

			return values;

		}
	}

	/**
	 * Removes all pairs with this name, then appends one, so the pair moves to the end of the
	 * list.
	 */
	public final void setPair(String name,String value,String type){

		synchronized(pairs){
			if(name != null){

				delete(name);
				pairs.add(new BasicNameValuePair(name,value));
			}
		}
	}

	public final LuaTable getAllValues(){

		synchronized(pairs){
			LuaTable allValues = new LuaTable();

			if(pairs.isEmpty()){
				return allValues;
			}

			
		
			for (NameValuePair pair : pairs) {

				allValues.add(pair.getValue());
			}
			return allValues;
		}

	}

	/**
	 * The iterator's remove lets matches be dropped during the walk without a
	 * ConcurrentModificationException.
	 */
	public final void delete(String name){

		synchronized(pairs){
			if(!pairs.isEmpty()){

				if(name != null){
			
					Iterator<NameValuePair> iterator = pairs.iterator();
					while (iterator.hasNext()) {

						if(iterator.next().getName().equals(name)){
							iterator.remove();
						}
					}
				}
			}
		}
	}

	public final ArrayList<NameValuePair> getPairs(){

		synchronized(pairs){
			return pairs;
		}
	}

	public final void clear(){

		synchronized(pairs){
			pairs.clear();
		}
	}

	public final Hashtable<String,ContentHolder> getFiles(){
		return files;
	}

	/**
	 * Each pair becomes its own one-entry table, so duplicate names stay as separate entries.
	 */
	public final LuaTable getPairsAsTables(){

		synchronized(pairs){
			LuaTable pairs_as_table = new LuaTable(); 
			if(pairs.isEmpty()){
				return pairs_as_table;
			}
			
			
			for (NameValuePair pair : pairs) {

				LuaTable pair_as_table = new LuaTable();
				pair_as_table.setTable(pair.getName(), pair.getValue());
				pairs_as_table.add(pair_as_table);
			}
			return pairs_as_table;
		}
	}

	public final LuaTable getNames(){

		synchronized(pairs){

			LuaTable names = new LuaTable();

			if(pairs.isEmpty()){
				return names;
			}

	
			for (NameValuePair pair : pairs) {

				names.add(pair.getName());
			}
			return names;

		}
	}

	/**
	 * Returns the first value for the name. A stored null value also returns null, so it can't be
	 * told apart from a missing name.
	 */
	public final String get(String name){

		synchronized(pairs){

			if(pairs.isEmpty()){
				return null;
			}
			if(name != null){
				
				
				for (NameValuePair pair : pairs) {

					if(pair.getName().equals(name)){
						return pair.getValue();
					}
				}
			}
			return null;
		}
	}

	public final boolean has(String name){

		synchronized(pairs){

			if(pairs.isEmpty()){
				return false;
			}

			if(name != null){
				

				for (NameValuePair pair : pairs) {

					if(pair.getName().equals(name)){
						return true;
					}
				}

			}

			return false;

		}
	}

}
