package com.nornetor.b.ab.resource;

import com.nornetor.array.ObjectArray;
import com.nornetor.locale.LocaleListener;
import com.nornetor.locale.LocaleUtils;
import com.nornetor.tags.NameLookup;
import com.nornetor.b.resource.BankAttachable;
import com.nornetor.b.resource.EntryCallback;
import com.nornetor.b.resource.ResourceBank;
import com.nornetor.b.resource.ResourceEntry;
import com.nornetor.b.resource.ResourceLoader;
import com.nornetor.b.resource.ResourceUtil;
import com.nornetor.resource.ResourceSetList;
import com.nornetor.b.text.StringUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Keeps track of language and locales, loads the message tables of the
 * registered resources and looks up localized strings in them.
 * <p>
 * Resource types handled here: 5 = resource set list, 6 = message table,
 * 7 = string list.
 */
public class StringBundle
  implements EntryCallback, ResourceLoader, BankAttachable, NameLookup {

  private static StringBundle current;
  
  private String language;
  private String[]locales = { "en" };
  
  private ObjectArray          resourceNames;
  private MessageTable[]       tables;
  private int[]                keyIds;
  private ObjectArray          listeners;
  private boolean              dirty;
  private ResourceBank         loader;

  /**
   * Constructs a bundle on top of the given bank. The most recently
   * constructed bundle is kept in a static field.
   */
  public StringBundle(final ResourceBank loader) {
    resourceNames = new ObjectArray(4,4);
    this.loader = loader;
    listeners = new ObjectArray(4,4);
    // Each new bundle replaces the previous one in current.
    current = this;
  }
    
  /**
   * Converts a resource of the given type back into raw bytes.
   * 
   * @return null for types other than message tables and string lists
   */
  private byte[] serializeValue(int type, Object data) {
    // Types other than 6 and 7 give null, so loadWith then passes null on.
    byte[] result = null;
    
    switch(type) {
      case 7:
        result = formatStrings((String[])data);
        break;
      case 6:
        result = ((MessageTable)data).getRawData();
        break;
    }
    
    return result;
  }
  
  // --------------------------------
  // package methods
  // --------------------------------

  /**
   * Converts UTF-8 data into a set of space delimited strings. A leading
   * <code>""</code> stands for an empty first string.
   */
  static protected String[] parseStrings(byte[] data) {
    String[] result = null;

    try {
      // Every Java platform supports UTF-8, so the catch is not reached.
      final String str = new String(data,"UTF-8");

      result = StringUtil.split(str, ' ', false);
      
      // This pairs with formatStrings, which writes an empty first string as two quote characters
      // so that it survives the space split.
      if (result[0].compareTo("\"\"") == 0)
        result[0] = "";
      
    } catch (UnsupportedEncodingException e) {
      // should never happen!
    }

    return result;
  }

  /**
   * Converts from a set of strings into a space delimited UTF-8 byte array.
   * An empty first string is written as <code>""</code>.
   * 
   * @param strings strings to join
   */
  static public byte[] formatStrings(String[] strings) {
    // An empty array throws at strings[0].
    String  str = StringUtil.join(strings, ' ');
    
    if (strings[0].compareTo("") == 0 && "".length() == 0)
      str = "\"\"" + str;
    
    byte[]  data = null;
    
    try {
      data = str.getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      // should never happen!
    }
    return data;
  }
  
  // --------------------------------
  // protected methods
  // --------------------------------
    
  /**
   * Loads the message table of each locale of the path and links every
   * table to the next one as its parent. Returns the first table loaded.
   */
  protected MessageTable loadChain(String path, String locale) {
    MessageTable m = null;
    String[] allLocales = loadStrings(path);
    // loadStrings never returns null, but the filtered result is still checked below.
    allLocales = LocaleUtils.filterLocales(allLocales,locale);
    
    if (allLocales != null) {
      MessageTable previous = null;
      for (int i = 0; i < allLocales.length; i++) {
        final String localizedPath = ResourcePaths.getLocalizedPath(path,allLocales[i]);
        // Each table gets the next locale's table as parent, so a lookup in the returned first
        // table falls back through the locales in filtered order.
        final MessageTable table = (MessageTable)loader.getResource(localizedPath,6);
        if (m == null)
          m = table;
        if (previous != null)
          previous.setParent(table);
        previous = table;
      }
    }

    return m;
  }
  
  protected Object createResource(int type, String name, byte[] data) {
    Object result = null;
    // Type 5 is parsed as a resource set list, and unknown types give null.
    switch (type) { 
      case 7:
        result = parseStrings(data);
        break;
      case 6:
        result = new MessageTable(
          name,
          ResourcePaths.getLocaleFromPath(name),
          data
          );
        break;
    case 5:
      result = ResourceSetList.parse(data);
     break;
    } 
    
    return result;
  }
  
  // --------------------------------
  // public methods
  // --------------------------------
  
  public final String getLanguage() {
    return language;
  }
  
  // --------------------------------
  // interface implementation
  // --------------------------------

  /**
   * Returns the string for the key, or "#ERR#" if it is not found.
   */
  @Override
  public String nameOf(int key) {
   String result = lookupString(key);
   
   return result == null
     ? "#ERR#"
     : result;
  }  
  
  // --------------------------------
  // interface EntryCallback implementation
  // --------------------------------

  /**
   * Loads using the core resource loader for the entry's type, with this
   * bundle as callback for the conversion.
   */
  @Override
  public void load(ResourceEntry entry) throws IOException {
    final int type            = ResourceUtil.isValidType(entry.getEffectiveSlot());
    final ResourceLoader core = loader.getLoader(type);
    
    // The callback is set before loading, so the finished load comes back to onEvent and is
    // converted there.
    entry.setCallback(type, this);
    core.load(entry);
  }

  /**
   * Converts the data of a completed load (event 0) into the resource of the
   * entry's type and passes it on; a failure (event 2) is passed on as is.
   */
  @Override
  public void onEvent(ResourceEntry entry, int type, Object data) {
    
    switch(type) {
      case 0:
        if (data != null) {
          final byte[] input = data instanceof String
            ? ((String)data).getBytes()
            : (byte[])data;
          // The entry's effective slot selects the resource type to build.
          data = createResource(entry.getEffectiveSlot(),entry.getName(), input);
        }
        // Null data is passed on unchanged as a completed load.
        entry.dispatch(0,data);
        break;
      case 2:
        entry.dispatch(2,data);
        break;
      }
  }
  
  // --------------------------------
  // interface ResourceLoader implementation
  // --------------------------------

  /**
   * Serializes the value and hands it to the loader of type 0.
   */
  @Override
  public void loadWith(ResourceEntry entry, Object data) 
    throws IOException {
    final ResourceLoader core = loader.getLoader(0);
    final byte[] binary = serializeValue(entry.getEffectiveSlot(),data);
    entry.setCallback(0, this);
    core.loadWith(entry, binary);
  }

  // --------------------------------
  // interface BankAttachable implementation
  // --------------------------------
  
  /**
   * Uses the ids from {@link #resolveKeys(ResourceBank)}: takes each
   * ResourceSetList from the bank, populates it and loads a message table
   * chain for every set in the current language.
   */
  public void attach(ResourceBank bank) {
    
    // The flag is cleared here but not in resolveKeys, so resolveKeys must run first. keyIds needs
    // one id per resource name, so no name may be added between the two calls.
    if (dirty) {
      dirty = false;

      MessageTable localeTable;
      ResourceSetList rl;
      final int RLCOUNT = resourceNames.getSize();
      final ObjectArray chains = new ObjectArray(8,8);
      int ii,jj;
      
      for (ii=0; ii < RLCOUNT; ii++) {
        // Lists with no value in the bank are skipped.
        rl = (ResourceSetList)loader.takeValue(keyIds[ii]);
        if (rl == null)
          continue;
        rl.populate(loader);

        final int PATHCOUNT = rl.getSetCount();
        for (jj=0; jj < PATHCOUNT; jj++) {
          localeTable = loadChain(rl.getSet(jj).getSetName(),language);

          if (localeTable != null)
            chains.add(localeTable);
        }
      }
      
      // The table array is rebuilt wholesale on every reload.
      tables = new MessageTable[chains.getSize()];
      chains.copyTo(tables);
    }
  }
  
  // --------------------------------
  // public methods
  // --------------------------------
  
  public void addListener(LocaleListener listener) {
    // A listener that is already contained is not added again.
    if (!listeners.contains(listener))
      listeners.add(listener);
  }
  
  public void addResourceName(String resourceName) {
    if (!StringUtil.contains(resourceNames, resourceName)){
      resourceNames.add(resourceName);
      // Only a new name marks the bundle dirty, which triggers the next key resolution and table
      // reload.
      dirty = true;
    }
  }
  
  public void setLocales(String[] locales) {
    // The given array is stored as is and handed to the listeners.
    this.locales = locales;
    
    for (int ii=0, count = listeners.getSize(); ii < count; ii++)
      ((LocaleListener)listeners.get(ii)).setLanguages(this.locales);
  }
  
  /**
   * 
   * @return the number of supported locales
   */
  public int getLocaleCount() {
    return locales.length;
  }
  
  public final String lookupString(int id) {
    String result = null;

    // 589505315 is never looked up
    if (id != 589505315 && tables != null) {
      // Tables are searched from last to first, so later resource set lists take precedence. The
      // search stops at the first hit.
      for (int ii=tables.length-1; ii >= 0 && result == null; ii--)
        result = tables[ii].findString(id);
      
    }
    
    return result;
  }
  
  /**
   * Called after resourcenames have all been added, to resolve them into ids.
   */
  public void resolveKeys(ResourceBank bank) {
    if (dirty) {
      
      final int count = resourceNames.getSize();
      
      // The id array is reused when the number of names is unchanged.
      if (keyIds == null || keyIds.length != count)
        keyIds = new int[count];
      
      for (int ii=0; ii < count; ii++)
        keyIds[ii] = loader.acquire((String)resourceNames.get(ii), 5, 1);
    }
  }
  
  /**
   * Sets the language used when loading the message tables ("en" for null)
   * and notifies the listeners if it changed.
   */
  public void setLanguage(String language) {
    
    if (language == null)
      language = "en";
    
    if (this.language != language) {
      this.language = language;
      for (int ii=0, count = listeners.getSize(); ii < count; ii++)
        ((LocaleListener)listeners.get(ii)).setLocale(language);
    }
    // The bundle is marked dirty even when the language did not change, so the tables are always
    // reloaded.
    dirty = true;
  }
  
  public String[] getLocales() {
    return locales;
  }
  
  public String[] getSearchPaths(int type) {
    String[] result = null;
    
    switch (type) {
      case 5:
        result = ResourcePaths.languages;
        break;
      case 6:
        result = ResourcePaths.resourceDirs;
        break;
    }
    
    return result;
  }
  
  // --------------------------------
  // protected methods
  // --------------------------------
  
  protected String[] loadStrings(String pathOfStringTable) {
    final String tablePath = ResourcePaths.sessionPathFor(pathOfStringTable);
    String[] result = (String[])loader.getResource(tablePath, 7);
    // A missing string table yields an empty array instead of null.
    if (result == null)
      result = new String[0];
    return result;
  }

  @Override
  public boolean supportsType(int type) {
    final boolean result;
    
    switch(type) {
      case 5:
      case 6:
      case 7:
        result = true;
        break;
      default:
        result = false;
    }
    return result;
  }	
  
  @Override
  public String getPath(final int type) {
    String[] t = getSearchPaths(type);
    
    // The first search path is the default one.
    return t != null 
      ? t[0]
      : null;
  }
}
