package com.evreno.json;

/**
 * Implemented by classes that produce their own JSON text through toJSONString.
 */
public interface JSONString extends org.json.JSONString {
  /**
   * The <code>toJSONString</code> method allows a class to produce its own JSON
   * serialization.
   * 
   * @return A strings containing a JSON text.
   */
  String toJSONString();
}
