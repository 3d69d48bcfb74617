package wc.org.ksoap2.serialization;

import java.util.Hashtable;

/**
 * Indices must agree across getProperty, getPropertyInfo and setProperty, from zero to
 * getPropertyCount minus one.
 */
public interface KvmSerializable {
  /** 
   * Returns the property at the specified index. For typeCasting, use propertyInfo.
   */  
	Object getProperty(int index);

  /** 
   * Returns the number of public properties available for get() and set()
   * operations.
   */  
	int getPropertyCount();

  /** 
   * Fills info with name, namespace and type of the property at the given index.
   */  
	void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);

  /** 
   * Sets the property at position index.
   */  
	void setProperty(int index, Object value);
    
	void setInnerText(String s);
	
	String getInnerText();
}
