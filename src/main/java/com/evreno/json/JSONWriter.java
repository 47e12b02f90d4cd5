package com.evreno.json;

/**
 * The org.json writer, under this package's name: JSONStringer reads its mode and writer.
 */
public class JSONWriter extends org.json.JSONWriter
{

    public JSONWriter(Appendable w)
    {
        super(w);
    }
}
