package wc.org.ksoap2.serialization;

/**
 * Both getters fill the caller's AttributeInfo rather than returning one, so one instance can be
 * reused.
 */
public interface HasAttributes {
     
	  /** 
	   * Returns the number of attributes.
	   */
	  int getAttributeCount();  
	  
	  /**
	   * Fills attributeInfo with the info describing the attribute at the given index.
	   */
	  void getAttributeInfo(int index, AttributeInfo attributeInfo);
	  
	  /**
	   * Fills attributeInfo with the attribute at the given index.
	   */
	  void getAttribute(int index, AttributeInfo attributeInfo);
	    
	  /**
	   * Sets an attribute.
	   */
     void setAttribute(AttributeInfo attributeInfo);  
}
