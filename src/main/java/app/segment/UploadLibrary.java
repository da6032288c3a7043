/*
 * Exposes addEventListener and removeEventListener to scripts, chosen by index into methodNames.
 * execute takes params[0] as the UploadObject, params[1] as the event type and params[2] as the
 * listener; other indexes return null.
 */
package app.segment;

import com.solvavo.libintf.JSLibrary;

public final class UploadLibrary extends JSLibrary {
	private static String[] methodNames = { "addEventListener", "removeEventListener" };
	
	@Override
	public Object createInstance(Object[] params, long p_peer) {
		return new UploadObject(p_peer);
	}

	@Override
	public Object[] execute(int methodIndex, Object[] params) {
		UploadObject upload = (UploadObject)params[0];
		switch (methodIndex)
		{
		case 0:
			upload.addListener((String)params[1], params[2]);
			return null;
		
		case 1:
			upload.removeListener((String)params[1], params[2]);
			return null;
		}
		return null;
	}

	@Override
	public String[] getMethods() {
		return methodNames;
	}

	@Override
	public String getNameSpace() {
		return null;
	}
}
