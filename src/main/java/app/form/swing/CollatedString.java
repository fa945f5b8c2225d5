/*
 * Pairs a text with a collation key from the default-locale Collator, so items sort in locale
 * order. It can also carry extra content strings that are read by index.
 */
package app.form.swing;

import java.text.CollationKey;
import java.text.Collator;
import java.util.Arrays;

public class CollatedString implements Comparable{
  private CollationKey key;
  
  private String[] content = null;
  
  public CollatedString(CollationKey key, String[] content){
  	this.key = key;
  	this.content = content;
  }

  /**
   * The first argument becomes the key text and any further ones become the content. For example,
   * new CollatedString("a", "b", "c") gets the content ["b", "c"], while a single argument leaves
   * the content null.
   */
  public CollatedString(String...parts){
  	this.key=Collator.getInstance().getCollationKey(parts[0]);
  	if(parts.length>1)
  		this.content = Arrays.copyOfRange(parts, 1, parts.length);
  }

  public CollatedString(String key) {
	this.key=Collator.getInstance().getCollationKey(key);
  }

  public CollatedString(String key, String[] content) {
	this.key=Collator.getInstance().getCollationKey(key);
	this.content = content;
  }

  public int compareCollation(CollatedString other) {
    return key.compareTo(other.key);
  }

  public String toString() {
    return key.getSourceString();
  }

	public String[] getContent() {
		return content;
	}
	
	/**
	 * Returns null for a negative index, for missing content, or for an index past the end.
	 */
	public String getContentAt(int index) {
		String ret = null;

		if (index >= 0) {			
			if (content != null) {
				if (index < content.length) {
					ret = content[index];
				}
			}
		}

		return ret;
	}

public boolean equals(Object obj) {
	return key.getSourceString().equals(obj.toString());
}

@Override
public int compareTo(Object other) {
	return compareCollation((CollatedString)other);
	
}

  
  
}
