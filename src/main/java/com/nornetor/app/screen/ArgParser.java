/*
 * Turns command-line tokens into entries of a property store whose defaults set "?" and "v" to
 * "false". parseArg splits each token into a key and an optional value, and handleArg interprets
 * it. The first token that handleArg rejects aborts construction with IllegalArgumentException.
 */
package com.nornetor.app.screen;

import com.nornetor.settings.PropertyStore;

import java.util.Hashtable;

public class ArgParser extends PropertyStore {

	public ArgParser() {
		this(new String[0]);
	}
	
	public ArgParser(String[] args) {
		super(args.length);
		resetDefaults();
		applyDefaults();

		for(int i=0; i<args.length; i++) {
			String arg = args[i];
			if(handleArg(parseArg(arg))) {
				continue;
			}

			throw new IllegalArgumentException("Invalid argument: "+arg);
		}
	}

	@Override
	protected void addDefaults(Hashtable defaults) {
		super.addDefaults(defaults);
		defaults.put("?", "false");
		defaults.put("v", "false");
	}

	protected boolean handleArg(String[] arg) {
		boolean handled = true;
		String key = arg[0];
		if(arg.length==1) {
			if(key.equals("?")) {
				put("?", "true");
				return handled;
			} else if(key.equals("v")) {
				put("v", "true");
				return handled;
			}
		} else if(key.equals("propertyInt")) {
			String pair = arg[1];
			int pairLength = pair.length(), eqIndex = pair.indexOf('=');
			// The pair needs a non-empty name and some text after '='. "propertyInt:w=640" stores
			// Integer 640 under "w", while "=5", "w=" and "w=abc" fall through to false.
			if(eqIndex!=-1 && eqIndex!=0 && eqIndex<pairLength-1) {
				String dKey = pair.substring(0,eqIndex);
				String dValue = pair.substring(eqIndex+1);
				Integer intValue = null;
				try {
					intValue = new Integer(Integer.parseInt(dValue));
				} catch(NumberFormatException nfe) { /* ignore */ }
				if(intValue!=null) {
					put(dKey, intValue);
					return handled;
				}
			}
		}
		return false;
	}

	/**
	 * One leading '-' is always stripped, and a second only when there is no ':'. So "--v" gives
	 * {"v"}, and "-propertyInt:a:b" gives {"propertyInt", "a:b"}.
	 */
	protected static String[] parseArg(String arg) {
		if(arg.charAt(0)=='-') {
			arg = arg.substring(1,arg.length());
		}
		int sep = arg.indexOf(':');
		String[] pArg;
		if (sep == -1) {
			int argLength = arg.length();
			if(arg.charAt(0)=='-')
				arg = arg.substring(1,argLength);
			pArg = new String[] {arg} ;
		} else {
			pArg = new String[] {arg.substring(0,sep),
				arg.substring(arg.indexOf(':')+1,arg.length())};
		}
		return pArg;
	}
}
